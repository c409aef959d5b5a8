/*
 * Adapter an activity forwards its lifecycle callbacks to. Each callback is passed to an
 * Aliveable.Builder, and while push is enabled a single PushReceiver, created lazily for the first
 * activity that needs it, registers its receivers on resume and releases them on pause. The
 * enabled flag lives in the default SharedPreferences under a string-resource key and defaults to
 * true; onEnablePush and onDisablePush flip it and register or unregister with the push service.
 */
package com.mitavik.mobile.push.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.mitavik.mobile.push.R;
import com.mitavik.mobile.push.dialog.PushDialog;

public class Pusher implements Aliveable {
	private SharedPreferences mPreference;
	private Context mContext;
	private PushReceiver mPushReceiver;
	private Aliveable.Builder mAlive = Aliveable.Builder.newInstance();

	public Pusher(Context context, Intent intent, Bundle savedInstanceState) {
		mPreference = PreferenceManager.getDefaultSharedPreferences(context);
		mContext = context;
		// The dialog builder gets the launch intent and saved state here, and each new intent
		// later in onNewIntent.
		PushDialog.Builder.init(context, intent, savedInstanceState);
	}

	public void onNewIntent(Activity activity, Intent intent) {
		mAlive.onNewIntent(activity, intent);
		if (isEnabledPush()) {
			// Creating the receiver already registers receivers, starts the manager and checks the
			// activity's current intent before the new one is handled.
			if (mPushReceiver == null) {
				mPushReceiver = new PushReceiver(activity);
			}
			mPushReceiver.onNewIntent(intent);
		}
		PushDialog.Builder.init(activity, intent);
	}

	public void onCreate(Activity activity) {
		mAlive.onCreate(activity);
	}

	public void onStart(Activity activity) {
		mAlive.onStart(activity);
	}

	public void onResume(Activity activity) {
		mAlive.onResume(activity);
		if (isEnabledPush()) {
			if (mPushReceiver == null) {
				mPushReceiver = new PushReceiver(activity);
			}
			mPushReceiver.registerReceivers();
		}
	}

	public void onPause(Activity activity) {
		mAlive.onPause(activity);
		if (isEnabledPush()) {
			if (mPushReceiver == null) {
				mPushReceiver = new PushReceiver(activity);
			}
			mPushReceiver.unregisterReceivers();
		}
	}

	public void onStop(Activity activity) {
		mAlive.onStop(activity);
	}

	public void onDestroy(Activity activity) {
		mAlive.onDestroy(activity);
	}

	public void onEnablePush(Activity activity) {
		// No-op when already enabled, so repeated calls do not register again.
		if (!isEnabledPush()) {
			mPreference.edit().putBoolean(getPreferenceKey(), true).apply();

			if (mPushReceiver == null) {
				mPushReceiver = new PushReceiver(activity);
			}
			mPushReceiver.registerForPushNotifications();
			mPushReceiver.registerReceivers();
		}
	}

	public void onDisablePush(Activity activity) {
		if (isEnabledPush()) {
			mPreference.edit().putBoolean(getPreferenceKey(), false).apply();

			if (mPushReceiver == null) {
				mPushReceiver = new PushReceiver(activity);
			}
			mPushReceiver.unregisterReceivers();
			mPushReceiver.unregisterForPushNotifications();
		}
	}

	public boolean isEnabledPush() {
		// A missing key counts as enabled, so push stays on until onDisablePush stores false.
		return mPreference.getBoolean(getPreferenceKey(), true);
	}

	private String getPreferenceKey() {
		return mContext.getString(R.string.key_preference_push);
	}

}
