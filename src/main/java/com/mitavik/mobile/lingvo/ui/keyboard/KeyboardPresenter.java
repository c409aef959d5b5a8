package com.mitavik.mobile.lingvo.ui.keyboard;

import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

/**
 * Keeps toRestoreKeyboard in the presenter and in the instance-state bundle, so it survives
 * activity recreation.
 */
public abstract class KeyboardPresenter extends BaseActivityPresenter {

    /**
     * Defines if keyboard should be restored to focused view on activity returning to foreground.
     */
    public boolean toRestoreKeyboard = false;

    /**
     * Restores instance state of keyboard presenter.
     * Subclasses overriding this method should call it.
     *
     * @param savedInstanceState State of activity to the moment of saving.
     */
    @CallSuper
    @Override
    public void onRestoreInstanceState( @Nullable Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
        // savedInstanceState must be non-null despite @Nullable. A missing key defaults to false,
        // so no keyboard is restored.
        toRestoreKeyboard = savedInstanceState.getBoolean( "KEY_TO_RESTORE_KEYBOARD", false );
    }

    /**
     * Saves instance state of keyboard presenter.
     * Subclasses overriding this method should call it.
     *
     * @param outState State of activity to the moment of saving.
     */
    @CallSuper
    @Override
    public void onSaveInstanceState( @Nullable Bundle outState ){
        super.onSaveInstanceState( outState );
        // The key must match the one read in onRestoreInstanceState.
        outState.putBoolean( "KEY_TO_RESTORE_KEYBOARD", toRestoreKeyboard );
    }
}
