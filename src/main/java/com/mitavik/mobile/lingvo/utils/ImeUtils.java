/*
 * Shows or hides the soft keyboard for a view through InputMethodManager. Each request is posted
 * on the view to run about 200 ms later rather than at once.
 */
package com.mitavik.mobile.lingvo.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ImeUtils {
    public static void showKeyboard(final View view) {
        final Context context = view.getContext();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public static void hideKeyboard(final View view) {
        final Context context = view.getContext();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token is read when the runnable runs, not when hideKeyboard is
                // called.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, 200);
    }

}
