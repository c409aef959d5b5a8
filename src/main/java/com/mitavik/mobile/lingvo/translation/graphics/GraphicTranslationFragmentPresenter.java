package com.mitavik.mobile.lingvo.translation.graphics;

import android.content.Intent;

import com.mitavik.mobile.android.lingvo.engine.CHistoryEntry;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.tasks.LongTaskWithResult;
import com.mitavik.mobile.lingvo.translation.graphics.recognition.RecognitionPresenter;

/**
 * Recognition presenter of a graphic screen: it receives the recognition results and translates the
 * word the user picked in the screen's ResultView.
 */
public abstract class GraphicTranslationFragmentPresenter extends RecognitionPresenter {

    /** Empty results in a row after which the user is told the language may be wrong. */
    private static final int EMPTY_RESULTS_BEFORE_NOTICE = 3;

    public int emptyResultsInRow = 0;

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onSelectedLanguageChanged(Language selectedLanguage);

    public final ResultView getResultView() {
        return getFragment().requireView().findViewById(R.id.result);
    }

    /** Counts empty recognitions; after several in a row the user is asked to check the language. */
    public final void notifyIfCurrentLanguageLooksWrong(boolean languageLooksWrong) {
        if (!languageLooksWrong) {
            emptyResultsInRow = 0;
            return;
        }
        if (++emptyResultsInRow >= EMPTY_RESULTS_BEFORE_NOTICE) {
            emptyResultsInRow = 0;
            UserCommunication.getInstance().showMessage(R.string.messageRecognitionLanguageLooksWrong);
        }
    }

    /** Shows the word at once and its brief translation when the engine has found it. */
    public final void translateWord(final String word) {
        final TranslationDirection direction = getActivity().getTranslationDirection();
        getResultView().setMode(ResultView.Mode.TRANSLATION, word);
        new LongTaskWithResult<String>() {
            @Override
            public String obtainResult() {
                return Engine.getInstance().getBriefTranslation(new CHistoryEntry(word, direction.languagePair, ""));
            }

            @Override
            public void onCompletion(String translation) {
                if (view != null) {
                    getResultView().setTranslation(word, translation);
                }
            }
        }.execute();
    }
}
