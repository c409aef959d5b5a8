/*
 * Reacts to a tap on a OneSignal notification. It parses the push parameters again and marks any
 * stored marketing announcement. It then routes the user through Navigation: with no single
 * actionable key the app is simply launched, otherwise that key's action runs with its value under
 * the purchase-via-push scenario.
 */
package com.mitavik.mobile.lingvo.communication.pushes;

import android.content.Context;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.communication.announcements.Announcement;
import com.mitavik.mobile.lingvo.communication.announcements.Announcements;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

public final class OneSignalNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        // The foreground activity is preferred so navigation starts from the visible screen; the
        // application context is the fallback when nothing is in the foreground.
        Context context = LingvoApplication.getInstance().getForegroundActivity();
        if (context == null) {
            context = LingvoApplication.getContext();
        }

        PushParameters parameters = OneSignalInteractor.getInstance().getParametersFromPush(result.getNotification());

        // Only the announcement already stored for the marketing channel is touched; a tap on an
        // information push leaves it alone.
        if (parameters.channel == OneSignalChannel.MARKETING) {
            Announcement marketingAnnouncement = Announcements.getInstance().get(OneSignalChannel.MARKETING);
            if (marketingAnnouncement != null) {
                marketingAnnouncement.manageIntrusiveness(false);
            }
        }

        PushParameter singleAction = parameters.singleKey;
        // singleKey is null both when no actionable parameter is present and when two or more are.
        // For example, a push carrying both package and shop just opens the app.
        if (singleAction == null) {
            Navigation.getInstance().launchApplication(context);
        } else if (singleAction.action != null) {
            String parameter = parameters.getSingleValue();
            if (parameter == null) {
                throw new IllegalArgumentException("No single value");
            }
            Navigation.getInstance().performAction(
                    context,
                    parameters.singleKey.action,
                    parameters.getSingleValue(),
                    Scenario.PURCHASE_VIA_PUSH
            );
        } else {
            throw new IllegalArgumentException("Not actionable parameter " + parameters.singleKey);
        }
    }
}
