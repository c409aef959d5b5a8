/*
 * A lazily created singleton that wraps the system ClipboardManager, obtained through the
 * application context. getText returns the first item of the primary clip as a string, but only
 * when the clip description lists a text MIME type. getTextIfChanged also drops text equal to the
 * value last stored in ApplicationState and stores any new text, so each distinct copy is reported
 * once. Every method tolerates a missing clipboard service by returning null or doing nothing.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;

/**
 * Provides access to device clip board.
 */
public final class Clipboard {
    /**
     * Created only by getInstance, which is synchronized so that concurrent first calls share one
     * instance.
     */
    public static Clipboard instance;
    public final ClipboardManager clipboardManager;

    public Clipboard() {
        // getSystemService can return null, which is why every method checks this field first.
        clipboardManager = (ClipboardManager) LingvoApplication.getContext()
            .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized Clipboard getInstance() {
        if (instance == null) {
            instance = new Clipboard();
        }
        return instance;
    }

    /**
     * Returns {@code null} if
     * <ul>
     * <li>clipboard isn't supported,</li>
     * <li>clipboard is empty,</li>
     * <li>clipboard contains not text.</li>
     * </ul>
     */
    public String getText() {
        if (clipboardManager == null) {
            return null;
        }

        if (!clipboardManager.hasPrimaryClip()) {
            return null;
        }

        // The description is checked before the clip is fetched, so non-text content is never
        // read.
        if (!clipIsText(clipboardManager.getPrimaryClipDescription())) {
            return null;
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            return null;
        }

        // Only the first item is read; getText on a clip item returns null when the item holds
        // only a URI or an intent.
        CharSequence text = clipData.getItemAt(0).getText();
        if (text == null) {
            return null;
        }

        return text.toString();
    }

    public void addListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        if (clipboardManager == null) {
            return;
        }
        clipboardManager.addPrimaryClipChangedListener(listener);
    }

    /**
     * Returns {@code null} if
     * <ul>
     * <li>clipboard content wasn't changed,</li>
     * <li>clipboard is empty, or</li>
     * <li>clipboard contains not text.</li>
     * </ul>
     */
    public String getTextIfChanged() {
        String text = getText();
        if (text == null) {
            return null;
        }

        // Example: copying "cat" returns "cat" and stores it, copying "cat" again returns null,
        // and then copying "dog" returns "dog". The stored value is updated only on a new text.
        if (text.equals(ApplicationState.getInstance().getLastTextCopiedToClipboard())) {
            return null;
        } else {
            ApplicationState.getInstance().setLastTextCopiedToClipboard(text);
            return text;
        }
    }

    public void removeListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        if (clipboardManager == null) {
            return;
        }
        clipboardManager.removePrimaryClipChangedListener(listener);
    }

    public final boolean clipIsText(ClipDescription clipDescription) {
        if (clipDescription == null) {
            return false;
        }

        for (int i = 0; i < clipDescription.getMimeTypeCount(); i++) {
            // Any MIME type with a "text" prefix counts, so both text/plain and text/html clips
            // qualify.
            if (clipDescription.getMimeType(i).startsWith("text")) {
                return true;
            }
        }

        return false;
    }
}
