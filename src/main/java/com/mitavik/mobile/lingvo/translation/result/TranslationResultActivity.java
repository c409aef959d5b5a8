/*
 * Hosts the translation result screen: launching and new intents go to the presenter's
 * handleIntent, and a TRANSLATION_RESULT element carrying a TranslationRequest is shown with the
 * back stack cleared.
 */
package com.mitavik.mobile.lingvo.translation.result;

import android.content.Intent;
import android.os.Bundle;

import com.mitavik.mobile.lingvo.languages.LanguageActivity;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

/**
 * Activity, used for displaying translation result
 */
public abstract class TranslationResultActivity extends LanguageActivity {

    @Override
    public void applyViewElement(ViewElement viewElement, Object data) {
        if (viewElement == Element.TRANSLATION_RESULT) {
            // The data must be a TranslationRequest; any other type fails the cast.
            getPresenter().showResult((TranslationRequest) data, true);
        } else {
            super.applyViewElement(viewElement, data);
        }

    }

    @Override
    public TranslationResultActivityPresenter getPresenter() {
        return (TranslationResultActivityPresenter) presenter;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent just handled.
        setIntent(intent);
        getPresenter().handleIntent(intent);
    }

    @Override
    public final void onPostCreate(Bundle savedState) {
        super.onPostCreate(savedState);
        // Null only on first creation, so a recreated activity does not replay its intent.
        if (savedState == null) {
            getPresenter().handleIntent(getIntent());
        }
    }

    public enum Element implements ViewElement {
        TRANSLATION_RESULT
    }

}
