/*
 * Adds a translation direction selector to a master/detail screen's action bar: a spinner filled
 * from the presenter's available directions, plus an invert button. The shown direction list and
 * the spinner adapter's strings are kept index-aligned, so a selected position maps straight back
 * to a direction. The presenter drives refreshes through the TRANSLATION_DIRECTIONS view element.
 * Each refresh compares the presenter's direction with the one last shown, so changes the user did
 * not make are reported back to the presenter.
 */
package com.mitavik.mobile.lingvo.languages;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;
import com.mitavik.mobile.lingvo.ui.master_detail.MasterDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Master/detail screen with a translation direction selector in the toolbar: a list of the
 * presenter's directions and a button swapping source and target language.
 */
public abstract class LanguageActivity extends MasterDetailActivity {

    public Spinner directionSpinner;
    public View invertButton;
    public ArrayAdapter<String> directionAdapter;
    /**
     * Holds the same directions, in the same order, as directionAdapter's entries; rebuilt on
     * every update.
     */
    public final List<TranslationDirection> shownTranslationDirections = new ArrayList<>();
    /**
     * The direction last shown. It is null until the first update, so the first update never
     * reports a change.
     */
    public TranslationDirection shownTranslationDirection;

    @Override
    public LanguagePresenter getPresenter() {
        return (LanguagePresenter) presenter;
    }

    public TranslationDirection getTranslationDirection() {
        return getPresenter().getTranslationDirection();
    }

    @Override
    public void applyViewElement(ViewElement viewElement, Object data) {
        if (viewElement == Element.TRANSLATION_DIRECTIONS) {
            updateTranslationDirections();
        } else {
            super.applyViewElement(viewElement, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already be finishing the activity. The selector views would then
        // never be set up, so the rest, including updateTranslationDirections, must be skipped.
        if (isFinishing()) {
            return;
        }
        requireActionBar().setCustomView(R.layout.view_translation_direction);
        View selector = requireActionBar().getCustomView();
        directionSpinner = (Spinner) selector.findViewById(R.id.spinner);
        invertButton = selector.findViewById(R.id.invertTranslationDirection);
        directionAdapter = new ArrayAdapter<>(requireActionBar().getThemedContext(), android.R.layout.simple_spinner_item);
        directionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directionSpinner.setAdapter(directionAdapter);
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A programmatic setSelection in updateTranslationDirections can also fire this
                // listener, so the presenter may be told of a direction it already holds.
                if (position < shownTranslationDirections.size()) {
                    getPresenter().selectTranslationDirection(shownTranslationDirections.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        invertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().invertTranslationDirection();
            }
        });
        setMasterActionBarMode(ActionBarMode.CUSTOM);
        updateTranslationDirections();
    }

    /**
     * Shows the current list and choice. A direction that changed without the user (its
     * dictionaries went away, or the engine switched) is reported to the presenter.
     */
    public final void updateTranslationDirections() {
        // Read before the list is rebuilt, so it can be found in the new list and compared with
        // the last shown direction.
        TranslationDirection direction = getPresenter().getTranslationDirection();
        shownTranslationDirections.clear();
        shownTranslationDirections.addAll(getPresenter().getAvailableTranslationDirections());
        directionAdapter.clear();
        for (TranslationDirection item : shownTranslationDirections) {
            // A virtual direction shows only its source language name. Any other direction is
            // formatted from its source and target names.
            directionAdapter.add(item.isVirtual() ? item.sourceLanguage.name
                    : getString(R.string.formatTranslationDirection, item.sourceLanguage.name, item.targetLanguage.name));
        }
        // If the presenter's direction is not in the new list, the spinner selection is left
        // untouched.
        int position = shownTranslationDirections.indexOf(direction);
        if (position >= 0) {
            directionSpinner.setSelection(position);
        }
        invertButton.setVisibility(getPresenter().translationDirectionIsInvertible() ? View.VISIBLE : View.GONE);
        // For example, if en→ru was shown and the presenter now holds de→ru after dictionaries
        // were removed, the presenter is told of de→ru.
        if (shownTranslationDirection != null && !TranslationDirection.equals(shownTranslationDirection, direction)) {
            getPresenter().onSelectedTranslationDirectionChange(direction);
        }
        shownTranslationDirection = direction;
    }

    public enum Element implements ViewElement {
        TRANSLATION_DIRECTIONS
    }
}
