/*
 * Graphic translation screen for live camera translation: it names its navigation menu item and
 * title and hands GraphicTranslationActivity a VideoTranslationFragment as its recognition
 * fragment.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationActivity;
import com.mitavik.mobile.lingvo.translation.graphics.recognition.RecognitionFragment;

public final class VideoTranslationActivity extends GraphicTranslationActivity {

    @Override
    public int getNavigationMenuItemId() {
        return R.id.videoTranslation;
    }

    @Override
    public int getTitleId() {
        return R.string.titleVideoTranslation;
    }

    @Override
    public RecognitionFragment createRecognitionFragment() {
        return new VideoTranslationFragment();
    }
}
