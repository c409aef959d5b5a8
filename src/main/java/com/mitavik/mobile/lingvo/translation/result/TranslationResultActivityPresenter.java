/*
 * Turns translation requests into detail fragments on the result activity. Requests reach
 * showResult directly, from a decoded URI, or through the engine observer, which reduces each
 * engine result to one request. showResult records user-initiated lookups in history, picks an
 * inflected-forms or detailed fragment, updates translation counts and popups, then replaces or
 * stacks the detail fragment. The observer is registered in the constructor and unregistered in
 * onCleared.
 */
package com.mitavik.mobile.lingvo.translation.result;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mitavik.mobile.android.lingvo.engine.CCardEntry;
import com.mitavik.mobile.lingvo.accessory.popup.management.Event;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.accessory.popup.management.TranslationCountingManager;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.TranslationObserver;
import com.mitavik.mobile.lingvo.languages.LanguagePresenter;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.result.detailed.DetailedTranslationFragment;
import com.mitavik.mobile.lingvo.translation.result.inflected_forms.InflectedFormsFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseListFragment;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;
import com.mitavik.mobile.lingvo.ui.base.BaseView;

import java.util.List;

/**
 * Presenter for translation result activity
 */
public abstract class TranslationResultActivityPresenter extends LanguagePresenter {

    /**
     * Each callback reduces the engine's result to one TranslationRequest and hands it to
     * showTranslation; null or empty lists are ignored, so the screen stays as it is.
     */
    public final TranslationObserver translationObserver = new TranslationObserver() {
        @Override
        public void onArticleFound(TranslationRequest translationRequest) {
            showTranslation(translationRequest);
        }

        @Override
        public void onTranslationsFound(String query, List<CCardEntry> cardEntries) {
            if (cardEntries == null || cardEntries.isEmpty()) return;
            CCardEntry firstEntry = cardEntries.get(0);
            // The direction comes from the first card's language and the text from its heading,
            // not from the query.
            TranslationDirection direction = new TranslationDirection(firstEntry.Language);
            showTranslation(new TranslationRequest(direction, firstEntry.Heading));
        }

        @Override
        public void onSuggestionsFound(String query, TranslationDirection direction, List<String> suggestions) {
            if (suggestions == null || suggestions.isEmpty()) return;
            showTranslation(new TranslationRequest(direction, suggestions.get(0)));
        }

        public final void showTranslation(TranslationRequest request) {
            // The activity handles this element in applyViewElement by calling showResult with the
            // back stack cleared.
            updateDisposableViewElement(TranslationResultActivity.Element.TRANSLATION_RESULT, request, false);
        }
    };

    public TranslationResultActivityPresenter() {
        Engine.getInstance().registerTranslationObserver(translationObserver);
    }

    public abstract void handleIntent(Intent intent);

    /**
     * Opens exact translation, referenced by {@code uri}
     *
     * @param uri Uri to display translation result for
     */
    public final void showResult(Uri uri) {
        TranslationRequest request = LingvoUriUtils.decodeTranslationUri(uri);
        // A URI that cannot be decoded is logged and dropped instead of opening an empty result.
        if (request == null) {
            Logger.w("TranslationResultActivityPresenter", "Failed to decode translation URI: " + uri);
            return;
        }

        showResult(request, true);
    }

    public void showResult(TranslationRequest request, boolean clearBackStack) {
        // Only stacked navigation skips duplicates: pushing the request that is already the
        // current detail fragment does nothing, while a cleared stack always rebuilds it.
        if (!clearBackStack && resultIsAlreadyShown(request)) {
            return;
        }

        // Defaults to true; only when clearing with a list fragment as master does that list's
        // userInitiatedClick decide, so a false answer keeps the lookup out of history.
        boolean userInitiated = true;
        TranslationResultActivity activity = getActivity();
        if (clearBackStack && activity.getMasterFragment() instanceof BaseListFragment) {
            BaseListPresenter presenter = (BaseListPresenter) ((BaseView) activity.requireMasterFragment()).getPresenter();
            userInitiated = presenter.userInitiatedClick();
        }

        if (userInitiated) {
            String dictionaryName = request.dictionaryName;
            // Without a dictionary name, history uses the source language's short name.
            if (TextUtils.isEmpty(dictionaryName)) {
                dictionaryName = request.direction.sourceLanguage.oldLanguage.ShortName();
            }
            Engine.getInstance().addToTranslationHistory(request.text, request.direction, dictionaryName);
        }

        // clearBackStack doubles as displayInflectedForms, so stacked results always open the
        // detailed view.
        TranslationResultFragment fragment = getResultFragment(request.text, request.direction.sourceLanguage, clearBackStack);
        // Set before the fragment is attached so its onCreate can pass the request to its
        // presenter.
        fragment.setTranslationRequest(request);
        TranslationCountingManager.getInstance().updateStorage(request.direction.sourceLanguage.internalCode, request.direction.targetLanguage.internalCode);
        PopupManagers.getInstance().invoke(Event.TRANSLATION_RESULT_VIEWED);
        // Clearing replaces the detail content; otherwise the new fragment is stacked on the
        // current one.
        if (clearBackStack) {
            activity.setDetailFragment(fragment);
        } else {
            activity.addDetailFragment(fragment);
        }
    }

    @Override
    public TranslationResultActivity getActivity() {
        return (TranslationResultActivity) view;
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        Engine.getInstance().unregisterTranslationObserver(translationObserver);
    }

    public final TranslationResultFragment getResultFragment(String query, Language language, boolean displayInflectedForms) {
        // Inflected forms need all three: the caller asked for them, the setting prefers them, and
        // the engine has forms for this query in that language; otherwise the detailed translation
        // is used.
        if (displayInflectedForms && ApplicationState.getInstance().inflectedFormsAreDefaultResult()
                && Engine.getInstance().inflectedFormsExist(query, language)) {
            return new InflectedFormsFragment();
        } else {
            return new DetailedTranslationFragment();
        }
    }

    public final boolean resultIsAlreadyShown(TranslationRequest request) {
        // Assumes the current detail fragment is a TranslationResultFragment; null means nothing
        // is shown yet.
        TranslationResultFragment fragment = (TranslationResultFragment) getActivity().getCurrentDetailFragment();
        return fragment != null && fragment.getPresenter().getTranslationRequest().equals(request);
    }

    @Override
    public final boolean languagesAreBoundToEngine() {
        return true;
    }
}
