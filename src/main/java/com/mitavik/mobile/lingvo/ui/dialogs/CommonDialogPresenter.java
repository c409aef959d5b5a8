/*
 * ViewModel state holder for CommonDialogFragment that keeps the dialog key and model key across
 * fragment recreation. It writes only the model key to the saved-state bundle, and restoring
 * yields null when that entry is absent.
 */
package com.mitavik.mobile.lingvo.ui.dialogs;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.ui.base.BasePresenter;

public final class CommonDialogPresenter extends BasePresenter {

    private static final String KEY_DIALOG_MODEL_KEY = "KEY_DIALOG_MODEL_KEY";
    public DialogKey dialogKey;
    public String dialogModelKey;

    public CommonDialogPresenter() {}

    @Override
    public void onRestoreInstanceState( @Nullable Bundle savedInstanceState ) {
        dialogModelKey = savedInstanceState.getString( KEY_DIALOG_MODEL_KEY, null );
    }

    @Override
    public void onSaveInstanceState( @Nullable Bundle outState ) {
        outState.putString( KEY_DIALOG_MODEL_KEY, dialogModelKey );
    }
}
