/*
 * Runs a two-page camera translation screen: page 0 recognizes text live from the camera and page
 * 1 recognizes a still photo. A swipe menu selects the page, and a view flipper shows the matching
 * view. Recognition results come back through onActivityResult with request code 0. Live results
 * (mode 16) open a minicard for one word. Photo results (mode 17) carry Annotation spans with
 * flattened rectangles, which are turned into a rectangle-to-word map. That map is cached per
 * language pair in _fastRect, drawn on the photo view and serialized to capture.dat beside
 * capture.jpg. Setup waits for the storage and camera permission wrapper, whose runnable builds
 * the views and sets isInitialized; the static flags _isRecognizing and
 * _isRecognizingHeadingLangId gate whether a photo is recognized again.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Annotation;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.lingvo.ServiceHelper;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.app.PreferenceUtils;
import com.mitavik.mobile.lingvo.card.CardFragment;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.permission.CheckPermissionActionWrapper;
import com.mitavik.mobile.lingvo.utils.AttachPhotoUtils;
import com.mitavik.mobile.lingvo.utils.CloseableUtils;
import com.mitavik.mobile.lingvo.utils.DialogUtils;
import com.mitavik.mobile.lingvo.utils.FileUtils;
import com.mitavik.mobile.lingvo.utils.FlurryUtils;
import com.mitavik.mobile.lingvo.utils.PathUtils;
import com.mitavik.mobile.lingvo.utils.Preview;
import com.mitavik.mobile.lingvo.translation.graphics.images.SerializableRect;
import com.mitavik.mobile.lingvo.widget.CycleProgressBar;
import com.mitavik.mobile.lingvo.widget.LiveTranslationView;
import com.mitavik.mobile.lingvo.widget.MinicardWidget;
import com.mitavik.mobile.lingvo.widget.MultiButton;
import com.mitavik.mobile.lingvo.widget.phototranslationview.PhotoTranslationView;
import com.mitavik.mobile.lingvo.widget.phototranslationview.RecognitionContext;
import com.mitavik.mobile.lingvo.widget.rotatingmenu.ArcMenu;
import com.mitavik.mobile.lingvo.widget.swipemenu.PointView;
import com.mitavik.mobile.lingvo.widget.swipemenu.SwipeMenuWidget;
import com.mitavik.mobile.lingvo.widget.swipemenu.SwipeView;
import com.mitavik.mobile.lingvo.widget.tips.LivetranslationFocusTips;
import com.mitavik.mobile.lingvo.widget.tips.LivetranslationIntroTips;
import com.mitavik.mobile.lingvo.widget.tips.LivetranslationMinicardTips;
import com.mitavik.mobile.ocr4.ImageLoadingFailedException;
import com.mitavik.mobile.ocr4.RecognitionFailedException;
import com.slidinglayer.SlidingLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the photo view's image-loading callback, so onImageLoaded can start recognition of a
 * photo left from a previous session.
 */
