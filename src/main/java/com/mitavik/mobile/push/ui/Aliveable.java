/*
 * Tracks activity lifecycles for the push UI. Static counters shared by every Builder count
 * created and resumed activities, and each Builder weakly remembers the activity last started or
 * given a new intent. hasActive reads the resumed count, so each onResume must be matched by one
 * onPause or the count stays off.
 */
package com.mitavik.mobile.push.ui;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public interface Aliveable {
	
	public static class Builder {
		private final static Object mSync = new Object();
		private volatile static AtomicInteger sCountActive = new AtomicInteger();
		private static AtomicInteger sCount  = new AtomicInteger(0);
		/**
		 * Weak, so holding it does not stop the activity from being garbage collected.
		 */
		private volatile WeakReference<Activity> mWRActivity = null;

		public static Builder newInstance() {
			return new Builder();
		}
		
		protected void onNewIntent(Activity activity, Intent intent) {
			log(activity, "onNewIntent");
			mWRActivity = new WeakReference<Activity>(activity);
		}

		protected void onCreate(Activity activity) {
			log(activity, "+onCREATE");
			sCount.incrementAndGet();
		}

		protected void onStart(Activity activity) {
			log(activity, "onStart");
			mWRActivity = new WeakReference<Activity>(activity);
		}

		protected void onResume(Activity activity) {
			log(activity, "onResume");
			synchronized (mSync) {
				sCountActive.incrementAndGet();
			}
		}

		protected void onPause(Activity activity) {
			log(activity, "onPause");
			synchronized (mSync) {
				sCountActive.decrementAndGet();
			}
		}

		protected void onStop(Activity activity) {
			log(activity, "onStop");
		}

		protected void onDestroy(Activity activity) {
			sCount.decrementAndGet();
			log(activity, "-onDESTROY");
		}

		private void log(Activity activity, String title) {
		}

		/**
		 * True while resumes outnumber pauses: resume A, resume B, pause A leaves 1, so the result
		 * is true.
		 */
		public static boolean hasActive() {
			synchronized (mSync) {
				return sCountActive.get() > 0;
			}
		}
		
	}
}
