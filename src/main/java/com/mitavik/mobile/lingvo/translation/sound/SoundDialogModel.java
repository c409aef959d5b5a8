/*
 * Builds the install-sound question. With no Sound object it shows a plain question; otherwise the
 * question includes the sound's file size, turned into a readable string by Android's Formatter.
 */
package com.mitavik.mobile.lingvo.translation.sound;

import android.text.format.Formatter;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Sound;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

public class SoundDialogModel extends QuestionDialogModel {

    public SoundDialogModel(Sound sound) {
        if (sound == null) {
            setMessage(R.string.questionInstallSound);
        } else {
            String size = Formatter.formatFileSize(LingvoApplication.getContext(), sound.getFileSize());
            message = LingvoApplication.getContext().getString(R.string.questionInstallSoundWithDetails, size);
        }
    }
}
