package com.mitavik.mobile.lingvo.tools.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The class simplifies receiving text change events from {@link android.widget.TextView}. It provides
 * only {@link Editable Editable} data instead of providing three
 * different methods with very wordy headers.
 */
public abstract class SimplifiedTextWatcher implements TextWatcher {
    /**
     * Is called after text changed.
     *
     * @see TextWatcher#afterTextChanged(Editable)
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Fires after every edit, including programmatic setText. The string is a copy of the text
        // at that moment.
        onChange(s.toString());
    }

    /**
     * NOP implementation, does nothing.
     *
     * @see TextWatcher#beforeTextChanged(CharSequence, int, int, int)
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing
    }

    /**
     * NOP implementation, does nothing.
     *
     * @see TextWatcher#onTextChanged(CharSequence, int, int, int)
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing
    }

    /**
     * Is called after text change, delivers text changed as string.
     *
     * @param text - the changed string
     */
    public abstract void onChange(final String text);
}
