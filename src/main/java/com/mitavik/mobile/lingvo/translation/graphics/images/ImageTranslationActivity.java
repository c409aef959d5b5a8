/*
 * Concrete picture translation screen for still images. It supplies its navigation item, its title
 * and an ImageTranslationFragment as the recognition fragment; the rest of its behaviour comes
 * from GraphicTranslationActivity.
 */
package com.mitavik.mobile.lingvo.translation.graphics.images;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationActivity;
import com.mitavik.mobile.lingvo.translation.graphics.recognition.RecognitionFragment;

public final class ImageTranslationActivity extends GraphicTranslationActivity {

    @Override
    public int getNavigationMenuItemId() {
        return R.id.imageTranslation;
    }

    @Override
    public int getTitleId() {
        return R.string.titleImageTranslation;
    }

    @Override
    public RecognitionFragment createRecognitionFragment() {
        return new ImageTranslationFragment();
    }
}
