package com.mitavik.mobile.lingvo.translation.graphics.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationFragmentPresenter;
import com.mitavik.mobile.lingvo.ui.permissions.Permission;
import com.mitavik.mobile.lingvo.ui.permissions.PermissionRequestCallback;

/**
 * Hands camera frames to recognition one at a time: each frame's middle band is read, the word at
 * its centre is translated, and the next frame is taken after FRAME_INTERVAL_MS.
 */
public final class VideoTranslationFragmentPresenter extends GraphicTranslationFragmentPresenter {

    private static final int REQUEST_CODE_RECOGNITION = 0;
    private static final String EXTRA_RESULT_EDIT_TEXT_BUNDLES = "com.mitavik.mobile.mocr.EDIT_TEXT_BUNDLES";
    private static final long FRAME_INTERVAL_MS = 1000;
    /** The reading band is this part of the frame height, as drawn by the band covers. */
    private static final int BAND_HEIGHT_DIVISOR = 6;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable frameRecognition = new Runnable() {
        @Override
        public void run() {
            recognizeNextFrame();
        }
    };
    public boolean recognitionIsInProcess = false;
    public String lastWord;

    @Override
    public VideoTranslationFragment getFragment() {
        return (VideoTranslationFragment) view;
    }

    @Override
    public VideoTranslationActivity getActivity() {
        return (VideoTranslationActivity) getFragment().requireActivity();
    }

    @Override
    public void onViewAttachedFirstTime() {
        super.onViewAttachedFirstTime();
        getActivity().getPresenter().setupPermission(Permission.CAMERA,
                R.string.messageNoCameraPermissionForVideoTranslation,
                new PermissionRequestCallback() {
                    @Override
                    public void onGrantedPermission() {
                        getFragment().startCamera();
                        scheduleFrameRecognition();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A recognition stopped with the screen delivers no result, so none is awaited any more.
        recognitionIsInProcess = false;
        scheduleFrameRecognition();
    }

    @Override
    public void onCleared() {
        handler.removeCallbacks(frameRecognition);
        super.onCleared();
    }

    public void requestCamera() {
        getActivity().getPresenter().checkPermission(Permission.CAMERA);
    }

    public void scheduleFrameRecognition() {
        handler.removeCallbacks(frameRecognition);
        handler.postDelayed(frameRecognition, FRAME_INTERVAL_MS);
    }

    public void recognizeNextFrame() {
        if (view == null || recognitionIsInProcess || !getFragment().isResumed()) return;
        Bitmap frame = getFragment().getFrame();
        if (frame == null) {
            scheduleFrameRecognition();
            return;
        }
        int bandHalf = frame.getHeight() / BAND_HEIGHT_DIVISOR / 2;
        Point center = new Point(frame.getWidth() / 2, frame.getHeight() / 2);
        Rect band = new Rect(0, center.y - bandHalf, frame.getWidth(), center.y + bandHalf);
        recognitionIsInProcess = true;
        startRecognition(frame, center, band);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_RECOGNITION) return;
        recognitionIsInProcess = false;
        if (resultCode == Activity.RESULT_OK) {
            CharSequence result = data.getCharSequenceExtra(EXTRA_RESULT_EDIT_TEXT_BUNDLES);
            String word = result == null ? "" : result.toString().trim();
            notifyIfCurrentLanguageLooksWrong(TextUtils.isEmpty(word));
            if (!word.isEmpty() && !word.equals(lastWord)) {
                lastWord = word;
                translateWord(word);
            }
        }
        scheduleFrameRecognition();
    }

    @Override
    public void onSelectedLanguageChanged(Language selectedLanguage) {
        setRecognitionLanguage(selectedLanguage);
        lastWord = null;
    }
}
