/*
 * Shows short AlertDialogs at once from a context: a message with OK, a titled yes/no question and
 * an offer to download a sound. Each builds and shows the dialog in one call and returns nothing,
 * so answers come only through the listeners passed in.
 */
package com.mitavik.mobile.lingvo.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.Formatter;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Sound;

public final class DialogUtils {
    public static void showMessageOk(Context context, int messageId) {
        // A null listener makes OK just close the dialog.
        new AlertDialog.Builder(context).setMessage(messageId).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showSimpleYesNoDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener yesListener) {
        // With no listener for No, that button only closes the dialog.
        showSimpleYesNoDialog(context, titleId, messageId, yesListener, null);
    }

    public static void showSimpleYesNoDialog(Context context, int titleId, int messageId,
                                             DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId)
                .setPositiveButton(android.R.string.yes, yesListener)
                .setNegativeButton(android.R.string.no, noListener).show();
    }

    /**
     * Offers to download a sound archive; the size is shown when the catalogue knows the sound.
     */
    public static void showDownloadSoundDialog(Context context, Sound sound, DialogInterface.OnClickListener downloadListener) {
        // A null sound uses the plain message; otherwise its byte count goes through Formatter
        // into a readable size inside the sized message.
        String message = sound == null ? context.getString(R.string.dialog_download_sound)
                : context.getString(R.string.dialog_download_sound_size, Formatter.formatFileSize(context, sound.getFileSize()));
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.yes, downloadListener)
                .setNegativeButton(android.R.string.no, null).show();
    }
}
