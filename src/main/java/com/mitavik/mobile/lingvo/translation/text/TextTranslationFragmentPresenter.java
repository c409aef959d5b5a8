/*
 * Runs the text-translation list: it owns an AggregatedWordAdapter, hands it to the fragment, and
 * keeps it in step with engine dictionary and history events and with the list text-size
 * preference. Typed text goes through translateText, which passes it to the engine, refreshes the
 * adapter and flips noTextToTranslate when the trimmed text turns empty or non-empty. Each such
 * flip, and each adapter data change, posts the list-mode view element. Menu actions lead to a
 * history-delete dialog, a default-result switch, or external search and translation pages built
 * from the fragment's current text and the activity's direction. Observers registered in the
 * constructor are removed in onCleared, which also nulls adapter.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.net.Uri;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.DictionaryObserver;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.HistoryObserver;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseListPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;
import com.mitavik.mobile.lingvo.ui.dialogs.QuestionDialogModel;

public final class TextTranslationFragmentPresenter extends BaseListPresenter {
    /**
     * Any change or invalidation of the adapter's data posts the list-mode element again, so the
     * fragment can re-check listHasItems and noTextToTranslate.
     */
    @NonNull
    public final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onListModeChange();
        }

        @Override
        public void onInvalidated() {
            onListModeChange();
        }
    };
    @NonNull
    public final DictionaryObserver dictionaryObserver = new DictionaryObserver() {
        // Both callbacks pass the current noTextToTranslate. A group change passes true as the
        // second flag, as translateText does, and a direction change passes false.
        @Override
        public void onGroupChange() {
            adapter.update(noTextToTranslate, true);
        }

        @Override
        public void onTranslationDirectionChange() {
            adapter.update(noTextToTranslate, false);
        }
    };
    @NonNull
    public final HistoryObserver historyObserver = new HistoryObserver() {
        @Override
        public void onChange() {
            // History changes refresh the list only while no text is typed. The activity null
            // check covers a fragment that is not attached when the engine reports the change.
            if (noTextToTranslate) {
                adapter.update(true, false);
                if (getFragment().getActivity() != null) {
                    getFragment().getActivity().invalidateOptionsMenu();
                }
            }
        }
    };
    @NonNull
    public final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the list text-size key invalidates the adapter. The null check covers callbacks
            // that arrive after onCleared has set adapter to null.
            if (key.equals(LingvoApplication.getContext().getString(R.string.preferenceKeyTranslationListTextSize))
                    && adapter != null) {
                adapter.onInvalidatedDataSet();
            }
        }
    };

    public AggregatedWordAdapter adapter;

    public boolean noTextToTranslate = true;

    /**
     * onListModeChange runs last, so the starting mode (noTextToTranslate is true) is posted once
     * the adapter and all observers are in place.
     */
    public TextTranslationFragmentPresenter() {
        adapter = new AggregatedWordAdapter();
        adapter.registerDataSetObserver(adapterObserver);
        Engine.getInstance().registerDictionaryObserver(dictionaryObserver);
        Engine.getInstance().registerHistoryObserver(historyObserver);
        ApplicationState.getInstance().registerPreferenceListener(preferenceListener);
        onListModeChange();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Unregisters in reverse order of the constructor's registrations. After this, adapter is
        // null, and methods that read it must not be called.
        ApplicationState.getInstance().unregisterPreferenceListener(preferenceListener);
        Engine.getInstance().unregisterHistoryObserver(historyObserver);
        Engine.getInstance().unregisterDictionaryObserver(dictionaryObserver);
        adapter.unregisterDataSetObserver(adapterObserver);
        adapter = null;
    }

    @Override
    public void onViewAttached() {
        // requireContext throws if the fragment has no context, so this must run only once the
        // view is attached.
        adapter.attachToView(getFragment().requireContext());
        getFragment().setListAdapter(adapter);
    }

    @Nullable
    @Override
    public DialogModel getDialogModel(@NonNull String dialogTag) {
        // Only the history-delete tag yields a dialog, and confirming it deletes history for the
        // current translation direction only. Any other tag gets null.
        if (dialogTag.equals("DIALOG_DELETE_HISTORY"))
            return new QuestionDialogModel(R.string.questionDeleteTranslationHistory) {
                @Override
                public void onPositiveButtonClick() {
                    Engine.getInstance().deleteHistoryForCurrentTranslationDirection();
                }
            };
        return null;
    }

    public boolean googleTranslateSupportsLanguage(@NonNull Language language) {
        // Norwegian Nynorsk is not supported by Google Translate
        return language != Language.NORWEGIAN_NYNORSK;
    }

    public boolean listHasItems() {
        return !adapter.isEmpty();
    }

    public boolean noTextToTranslate() {
        return noTextToTranslate;
    }

    /**
     * Returns true for each menu id handled here and false otherwise, so the caller can pass
     * unhandled ids on.
     */
    public boolean onOptionsItemSelected(@IdRes int optionsItem) {
        switch (optionsItem) {
            case R.id.clearHistory:
                confirmDeletingHistory();
                return true;
            case R.id.openTranslation:
                ApplicationState.getInstance().switchDefaultTranslationResult();
                return true;
            case R.id.searchInGoogle:
                searchTextInGoogle();
                return true;
            case R.id.searchInWikipedia:
                searchTextInWikipedia();
                return true;
            case R.id.searchInYandex:
                searchTextInYandex();
                return true;
            case R.id.translateInGoogle:
                translateTextInGoogle();
                return true;
            case R.id.translateInYandex:
                translateTextInYandex();
                return true;
            default:
                return false;
        }
    }

    public void translateListItem(int listItemPosition) {
        adapter.tryToTranslateItem(listItemPosition);
    }

    public void translateText(@NonNull String text) {
        Engine.getInstance().setTranslatedText(text);
        // The local flag shadows the field so the old and new modes can be compared. For example,
        // with the field true and text "cat", the local is false: the adapter updates, the field
        // becomes false and the mode change is posted. A following "cats" updates the adapter but
        // posts nothing. Text of only spaces counts as empty.
        boolean noTextToTranslate = text.trim().isEmpty();
        adapter.update(noTextToTranslate, true);
        if (this.noTextToTranslate != noTextToTranslate) {
            this.noTextToTranslate = noTextToTranslate;
            onListModeChange();
        }
    }

    public void tryToTranslateFirstItemInList() {
        // Nothing is translated while the box is empty. The first row is selected only when the
        // adapter reports that it translated it.
        if (noTextToTranslate)
            return;
        if (adapter.tryToTranslateFirstItem()) {
            getFragment().selectFirstItemInList();
        }
    }

    public final void confirmDeletingHistory() {
        getActivity().getPresenter().showDialog("DIALOG_DELETE_HISTORY");
    }

    @NonNull
    public final TextTranslationActivity getActivity() {
        return ((TextTranslationActivity) getFragment().requireActivity());
    }

    @NonNull
    public final TextTranslationFragment getFragment() {
        // view comes from the base presenter. The cast assumes this presenter is bound to a
        // TextTranslationFragment.
        return (TextTranslationFragment) view;
    }

    public final void onListModeChange() {
        updateDisposableViewElement("ELEMENT_LIST_MODE_CHANGE", true, true);
    }

    public final void searchTextInGoogle() {
        // ACTION_WEB_SEARCH with SearchManager.QUERY lets whatever web-search handler is installed
        // run the query on the current text.
        Intent intentSearch = new Intent(Intent.ACTION_WEB_SEARCH);
        intentSearch.putExtra(SearchManager.QUERY, getFragment().getTranslatedText());
        getActivity().startActivity(intentSearch);
    }

    public final void searchTextInWikipedia() {
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority(getActivity().getTranslationDirection().sourceLanguage.isoCode + ".wikipedia.org")
                .path("/wiki/" + getFragment().getTranslatedText())
                .build();
        Intent intentSearch = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intentSearch);
    }

    public final void searchTextInYandex() {
        // appendQueryParameter encodes the text, so spaces and symbols reach the search page
        // intact.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority("yandex.ru")
                .path("/search/")
                .appendQueryParameter("text", getFragment().getTranslatedText())
                .build();
        Intent intentSearch = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intentSearch);
    }

    public final void translateTextInGoogle() {
        TranslationDirection translationDirection = getActivity().getTranslationDirection();
        Uri uri = new Uri.Builder()
                .scheme("http")
                .authority("translate.google.com")
                .path("/m/translate")
                .appendQueryParameter("sl", translationDirection.sourceLanguage.isoCode)
                .appendQueryParameter("tl", translationDirection.targetLanguage.isoCode)
                .appendQueryParameter("q", getFragment().getTranslatedText())
                .build();
        Intent intentSearch = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intentSearch);
    }

    public final void translateTextInYandex() {
        TranslationDirection translationDirection = getActivity().getTranslationDirection();
        // Yandex takes one "source-target" code pair. For example, English to Russian gives
        // "en-ru".
        String direction = translationDirection.sourceLanguage.isoCode + "-" + translationDirection.targetLanguage.isoCode;
        Uri uri = new Uri.Builder().scheme("https")
                .authority("translate.yandex.ru")
                .appendQueryParameter("lang", direction)
                .appendQueryParameter("text", getFragment().getTranslatedText())
                .build();
        Intent intentSearch = new Intent(Intent.ACTION_VIEW, uri);
        getActivity().startActivity(intentSearch);
    }
}
