/*
 * Adds camera preview, flash control and text recognition to the language-aware activity. onCreate
 * gets the recognition manager for this activity with a pending result, stops any recognition, and
 * sets English as the default recognition language. It also registers a broadcast receiver that
 * turns rotation and progress messages into calls to subclass hooks. The camera manager is created
 * lazily by initializeCamera, using the subclass's addFrontLayout, and lifecycle methods pause,
 * resume and destroy it. The requested flash state lives in _isFlashTurnedOn and is reapplied
 * after resume, autofocus and back stack changes.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import com.mitavik.mobile.lingvo.translation.graphics.video.camera.CameraManager;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.mitavik.mobile.lingvo.ServiceHelper;
import com.mitavik.mobile.lingvo.api.LanguageUtils;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.mocrwrapper.MocrWrapperManager;
import com.mitavik.mobile.mocrwrapper.interfaces.IMocrManager;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;

public abstract class LanguageControlLibFragmentActivity extends LanguageControlFragmentActivity
{
    /**
     * Language id for "en", used as the recognition language until a subclass sets another.
     */
    private static final int DEFAULT_LANGUAGE_RECOGNITION = LanguageUtils.toLangId("en");
    private IMocrManager _mocrWrapperManager;
    private CameraManager _cameraManager = null;
    private BroadcastReceiver _progressReceiver;
    /**
     * Requested flash state, kept separately so it can be reapplied after the camera was paused or
     * flash was forced off.
     */
    private boolean _isFlashTurnedOn = false;

    @Override
    public void onDestroy()
    {
        Logger.v("DetectingRecognizingFragment", "onDestroy()");
        super.onDestroy();
        // The manager exists only after initializeCamera has run.
        if (_cameraManager != null) {
            _cameraManager.destroy();
        }
        if (_progressReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            unregisterReceiver(_progressReceiver);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        onActivityResume();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Every stop ends recognition and pauses the camera; onResume resumes the camera only if
        // one was created.
        _mocrWrapperManager.stopRecognition();
        pauseCamera();
    }

    public void pauseCamera()
    {
        if (_cameraManager != null)
        {
            // Flash is switched off before pausing, but _isFlashTurnedOn is left as is so the
            // user's choice comes back on resume.
            _cameraManager.changeFlashStatus(false);
            _cameraManager.pause();
        }
    }

    public void resumeCamera()
    {
        if (_cameraManager != null)
        {
            _cameraManager.resume();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initializeMocr();

        Logger.d("DetectingRecognizingFragment", "onViewCreated " + (this).toString());

        _progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {

                // One broadcast action carries both kinds of message; a rotation extra takes
                // priority and returns before the progress value is read.
                RecognitionManager.RotationType rotation = (RecognitionManager.RotationType) intent.getSerializableExtra("com.mitavik.mobile.mocrwrapper.ROTATION_TYPE_DETECTED");
                if (rotation != null)
                {
                    float angle = 0;
                    // Maps rotation to degrees: CLOCKWISE 90, COUNTERCLOCKWISE -90, UPSIDE_DOWN
                    // 180, NO_ROTATION 0, which is still dispatched.
                    switch (rotation)
                    {
                        case NO_ROTATION:
                            Logger.d("DetectingRecognizingFragment", "NO_ROTATION ");
                            break;
                        case CLOCKWISE:
                            Logger.d("DetectingRecognizingFragment", "CLOCKWISE ");
                            angle = 90;
                            break;
                        case COUNTERCLOCKWISE:
                            Logger.d("DetectingRecognizingFragment", "COUNTERCLOCKWISE ");
                            angle = -90;
                            break;
                        case UPSIDE_DOWN:
                            Logger.d("DetectingRecognizingFragment", "UPSIDE_DOWN ");
                            angle = 180;
                            break;
                    }
                    dispatchImageRotation(angle);
                    return;
                }
                Logger.v("DetectingRecognizingFragment", "onReceive(" + intent + ")");
                // A broadcast without a progress extra reports 0.
                int progress = intent.getIntExtra("com.mitavik.mobile.mocrwrapper.RECOGNITION_PROGRESS", 0);
                dispatchRecognitionProgress(progress);
            }
        };
        registerReceiver(_progressReceiver, new IntentFilter("com.mitavik.mobile.mocrwrapper.action.RECOGNITION_PROGRESS"));

        // Ties flash to navigation: pushing or popping fragments re-evaluates the flash through
        // manageFlashIfResumed.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                manageFlashIfResumed();
            }
        });
    }

    private void initializeMocr()
    {
        // createPendingResult with request code 0 lets the recognition manager deliver results
        // back to this activity's onActivityResult.
        _mocrWrapperManager = MocrWrapperManager.getInstance(this, createPendingResult(0,new Intent(),PendingIntent.FLAG_UPDATE_CURRENT));
        // Stops any recognition still running on the shared manager before the language is set.
        stopRecognition();
        setMocrRecognitionLanguge(DEFAULT_LANGUAGE_RECOGNITION);
    }

    public void stopRecognition()
    {
        if (_mocrWrapperManager != null)
        {
            _mocrWrapperManager.stopRecognition();
        }
    }

    protected void initializeCamera()
    {
        Logger.d("DetectingRecognizingFragment", "initialize " + this.toString());
        // Created at most once; later calls do nothing and addFrontLayout is not called again.
        if (_cameraManager == null)
        {
            _cameraManager =  new CameraManager(this,addFrontLayout());
        }
    }

    public boolean setMocrRecognitionLanguge(int languageID)
    {
        // Falls back to English when the id cannot be converted (the conversion throws). Returns
        // true when there is no manager yet.
        RecognitionLanguage mocrSupportedLanguage = RecognitionLanguage.English;
        try {
            mocrSupportedLanguage = LanguageUtils.convertLangidToRecognitionLanguage(languageID);
        } catch (RuntimeException ignore) {
        }
        if (_mocrWrapperManager != null)
        {
            return _mocrWrapperManager.onRecognitionLanguageChanged(mocrSupportedLanguage);
        } else
        {
            return true;
        }
    }

    public boolean switchFlashState(boolean flashTurnOnOffFlag)
    {
        PackageManager pm = getPackageManager();
        boolean success;
        // The hardware check comes first, so a device without flash gets a toast and false even
        // with a camera; without a camera the requested state is not recorded.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            ServiceHelper.showToast(this, R.string.message_flash_disable, Toast.LENGTH_SHORT);
            success = false;
        }
        else if (_cameraManager != null)
        {
            _isFlashTurnedOn = flashTurnOnOffFlag;
            _cameraManager.changeFlashStatus(_isFlashTurnedOn);
            success = true;
        } else
        {
            success = false;
        }
        return success;
    }

    public void focus()
    {
        if (_cameraManager != null) {
            // After each autofocus completes, the remembered flash state is applied again.
            _cameraManager.autofocus(new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                    _cameraManager.changeFlashStatus(_isFlashTurnedOn);
                }
            });
        }

    }

    /**
     * Synchronized on the activity, so concurrent recognize calls through this method are
     * serialized.
     */
    public synchronized void startRecognition(Uri imageUri)
    {
        if (_mocrWrapperManager != null)
        {
            _mocrWrapperManager.recognize(imageUri, null, null);
        }
    }

    private void liveRecognition(Bitmap bitmap)
    {
        // Recognition is limited to a full-width band 48 px tall around the vertical centre; e.g.
        // for 1280x720 the centre is (640,360) and the region is (0,336)-(1280,384).
        Point center = new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Rect targetRoi = new Rect(0,bitmap.getHeight()/2- 24,bitmap.getWidth(), (bitmap.getHeight()/2+24));
        if (_mocrWrapperManager != null)
        {
            _mocrWrapperManager.recognize(bitmap, center, targetRoi);
        }
    }

    private void onActivityResume()
    {
        if (_cameraManager != null)
        {
            resumeCamera();
            // Flash is applied 200 ms after the camera resumes rather than immediately.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    manageFlashIfResumed();
                }
            }, 200);
        }
    }

    public boolean getSurface()
    {
        // Grabs the current preview image and runs live band recognition on it; the result is
        // always true.
        liveRecognition(_cameraManager.getSurfaceImage());
        return true;
    }

    /**
     * Subclasses provide the overlay layout for the camera and receive rotation angles and
     * recognition progress.
     */
    protected abstract ConstraintLayout addFrontLayout();
    protected abstract void dispatchImageRotation(float angle);
    protected abstract void dispatchRecognitionProgress(int progress);


    private void manageFlashIfResumed()
    {
        // With no fragments on the back stack the requested flash state is restored; with exactly
        // one it is forced off; deeper stacks leave it unchanged.
        switch (getSupportFragmentManager().getBackStackEntryCount())
        {
            case 0:
                _cameraManager.changeFlashStatus(_isFlashTurnedOn);
                break;
            case 1:
                _cameraManager.changeFlashStatus(false);
                break;
            default:
                break;
        }
    }


}
