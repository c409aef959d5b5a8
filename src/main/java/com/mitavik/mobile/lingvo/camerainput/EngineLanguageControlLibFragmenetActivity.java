/*
 * Drives live text recognition from camera frames and reports progress and detected rotation to
 * subclasses. Frames arrive through QcarInterface callbacks and are copied, with their size, into
 * a synchronized buffer. Each frame is then turned into an RGB_565 bitmap and sent to the
 * recognizer with a centre point and a strip that follows the screen orientation. The recognizer
 * manager is set up in onCreate with a default language, while the frame source is created only
 * when a subclass calls initializeQcar with a layout from addFrontLayout. A broadcast receiver
 * turns recognizer broadcasts into dispatchImageRotation or dispatchRecognitionProgress calls, and
 * the frame source is paused on stop and resumed only after its first status callback.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitavik.mobile.lingvo.ServiceHelper;
import com.mitavik.mobile.lingvo.api.LanguageUtils;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.PendingIntentFlagMaker;
import com.mitavik.mobile.mocrwrapper.MocrWrapperManager;
import com.mitavik.mobile.mocrwrapper.interfaces.IMocrManager;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.qcar.QcarManager;
import com.mitavik.mobile.qcar.interfaces.IQcarListener;

import java.nio.ByteBuffer;

public abstract class EngineLanguageControlLibFragmenetActivity extends EngineLanguageControlFragmentActivity
{
    /**
     * Data.
     */
    private IMocrManager _mocrWrapperManager;
    private QcarManager _qcarManager = null;
    private BroadcastReceiver _progressReceiver;

    /**
     * Kept across pauses so onActivityResume can turn the LED back on; pauseQcar switches the LED
     * off without clearing this.
     */
    private boolean _isFlashTurnedOn = false;
    /**
     * Set in onCreate from the SDK level; initializeQcar does nothing while it is false.
     */
    private boolean _isQcarAvaible = false;
    /**
     * Set by the first onStatusChanged callback and never reset, so from then on every onResume
     * resumes the frame source.
     */
    private boolean qcarIsInitialized = false;

    /**
     * Copy of the latest frame and its size, written by onFrameChanged and read by
     * startRecognition under the activity's monitor.
     */
    private byte[] _buffer;
    private int _width;
    private int _height;

    /**
     * Language id for English, applied to the recognizer in initializeMocr.
     */
    private static final int DEFAULT_LANGUAGE_RECOGNITION = LanguageUtils.toLangId("en");

    private Bitmap _recognitionBitmap;

    @Override
    public void onDestroy()
    {
        Logger.v("DetectingRecognizingFragment", "onDestroy()");
        super.onDestroy();
        if (_qcarManager != null)
        {
            _qcarManager.destroy();
        }
        if (_progressReceiver != null){
            unregisterReceiver(_progressReceiver);
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Before the first status callback there is nothing to resume, and onStatusChanged makes
        // the first onActivityResume call itself.
        if (qcarIsInitialized){
            onActivityResume();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        _mocrWrapperManager.stopRecognition();
        pauseQcar();
    }

    public void pauseQcar()
    {
        if (_qcarManager != null)
        {
            // The LED is switched off, but _isFlashTurnedOn keeps the requested state, so the
            // flash comes back on resume.
            _qcarManager.chageLedStatus(false);
            _qcarManager.pause();
        }
    }

    public void resumeQcar()
    {
        if (_qcarManager != null)
        {
            _qcarManager.resume();
        }
    }

    public void setOrientation(boolean isLandscape)
    {
        if(_qcarManager != null){
            _qcarManager.setScreenRotation(isLandscape);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initializeMocr();
        // The frame source is used only on HONEYCOMB or later.
        _isQcarAvaible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        Logger.d("DetectingRecognizingFragment", "onViewCreated " + toString());
        _progressReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Rotation and progress arrive on the same action: a rotation extra marks a
                // rotation broadcast; without it, the broadcast carries progress.
                RecognitionManager.RotationType rotation = (RecognitionManager.RotationType) intent.getSerializableExtra("com.mitavik.mobile.mocrwrapper.ROTATION_TYPE_DETECTED");
                // Angles are in degrees: CLOCKWISE 90, COUNTERCLOCKWISE -90, UPSIDE_DOWN 180, and
                // NO_ROTATION keeps 0.
                float angle = 0;
                if (rotation != null){
                    switch (rotation) {
                        case CLOCKWISE:
                            Logger.d("DetectingRecognizingFragment","CLOCKWISE ");
                            angle = 90;
                            break;
                        case COUNTERCLOCKWISE:
                            Logger.d("DetectingRecognizingFragment","COUNTERCLOCKWISE ");
                            angle = -90;
                            break;
                        case NO_ROTATION:
                            Logger.d("DetectingRecognizingFragment","NO_ROTATION ");
                            break;
                        case UPSIDE_DOWN:
                            Logger.d("DetectingRecognizingFragment","UPSIDE_DOWN ");
                            angle = 180;
                            break;
                    }
                    dispatchImageRotation(angle);
                }else{
                    Logger.v("DetectingRecognizingFragment", "onReceive(" + intent + ")");
                    // A missing extra yields 0.
                    int progress = intent.getIntExtra("com.mitavik.mobile.mocrwrapper.RECOGNITION_PROGRESS", 0);
                    dispatchRecognitionProgress(progress);
                }

            }
        };

        IntentFilter progressFilter = new IntentFilter("com.mitavik.mobile.mocrwrapper.action.RECOGNITION_PROGRESS");
        // From API 33 on, the flag form registers the receiver as not exported, so other apps
        // cannot send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(_progressReceiver, progressFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(_progressReceiver, progressFilter);
        }
    }

    private void initializeMocr()
    {
        // A pending result with request code 0 and an empty intent lets the manager report back to
        // this activity.
        _mocrWrapperManager = MocrWrapperManager.getInstance(this, createPendingResult(0, new Intent(), PendingIntentFlagMaker.make(PendingIntent.FLAG_UPDATE_CURRENT, true)));
        // Stops any recognition still running before the default language is set.
        stopRecognition();
        setMocrRecognitionLanguge(DEFAULT_LANGUAGE_RECOGNITION);
    }


    public void stopRecognition(){
        if (_mocrWrapperManager != null){
            _mocrWrapperManager.stopRecognition();
        }
    }

    protected void initializeQcar()
    {
        Logger.d("DetectingRecognizingFragment", "initializeQcar " + toString());
        // Creates the frame source at most once per activity, and only where the SDK check passed;
        // the subclass supplies its layout through addFrontLayout.
        if (_qcarManager == null && _isQcarAvaible)
        {
            _qcarManager = new QcarManager();
            _qcarManager.initializeQcar(this, new QcarInterface(), addFrontLayout());
        }
    }


    protected abstract RelativeLayout addFrontLayout();

    /**
     * Sets language to recognizer.
     * Falls back to English if the language can't be converted.
     * @param recognitionLanguge language id to recognize
     * @return the recognizer's result, or true if there is no recognizer
     */
    public boolean setMocrRecognitionLanguge(final int recognitionLanguge)
    {
        // English is used when the conversion throws a RuntimeException, which is swallowed.
        RecognitionLanguage mocrLanguage = RecognitionLanguage.English;
        try
        {
            mocrLanguage = LanguageUtils.convertLangidToRecognitionLanguage(recognitionLanguge);
        }
        catch (RuntimeException e)
        {
        }
        if (_mocrWrapperManager != null)
        {
            return _mocrWrapperManager.onRecognitionLanguageChanged(mocrLanguage);
        }
        // With no manager, true is returned without applying the language.
        return true;
    }


    public boolean switchFlashState(boolean isOn){
        // The device feature is checked first: without a flash a toast is shown and false
        // returned. False is also returned while the frame source is not created, and the
        // requested state is stored only when it is applied.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
            ServiceHelper.showToast(this, R.string.message_flash_disable, Toast.LENGTH_SHORT);
            return false;
        }else{
            if (_qcarManager != null){
                _isFlashTurnedOn = isOn;
                _qcarManager.chageLedStatus(_isFlashTurnedOn);
                return true;
            }
            return false;
        }
    }

    public void focus(){
        if (_qcarManager != null){
            _qcarManager.autofocus();
        }
    }

    /**
     * Listener handed to the frame source; its callbacks mark initialization, deliver frames and
     * report errors.
     */
    private class QcarInterface implements IQcarListener{

        @Override
        public void onStatusChanged(QcarStatus status)
        {
            // Only the first status counts, whatever its value; later ones are ignored.
            if (qcarIsInitialized)
            {
                return;
            }
            else
            {
                qcarIsInitialized = true;
                onActivityResume();
            }
        }

        @Override
        public void onFrameChanged(byte[] frame, int width, int height)
        {
            Logger.d("DetectingRecognizingFragment", "onFrameChanged " + toString());
            // setBuffer copies the frame, so the caller's array can be reused once this returns.
            setBuffer(frame);
            setWidth(width);
            setHeight(height);
            // Recognition runs synchronously on whichever thread delivers the frame.
            startRecognition();
        }

        @Override
        public void onException(Throwable exception)
        {
            Logger.e("DetectingRecognizingFragment", "onException " + exception);
            return;
        }

    }

    public synchronized void startRecognition(Uri path)
    {
        if (_mocrWrapperManager != null)
        {
                // Recognition from a Uri passes no point and no region.
                _mocrWrapperManager.recognize(path, null, null);
        }
    }

    private synchronized void startRecognition()
    {
        byte[] bytes = getBuffer();
        if (bytes != null)
        {
            _recognitionBitmap = null;
            // RGB_565 uses 2 bytes per pixel, so the buffer must hold at least width*height*2
            // bytes; a 640×480 frame needs 614,400. Setting the field to null first drops the
            // reference to the previous bitmap before the new one is allocated.
            _recognitionBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            _recognitionBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
            liveRecognition(_recognitionBitmap);
        }
        else
        {
           Logger.e("DetectingRecognizingFragment", "no image " + String.valueOf(bytes == null));
        }
    }

    private void liveRecognition(Bitmap bitmap)
    {
        // The point is the bitmap centre, for example (320, 240) for a 640×480 frame.
        final Point point = new Point(bitmap.getWidth()/2, bitmap.getHeight()/2);
        int plusMinus = 24;
        Rect rect = null;
        Configuration config = getResources().getConfiguration();
        switch(config.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
            {
                // Landscape uses a full-width horizontal strip of 48 rows centred vertically; a
                // 640×480 frame gives Rect(0, 216, 640, 264).
                rect = new Rect(0, _height / 2 - plusMinus, _width, _height / 2 + plusMinus);
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT:
            {
                // Portrait uses a full-height vertical strip 48 columns wide; a 640×480 frame
                // gives Rect(296, 0, 344, 480).
                rect = new Rect(_width / 2 -plusMinus, 0, _width / 2 + plusMinus, _height);
                break;
            }
        }
        // Any other orientation leaves rect null, so recognition gets no region.
        if (_mocrWrapperManager != null){
            _mocrWrapperManager.recognize(bitmap, point, rect);
        }
    }

    private void onActivityResume(){
        if (_qcarManager != null)
        {
            resumeQcar();
            // A Handler on the calling thread's looper reapplies the stored flash state 200 ms
            // after resuming.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    _qcarManager.chageLedStatus(_isFlashTurnedOn);
                }
            }, 200);
        }
    }

    protected abstract void dispatchImageRotation(float rotation);

    protected abstract void dispatchRecognitionProgress(int progress);

    private synchronized byte[] getBuffer()
    {
        // Returns a copy, so callers cannot change the stored frame.
        return _buffer.clone();
    }

    private synchronized void setBuffer(byte[] buffer)
    {
        _buffer = buffer.clone();
    }

    private synchronized void setWidth(int width)
    {
        _width = width;
    }

    private synchronized int getWidth()
    {
        return _width;
    }

    private synchronized void setHeight(int height)
    {
        _height = height;
    }

    private synchronized int getHeight()
    {
        return _height;
    }

    public boolean getSurface()
    {
        // The result of getSurfaceImage is not used, and true is always returned.
        _qcarManager.getSurfaceImage();
        return true;
    }
}
