/*
 * Watches the clipboard and opens a translation of newly copied text when the matching app setting
 * is on. onStart registers the listener, and onStop removes it. Losing window focus registers the
 * listener, while regaining focus removes it and runs one check at once. A copy made while focus
 * was elsewhere is therefore still picked up.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import android.content.ClipboardManager;

import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.ui.keyboard.KeyboardPresenter;

public class ClipboardPresenter extends KeyboardPresenter {
    public final ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // The setting is checked again on every event, because the listener can be registered
            // by a focus loss even when the setting is off.
            if (!ApplicationState.getInstance().toTranslateClipboardOnApplicationResume()) {
                return;
            }

            // Events can arrive after the presenter has lost its activity, and navigation needs
            // one.
            if (getActivity() == null) {
                return;
            }

            // Reports each distinct copy once, so repeated checks of unchanged text open nothing.
            String text = Clipboard.getInstance().getTextIfChanged();
            if (text == null) {
                return;
            }

            Navigation.getInstance().translateText(getActivity(), text, true);
        }
    };

    public void onStart() {
        if (ApplicationState.getInstance().toTranslateClipboardOnApplicationResume()) {
            Clipboard.getInstance().addListener(clipboardListener);
        }
    }

    public final void onStop() {
        Clipboard.getInstance().removeListener(clipboardListener);
    }

    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Clipboard.getInstance().removeListener(clipboardListener);
            // A direct call checks right away for text copied while the window lacked focus.
            clipboardListener.onPrimaryClipChanged();
        } else {
            Clipboard.getInstance().addListener(clipboardListener);
        }
    }
}
