/*
 * Turns incoming push messages into either a notification or a screen opened at once. onMessage
 * reads the header and title extras, plus the "l", "h" and "u" extras, and builds a page URL when
 * "h" is set. It then passes everything to choiceActions, which first lets a subclass claim the
 * message through extendedActions and then parses "u" as dialog JSON. When an Aliveable screen is
 * active, the main activity or WebsiteActivity is started directly; otherwise a notification is
 * posted that carries the same data. Subclasses supply the main activity class and the icon
 * resource, and both are read for every notification.
 */
package com.mitavik.mobile.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.mitavik.mobile.push.dialog.PushDialog;
import com.mitavik.mobile.push.dialog.model.ActionPushData;
import com.mitavik.mobile.push.dialog.model.DialogPushData;
import com.mitavik.mobile.push.ui.Aliveable;
import com.mitavik.mobile.push.ui.WebsiteActivity;
import com.arellomobile.android.push.PushGCMIntentService;
import com.google.gson.Gson;

import java.util.Locale;

public abstract class MitavikPushService extends PushGCMIntentService {

    /**
     * Suffix placed after the package name in the action of dialog and deeplink intents; a hash
     * follows it so each distinct message gets its own action.
     */
    public static String DIALOG_NOTIF = ".notify_dialog";
    /**
     * Suffix for WebsiteActivity intents, likewise followed by a hash of the URL.
     */
    public static String WEB_NOTIF = ".notify_web";

    @Override
    protected void onMessage(Context context, Intent intent) {

        // Logs every extra of the incoming message before any field is read.
        Log.i("CustomPushService", "Received message: " + intent.getExtras().toString());

        // Each field stays null when its extra is absent, and the later TextUtils.isEmpty checks
        // treat null the same as an empty string.
        String header = null, title = null, websiteUrl = null, webPagesId = null, jsonData = null;

        if (intent.hasExtra("header")) {
            header = intent.getStringExtra("header");
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent.hasExtra("l")) {
            websiteUrl = intent.getStringExtra("l");
        }
        if (intent.hasExtra("h")) {
            webPagesId = intent.getStringExtra("h");
        }
        if (intent.hasExtra("u")) {
            jsonData = intent.getStringExtra("u");
        }

        // A non-empty "h" value replaces any "l" URL with a page address built from it; with only
        // "l" set, the URL is kept as received.
        if ((!TextUtils.isEmpty(webPagesId) || !TextUtils.isEmpty(websiteUrl))) {
            if (!TextUtils.isEmpty(webPagesId)) {
                websiteUrl = "https://cp.pushwoosh.com/pages/" + webPagesId;
            }
        }

        choiceActions(context, header, title, websiteUrl, jsonData);
    }

    /**
     * Hook for subclasses: returning true means the message was handled, and choiceActions stops
     * before any dialog or notification. It is only reached once the header and title are both
     * non-empty.
     */
    protected boolean extendedActions(Context context, String header, String title, String websiteUrl, String jsonData) {
        return false;
    }

    /**
     * Activity that dialog notifications open and that sits at the bottom of every notification's
     * back stack.
     */
    protected abstract <E extends Activity>Class<E> getMainActivity();
    /**
     * Drawable used both as the small icon and as a bitmap decoded for each notification.
     */
    protected abstract int getIconNotificationResId();

    private void choiceActions(Context context, String header, String title, String websiteUrl, String jsonData) {
        // Messages without a header or a title are dropped silently, and the short-circuit means
        // the subclass hook never sees them.
        if (TextUtils.isEmpty(header) || TextUtils.isEmpty(title) || extendedActions(context, header, title, websiteUrl, jsonData)) {
            return;
        }
        // dialog push
        DialogPushData dialogPushData = PushDialog.Builder.parser(jsonData);

        // Payloads that are missing or are not valid dialog JSON still produce a notification,
        // carrying the raw "u" string (possibly null) to the main activity.
        if (dialogPushData == null) {
            showNotificationDialog(context, header, title, jsonData, System.currentTimeMillis());
        } else {
            dialogPushData.setNotShowDialog(dialogPushData.isNotShowDialog());
            if (dialogPushData.getButtonOk() != null) {
                if (dialogPushData.getButtonOk().getAction() != null) {
                    ActionPushData action = dialogPushData.getButtonOk().getAction();
                    // An OK action aimed at WebsiteActivity, matched case-insensitively and with
                    // no params of its own, gets the message URL attached so the button opens that
                    // page; actions that already have params are left unchanged.
                    if (action.getActivity() != null &&
                            action.getParams() == null &&
                            !TextUtils.isEmpty(websiteUrl) &&
                            TextUtils.equals(action.getActivity().toLowerCase(Locale.getDefault()), "websiteactivity")) {

                        dialogPushData = ActionPushData.addParamsOk(dialogPushData, websiteUrl);
                    }
                }
            }

            // Same filling for the cancel button, applied to the result of the OK step so both
            // changes end up in one object.
            if (dialogPushData.getButtonCancel() != null) {
                if (dialogPushData.getButtonCancel().getAction() != null) {
                    ActionPushData action = dialogPushData.getButtonCancel().getAction();
                    if (action.getActivity() != null &&
                            action.getParams() == null &&
                            !TextUtils.isEmpty(websiteUrl) &&
                            TextUtils.equals(action.getActivity().toLowerCase(Locale.getDefault()), "websiteactivity")) {

                        dialogPushData = ActionPushData.addParamsCancel(dialogPushData, websiteUrl);
                    }
                }
            }

            // The possibly updated data is serialized again so the receiving activity can read it
            // with PushDialog.Builder.parser.
            Gson gson = new Gson();
            String json = gson.toJson(dialogPushData);

            // When Aliveable.Builder.hasActive() reports an active screen, the content is opened
            // directly; otherwise only a notification is shown.
            boolean isRunning = Aliveable.Builder.hasActive();
            if (!TextUtils.isEmpty(json)) {
                if (isRunning) {
                    showDialog(context, json);
                } else {
                    showNotificationDialog(context, header, title, json, System.currentTimeMillis());
                }
            } else if (!TextUtils.isEmpty(websiteUrl)){
                if (isRunning) {
                    showWebview(context, websiteUrl);
                } else {
                    showNotificationWebview(context, header, title, websiteUrl, System.currentTimeMillis());
                }
            }
        }
    }

