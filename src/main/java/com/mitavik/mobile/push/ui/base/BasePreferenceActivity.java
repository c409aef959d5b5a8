/*
 * Settings-screen counterpart of the fragment-based base. A Pusher is built in onCreate from the
 * activity, its launching intent and saved state, and each later callback reaches it after the
 * framework's own method. Three public methods let subclasses turn push on or off and ask whether
 * it is on. Each of them delegates to that same Pusher.
 */
package com.mitavik.mobile.push.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mitavik.mobile.push.ui.Aliveable;
import com.mitavik.mobile.push.ui.Pusher;

public abstract class BasePreferenceActivity extends PreferenceActivity implements Aliveable {
    /**
     * Null until onCreate runs, and every other method here assumes it has run.
     */
    private Pusher mPusher;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPusher = new Pusher(this, getIntent(), savedInstanceState);
        mPusher.onCreate(this);
    }

    @Override
    protected boolean isValidFragment(final String fragmentName) {
        // This base shows no fragment of its own; a subclass that does names its fragments here.
        return false;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        mPusher.onNewIntent(this, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPusher.onDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPusher.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPusher.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPusher.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPusher.onStop(this);
    }

    /**
     * Both toggles hand this activity to the Pusher, and isEnabledPush returns whatever state the
     * Pusher reports.
     */
    public void onEnablePush() {
        mPusher.onEnablePush(this);
    }

    public void onDisablePush() {
        mPusher.onDisablePush(this);
    }

    public boolean isEnabledPush() {
        return mPusher.isEnabledPush();
    }
}
