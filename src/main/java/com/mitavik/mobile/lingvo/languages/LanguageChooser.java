/*
 * Keeps the chosen source and target languages in two fields, not in spinner positions, and
 * mirrors them onto two equal-width spinners. Any data change in either adapter runs update: it
 * picks the source first, hands it to the target adapter so the target list follows, then picks
 * the target. A user's source pick runs the same path, while a target pick only stores the value.
 * The listener hears only of changes by value, and setLanguages applies a pair silently.
 */
package com.mitavik.mobile.lingvo.languages;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.market.R;

import java.util.Collection;
import java.util.Collections;

/**
 * Two spinners, source and target language, fed by a LanguageAdapter. The chosen pair is kept
 * by value: when the lists change, the same languages stay chosen where they still exist.
 */
public class LanguageChooser extends LinearLayout {
    public interface OnLanguageChangedListener {
        void onLanguageChanged(LanguageChooser languageChooser);
    }

    private final Spinner sourceSpinner;
    private final Spinner targetSpinner;
    private final SourceAdapter sourceAdapter;
    private final TargetAdapter targetAdapter;
    private LANGID sourceLanguage;
    private LANGID targetLanguage;
    /**
     * Set while update runs, so an adapter change caused by the update itself starts no nested
     * update; the nested call returns at once.
     */
    private boolean updating;
    private OnLanguageChangedListener listener;

    public LanguageChooser(Context context) {
        this(context, null);
    }

    public LanguageChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        sourceAdapter = new SourceAdapter(context);
        targetAdapter = new TargetAdapter(context);
        sourceSpinner = addSpinner(context, sourceAdapter);
        targetSpinner = addSpinner(context, targetAdapter);
        // One observer serves both adapters: whichever list changes, both choices are recomputed,
        // and the listener is told if the pair moved.
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                update(true);
            }
        };
        sourceAdapter.registerDataSetObserver(observer);
        targetAdapter.registerDataSetObserver(observer);
        sourceSpinner.setOnItemSelectedListener(new SelectionListener(true));
        targetSpinner.setOnItemSelectedListener(new SelectionListener(false));
    }

    public void setLanguageAdapter(LanguageAdapter languageAdapter) {
        sourceAdapter.setLanguageAdapter(languageAdapter);
        targetAdapter.setLanguageAdapter(languageAdapter);
    }

    public void setOnLanguageChangedListener(OnLanguageChangedListener listener) {
        this.listener = listener;
    }

    public void setTextItemColor(int color) {
        sourceAdapter.setItemTextColor(color);
        targetAdapter.setItemTextColor(color);
    }

    public LANGID getSourceLanguage() {
        return sourceLanguage;
    }

    public LANGID getTargetLanguage() {
        return targetLanguage;
    }

    public boolean isEmpty() {
        return sourceAdapter.getCount() == 0;
    }

    /**
     * Chooses the pair without telling the listener.
     */
    public void setLanguages(LANGID source, LANGID target) {
        // Stored before update so choose can look them up; a language the list lacks is then
        // replaced by that list's first entry.
        sourceLanguage = source;
        targetLanguage = target;
        update(false);
    }

    private Spinner addSpinner(Context context, BaseLanguageSpinnerAdapter adapter) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(adapter);
        // Width 0 with weight 1 gives the two spinners equal halves of the row.
        addView(spinner, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return spinner;
    }

    private void update(boolean notify) {
        if (updating) {
            return;
        }
        updating = true;
        LANGID oldSource = sourceLanguage;
        LANGID oldTarget = targetLanguage;
        // Source before target: the target list depends on the chosen source, so the target
        // adapter must get it before the target is chosen.
        sourceLanguage = choose(sourceSpinner, sourceAdapter, sourceLanguage);
        targetAdapter.setSourceLanguage(sourceLanguage);
        targetLanguage = choose(targetSpinner, targetAdapter, targetLanguage);
        updating = false;
        // The pair is compared by value with the pair before the update, so recomputing an
        // unchanged pair raises no event; a source that fell back from FR to EN because FR left
        // the list does.
        if (notify && (!equal(oldSource, sourceLanguage) || !equal(oldTarget, targetLanguage))) {
            notifyListener();
        }
    }

    /**
     * The wanted language when the list has it, else the list's first one; an empty list keeps
     * the wanted one.
     */
    private static LANGID choose(Spinner spinner, BaseLanguageSpinnerAdapter adapter, LANGID wanted) {
        if (adapter.getCount() == 0) {
            return wanted;
        }
        // indexOf gives -1 for a language not in the list, and max turns that into 0: with [EN,
        // DE] and FR wanted, the spinner moves to 0 and EN is returned.
        int position = Math.max(0, adapter._languages.indexOf(wanted));
        spinner.setSelection(position);
        return adapter.getItem(position);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onLanguageChanged(this);
        }
    }

    /**
     * Null-safe equality: two nulls are equal, and a null and a language are not.
     */
    private static boolean equal(LANGID first, LANGID second) {
        return first == null ? second == null : first.equals(second);
    }

    private final class SelectionListener implements AdapterView.OnItemSelectedListener {
        private final boolean isSource;

        SelectionListener(boolean isSource) {
            this.isSource = isSource;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LANGID language = (LANGID) parent.getItemAtPosition(position);
            // Returns when the spinner shows the value already stored, as after a selection made
            // by choose, so only a real change goes on.
            if (equal(language, isSource ? sourceLanguage : targetLanguage)) {
                return;
            }
            // A new source changes the target list, so update(false) refills it and picks the
            // target before the single notification below reports both.
            if (isSource) {
                sourceLanguage = language;
                update(false);
            } else {
                targetLanguage = language;
            }
            notifyListener();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private static final class SourceAdapter extends BaseLanguageSpinnerAdapter {
        SourceAdapter(Context context) {
            super(context, R.string.label_no_language);
        }

        @Override
        public Collection<LANGID> getLanguages(LanguageAdapter languageAdapter) {
            return languageAdapter.getSourceLanguages();
        }
    }

    private static final class TargetAdapter extends BaseLanguageSpinnerAdapter {
        private LANGID sourceLanguage;

        TargetAdapter(Context context) {
            super(context, R.string.label_no_language);
        }

        void setSourceLanguage(LANGID sourceLanguage) {
            // The target list is refreshed only when the source really differs, so repeated
            // updates with the same source leave it alone.
            if (!equal(this.sourceLanguage, sourceLanguage)) {
                this.sourceLanguage = sourceLanguage;
                notifyLanguageAdapterChanged();
            }
        }

        @Override
        public Collection<LANGID> getLanguages(LanguageAdapter languageAdapter) {
            // Without a source there are no targets, so the target spinner stays empty and its
            // last choice is kept.
            return sourceLanguage == null ? Collections.<LANGID>emptyList() : languageAdapter.getTargetLanguages(sourceLanguage);
        }
    }
}
