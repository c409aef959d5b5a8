package com.mitavik.mobile.lingvo.translation.text.clipboard;

import com.mitavik.mobile.lingvo.accessory.popup.management.Event;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class ClipboardTranslationPresenter extends BaseActivityPresenter {
    /**
     * Fires the popup event, starts the clipboard notification when it is on, and starts the
     * close timer once per presenter instance, at construction.
     */
    public ClipboardTranslationPresenter() {
        // notify popup managers that clipboard translation was opened
        PopupManagers.getInstance().invoke(Event.CLIPBOARD_TRANSLATION_OPENED);
        // Opened by the autostarter after boot: brings the clipboard notification back
        if (ApplicationState.getInstance().toTranslateClipboardViaNotification()) {
            ClipboardTranslationService.start();
        }
        closeActivityWithDelay();
    }

    /**
     * Runs once after 1000 ms. The activity may already be gone by then, hence the null check.
     */
    public final void closeActivityWithDelay() {
        TaskExecutor.getInstance().executeDelayedUiTaskWithoutRepeating(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }, 1000);
    }
}