    private void showNotificationDialog(Context context, String header, String title, String data, long when) {
        // The tag is the hash of header, title and data joined together, and a null data joins as
        // "null", so header "A", title "B" and no data hash "ABnull". Equal inputs give the same
        // tag and replace the earlier notification.
        String hashInfo = String.valueOf((header + title + data).hashCode());
        Intent intent = new Intent(context, getMainActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            intent.putExtra("data", data);
        }
        // A unique action per message keeps each notification's PendingIntent separate, because
        // intents that differ only in their extras would share one PendingIntent.
        intent.setAction(context.getPackageName() + DIALOG_NOTIF + "." + hashInfo);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getIconNotificationResId());
        NotificationCompat.Builder builder = buildNotification(intent, context, bitmap, header, title, when);

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 1 with the hash tag marks dialog notifications, while web notifications use id 2, so
        // the two kinds do not replace each other.
        notifyManager.notify(hashInfo, 1, builder.build());
    }

    /**
     * Opens the main activity at once with the dialog JSON under "data"; FLAG_ACTIVITY_NEW_TASK is
     * needed because a service context has no task of its own.
     */
    protected void showDialog(Context context, String data) {
        Intent intent = new Intent(context, getMainActivity());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    private void showNotificationWebview(Context context, String header, String title, String websiteUrl, long when) {
        // Web notifications are keyed only by URL, so two messages for the same URL share one
        // notification whatever their header or title.
        String hashInfo = String.valueOf(websiteUrl.hashCode());
        Intent intent = new Intent(context, WebsiteActivity.class);
        intent.putExtra("url", websiteUrl);
        intent.setAction(context.getPackageName() + WEB_NOTIF + "." + hashInfo);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getIconNotificationResId());
        NotificationCompat.Builder builder = buildNotification(intent, context, bitmap, header, title, when);

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(hashInfo, 2, builder.build());
    }

    private void showWebview(Context context, String websiteUrl) {
        Intent intent = new Intent(context, WebsiteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", websiteUrl);
        String hashInfo = String.valueOf(websiteUrl.hashCode());
        intent.setAction(context.getPackageName() + WEB_NOTIF + "." + hashInfo);
        context.startActivity(intent);
    }

    /**
     * Lets subclasses open any activity, passing data under "serial_number". It uses the same
     * action prefix, id and hash formula as showNotificationDialog, so identical header, title and
     * data replace each other across both methods.
     */
    protected void showNotificationDeeplink(Context context, Class classActivity, String header, String title, String data, long when) {
        String hashInfo = String.valueOf((header + title + data).hashCode());
        Intent intent = new Intent(context, classActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            intent.putExtra("serial_number", data);
        }
        intent.setAction(context.getPackageName() + DIALOG_NOTIF + "." + hashInfo);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getIconNotificationResId());
        NotificationCompat.Builder builder = buildNotification(intent, context, bitmap, header, title, when);
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(hashInfo, 1, builder.build());
    }

    /**
     * Callers pass the push header as title and the push title as text, so the header becomes the
     * heading and the ticker.
     */
    protected NotificationCompat.Builder buildNotification(Intent intent, Context context, Bitmap bitmap, String title, String text, long when) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // The main activity goes under the target intent, so pressing back from the opened screen
        // returns to the app's main screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(new Intent(context, getMainActivity()));
        if (intent != null) {
            stackBuilder.addNextIntent(intent);
        }
        // Milliseconds: no delay, vibrate 500, pause 250, vibrate 500.
        builder.setVibrate(new long[] {0, 500, 250, 500});
        builder.setAutoCancel(true);
        builder.setWhen(when);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setTicker(title);
        builder.setContentTitle(title);// заголовок
        builder.setContentText(text);// текст уведомления
        builder.setSmallIcon(getIconNotificationResId());
        // Request code 0 with no flags, so the distinct intent actions set by callers are what
        // keep these pending intents apart.
        builder.setContentIntent(stackBuilder.getPendingIntent(0, 0));
        return builder;
    }
}
