package com.mitavik.mobile.lingvo.accessory.popup.management;

/**
 * Called synchronously from notifyIfDialogCanBeShown on the caller's thread.
 */
public interface PopupManagerListener {

    /**
     * Called after all conditions to show a dialog are met.
     * @param type popup that can be shown
     */
    void onAllConditionsMet(Popup type);
}
