/*
 * Holds the translation request of a result fragment and persists it across state saving as a
 * Parcelable under a fixed key.
 */
package com.mitavik.mobile.lingvo.translation.result;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;

/**
 * Abstract presenter for {@link TranslationResultFragment}
 */
public abstract class TranslationResultFragmentPresenter extends BasePresenter {

    public TranslationRequest translationRequest;

    /**
     * Null until a request is set or restored.
     */
    public final TranslationRequest getTranslationRequest() {
        return translationRequest;
    }

    public void setTranslationRequest(TranslationRequest request) {
        translationRequest = request;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Expects a non-null bundle; if the key is absent the request becomes null.
        translationRequest = (TranslationRequest) savedInstanceState.getParcelable(KEY_TRANSLATION_REQUEST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_TRANSLATION_REQUEST, translationRequest);
    }

    private static final String KEY_TRANSLATION_REQUEST = "KEY_TRANSLATION_REQUEST";
}
