/*
 * A base activity that uses ClipboardPresenter and forwards start, stop and window focus changes
 * to it after the superclass has handled each. These overrides are final, so subclasses cannot
 * skip the forwarding that drives the clipboard listener.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.keyboard.KeyboardActivity;

public abstract class ClipboardActivity extends KeyboardActivity {
    /* Overridden methods */

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return ClipboardPresenter.class;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getPresenter().onWindowFocusChanged(hasFocus);
    }

    @Override
    public final void onStart() {
        super.onStart();
        getPresenter().onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        getPresenter().onStop();
    }

    /* Non private */

    @Override
    public ClipboardPresenter getPresenter() {
        // Narrows the inherited presenter field to ClipboardPresenter so the forwarding methods
        // above can reach its clipboard hooks.
        return (ClipboardPresenter) presenter;
    }
}
