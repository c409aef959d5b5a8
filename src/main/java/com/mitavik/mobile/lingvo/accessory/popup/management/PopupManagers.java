package com.mitavik.mobile.lingvo.accessory.popup.management;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton class that guarantees user won't see dialogs too often.
 */
public final class PopupManagers {

    public static PopupManagers instance;
    public final AnalyticsOfferManager analyticsOfferManager;
    public final RatingRequestManager ratingRequestManager;
    public final List<PopupManager> managers;

    /**
     * List order is notification order: passExtraCheck reports the analytics offer before the
     * rating request.
     */
    public PopupManagers() {
        analyticsOfferManager = new AnalyticsOfferManager();
        ratingRequestManager = new RatingRequestManager();
        managers = new ArrayList<>();

        managers.add(analyticsOfferManager);
        managers.add(ratingRequestManager);
    }

    /**
     * Lazy creation under the class lock. Construction reads both managers' storage.
     */
    public synchronized static PopupManagers getInstance() {
        if(instance == null) {
            instance = new PopupManagers();
        }

        return instance;
    }

    public void invoke(Event event) {
        ratingRequestManager.invoke(event);
        // The rating request takes priority. The analytics offer receives events only while the
        // rating request is finished or time-locked.
        if(!ratingRequestManager.popupShouldBeShown()) {
            analyticsOfferManager.invoke(event);
        }
    }

    /**
     * Intended to be called after the application crashed.
     */
    public void onApplicationCrash() {
        for(PopupManager manager: managers) {
            manager.onApplicationCrash();
        }
    }

    /**
     * Intended to be called on application start.
     */
    public void onApplicationStart() {
        for(PopupManager manager: managers) {
            manager.onApplicationStart();
        }
    }

    /**
     * Intended to be called if app goes from background to foreground.
     */
    public void onGoForeground() {
        for(PopupManager manager: managers) {
            manager.onGoForeground();
        }
    }

    /**
     * Sets the callback invoked after all conditions to show a dialog are met.
     * @param listener callback that defines action after dialog conditions met
     */
    public void setListener(PopupManagerListener listener) {
        for(PopupManager manager: managers) {
            manager.setListener(listener);
        }
    }

    public void resetListener() {
        for(PopupManager manager: managers) {
            manager.resetListener();
        }
    }

    /**
     * Notifies the listener of every manager whose pending check shows that its dialog can be shown.
     */
    public void passExtraCheck() {
        // Both managers may notify in the same call, so the listener can receive two popups in a
        // row.
        for(PopupManager manager: managers) {
            manager.notifyIfDialogCanBeShown();
        }
    }
}
