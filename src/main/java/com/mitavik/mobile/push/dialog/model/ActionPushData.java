/*
 * Describes the activity and parameters behind a dialog button, with static helpers that give a
 * dialog's OK or cancel button a single url parameter.
 */
package com.mitavik.mobile.push.dialog.model;

import com.google.gson.Gson;

public class ActionPushData {
	String activity;
	ParamPushData<?>[] params;
	public String getActivity() {
		return activity;
	}
	public ParamPushData<?>[] getParams() {
		return params;
	}

	/**
	 * Parses one key/url pair into the chosen button's params, replacing any earlier ones; the
	 * button and its action must be non-null. Returns the same dialog instance.
	 */
	private static DialogPushData addParams(DialogPushData dialog, String url, boolean isOk) {
		final String json = "[{\"key\":\"url\", \"value\":\"replace_url\"}]".replace("replace_url", url);
		final Gson gson = new Gson();
		if(isOk) {
			dialog.buttonOk.action.params = gson.fromJson(json, ParamPushData[].class);
		}else {
			dialog.buttonCancel.action.params = gson.fromJson(json, ParamPushData[].class);
		}
		return dialog;
	}
	
	public static DialogPushData addParamsOk(DialogPushData dialog, String url) {
		return addParams(dialog, url, true);
	}
	
	public static DialogPushData addParamsCancel(DialogPushData dialog, String url) {
		return addParams(dialog, url, false);
	}
}
