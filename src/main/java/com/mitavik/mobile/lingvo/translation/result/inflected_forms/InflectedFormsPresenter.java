/*
 * Builds the pager adapter of inflection tables for the current translation request.
 * setTranslationRequest runs createAdapter when the application is initialized. It then calls
 * onViewAttached, which passes the fragment's context to the adapter so that its web views can be
 * created. onViewAttached also runs when a view attaches later. Each createAdapter call replaces
 * the adapter with a new one.
 */
package com.mitavik.mobile.lingvo.translation.result.inflected_forms;

import androidx.fragment.app.Fragment;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultFragmentPresenter;

import java.util.ArrayList;

/**
 * Логика экрана со словоформами
 */

public final class InflectedFormsPresenter extends TranslationResultFragmentPresenter {

    public InflectedFormsAdapter inflectedFormsAdapter;

    @Override
    public void onViewAttached() {
        if (inflectedFormsAdapter != null) {
            // view is cast to Fragment, so this presenter must be attached to a fragment view.
            inflectedFormsAdapter.setContext(((Fragment) view).getContext());
        }
    }

    @Override
    public void setTranslationRequest(TranslationRequest translationRequest) {
        super.setTranslationRequest(translationRequest);
        if (LingvoApplication.getInstance().isInitialized()) {
            createAdapter();
            onViewAttached();
        }
    }

    /**
     * Создание адаптера страниц со словоформами
     */
    public final void createAdapter() {
        String word = getTranslationRequest().text;
        // A request with no text, or with source language id -1, is rejected with
        // IllegalArgumentException before any adapter is built.
        if (word == null) {
            throw new IllegalArgumentException("No word");
        }
        int languageId = getTranslationRequest().direction.sourceLanguage.id;
        if (languageId == -1) {
            throw new IllegalArgumentException("No language");
        }
        Language language = Language.getById(languageId);

        inflectedFormsAdapter = new InflectedFormsAdapter();
        ArrayList<String> paradigmTitles = new ArrayList<>();
        ArrayList<String> paradigmTables = new ArrayList<>();

        // The engine fills the two lists in parallel, so title i labels table i; tables must hold
        // at least as many entries as titles, or get(i) throws.
        Engine.getInstance().getInflectedForms(word, language, paradigmTitles, paradigmTables);

        for (int i = 0; i < paradigmTitles.size(); i++) {
            inflectedFormsAdapter.addPage(
                    paradigmTitles.get(i),
                    paradigmTables.get(i)
            );
        }
    }

    /**
     * Получение адаптера страниц со словоформами
     */
    public InflectedFormsAdapter getAdapter() {
        return inflectedFormsAdapter;
    }
}