public final class CameraTranslationActivity extends CardFragmentActivity implements RecognitionContext.LoadImageCallback {
    /**
     * Both files live in the temp photo directory. The camera and gallery paths both write the
     * picture to capture.jpg, so refreshPhoto only ever recognizes that one file.
     */
    private static final String CAPTURE_JPG = "capture.jpg";
    /**
     * Holds, in this order, an int checksum, the language pair, a float rotation and the rectangle
     * map; saveRects writes this order and loadRects must read it back in the same order.
     */
    private static final String CAPTURE_POINT = "capture.dat";
    private static final String TAG = "CameraTranslationFragment";
    private ArcMenu _arcMenu;
    private ImageView _buttonCamera;
    private CheckedTextView _buttonFlash;
    private ImageView _buttonGallery;
    private ImageView _buttonSound0;
    private ImageView _buttonSound1;
    private View _closeButton;
    private MultiButton _controlHint;
    private ViewFlipper _flipper;
    private MultiButton _leftPanel;
    private LiveTranslationView _liveTranslationView;
    private PhotoTranslationView _photoTranslationView;
    private CycleProgressBar _progressBar;
    private MultiButton _rightPanel;
    private SlidingLayer _slidingLayer;
    private SwipeMenuWidget _swipeMenu;
    private CheckPermissionActionWrapper permissionWrapper;
    /**
     * Static, so the flag outlives the instance. setupViews, refreshPhoto and
     * changeRecognitionLanguge arm it, and recognizePhoto clears it before acting, so one arming
     * yields at most one load attempt.
     */
    private static final AtomicBoolean _isRecognizing = new AtomicBoolean();
    /**
     * Heading language id last applied to recognition; changeRecognitionLanguge does nothing new
     * when asked for this same id again.
     */
    private static final AtomicInteger _isRecognizingHeadingLangId = new AtomicInteger();
    /**
     * Maps a language pair to the word rectangles recognized for the current photo under that
     * pair. putRects drops all entries when a pair unrelated to any stored key arrives.
     */
    private final HashMap<CLanguagePair, HashMap<SerializableRect, String>> _fastRect = new HashMap<>();
    /**
     * Takes -1 before any recognition, 0 after startLiveRecognition and 1 after
     * startPhotoRecognition; dispatchImageRotation acts only on 1.
     */
    private int _typeLastTranslation = -1;
    /**
     * One-shot flag: only the first onImageLoaded that meets the conditions there starts
     * recognizePhoto.
     */
    private boolean _isStartRecognizeLastPhoto = true;
    /**
     * Becomes true only at the end of the permission runnable. Until then onResume stops early and
     * engine exceptions do not close the activity.
     */
    private boolean isInitialized = false;
    /**
     * Registered in onResume and unregistered in onPause. It hides the close button (4 is
     * View.INVISIBLE) when a card is closed elsewhere.
     */
    private BroadcastReceiver _closeCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v(CameraTranslationActivity.TAG, "CloseCardReceiver.onReceive(): " + intent);
            if ("com.mitavik.mobile.lingvo.intent.action.ACTION_CLOSE_CARD".equals(intent.getAction()) && CameraTranslationActivity.this._closeButton != null) {
                CameraTranslationActivity.this._closeButton.setVisibility(4);
            }
        }
    };

    @Override
    public void onDestroy() {
        Logger.v(TAG, "onDestroy()");
        super.onDestroy();
        // The wrapper was created in onCreate, so it exists here even if permissions never allowed
        // setup to run.
        this.permissionWrapper.detachActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Hands the bundle to the permission wrapper, which reads it back in its onCreate call
        // below.
        this.permissionWrapper.onSaveInstanceState(bundle);
    }

    /**
     * Request code 0 carries recognition results, 1 a camera capture and 2 a gallery pick. Codes 1
     * and 2 are started by ControlClickListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 0:
                // Runs for every recognition outcome: it stops the target animation, re-enables
                // the swipe menu that startPhotoRecognition disabled and zeroes the progress bar.
                stopRecognitionViews();
                int mode = intent.getIntExtra("com.mitavik.mobile.mocr.MODE", 0);
                if (resultCode == RESULT_OK) {
                    showTips();
                    super.stopRecognition();
                    CharSequence recognizedText = intent.getCharSequenceExtra("com.mitavik.mobile.mocr.EDIT_TEXT_BUNDLES");
                    Logger.d(TAG, "Recognized text: " + recognizedText);
                    // A non-empty result resets the no-text counter below. An empty result counts
                    // down toward the language hint.
                    if (!TextUtils.isEmpty(recognizedText)) {
                        if (mode == 17) {
                            if (recognizedText instanceof Spanned) {
                                HashMap<SerializableRect, String> hashMap = new HashMap<>();
                                Spanned spanned = (Spanned) recognizedText;
                                // Only annotations keyed with the Rect class name are used. Each
                                // value is a Rect flattened as "left top right bottom", and the
                                // text the span covers is its word. For example, "cat dog" with a
                                // span over 4..7 valued "10 20 110 60" yields Rect(10,20,110,60)
                                // mapped to "dog".
                                for (Annotation annotation : spanned.getSpans(0, recognizedText.length(), Annotation.class)) {
                                    if (annotation.getKey().equals(Rect.class.getName())) {
                                        Rect rect = Rect.unflattenFromString(annotation.getValue());
                                        if (rect == null) {
                                            Logger.w(TAG, "Wrong Rect format inside Annotation span");
                                        } else {
                                            int spanStart = spanned.getSpanStart(annotation);
                                            int spanEnd = spanned.getSpanEnd(annotation);
                                            // getSpanStart and getSpanEnd return -1 for a span
                                            // that is no longer attached. Clamping to 0 keeps
                                            // subSequence from throwing; such a span gives an
                                            // empty word, which is skipped.
                                            if (spanStart <= 0) {
                                                spanStart = 0;
                                            }
                                            if (spanEnd <= 0) {
                                                spanEnd = 0;
                                            }
                                            CharSequence subSequence = recognizedText.subSequence(spanStart, spanEnd);
                                            String word = subSequence.toString().trim();
                                            // Words that trim to nothing are left out of the map,
                                            // so the photo view gets no rectangle for them.
                                            if (!TextUtils.isEmpty(word)) {
                                                hashMap.put(new SerializableRect(rect), word);
                                            }
                                            Logger.d(TAG, rect.toShortString() + " : " + subSequence.toString().trim());
                                        }
                                    }
                                }
                                // Called even when no annotation matched, so an empty map still
                                // replaces what the photo view showed before.
                                putRects(hashMap);
                            }
                        } else if (mode == 16) {
                            // Any mode other than 16 or 17 falls through to the error minicard.
                            openMinicard(recognizedText.toString());
                        } else {
                            openErrorMinicard();
                        }
                        // Counter of consecutive empty results; each success restores the full
                        // count of 5.
                        this._quantityNoTranslation = 5;
                    } else {
                        // With no text, live mode shows the error minicard, and any other mode
                        // hides the minicard and shows a short toast.
                        if (mode == 16) {
                            openErrorMinicard();
                        } else {
                            hideMinicard();
                            ServiceHelper.showToast(this, R.string.message_no_text, 0);
                        }
                        // Counts down from 5: the fifth empty result in a row brings it to 0,
                        // shows the long switch-language toast and starts the count again at 5.
                        this._quantityNoTranslation--;
                        if (this._quantityNoTranslation == 0) {
                            ServiceHelper.showToast(this, R.string.message_switch_language, 1);
                            this._quantityNoTranslation = 5;
                        }
                    }
                } else if (resultCode == 0) {
                    if (intent.hasExtra("com.mitavik.mobile.mocr.EXCEPTION")) {
                        String exceptionName = String.valueOf(intent.getStringExtra("com.mitavik.mobile.mocr.EXCEPTION"));
                        Logger.d(TAG, "Recognition exception " + exceptionName);
                        if (mode == 16) {
                            Logger.d(TAG, "Recognition exception in liveTranslation");
                            // In live mode ImageLoadingFailedException is ignored. A
                            // RecognitionFailedException retries on the current page without
                            // clearing the cache. IllegalStateException always restarts live
                            // recognition. Any other exception clears the cache on the photo page
                            // or restarts live recognition.
                            if (!exceptionName.equals(ImageLoadingFailedException.class.getName())) {
                                if (exceptionName.equals(RecognitionFailedException.class.getName())) {
                                    if (this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
                                        refreshPhoto(false);
                                    } else if (this._flipper.getCurrentView().getClass() == LiveTranslationView.class) {
                                        startLiveRecognition();
                                    }
                                } else if (exceptionName.equals(IllegalStateException.class.getName())) {
                                    startLiveRecognition();
                                } else if (this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
                                    refreshPhoto(true);
                                } else if (this._flipper.getCurrentView().getClass() == LiveTranslationView.class) {
                                    startLiveRecognition();
                                }
                            }
                        } else if (mode == 17) {
                            Logger.d(TAG, "Recognition exception in photoTranslation");
                            // Photo mode matches live mode except that IllegalStateException
                            // follows the current page. ImageLoadingFailedException instead drops
                            // the photo and hides the minicard.
                            if (!exceptionName.equals(ImageLoadingFailedException.class.getName())) {
                                if (exceptionName.equals(RecognitionFailedException.class.getName())) {
                                    if (this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
                                        refreshPhoto(false);
                                    } else if (this._flipper.getCurrentView().getClass() == LiveTranslationView.class) {
                                        startLiveRecognition();
                                    }
                                } else if (exceptionName.equals(IllegalStateException.class.getName())) {
                                    if (this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
                                        refreshPhoto(false);
                                    } else if (this._flipper.getCurrentView().getClass() == LiveTranslationView.class) {
                                        startLiveRecognition();
                                    }
                                } else if (this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
                                    refreshPhoto(true);
                                } else if (this._flipper.getCurrentView().getClass() == LiveTranslationView.class) {
                                    startLiveRecognition();
                                }
                            } else {
                                stopRecognition();
                                dropPhoto();
                                hideMinicard();
                            }
                        } else {
                            openErrorMinicard();
                        }
                    } else {
                        Logger.d(TAG, "Recognition stopped correct");
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    // The camera app has already written to capture.jpg through the FileProvider
                    // URI. Recognition switches to the heading language and restarts with the
                    // cache cleared, since old rectangles belong to another picture.
                    setMocrRecognitionLanguge(getLanguagePair().HeadingsLangId.Id);
                    refreshPhoto(true);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri data = intent.getData();
                    try {
                        // Copies the picked image over capture.jpg so both sources feed the same
                        // refreshPhoto path. On IOException the trace is only printed and no
                        // recognition starts.
                        FileUtils.copyFiles(new File(AttachPhotoUtils.getPath(this, data)), new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_JPG));
                        setMocrRecognitionLanguge(getLanguagePair().HeadingsLangId.Id);
                        refreshPhoto(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        // The base class is called after this handling, so it also sees every request code,
        // including the ones handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void refreshPhoto(boolean clearCache) {
        // Always starts from an armed state; only recognizePhoto's failure path calls the
        // two-argument form with false.
        refreshPhoto(clearCache, true);
    }

    /**
     * With recognize false, _isRecognizing stays cleared, so a failed loadRects in recognizePhoto
     * does not retry while this new recognition runs.
     */
    private void refreshPhoto(boolean clearCache, boolean recognize) {
        Logger.w(TAG, "refreshPhoto " + clearCache);
        _isRecognizing.set(recognize);
        if (clearCache) {
            this._fastRect.clear();
        }
        this._photoTranslationView.refreshPhoto(clearCache);
        // The saved rectangles describe the previous recognition. Deleting them keeps loadRects
        // from restoring stale words after the new result arrives.
        FileUtils.deleteFile(new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_POINT));
        this._photoTranslationView.clearRects();
        File file = new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_JPG);
        // Without a captured or picked photo nothing starts, and the minicard keeps its earlier
        // state.
        if (file.exists()) {
            getMinicard().setVisibility(0);
            getMinicard().changeStatus(MinicardWidget.STATE.RECOGNIZING, getResources().getString(R.string.label_recognizing));
            startPhotoRecognition(Uri.fromFile(file));
        }
    }

    @Override
    protected void onLingvoEngineException(LingvoEngineException lingvoEngineException) {
        super.onLingvoEngineException(lingvoEngineException);
        // Before the permission runnable finishes, the exception is only passed to the base class;
        // after it, the screen closes.
        if (this.isInitialized) {
            finish();
        }
    }

    /**
     * Adds an overlay tip matching the page now shown: the minicard tip on the photo page and the
     * focus tip on the live page. Nothing is added when the preference reports that tip as shown.
     */
    private void showTips() {
        View currentView = this._flipper.getCurrentView();
        if (currentView.getClass() == PhotoTranslationView.class) {
            if (PreferenceUtils.getInstance().checkIsTipShown(getString(R.string.key_tip_phototranslation))) {
                return;
            }
            LivetranslationMinicardTips livetranslationMinicardTips = new LivetranslationMinicardTips(this);
            // -1 is MATCH_PARENT for width and height, so the tip covers the whole root layout.
            livetranslationMinicardTips.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            ((RelativeLayout) findViewById(R.id.rootLayout)).addView(livetranslationMinicardTips);
        } else if (currentView.getClass() != LiveTranslationView.class || PreferenceUtils.getInstance().checkIsTipShown(getString(R.string.key_tip_focus))) {
        } else {
            LivetranslationFocusTips livetranslationFocusTips = new LivetranslationFocusTips(this);
            livetranslationFocusTips.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            ((RelativeLayout) findViewById(R.id.rootLayout)).addView(livetranslationFocusTips);
        }
    }

    /**
     * Removes both temp files so no later refreshPhoto or loadRects reuses an image that failed to
     * load.
     */
    private void dropPhoto() {
        ServiceHelper.showToast(this, R.string.unsupported_format, 0);
        FileUtils.deleteFile(new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_POINT));
        FileUtils.deleteFile(new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_JPG));
        if (this._photoTranslationView != null) {
            this._photoTranslationView.clearImage();
        }
    }

    private void hideMinicard() {
        MinicardWidget minicard = getMinicard();
        if (minicard == null) {
            return;
        }
        minicard.clearAnimation();
        minicard.clear();
        minicard.setHeadingText("");
        // In single pane the minicard fades out with fillAfter holding the final frame, and
        // setHideStatus records it as hidden. In dual pane it just becomes INVISIBLE (4).
        if (getPaneMode() == EngineControlFragmentActivity.PaneMode.SINGLE) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.minicard_disappear_animation);
            loadAnimation.setFillAfter(true);
            minicard.startAnimation(loadAnimation);
            minicard.setHideStatus(true);
            return;
        }
        minicard.setVisibility(4);
    }

    /**
     * Undoes the UI state set by the start methods: the swipe menu locked by startPhotoRecognition
     * is unlocked, and progress goes back to 0.
     */
    public void stopRecognitionViews() {
        if (this._liveTranslationView != null) {
            this._liveTranslationView.stopTargetAnimation();
        }
        this._swipeMenu.setEnabled(true);
        resetRecognitionProgress();
    }

    /**
     * Keeps cached maps when the new pair, or its inverse, is already a key. Switching only the
     * translation direction keeps the other direction's rectangles, while switching to an
     * unrelated pair first clears every entry.
     */
    private void putRects(HashMap<SerializableRect, String> hashMap) {
        CLanguagePair languagePair = getLanguagePair();
        if (this._fastRect.size() > 0 && !this._fastRect.containsKey(languagePair) && !this._fastRect.containsKey(languagePair.InvertedLanguagePair())) {
            this._fastRect.clear();
        }
        this._fastRect.put(getLanguagePair(), hashMap);
        this._photoTranslationView.putRects(hashMap);
        // Emulating a tap at the view's center, for example (540, 960) on a 1080x1920 view, makes
        // the photo view pick a word at once without user input.
        this._photoTranslationView.emulateClick(this._photoTranslationView.getWidth() / 2, this._photoTranslationView.getHeight() / 2);
        try {
            // Persisting is best effort: a write failure is printed and the rectangles stay usable
            // in memory for this session.
            saveRects(hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RelativeLayout addFrontLayout() {
        // The camera preview layout of the live view is what the base class places in front.
        return this._liveTranslationView.getCameraLayout();
    }

    @Override
    protected boolean toOverrideTheme() {
        return false;
    }

    /**
     * Restores the word rectangles saved for the current photo; throws if the saved data
     * belongs to another photo or heading language.
     */
    @SuppressWarnings("unchecked")
    private void loadRects() throws Exception {
        // Reads in saveRects order, and applies the stored rotation before validating. Any
        // exception, including a missing capture.dat, tells recognizePhoto to recognize the photo
        // again.
        File file = new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_POINT);
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            int checkSum = objectInputStream.readInt();
            CLanguagePair languagePair = (CLanguagePair) objectInputStream.readObject();
            float rotation = objectInputStream.readFloat();
            this._photoTranslationView.setImageRotation(rotation);
            if (languagePair.HeadingsLangId.Id != getLanguagePair().HeadingsLangId.Id || checkSum != RecognitionContext.getCheckSum()) {
                throw new Exception();
            }
            putRects((HashMap<SerializableRect, String>) objectInputStream.readObject());
        } finally {
            // Either stream may still be null when opening failed, and both are closed even when
            // validation threw.
            CloseableUtils.close(objectInputStream);
            CloseableUtils.close(fileInputStream);
        }
    }

    /**
     * The checksum and the language pair written here are exactly what loadRects compares,
     * together with RecognitionContext's current checksum, before trusting the map.
     */
    private void saveRects(HashMap<SerializableRect, String> hashMap) throws Exception {
        try (FileOutputStream fileOutputStream = new FileOutputStream(new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_POINT));
             ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {
            float rotationPreview = RecognitionContext.getRotationPreview();
            objectOutputStream.writeInt(RecognitionContext.getCheckSum());
            objectOutputStream.writeObject(getLanguagePair());
            objectOutputStream.writeFloat(rotationPreview);
            objectOutputStream.writeObject(hashMap);
        }
    }

    /**
     * Mirrors the minicard's sound icon and click handler onto a dock button. The null guard
     * covers single pane, where the two sound buttons are never created.
     */
    private void setSoundItem(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        MinicardWidget minicard = getMinicard();
        imageView.setImageResource(minicard.getSoundImageResource());
        imageView.setOnClickListener(minicard.getOnSoundClickListener());
        imageView.invalidate();
    }

    @Override
    protected void dispatchRecognitionProgress(int progress) {
        // Values below 5 are ignored, and both start methods send exactly 5 first. The progress
        // bar exists only in dual pane, while the minicard level is always updated.
        if (progress >= 5) {
            if (this._progressBar != null) {
                this._progressBar.setProgress(progress);
                this._progressBar.postInvalidate();
            }
            getMinicard().setProgressBarLevel(progress);
        }
    }

    @Override
    protected void dispatchImageRotation(float rotation) {
        // Rotation reaches the photo view only when the last recognition was a photo (type 1) and
        // the photo page is still showing; live recognition never rotates the photo.
        if (this._photoTranslationView != null && this._flipper != null && this._typeLastTranslation == 1 && this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
            this._photoTranslationView.setImageRotation(rotation);
        }
    }

    @Override
    void openCard(String text, CLanguagePair languagePair, String extra, boolean flag) {
        super.openCard(text, languagePair, extra, flag);
        if (this._slidingLayer != null) {
            this._closeButton.setVisibility(0);
            if (this._slidingLayer.isOpened()) {
                return;
            }
            this._slidingLayer.openLayer(false);
        }
    }

    @Override
    public void onImageLoaded(Preview preview) {
        // Auto-recognition runs at most once per activity, only on the photo page and only while
        // the photo view still reports no loaded image.
        if (this._isStartRecognizeLastPhoto && this._swipeMenu.getCurrentPage() == 1 && !this._photoTranslationView.isImageLoaded()) {
            this._isStartRecognizeLastPhoto = false;
            recognizePhoto();
        }
    }

    @Override
    public void onErrorLoadingImage() {
    }

    /**
     * Dual pane builds the arc-menu buttons in code, while single pane finds them in the layout.
     * Both modes then share the recognize button, camera button, swipe menu and word listener.
     */
    private void setupViews() {
        // 8 is View.GONE; the minicard stays hidden until recognition shows it.
        getMinicard().setVisibility(8);
        ControlClickListener controlClickListener = new ControlClickListener();
        this._flipper = (ViewFlipper) findViewById(R.id.flipper);
        this._liveTranslationView = (LiveTranslationView) findViewById(R.id.live_translation_widget);
        this._photoTranslationView = (PhotoTranslationView) findViewById(R.id.photo_translation_widget);
        this._photoTranslationView.setLoadImageCallback(this);
        // Arms recognition so that the first recognizePhoto, from onImageLoaded or a page change,
        // may load or recognize the photo.
        _isRecognizing.set(true);
        ImageView recognizeButton;
        if (getPaneMode() == EngineControlFragmentActivity.PaneMode.DUAL) {
            this._controlHint = (MultiButton) findViewById(R.id.controlHint);
            recognizeButton = (ImageView) findViewById(R.id.liveControlHint);
            this._buttonGallery = new ImageView(this);
            this._buttonGallery.setImageResource(R.drawable.button_gallery_normal);
            this._buttonGallery.setBackgroundResource(R.drawable.button_background);
            this._buttonGallery.setId(R.id.buttonGallery);
            this._buttonFlash = new CheckedTextView(this);
            this._buttonFlash.setCheckMarkDrawable(com.mitavik.mobile.qcar.R.drawable.checkbox_flash);
            this._buttonFlash.setId(R.id.buttonFlash);
            this._buttonFlash.setBackgroundResource(R.drawable.button_background);
            ImageView focusButton = new ImageView(this);
            focusButton.setImageResource(com.mitavik.mobile.qcar.R.drawable.btn_focus);
            focusButton.setBackgroundResource(R.drawable.button_background);
            focusButton.setId(R.id.buttonFocus);
            this._buttonSound0 = new ImageView(this);
            this._buttonSound0.setImageResource(R.drawable.ic_sound_light_disabled);
            this._buttonSound0.setBackgroundResource(R.drawable.button_background);
            this._buttonSound0.setOnClickListener(getMinicard().getOnSoundClickListener());
            this._buttonSound1 = new ImageView(this);
            this._buttonSound1.setImageResource(R.drawable.ic_sound_light_disabled);
            this._buttonSound1.setBackgroundResource(R.drawable.button_background);
            this._buttonSound1.setOnClickListener(getMinicard().getOnSoundClickListener());
            this._buttonGallery.setBackgroundResource(R.drawable.button_background);
            // Transparent placeholder item in the photo layout of the arc menu
            View emptyItem = new View(this);
            emptyItem.setBackgroundColor(0);
            this._arcMenu = (ArcMenu) findViewById(R.id.arc_menu_2);
            // The second argument matches the swipe page that switchLayout receives: page 0 gets
            // focus, flash and one sound button, and page 1 gets the blank item, gallery and the
            // other sound button. The sound buttons pass a null listener because their click
            // handlers were already set.
            this._arcMenu.addItem(focusButton, 0, controlClickListener);
            this._arcMenu.addItem(this._buttonFlash, 0, controlClickListener);
            this._arcMenu.addItem(this._buttonSound1, 0, null);
            this._arcMenu.addItem(emptyItem, 1, null);
            this._arcMenu.addItem(this._buttonGallery, 1, controlClickListener);
            this._arcMenu.addItem(this._buttonSound0, 1, null);
            // The photo image is shifted by the control panel's width minus the flipper's right
            // margin; for example 120 px minus 20 px gives 100 px.
            int imageViewOffset = getResources().getDimensionPixelOffset(R.dimen.control_panel_width) - getResources().getDimensionPixelOffset(R.dimen.flipper_margin_right);
            this._photoTranslationView.setImageViewOffset(imageViewOffset);
            this._progressBar = (CycleProgressBar) findViewById(R.id.cycleProgressBar);
            this._slidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
            // With manual sliding off, the layer opens only through openCard and closes only
            // through the close button.
            this._slidingLayer.setSlidingEnabled(false);
            this._closeButton = findViewById(R.id.closeButton);
            this._closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CameraTranslationActivity.this._slidingLayer.closeLayer(true);
                    // Closing the layer also clears the stack of detail cards, so the next card
                    // starts from an empty stack.
                    CameraTranslationActivity.this.clearDetailStack();
                }
            });
            getMinicard().setEventListener(this);
        } else {
            this._leftPanel = (MultiButton) findViewById(R.id.leftBarPanel);
            this._rightPanel = (MultiButton) findViewById(R.id.rightBarPanel);
            recognizeButton = (ImageView) findViewById(R.id.buttonRecognize);
            this._buttonGallery = (ImageView) findViewById(R.id.buttonGallery);
            this._buttonGallery.setOnClickListener(controlClickListener);
            this._buttonFlash = (CheckedTextView) findViewById(R.id.buttonFlash);
            this._buttonFlash.setOnClickListener(controlClickListener);
            ((ImageView) findViewById(R.id.buttonFocus)).setOnClickListener(controlClickListener);
        }
        this._buttonCamera = (ImageView) findViewById(R.id.buttonCamera);
        this._buttonCamera.setOnClickListener(controlClickListener);
        // In both pane modes this button starts live recognition, whichever view it comes from.
        recognizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraTranslationActivity.this.startLiveRecognition();
            }
        });
        this._swipeMenu = (SwipeMenuWidget) findViewById(R.id.swipeView1);
        final PointView pointView = (PointView) findViewById(R.id.pointView1);
        // The order of adding fixes page indices: live is page 0 and photo is page 1. The flipper
        // child, the saved input mode and the arc-menu layouts use the same indices.
        SwipeMenuWidget.MenuItem liveItem = this._swipeMenu.new MenuItem(this);
        liveItem.setMenuText(getString(R.string.swipe_menu_livetranslate));
        liveItem.setFocusedColor(getResources().getColor(R.color.swipe_menu_item_1));
        this._swipeMenu.addItem(liveItem);
        SwipeMenuWidget.MenuItem photoItem = this._swipeMenu.new MenuItem(this);
        photoItem.setMenuText(getString(R.string.swipe_menu_phototranslate));
        photoItem.setFocusedColor(getResources().getColor(R.color.swipe_menu_item_2));
        this._swipeMenu.addItem(photoItem);
        this._swipeMenu.setSwipeThreshold(50);
        this._swipeMenu.setListener(new SwipeMenuWidget.OnEvent() {
            @Override
            public void onColorChanged(int color) {
                pointView.setColor(color);
            }
        });
        findViewById(R.id.swipe_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraTranslationActivity.this._swipeMenu.toggle();
            }
        });
        // The flipper shows the swipe menu's page without animation. Only afterwards is the
        // listener set and the saved input mode scrolled to.
        int currentPage = this._swipeMenu.getCurrentPage();
        this._flipper.setAnimateFirstView(false);
        this._flipper.setDisplayedChild(currentPage);
        this._swipeMenu.setOnPageChangedListener(new PageListener());
        this._swipeMenu.scrollToPage(PreferenceUtils.getInstance().getPhotoInputMode());
        // Saved modes 0 and 1 color the minicard the same way, by pane mode; any other value
        // leaves the color unchanged.
        switch (PreferenceUtils.getInstance().getPhotoInputMode()) {
            case 0:
                getMinicard().setColor(getPaneMode() == EngineControlFragmentActivity.PaneMode.SINGLE);
                break;
            case 1:
                getMinicard().setColor(getPaneMode() == EngineControlFragmentActivity.PaneMode.SINGLE);
                break;
            default:
                break;
        }
        if (currentPage == 0) {
            FlurryUtils.logEvent(getString(R.string.flurry_livetranslation_start));
        }
        this._photoTranslationView.setImageTouchable(false);
        // Tapping a word on the photo hides the close button, empties the detail stack and opens a
        // fresh minicard for that word.
        this._photoTranslationView.setListener(new PhotoTranslationView.OnWordSelectListener() {
            @Override
            public void onWordSelected(String word) {
                if (CameraTranslationActivity.this._closeButton != null) {
                    CameraTranslationActivity.this._closeButton.setVisibility(4);
                }
                CameraTranslationActivity.this.clearDetailStack();
                CameraTranslationActivity.this.openMinicard(word);
            }
        });
        showTips(currentPage);
        // The autofocus message appears only while that preference is true and the device has a
        // camera but no autofocus.
        if (PreferenceUtils.getInstance().isAutofocusDisableMessageShown()) {
            PackageManager packageManager = getPackageManager();
            if (packageManager.hasSystemFeature("android.hardware.camera") && !packageManager.hasSystemFeature("android.hardware.camera.autofocus")) {
                DialogUtils.showMessageOk(this, R.string.toast_autofocus_disable);
            }
        }
    }

    /**
     * Marks the last recognition as live and shows the recognizing status and initial progress.
     * The target animation starts only when getSurface returns true.
     */
    private void startLiveRecognition() {
        this._typeLastTranslation = 0;
        getMinicard().changeStatus(MinicardWidget.STATE.RECOGNIZING, getResources().getString(R.string.label_recognizing));
        dispatchRecognitionProgress(5);
        if (getSurface()) {
            this._liveTranslationView.startTargetAnimation();
        }
    }

    private void startPhotoRecognition(Uri uri) {
        // The base recognition starts first. The photo view then stops taking touches and the
        // swipe menu locks, until a result reaches stopRecognitionViews.
        super.startRecognition(uri);
        this._typeLastTranslation = 1;
        dispatchRecognitionProgress(5);
        this._photoTranslationView.setImageTouchable(false);
        this._swipeMenu.setEnabled(false);
    }

    /**
     * Acts only when armed and on the photo page, and disarms before loading. Rectangles load from
     * capture.dat when the view has none or the cache lacks the current pair; otherwise the photo
     * just becomes touchable. Any failure re-recognizes the photo, keeping the cache and leaving
     * the flag cleared.
     */
    private void recognizePhoto() {
        if (_isRecognizing.get() && this._swipeMenu.getCurrentPage() == 1) {
            _isRecognizing.set(false);
            try {
                if (!this._photoTranslationView.isRectsLoaded()) {
                    loadRects();
                } else if (!this._fastRect.containsKey(getLanguagePair())) {
                    loadRects();
                } else {
                    this._photoTranslationView.setImageTouchable(true);
                }
            } catch (Exception e) {
                refreshPhoto(false, false);
            }
        }
    }

    /**
     * Only dual pane has the cycle progress bar; in single pane this does nothing.
     */
    private void resetRecognitionProgress() {
        if (this._progressBar != null) {
            this._progressBar.setProgress(0);
            this._progressBar.postInvalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The wrapper gets onResume before the initialization check, so the permission flow can go
        // on while the views are still unbuilt.
        this.permissionWrapper.onResume();
        if (!this.isInitialized) {
            return;
        }
        // The photo page shows camera and gallery and makes flash INVISIBLE (4) and unclickable;
        // the live page does the opposite. This also re-enables buttons disabled by
        // ControlClickListener.
        if (this._swipeMenu.getCurrentPage() == 1) {
            if (this._buttonCamera != null) {
                this._buttonCamera.setVisibility(0);
                this._buttonCamera.setClickable(true);
            }
            if (this._buttonGallery != null) {
                this._buttonGallery.setVisibility(0);
                this._buttonGallery.setClickable(true);
            }
            if (this._buttonFlash != null) {
                this._buttonFlash.setVisibility(4);
                this._buttonFlash.setClickable(false);
                this._buttonFlash.requestLayout();
            }
        } else {
            if (this._buttonCamera != null) {
                this._buttonCamera.setVisibility(4);
                this._buttonCamera.setClickable(false);
            }
            if (this._buttonGallery != null) {
                this._buttonGallery.setVisibility(4);
                this._buttonGallery.setClickable(false);
            }
            if (this._buttonFlash != null) {
                this._buttonFlash.setVisibility(0);
                this._buttonFlash.setClickable(true);
            }
        }
        // Registered on each resume that passes the check and paired with the unregister in
        // onPause, so the receiver fires only while the screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(this._closeCardReceiver, new IntentFilter("com.mitavik.mobile.lingvo.intent.action.ACTION_CLOSE_CARD"));
    }

    /**
     * Only the live page (0) gets the intro tip at setup, and only while the preference reports it
     * unshown.
     */
    private void showTips(int page) {
        if (page != 0) {
            return;
        }
        if (PreferenceUtils.getInstance().checkIsTipShown(getString(R.string.key_tip_livetranslation))) {
            return;
        }
        LivetranslationIntroTips livetranslationIntroTips = new LivetranslationIntroTips(this);
        livetranslationIntroTips.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        ((RelativeLayout) findViewById(R.id.rootLayout)).addView(livetranslationIntroTips);
    }

    @Override
    public void onMinicardSoundUpdate() {
        setSoundItem(this._buttonSound0);
        // Both dock buttons follow the minicard's sound state; in single pane both are null and
        // skipped.
        setSoundItem(this._buttonSound1);
    }

    @Override
    public void onMinicardLoad(CMinicard minicard) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this._swipeMenu != null) {
            // The page saved here is the input mode that setupViews scrolls back to at the next
            // creation.
            PreferenceUtils.getInstance().setPhotoInputMode(this._swipeMenu.getCurrentPage());
        }
        if (this._closeCardReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this._closeCardReceiver);
        }
    }

    @Override
    protected int getNavigationItemId() {
        return R.id.image_translation;
    }

    /**
     * A flip happens only when the flipper shows a different view from the one the new page needs.
     * Each branch loads its slide animations, switches the controls and adjusts flash, then flips
     * with showNext.
     */
    private class PageListener implements SwipeView.OnPageChangedListener {
        private Animation in;
        private Animation out;

        @Override
        public void onPageChanged(int oldPage, int newPage) {
            boolean singlePane = false;
            if (newPage == 1 && CameraTranslationActivity.this._flipper.getCurrentView().getClass() != PhotoTranslationView.class) {
                this.in = AnimationUtils.loadAnimation(CameraTranslationActivity.this, R.anim.push_left_in);
                this.out = AnimationUtils.loadAnimation(CameraTranslationActivity.this, R.anim.push_left_out);
                switchControlLayout(newPage);
                // Flash is turned off on the photo page while the button stays checked. On the
                // live branch below that checked state turns it back on.
                if (CameraTranslationActivity.this._buttonFlash.isChecked()) {
                    CameraTranslationActivity.this.switchFlashState(false);
                }
                if (CameraTranslationActivity.this._photoTranslationView.isImageLoaded()) {
                    // An image already on the photo view is recognized, or its rectangles
                    // reloaded, as soon as the page appears.
                    CameraTranslationActivity.this.recognizePhoto();
                }
                MinicardWidget minicard = CameraTranslationActivity.this.getMinicard();
                if (CameraTranslationActivity.this.getPaneMode() == EngineControlFragmentActivity.PaneMode.SINGLE) {
                    singlePane = true;
                }
                minicard.setColor(singlePane);
                FlurryUtils.logEvent(CameraTranslationActivity.this.getString(R.string.flurry_fototranslation_start));
            } else if (newPage != 0 || CameraTranslationActivity.this._flipper.getCurrentView().getClass() == LiveTranslationView.class) {
                return;
            } else {
                this.in = AnimationUtils.loadAnimation(CameraTranslationActivity.this, R.anim.push_right_in);
                this.out = AnimationUtils.loadAnimation(CameraTranslationActivity.this, R.anim.push_right_out);
                switchControlLayout(newPage);
                CameraTranslationActivity.this._liveTranslationView.startAppearAnimation();
                if (CameraTranslationActivity.this._buttonFlash.isChecked()) {
                    CameraTranslationActivity.this.switchFlashState(true);
                }
                // Resumes the camera paused by the camera-button click when live translation shows
                // again.
                CameraTranslationActivity.this.resumeQcar();
                MinicardWidget minicard = CameraTranslationActivity.this.getMinicard();
                if (CameraTranslationActivity.this.getPaneMode() == EngineControlFragmentActivity.PaneMode.SINGLE) {
                    singlePane = true;
                }
                minicard.setColor(singlePane);
                FlurryUtils.logEvent(CameraTranslationActivity.this.getString(R.string.flurry_livetranslation_start));
            }
            CameraTranslationActivity.this._flipper.setInAnimation(this.in);
            CameraTranslationActivity.this._flipper.setOutAnimation(this.out);
            CameraTranslationActivity.this._flipper.showNext();
        }

        /**
         * The side panels exist only in single pane. The arc menu switches only when both it and
         * the control hint were found, which is the dual-pane case.
         */
        private void switchControlLayout(int page) {
            if (CameraTranslationActivity.this._leftPanel != null) {
                CameraTranslationActivity.this._leftPanel.doSwitch(page, true);
            }
            if (CameraTranslationActivity.this._rightPanel != null) {
                CameraTranslationActivity.this._rightPanel.doSwitch(page, true);
            }
            if (CameraTranslationActivity.this._arcMenu == null || CameraTranslationActivity.this._controlHint == null) {
                return;
            }
            CameraTranslationActivity.this._arcMenu.switchLayout(page);
        }
    }

    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Dispatches by view id, since one listener serves the camera, gallery, flash and
            // focus buttons of either pane mode.
            if (view.getId() == R.id.buttonCamera) {
                try {
                    CameraTranslationActivity.this.pauseQcar();
                    PathUtils.createTempPhotosDir();
                    File file = new File(PathUtils.RELATIVE_TEMP_PHOTO_PATH, CAPTURE_JPG);
                    // The FileProvider authority is the package name plus ".fileprovider".
                    // "output" is MediaStore.EXTRA_OUTPUT, and flag 1 is
                    // FLAG_GRANT_READ_URI_PERMISSION, so the camera app writes capture.jpg for
                    // request code 1.
                    Uri uriForFile = FileProvider.getUriForFile(CameraTranslationActivity.this, CameraTranslationActivity.this.getApplicationContext().getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra("output", uriForFile);
                    intent.addFlags(1);
                    CameraTranslationActivity.this.startActivityForResult(intent, 1);
                    // Camera and gallery stay unclickable until onResume on the photo page makes
                    // them clickable again, which stops a second launch.
                    CameraTranslationActivity.this._buttonCamera.setClickable(false);
                    CameraTranslationActivity.this._buttonGallery.setClickable(false);
                } catch (IOException e) {
                    Logger.e(TAG, "Failed to save file to SD card", e);
                }
            } else if (view.getId() == R.id.buttonGallery) {
                try {
                    PathUtils.createTempPhotosDir();
                    AttachPhotoUtils.tryPickGallery(CameraTranslationActivity.this, 2);
                    CameraTranslationActivity.this._buttonCamera.setClickable(false);
                    CameraTranslationActivity.this._buttonGallery.setClickable(false);
                    // Flash becomes GONE (8) here; onResume on the photo page later sets it to
                    // INVISIBLE.
                    CameraTranslationActivity.this._buttonFlash.setVisibility(8);
                } catch (IOException e) {
                    Logger.e(TAG, "Failed to save file to SD card", e);
                }
            } else if (view.getId() == R.id.buttonFlash) {
                CheckedTextView flashButton = (CheckedTextView) view;
                // Asks for the opposite of the shown state. Only when switchFlashState returns
                // true does the button toggle; otherwise it is forced unchecked.
                if (!CameraTranslationActivity.this.switchFlashState(!flashButton.isChecked())) {
                    CameraTranslationActivity.this._buttonFlash.setChecked(false);
                } else {
                    flashButton.toggle();
                }
            } else if (view.getId() == R.id.buttonFocus) {
                CameraTranslationActivity.this.focus();
            }
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.v(TAG, "onCreate()");
        super.onCreate(bundle);
        // The runnable is the setup action the wrapper runs for storage and camera permissions.
        // Everything in it, including isInitialized, depends on that run.
        this.permissionWrapper = new CheckPermissionActionWrapper(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"}, R.string.storage_and_camera_permission_denied_title, R.string.storage_and_camera_permissions_denied_message, new Runnable() {
            @Override
            public void run() {
                if (CameraTranslationActivity.this.getPaneMode() == EngineControlFragmentActivity.PaneMode.DUAL) {
                    // Dual pane turns with the sensor in landscape, single pane in portrait.
                    CameraTranslationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    CameraTranslationActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                // Orientation is requested first, and the open-card count resets, before the views
                // are built and initializeQcar runs.
                CardFragment.clearNumOpenCards();
                CameraTranslationActivity.this.setupViews();
                CameraTranslationActivity.this.initializeQcar();
                CameraTranslationActivity cameraTranslationActivity = CameraTranslationActivity.this;
                boolean z = false;
                if (cameraTranslationActivity.getPaneMode() != EngineControlFragmentActivity.PaneMode.DUAL) {
                    // setOrientation gets true for single pane and false for dual pane.
                    z = true;
                }
                cameraTranslationActivity.setOrientation(z);
                CameraTranslationActivity.this.isInitialized = true;
            }
        });
        // Must come after the wrapper exists; it receives the bundle that onSaveInstanceState
        // filled.
        this.permissionWrapper.onCreate(bundle);
    }

    @Override
    public void onSelectedLanguageChanged(CLanguagePair languagePair) {
        super.onSelectedLanguageChanged(languagePair);
        // A cached pair redraws its rectangles with no new recognition. An invalid pair changes
        // nothing here. Otherwise recognition switches language, and the stored id is set only
        // afterwards, because changeRecognitionLanguge compares against the old id.
        int headingsLangId = languagePair.HeadingsLangId.Id;
        if (this._fastRect.containsKey(languagePair)) {
            putRects(this._fastRect.get(languagePair));
            _isRecognizingHeadingLangId.set(headingsLangId);
        } else if (!languagePair.IsValid()) {
        } else {
            Logger.w(TAG, "Language Changed");
            changeRecognitionLanguge(headingsLangId);
            _isRecognizingHeadingLangId.set(headingsLangId);
        }
    }

    private void changeRecognitionLanguge(int langId) {
        // A new id that setMocrRecognitionLanguge accepts re-arms recognition. The photo page then
        // re-recognizes while keeping the cache, and any other page re-opens the minicard heading
        // under the new language.
        if (_isRecognizingHeadingLangId.get() != langId && setMocrRecognitionLanguge(langId)) {
            _isRecognizing.set(true);
            if (this._flipper.getCurrentView().getClass() == PhotoTranslationView.class) {
                Logger.w(TAG, "Language Changed changeRecognitionLanguage");
                refreshPhoto(false);
            } else if (TextUtils.isEmpty(getMinicard().getHeadingText())) {
            } else {
                openMinicard(getMinicard().getHeadingText());
            }
        } else if (TextUtils.isEmpty(getMinicard().getHeadingText()) || getMinicard().isRecognizing()) {
        } else {
            openMinicard(getMinicard().getHeadingText());
        }
    }
}
