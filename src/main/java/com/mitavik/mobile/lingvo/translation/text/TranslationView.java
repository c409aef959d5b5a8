/*
 * List row that inflates view_translation into a vertical layout and shows a TranslationListItem's
 * source text above its translation. setSize remembers the last TextSize so a repeated call skips
 * resizing. Only the source-text line is resized, in raw pixels.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;

public final class TranslationView extends LinearLayout {
    public final TextView translatedText;
    public final TextView translation;

    public TextSize textSize;

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_translation, this);
        translatedText = (TextView) findViewById(R.id.translatedText);
        translation = (TextView) findViewById(R.id.translation);
    }

    public void setSize(TextSize textSize) {
        // The comparison is by identity, so a different TextSize object with the same pixel size
        // still triggers a resize.
        if (this.textSize == textSize)
            return;

        this.textSize = textSize;

        // COMPLEX_UNIT_PX applies sizeInPixels as-is, with no further scaling by display density
        // or font scale.
        translatedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.sizeInPixels);
    }

    public void setData(TranslationListItem item) {
        translatedText.setText(item.translatedText);
        // With instant translation off, the translation view is cleared and keeps no
        // earlier text.
        if (ApplicationState.getInstance().instantTranslationIsEnabled())
            translation.setText(item.translation);
        else
            translation.setText("");
    }
}
