/*
 * Resolves the translation direction a screen works in from the list the repository gives for the
 * kind a subclass names, falling back when the stored choice is missing or unavailable. A choice
 * goes into selectedTranslationDirection, and also to the engine when bound, then the view element
 * is refreshed. The same refresh runs on every repository change, through the observer registered
 * at construction and removed in onCleared. The stored choice survives recreation through the
 * instance-state Bundle.
 */
package com.mitavik.mobile.lingvo.languages;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.ui.master_detail.MasterDetailPresenter;

import java.util.List;

/**
 * Presenter of a screen working in one translation direction, chosen by the user among the
 * directions of the kind the subclass names. When bound to the engine, the choice is the engine's
 * current direction.
 */
public abstract class LanguagePresenter extends MasterDetailPresenter {

    public TranslationDirection selectedTranslationDirection;

    public final LanguageRepository.Observer directionsObserver = new LanguageRepository.Observer() {
        @Override
        public void onChange() {
            updateDisposableViewElement(LanguageActivity.Element.TRANSLATION_DIRECTIONS, null, true);
        }
    };

    public LanguagePresenter() {
        LanguageRepository.getInstance().registerObserver(directionsObserver);
    }

    public abstract LanguageRepository.TranslationDirections getTranslationDirections();

    /**
     * Subclasses return true to make the engine's current direction the choice;
     * getTranslationDirection then ignores the stored selection.
     */
    public boolean languagesAreBoundToEngine() {
        return false;
    }

    /**
     * Hook called when the direction of the screen changes (chosen by the user or because the
     * previous one became unavailable).
     */
    public void onSelectedTranslationDirectionChange(TranslationDirection translationDirection) {
    }

    public TranslationDirection getDefaultTranslationDirection() {
        if (languagesAreBoundToEngine() && Engine.getInstance().isInitialized()) {
            return Engine.getInstance().getCurrentTranslationDirection();
        }
        List<TranslationDirection> directions = getAvailableTranslationDirections();
        // With no directions of this kind, for example before the engine is loaded, the result
        // falls back to ANY.
        return directions.isEmpty() ? TranslationDirection.ANY : directions.get(0);
    }

    public List<TranslationDirection> getAvailableTranslationDirections() {
        return LanguageRepository.getInstance().getTranslationDirections(getTranslationDirections());
    }

    /**
     * The selected direction while it is available, else the default one, else the first one.
     */
    public TranslationDirection getTranslationDirection() {
        List<TranslationDirection> directions = getAvailableTranslationDirections();
        TranslationDirection direction = languagesAreBoundToEngine() ? null : selectedTranslationDirection;
        // Example: available [EN-DE, DE-EN] and FR-EN stored; FR-EN is absent, so the default is
        // taken, which when unbound is EN-DE.
        if (direction == null || !directions.contains(direction)) {
            direction = getDefaultTranslationDirection();
        }
        // The engine's direction may lie outside this kind's list, and then the first listed one
        // wins; with an empty list the default is returned unchecked.
        if (!directions.isEmpty() && !directions.contains(direction)) {
            direction = directions.get(0);
        }
        return direction;
    }

    public void selectTranslationDirection(TranslationDirection translationDirection) {
        // Compared with the effective direction, not the stored field, so choosing what is already
        // shown does nothing and triggers no refresh.
        if (TranslationDirection.equals(translationDirection, getTranslationDirection())) {
            return;
        }
        selectedTranslationDirection = translationDirection;
        if (languagesAreBoundToEngine()) {
            Engine.getInstance().setCurrentTranslationDirection(translationDirection);
        }
        // The view reports the change to onSelectedTranslationDirectionChange when it shows it.
        updateDisposableViewElement(LanguageActivity.Element.TRANSLATION_DIRECTIONS, null, true);
    }

    public final TranslationDirection getInvertedTranslationDirection() {
        TranslationDirection direction = getTranslationDirection();
        return new TranslationDirection(direction.targetLanguage, direction.sourceLanguage);
    }

    public final boolean translationDirectionIsInvertible() {
        // Invertible only when the effective direction is not virtual and its swap, such as DE-EN
        // for EN-DE, is itself available.
        return !getTranslationDirection().isVirtual()
                && getAvailableTranslationDirections().contains(getInvertedTranslationDirection());
    }

    public final void invertTranslationDirection() {
        selectTranslationDirection(getInvertedTranslationDirection());
    }

    @Override
    public void onCleared() {
        super.onCleared();
        LanguageRepository.getInstance().unregisterObserver(directionsObserver);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A missing key reads back as null, which getTranslationDirection treats as no choice.
        selectedTranslationDirection = (TranslationDirection) savedInstanceState.getSerializable("KEY_SELECTED_TRANSLATION_DIRECTION");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_SELECTED_TRANSLATION_DIRECTION", selectedTranslationDirection);
    }
}
