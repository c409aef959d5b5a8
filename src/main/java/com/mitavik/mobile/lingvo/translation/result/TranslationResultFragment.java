/*
 * Base fragment for a translation result, bound to TranslationResultFragmentPresenter, that
 * carries a request from the activity presenter into its own presenter.
 */
package com.mitavik.mobile.lingvo.translation.result;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.ui.base.BaseFragment;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;

/**
 * Fragment, used for displaying translation result
 */
public abstract class TranslationResultFragment extends BaseFragment {
    public TranslationRequest translationRequest;

    @Override
    public Class<? extends BasePresenter> getPresenterType() {
        return TranslationResultFragmentPresenter.class;
    }

    @Override
    public TranslationResultFragmentPresenter getPresenter() {
        return (TranslationResultFragmentPresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field is set only through setTranslationRequest before attachment; when it is null,
        // as in a recreated fragment, the presenter keeps whatever it restored.
        if (translationRequest != null) {
            getPresenter().setTranslationRequest(translationRequest);
        }
    }

    public final void setTranslationRequest(TranslationRequest translationRequest) {
        this.translationRequest = translationRequest;
    }
}
