/*
 * Inflates a vertical panel with two parts: a recognition part (state label and progress bar) and
 * a translation part (picked word and brief translation). setMode shows exactly one of the two
 * parts. Entering translation mode shows a loading label and removes the tap action.
 * setTranslation then fills in the text only if the same word is still shown, and makes the part
 * tappable to open the full translation through Navigation.
 */
package com.mitavik.mobile.lingvo.translation.graphics;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.market.R;

/**
 * Panel under a picture: the recognition state with its progress, or the picked word with its brief
 * translation. A tap on the translation opens the full translation of the word.
 */
public final class ResultView extends LinearLayout {

    public enum Mode {
        RECOGNITION,
        TRANSLATION
    }

    private final View recognitionIndicator;
    private final ProgressBar recognitionProgress;
    private final TextView recognitionState;
    private final View translationIndicator;
    private final TextView selectedWord;
    private final TextView translationText;

    public ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view makes the inflated children its own, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_result, this, true);
        recognitionIndicator = findViewById(R.id.recognitionIndicator);
        recognitionProgress = findViewById(R.id.recognitionProgress);
        recognitionState = findViewById(R.id.recognitionState);
        translationIndicator = findViewById(R.id.translationIndicator);
        selectedWord = findViewById(R.id.selectedWord);
        translationText = findViewById(R.id.translationText);
        // The panel stays hidden until the first setMode call.
        hide();
    }

    /** RECOGNITION: text is the state label; TRANSLATION: text is the word, its translation follows. */
    public void setMode(Mode mode, String text) {
        // Each mode change also makes the whole panel visible again after hide.
        setVisibility(VISIBLE);
        boolean recognition = mode == Mode.RECOGNITION;
        recognitionIndicator.setVisibility(recognition ? VISIBLE : GONE);
        translationIndicator.setVisibility(recognition ? GONE : VISIBLE);
        if (recognition) {
            recognitionState.setText(text);
            // A new recognition state starts its progress bar from zero.
            recognitionProgress.setProgress(0);
        } else {
            selectedWord.setText(text);
            translationText.setText(R.string.labelLoadingBriefTranslation);
            // Clearing the listener keeps a tap during loading from opening the previously shown
            // word.
            translationIndicator.setOnClickListener(null);
        }
    }

    public void setProgress(int progress) {
        recognitionProgress.setProgress(progress);
    }

    public void setTranslation(final String word, String translation) {
        // A late result for an older word is dropped. If the user picks "cat" and then "dog", the
        // "cat" translation arrives while "dog" is shown and is ignored.
        if (!TextUtils.equals(selectedWord.getText(), word)) {
            return;
        }
        // A null or empty translation shows the no-translation label instead.
        translationText.setText(TextUtils.isEmpty(translation) ? getContext().getString(R.string.labelNoBriefTranslation) : translation);
        translationIndicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the full translation of the word captured when this listener was set.
                Navigation.getInstance().translateText(getContext(), word, false);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);
    }
}
