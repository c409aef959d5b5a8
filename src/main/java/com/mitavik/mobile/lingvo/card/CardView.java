package com.mitavik.mobile.lingvo.card;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view a card is shown in.
 */
public class CardView extends WebView {
    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
