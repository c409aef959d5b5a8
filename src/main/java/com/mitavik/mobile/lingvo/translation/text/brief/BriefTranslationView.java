/*
 * A list row that shows one short translation card: the headword, the dictionary name, the
 * translation text, and a sound button that appears only when the engine reports a sound entry for
 * the card. Tapping the row sends a detailed translation request to the listener, and tapping the
 * sound button sends a sound request. Both click handlers read the `translation` field when the
 * tap happens, not when they are attached. So setTranslation must run before the first tap, and
 * rebinding a reused view makes later taps act on the new card.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mitavik.mobile.android.lingvo.engine.CShortCard;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.UserRequestListener;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;

public final class BriefTranslationView extends FrameLayout {
    public final TextView translatedText;
    public final TextView dictionary;
    public final TextView textTranslation;
    public final View sound;
    /**
     * Assigned only in setTranslation and read lazily by both click handlers, so a recycled view
     * always reports its latest card.
     */
    public CShortCard translation;

    public BriefTranslationView(Context context, final UserRequestListener userRequestListener) {
        super(context);
        // Inflating with this view as the parent attaches the layout's children to it, and the
        // findViewById lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.view_brief_translation, this);

        setClickable(true);
        setFocusable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                userRequestListener.onDetailedTranslationRequest(
                    new TranslationRequest(new TranslationDirection(translation.Languages), translation.Name)
                );
            }
        });

        translatedText = (TextView) findViewById(R.id.translatedText);
        dictionary = (TextView) findViewById(R.id.dictionary);
        textTranslation = (TextView) findViewById(R.id.translation);
        sound = findViewById(R.id.sound);
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userRequestListener.onSoundRequest(
                    new SoundRequest(translation.SoundArchive, translation.SoundName)
                );
            }
        });
    }

    public void setTranslation(CShortCard translation) {
        this.translation = translation;

        translatedText.setText(translation.Name);
        dictionary.setText(translation.DictionaryName);
        textTranslation.setText(translation.Translation);
        // GONE, rather than INVISIBLE, frees the button's space in the row when there is nothing
        // to play.
        if (Engine.getInstance().hasSoundEntry(translation.SoundArchive, translation.SoundName)) {
            sound.setVisibility(View.VISIBLE);
        } else {
            sound.setVisibility(View.GONE);
        }
    }
}
