/*
 * Title of a dialog button and the action it triggers.
 */
package com.mitavik.mobile.push.dialog.model;

public class ButtonPushData {
	String title;
	ActionPushData action;
	public String getTitle() {
		return title;
	}
	public ActionPushData getAction() {
		return action;
	}
}
