/*
 * Bridges camera frames and the text capture service. onViewAttachedFirstTime registers a camera
 * permission callback that starts the fragment's camera; each preview frame then starts the
 * service if needed and is copied into the buffers worker threads queued through
 * onRequestLatestFrame. Results come back in onFrameProcessed and go to the fragment with the
 * upright frame size. Pause, clearing and a language change stop the service, so the next frame
 * restarts it with the current direction.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video;

import android.content.Intent;
import android.hardware.Camera;

import com.mitavik.mobile.android.lingvo.engine.IDictionary;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationFragmentPresenter;
import com.mitavik.mobile.lingvo.ui.permissions.Permission;
import com.mitavik.mobile.lingvo.ui.permissions.PermissionRequestCallback;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.rtr.EngineImpl;
import com.mitavik.mobile.rtr.ITextCaptureService;
import com.mitavik.mobile.rtr.TextCaptureService;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Feeds the camera preview frames to the text capture service, which recognizes them in the
 * direction's source language and translates the lines with a dictionary of the direction; the
 * lines it reports are drawn over the preview. The service runs while the screen is resumed.
 */
public final class VideoTranslationFragmentPresenter extends GraphicTranslationFragmentPresenter
        implements Camera.PreviewCallback, ITextCaptureService.Callback {

    private static final String TAG = "VideoTranslation";

    /**
     * Created on the first start and reused afterwards; stopping does not discard it.
     */
    public TextCaptureService textCaptureService;
    /**
     * False makes the next preview frame restart the service; stopTextCapture clears it.
     */
    public boolean textCaptureIsRunning = false;
    /**
     * Expected byte count of one preview frame, width*height*3/2, e.g. 640x480 gives 460800.
     */
    public int frameSize;
    /**
     * Frame size after turning by the frame orientation; the overlay maps line coordinates from
     * this size onto the preview.
     */
    public int uprightFrameWidth;
    public int uprightFrameHeight;
    /** Buffers of the service's workers waiting for a frame. */
    public final ConcurrentLinkedQueue<byte[]> requestedFrames = new ConcurrentLinkedQueue<>();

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
        // Registered through the activity's presenter, so a later grant there calls startCamera on
        // this fragment.
        getActivity().getPresenter().setupPermission(Permission.CAMERA,
                R.string.messageNoCameraPermissionForVideoTranslation,
                new PermissionRequestCallback() {
                    @Override
                    public void onGrantedPermission() {
                        getFragment().startCamera();
                    }
                });
    }

    @Override
    public void onPause() {
        stopTextCapture();
        super.onPause();
    }

    @Override
    public void onCleared() {
        stopTextCapture();
        super.onCleared();
    }

    public void requestCamera() {
        getActivity().getPresenter().checkPermission(Permission.CAMERA);
    }

    /** The next frame starts the service again with the current direction. */
    public void stopTextCapture() {
        if (textCaptureService != null) textCaptureService.stop();
        textCaptureIsRunning = false;
        // Buffers queued by the stopped run are dropped, so the next run serves only requests made
        // after it started.
        requestedFrames.clear();
    }

    /** Camera thread (the main one): starts the service when needed and serves waiting workers. */
    @Override
    public void onPreviewFrame(byte[] frame, Camera camera) {
        // Frames arriving after the view is detached or while the screen is paused are ignored,
        // which also keeps the service from restarting then.
        if (view == null || !getFragment().isResumed()) return;
        // A frame shorter than expected triggers a restart, which reads the preview size again; if
        // the restart fails, nothing is submitted for this frame.
        if (!textCaptureIsRunning || frame.length < frameSize) {
            if (!startTextCapture()) return;
        }
        // Serves every worker waiting so far; the copy length is the shorter of the two arrays, so
        // a size mismatch copies a prefix instead of throwing.
        for (byte[] buffer; (buffer = requestedFrames.poll()) != null; ) {
            System.arraycopy(frame, 0, buffer, 0, Math.min(frame.length, buffer.length));
            textCaptureService.submitRequestedFrame(buffer);
        }
    }

    public boolean startTextCapture() {
        // Stopping first keeps at most one run going and drops stale requests.
        stopTextCapture();
        TranslationDirection direction = getActivity().getTranslationDirection();
        RecognitionLanguage language = direction.sourceLanguage.recognitionLanguage;
        // A source language without recognition leaves the service stopped and returns false, so
        // every later frame tries again.
        if (language == RecognitionLanguage.Undefined) return false;
        if (textCaptureService == null) {
            textCaptureService = new TextCaptureService(getActivity().getApplicationContext(), new EngineImpl(), this);
        }
        // The recognition enum is mapped to the service's Language by constant name; valueOf
        // throws IllegalArgumentException when no constant of that name exists.
        textCaptureService.setRecognitionLanguage(com.mitavik.mobile.rtr.Language.valueOf(language.name()));
        List<IDictionary> dictionaries = Engine.getInstance().getEnabledAndLicensedDictionaries(direction);
        // Only the first enabled and licensed dictionary of the direction is used; null is passed
        // when there is none.
        textCaptureService.setTranslationDictionary(dictionaries.isEmpty() ? null : dictionaries.get(0).Path());

        Camera.Size size = getFragment().cameraManager.getPreviewSize();
        int orientation = getFragment().cameraManager.getFrameOrientation();
        frameSize = size.width * size.height * 3 / 2;
        // At 90 or 270 the frame is turned, so width and height swap: a 640x480 preview at
        // orientation 90 gives an upright 480x640 frame.
        uprightFrameWidth = orientation % 180 == 0 ? size.width : size.height;
        uprightFrameHeight = orientation % 180 == 0 ? size.height : size.width;
        textCaptureService.start(size.width, size.height, orientation, null);
        textCaptureIsRunning = true;
        return true;
    }

    //--- ITextCaptureService.Callback

    /** A worker thread asks; the next preview frame is copied into the buffer. */
    @Override
    public void onRequestLatestFrame(byte[] buffer) {
        // Only queues the buffer; the copy happens on the camera thread in onPreviewFrame, and the
        // concurrent queue lets both threads use it.
        requestedFrames.add(buffer);
    }

    @Override
    public void onFrameProcessed(ITextCaptureService.TextLine[] lines, ITextCaptureService.ResultStabilityStatus status,
                                 ITextCaptureService.Warning warning) {
        // Results of a stopped run, or arriving after the view is gone, are not drawn.
        if (view == null || !textCaptureIsRunning) return;
        // A null result clears the overlay with an empty array, since the view iterates the lines
        // it is given.
        getFragment().showTextLines(lines == null ? new ITextCaptureService.TextLine[0] : lines, uprightFrameWidth, uprightFrameHeight);
    }

    @Override
    public void onError(Exception exception) {
        Logger.w(TAG, "Text capture: " + exception);
    }

    //--- GraphicTranslationFragmentPresenter

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This screen starts nothing for a result.
    }

    @Override
    public void onSelectedLanguageChanged(Language selectedLanguage) {
        setRecognitionLanguage(selectedLanguage);
        if (textCaptureIsRunning) stopTextCapture();
        // Clears the overlay right away, since the old lines belong to the previous language.
        if (view != null) getFragment().showTextLines(new ITextCaptureService.TextLine[0], uprightFrameWidth, uprightFrameHeight);
    }
}
