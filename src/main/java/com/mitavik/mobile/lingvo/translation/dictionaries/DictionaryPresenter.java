/*
 * Runs the translation direction picker for the dictionaries screen, limited to installed
 * directions, and starts on the engine's current direction when the engine is initialized. Each
 * newly selected direction is passed to the list presenter, which hands it to its adapter.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.LanguagePresenter;
import com.mitavik.mobile.lingvo.languages.LanguageRepository;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;

public final class DictionaryPresenter extends LanguagePresenter
{
    @Override
    public DictionaryActivity getActivity()
    {
        return (DictionaryActivity) view;
    }

    @Override
    public LanguageRepository.TranslationDirections getTranslationDirections()
    {
        return LanguageRepository.TranslationDirections.INSTALLED;
    }

    /**
     * Opens on the engine's current direction, the one the text translation screen works in.
     */
    @Override
    public TranslationDirection getDefaultTranslationDirection()
    {
        // Before the engine is initialized the choice falls back to the base presenter's default.
        return Engine.getInstance().isInitialized() ? Engine.getInstance().getCurrentTranslationDirection()
                : super.getDefaultTranslationDirection();
    }

    @Override
    public void onSelectedTranslationDirectionChange(TranslationDirection newDirection)
    {
        // Without a list fragment the new direction is not forwarded anywhere.
        if(getActivity().getListFragment() != null)
        {
            getActivity().getListFragment().getPresenter().setTranslationDirection(newDirection);
        }
    }
}
