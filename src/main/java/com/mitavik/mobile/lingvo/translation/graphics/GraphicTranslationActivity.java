/*
 * Abstract base for picture translation screens. Subclasses supply the title and the recognition
 * fragment, which onCreate installs as the master fragment only on a fresh start. Activity results
 * are forwarded to that fragment's presenter. Permission results go to this activity's
 * GraphicTranslationActivityPresenter, which holds the permission setups.
 */
package com.mitavik.mobile.lingvo.translation.graphics;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.mitavik.mobile.lingvo.languages.LanguageActivity;
import com.mitavik.mobile.lingvo.translation.graphics.recognition.RecognitionFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

/**
 * Screen that translates words found on pictures (a photo or camera frames). Its master fragment
 * does the recognition; recognition results, picked images and permission answers are passed to
 * that fragment's presenter.
 */
public abstract class GraphicTranslationActivity extends LanguageActivity {

    public abstract RecognitionFragment createRecognitionFragment();

    public abstract int getTitleId();

    //--- BaseActivity

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        // The base activity creates a presenter of this type, which is why getPresenter can cast
        // it.
        return GraphicTranslationActivityPresenter.class;
    }

    @Override
    public GraphicTranslationActivityPresenter getPresenter() {
        return (GraphicTranslationActivityPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, the title and fragment are not
        // set up.
        if (isFinishing()) {
            return;
        }
        setTitle(getTitleId());
        // After recreation the restored fragment is reused.
        if (savedInstanceState == null) {
            setMasterFragment(createRecognitionFragment());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null when there is no master fragment yet; the result is then dropped.
        GraphicTranslationFragmentPresenter fragmentPresenter = getFragmentPresenter();
        if (fragmentPresenter != null) {
            fragmentPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and results are passed on. The presenter finds the matching setup
        // by request code.
        getPresenter().onRequestPermissionsResult(requestCode, grantResults);
    }

    //--- Utilities

    public GraphicTranslationFragmentPresenter getFragmentPresenter() {
        // Assumes the master fragment is a RecognitionFragment whose presenter is a
        // GraphicTranslationFragmentPresenter.
        RecognitionFragment fragment = (RecognitionFragment) getMasterFragment();
        return fragment == null ? null : (GraphicTranslationFragmentPresenter) fragment.getPresenter();
    }
}
