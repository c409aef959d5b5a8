/*
 * Connects one activity to the PushManager library: registers two broadcast receivers, starts the
 * manager, registers the device and inspects intents for push or registration event extras.
 * checkMessage recognises the first event extra present, then strips that kind of extra from the
 * activity's own intent so a later check does not see it again. Receivers registered by
 * registerReceivers are released by unregisterReceivers, which tolerates receivers that are not
 * registered.
 */
package com.mitavik.mobile.push.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

public class PushReceiver {
	private Activity mActivity;
	private PushManager mPushManager;

	/**
	 * Receivers are registered first and the launching intent is checked last; exceptions from
	 * onStartup are ignored so device registration is still attempted.
	 */
	public PushReceiver(Activity activity) {
		mActivity = activity;
		registerReceivers();

		mPushManager = PushManager.getInstance(activity);
		try {
			mPushManager.onStartup(activity);
		} catch (Exception e1) {
		}
		registerForPushNotifications();

		checkMessage(activity.getIntent());
	}

	public void registerForPushNotifications() {
		mPushManager.registerForPushNotifications();
	}

	public void unregisterForPushNotifications() {
		mPushManager.unregisterForPushNotifications();
	}

	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {
		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			checkMessage(intent);
		}
	};

	/**
	 * resetIntentValues works on the activity's intent, so the new intent must be current while it
	 * is checked.
	 */
	protected void onNewIntent(Intent intent) {
		// To receive push messages from onNewIntent method, we should set
		// our internal Activity intent and check it
		mActivity.setIntent(intent);
		checkMessage(intent);

		// set empty intent here for deleting extras data
		mActivity.setIntent(new Intent());
	}

	public void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter(
				mActivity.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

		mActivity.registerReceiver(mReceiver, intentFilter);
		mActivity.registerReceiver(
				mBroadcastReceiver,
				new IntentFilter(mActivity.getPackageName()
						+ ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {
		// unregisterReceiver throws when the receiver is not registered; each call is guarded
		// separately so the second still runs if the first fails.
		try {
			mActivity.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		try {
			mActivity.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {
		@Override
		protected void onMessageReceive(Intent intent) {
			// This extra contains the JSON payload of the push notification.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};

	public void checkMessage(Intent intent) {
		if (null != intent) {
			// Only the first matching extra is reported, checked in this order; e.g. an intent
			// with both REGISTER_EVENT and UNREGISTER_EVENT reports register.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				showMessage("register");
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				showMessage("unregister");
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				showMessage("register error");
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				showMessage("unregister error");
			}

			// Runs even when no event extra matched.
			resetIntentValues();
		}
	}

	/**
	 * Will check main Activity intent and if it contains any PushWoosh data,
	 * will clear it
	 */
	private void resetIntentValues() {
		// Acts on the activity's current intent, not on the argument, and removes at most one
		// extra, chosen in the same order as checkMessage.
		Intent mainAppIntent = mActivity.getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		mActivity.setIntent(mainAppIntent);
	}

	/**
	 * Does nothing; messages are not shown.
	 * 
	 * @param message
	 */
	private void showMessage(String message) {
	}

}
