/*
 * Builds a confirm dialog from strings that newInstance resolves once and stores in the arguments,
 * so a recreated fragment can rebuild the same dialog. OK reports onOkDialog, while the Cancel
 * button and cancelling by back press or outside touch both report onCancelDialog through
 * notifyCancel. The listener is a plain field set by the caller and is not kept in the arguments;
 * while it is null, answers go unreported.
 */
package com.mitavik.mobile.lingvo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mitavik.mobile.lingvo.ui.dialog.listener.OnConfirmDialogListener;

/**
 * A title, a message and OK / Cancel buttons, answered through OnConfirmDialogListener.
 */
public class ConfirmDialogFragment extends DialogFragment {
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_OK = "ok";
    private static final String KEY_CANCEL = "cancel";
    private OnConfirmDialogListener listener;

    /**
     * The message is passed as text, while the title and button labels are resource ids resolved
     * with the given context.
     */
    public static ConfirmDialogFragment newInstance(Context context, int titleId, String message, int okId, int cancelId) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, context.getString(titleId));
        arguments.putString(KEY_MESSAGE, message);
        arguments.putString(KEY_OK, context.getString(okId));
        arguments.putString(KEY_CANCEL, context.getString(cancelId));
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setArguments(arguments);
        return dialog;
    }

    public void setOnConfirmDialogListener(OnConfirmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(arguments.getString(KEY_TITLE))
                .setMessage(arguments.getString(KEY_MESSAGE))
                .setPositiveButton(arguments.getString(KEY_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The fragment itself is passed so one listener can tell several
                            // dialogs apart.
                            listener.onOkDialog(ConfirmDialogFragment.this);
                        }
                    }
                })
                .setNegativeButton(arguments.getString(KEY_CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancelDialog(this);
        }
    }
}
