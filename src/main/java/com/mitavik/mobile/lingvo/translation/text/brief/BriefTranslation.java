/*
 * Background task that fetches brief (minicard) translations for one text in a fixed direction
 * with fixed engine parameters. obtainResult first normalizes the text for the source language
 * with TranslatedTextFormatter, then queries the engine. It then records each returned translation
 * variant in history before returning the engine's list.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import androidx.annotation.NonNull;

import com.mitavik.mobile.android.lingvo.engine.CMinicard;
import com.mitavik.mobile.android.lingvo.engine.CMinicardParameters;
import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.tools.tasks.LongTaskWithResult;
import com.mitavik.mobile.lingvo.translation.TranslatedTextFormatter;

import java.util.List;

public abstract class BriefTranslation extends LongTaskWithResult<List<CMinicard>> {

    public final CMinicardParameters translationParameters;
    public final String translatedText;
    public final TranslationDirection translationDirection;

    public BriefTranslation(@NonNull CMinicardParameters translationParameters, @NonNull String translatedText, @NonNull TranslationDirection translationDirection) {
        this.translationParameters = translationParameters;
        this.translatedText = translatedText;
        this.translationDirection = translationDirection;
    }

    @NonNull
    @Override
    public final List<CMinicard> obtainResult() {
        String textToTranslate = TranslatedTextFormatter.getInstance().format(translatedText, translationDirection.sourceLanguage);
        List<CMinicard> briefTranslations = Engine.getInstance().getBriefTranslations(textToTranslate, translationDirection, translationParameters);

        for (CMinicard briefTranslation : briefTranslations) {
            for (CShortCard briefTranslationVariant : briefTranslation.GetTranslations()) {
                // Each history entry takes its direction from the variant's own Languages and its
                // dictionary name, not from this task's translationDirection. An empty result list
                // adds nothing to history.
                Engine.getInstance().addToTranslationHistory(briefTranslationVariant.Name, new TranslationDirection(briefTranslationVariant.Languages), briefTranslationVariant.DictionaryName);
            }
        }

        return briefTranslations;
    }
}
