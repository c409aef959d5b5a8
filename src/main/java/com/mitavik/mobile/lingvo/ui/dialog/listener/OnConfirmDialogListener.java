/*
 * Receives a confirm dialog's answer, OK or cancel, with the dialog.
 */
package com.mitavik.mobile.lingvo.ui.dialog.listener;

import androidx.fragment.app.DialogFragment;

public interface OnConfirmDialogListener {
    void onOkDialog(DialogFragment dialog);

    void onCancelDialog(DialogFragment dialog);
}
