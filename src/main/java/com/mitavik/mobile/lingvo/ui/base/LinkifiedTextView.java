/*
 * Text view that installs the shared link movement method when inflated, so clickable spans in its
 * text respond to taps.
 */
package com.mitavik.mobile.lingvo.ui.base;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose links can be clicked.
 */
public final class LinkifiedTextView extends AppCompatTextView {

    public LinkifiedTextView(Context context, AttributeSet aAttributes) {
        super(context, aAttributes);
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
