/*
 * Content of a dialog carried by a push: title, message, OK and cancel buttons, and a flag that
 * suppresses display. Fields are package-private so ActionPushData can set button parameters
 * directly.
 */
package com.mitavik.mobile.push.dialog.model;

public class DialogPushData {
	String title;
	String message;
	ButtonPushData buttonOk;
	ButtonPushData buttonCancel;
	boolean isNotShowDialog;
	public String getTitle() {
		return title;
	}
	public String getMessage() {
		return message;
	}
	public ButtonPushData getButtonOk() {
		return buttonOk;
	}
	public ButtonPushData getButtonCancel() {
		return buttonCancel;
	}
	public boolean isNotShowDialog() {
		return isNotShowDialog;
	}
	public void setNotShowDialog(boolean isNotShowDialog) {
		this.isNotShowDialog = isNotShowDialog;
	}

}
