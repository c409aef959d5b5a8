/*
 * Holds the settings one brief translation runs with: translation direction, engine minicard
 * options, overlay layout parameters and theme style, all final. The two-argument constructor
 * fills the engine options and theme from the static defaults. The intent parsers choose between
 * the two constructors.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;

public final class BriefTranslationParameters
{
    @NonNull
    public final CMinicardParameters briefTranslationParameters;
    @NonNull
    public final FrameLayout.LayoutParams layoutParameters;
    @StyleRes
    public final int themeId;
    @NonNull
    public final TranslationDirection translationDirection;

    public BriefTranslationParameters(@NonNull TranslationDirection translationDirection,
                                      @NonNull FrameLayout.LayoutParams layoutParameters)
    {
        // Language-direction detection is turned on exactly when the direction is not virtual, as
        // reported by isVirtual().
        this(translationDirection,
             getDefaultBriefTranslationParameters(!translationDirection.isVirtual()),
             layoutParameters,
             getDefaultThemeId());
    }

    public BriefTranslationParameters(@NonNull TranslationDirection translationDirection,
                                      @NonNull CMinicardParameters briefTranslationParameters,
                                      @NonNull FrameLayout.LayoutParams layoutParameters,
                                      @StyleRes int themeId)
    {
        this.briefTranslationParameters = briefTranslationParameters;
        this.layoutParameters = layoutParameters;
        this.themeId = themeId;
        this.translationDirection = translationDirection;
    }

    /**
     * By default lemmas, prefix variants for the last word, suggestions and variant translation
     * are on, and translating suggestions is off. Detection follows the argument;
     * ColorDictIntentParser passes false.
     */
    public static CMinicardParameters getDefaultBriefTranslationParameters(boolean detectLanguageDirection)
    {
        CMinicardParameters minicardParameters = new CMinicardParameters();
        minicardParameters.CardsParameters.EnableLemmasAlways = true;
        minicardParameters.CardsParameters.EnablePrefixVariantsForLastWord = true;
        minicardParameters.CardsParameters.EnableSuggestions = true;
        minicardParameters.CardsParameters.DetectLanguageDirection = detectLanguageDirection;
        minicardParameters.TranslateVariants = true;
        minicardParameters.TranslateSuggestions = false;
        return minicardParameters;
    }

    @StyleRes
    public static int getDefaultThemeId()
    {
        // Follows the theme currently set in ApplicationState, so the overlay matches the
        // application's theme setting.
        return ApplicationState.getInstance().getTheme().briefTranslationThemeId;
    }
}
