/*
 * Turns a OneSignal push payload into an Android notification whose tap target depends on the
 * extra data sent with it. The constructor adds the instance to the shared processedNotifications
 * list and keeps only six known keys of the additional data. showIfCorrect must be called next,
 * because it sets the id that show and showSerialNumberNotification use. A push with no known keys
 * opens the shop, one with exactly one key is routed by that key, and any other count shows
 * nothing. Paths that display something end in show, which drops marketing pushes the user has
 * turned off, posts the rest on the announcement or marketing channel and removes the instance
 * from the list; package pushes first check the package's shop state asynchronously.
 */
package com.mitavik.mobile.lingvo.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.preferences.ActivationActivity;
import com.mitavik.mobile.lingvo.shop.ShopActivity;
import com.mitavik.mobile.lingvo.shop.model.PackageCollection;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.state.StateManager;
import com.mitavik.mobile.lingvo.utils.AsyncTaskObserver;
import com.mitavik.mobile.lingvo.wordlist.WordListActivity;
import com.onesignal.OSNotificationPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Creates and displays OneSignal push messages
 */
public final class OneSignalPushNotification {

    /**
     * Log tag used by showPackageNotification and its observer.
     */
    public final String TAG = "OneSignalNotification";
    // Notifications that have been created and are still waiting to be displayed
    public static Collection<OneSignalPushNotification> processedNotifications
        = new ArrayList<OneSignalPushNotification>();
    public final Context context;
    /**
     * Set by showIfCorrect from buildId; show passes it as the notification tag and
     * showSerialNumberNotification puts it in the intent action, so showIfCorrect has to run
     * before either of them.
     */
    public String id;
    public final String title;
    public final String body;
    /**
     * When false, show drops every push on the MARKETING channel, while ANNOUNCEMENT pushes are
     * still posted.
     */
    public final boolean toShowMarketingNotifications;
    /**
     * The keys below are the ones accepted from the payload's additional data; addExtraData
     * ignores all others, and showAccordingToExtraData tests them in a fixed priority order.
     */
    public final String LINK_PARAMETER_KEY = "customUrl";
    public final String DICTIONARY_PARAMETER_KEY = "dictionary";
    public final String PACKAGE_PARAMETER_KEY = "package";
    public final String SERIAL_NUMBER_PARAMETER_KEY = "serialNumber";
    public final String SHOP_PARAMETER_KEY = "shop";
    public final String ANNOUNCEMENT_PARAMETER_KEY = "important";
    /**
     * Links starting with this prefix are handled as deep links carrying a serial number rather
     * than as web addresses.
     */
    public final String DICTIONARY_DEEP_LINK_PREFIX = "lingvo://promocode";
    public final int PUSH_NOTIFICATION_ID = 1;

    /**
     * Known payload keys mapped to their string values, filled once by the constructor; its size
     * decides the path taken in showIfCorrect.
     */
    public final Map<String, String> parameters = new HashMap<String, String>();

    public OneSignalPushNotification(Context context, OSNotificationPayload message,
                                     boolean toShowMarketingNotifications) {
        // Each new instance joins the shared list and stays there until show posts it or a check
        // drops it.
        processedNotifications.add(this);
        this.context = context;
        this.title = message.title;
        this.body = message.body;
        this.toShowMarketingNotifications = toShowMarketingNotifications;
        addExtraData(message.additionalData);
    }

    /**
     * Shows notification only if self check was passed
     */
    public void showIfCorrect() {
        id = buildId();
        // Example: a payload with only shop set has size 1 and goes to showAccordingToExtraData;
        // with both shop and customUrl set, no case matches and nothing is shown.
        switch (parameters.size()) {
            case 0:
                show(
                    ShopActivity.createIntent(context),
                    Channel.MARKETING);
                break;
            case 1:
                showAccordingToExtraData();
                break;
        }
    }

    public final void addExtraData(JSONObject additionalData) {
        if (additionalData == null) {
            return;
        }
        Collection<String> correctParameterKeys = new HashSet<String>();
        correctParameterKeys.add(ANNOUNCEMENT_PARAMETER_KEY);
        correctParameterKeys.add(DICTIONARY_PARAMETER_KEY);
        correctParameterKeys.add(LINK_PARAMETER_KEY);
        correctParameterKeys.add(PACKAGE_PARAMETER_KEY);
        correctParameterKeys.add(SERIAL_NUMBER_PARAMETER_KEY);
        correctParameterKeys.add(SHOP_PARAMETER_KEY);
        for (final String key : correctParameterKeys) {
            if (additionalData.has(key)) {
                // Only keys actually present in the payload are copied, so parameters.size()
                // counts the known keys that were sent.
                parameters.put(key, additionalData.optString(key, null));
            }
        }
    }

    public final String buildId() {
        // Example: title "Sale", body "Now" and shop=spring give "SaleNowshopspring", whose String
        // hashCode becomes the id, so identical pushes get the same id; a null title or body is
        // concatenated as the text "null".
        StringBuilder builder = new StringBuilder((title + body));
        for (String key : parameters.keySet()) {
            builder.append(key);
            builder.append(parameters.get(key));
        }
        return String.valueOf(builder.toString().hashCode());
    }

    public final Notification buildNotification(
        Context context,
        Intent intent,
        String channelId) {
        // The current time cut to an int serves as the request code, so each notification gets its
        // own PendingIntent instead of reusing one made earlier for an equal intent.
        final int requestId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, intent, 0);

        // Auto-cancel removes the notification once tapped, and BigTextStyle lets a long body
        // expand instead of being cut to one line.
        return new NotificationCompat.Builder(context, channelId).setAutoCancel(true).setWhen(0L).setTicker(title)
            .setContentTitle(title).setContentText(body)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setSmallIcon(R.drawable.push_icon)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE).setContentIntent(pendingIntent).build();
    }

    public final boolean linkIsDeep(String link) {
        // A null link counts as not deep.
        if (link == null) {
            return false;
        }
        return link.startsWith(DICTIONARY_DEEP_LINK_PREFIX);
    }

    public final void show(Intent activityIntent, Channel channel) {
        String channelId = null;

        // The channel id comes from the application; the default branch throws for any channel
        // value not handled here.
        switch (channel) {
            case ANNOUNCEMENT: {
                channelId = LingvoApplication.getAnnouncementChannelId();
            }
            break;
            case MARKETING: {
                // Marketing pushes the user has turned off are dropped here, and the instance is
                // removed from processedNotifications before returning.
                if (!toShowMarketingNotifications) {
                    processedNotifications.remove(this);
                    return;
                }
                channelId = LingvoApplication.getMarketingChannelId();
            }
            break;
            default: {
                throw new IllegalArgumentException("Not supported channel " + channel);
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push id is the tag and the current time the numeric id, so a later push posts a new
        // notification rather than replacing this one, even with the same tag.
        nm.notify(
            id,
            (int) System.currentTimeMillis(),
            buildNotification(context, activityIntent, channelId));
        // Removed only after posting; the MARKETING early return above removes it as well.
        processedNotifications.remove(this);
    }

    public final void showAccordingToExtraData() {
        // Keys are tested in priority order: announcement, dictionary or package, shop, serial
        // number, then link. With the single key showIfCorrect allows, exactly one branch runs;
        // announcements open the word list on the ANNOUNCEMENT channel, all others go to
        // MARKETING.
        if (parameters.containsKey(ANNOUNCEMENT_PARAMETER_KEY)) {
            show(
                WordListActivity.createIntent(context),
                Channel.ANNOUNCEMENT);
        } else if (parameters.containsKey(DICTIONARY_PARAMETER_KEY) ||
            parameters.containsKey(PACKAGE_PARAMETER_KEY)) {
            showPackageNotification();
        } else if (parameters.containsKey(SHOP_PARAMETER_KEY)) {
            showShopNotification(parameters.get(SHOP_PARAMETER_KEY));
        } else if (parameters.containsKey(SERIAL_NUMBER_PARAMETER_KEY)) {
            showSerialNumberNotification(parameters.get(SERIAL_NUMBER_PARAMETER_KEY));
        } else if (parameters.containsKey(LINK_PARAMETER_KEY)) {
            String link = parameters.get(LINK_PARAMETER_KEY);
            if (linkIsDeep(link)) {
                showDeepLinkNotification(link);
            } else {
                showUrlNotification(link);
            }
        }
    }

    public final void showDeepLinkNotification(String link) {
        // The serial number follows the prefix and one separator character
        if (DICTIONARY_DEEP_LINK_PREFIX.length() + 1 < link.length()) {
            showSerialNumberNotification(link.substring(DICTIONARY_DEEP_LINK_PREFIX.length() + 1));
        } else {
            // A link of 19 characters or fewer holds no serial, so the activation screen opens
            // without one.
            showSerialNumberNotification(null);
        }
    }


    public final void showPackageNotification() {
        String packageId;
        // The package key wins when both package and dictionary are sent; either way the value is
        // used as the package id in the shop.
        if (parameters.containsKey(PACKAGE_PARAMETER_KEY)) {
            packageId = parameters.get(PACKAGE_PARAMETER_KEY);
        } else {
            packageId = parameters.get(DICTIONARY_PARAMETER_KEY);
        }
        Log.i(TAG, "Package ID - " + packageId);
        // Built before loading starts, so both observer callbacks open the shop at this package.
        final Intent shopActivityIntent = ShopActivity.createIntent(
            context,
            packageId);
        final String finalPackageId = packageId;
        final AsyncTaskObserver<PackageCollection> observer = new AsyncTaskObserver<PackageCollection>() {
            @Override
            public void onTaskSucceeded(PackageCollection packageCollection) {
                final int count = packageCollection.getPackages().size();
                Log.i(TAG, "Number of packages - " + count);
                try {
                    // The observer detaches itself before acting on the result; an
                    // IllegalStateException from unregistering is ignored so the callback carries
                    // on.
                    Lingvo.getShopManager().unregisterPackageCollectionObserver(this);
                } catch (IllegalStateException e) {
                }
                // A package id absent from the loaded collection drops the push without showing
                // anything.
                if (packageCollection.getPackageById(finalPackageId) == null) {
                    Log.w(TAG, "Package with ID " + finalPackageId + " not found");
                    OneSignalPushNotification.processedNotifications.remove(OneSignalPushNotification.this);
                    return;
                }
                final StateManager.ItemState state = Lingvo.getShopManager().getStateManager().getPackageState(finalPackageId);
                Log.i(TAG, "Package with ID " + finalPackageId + " has status " + state.toString());
                // FREE and UNKNOWN re-register this observer and reload, so this method runs again
                // on the next result; states where the package is already downloading, installed,
                // purchased or being purchased drop the push; any other state shows it.
                switch (state) {
                    case FREE:
                    case UNKNOWN: {
                        Log.i(TAG, "Reloading packages");
                        Lingvo.getShopManager().registerPackageCollectionObserver(
                            this,
                            false);
                        Lingvo.getShopManager().loadPackageCollection(true);
                        return;
                    }
                    case DOWNLOADING:
                    case INSTALLED:
                    case PURCHASED:
                    case PURCHASING: {
                        OneSignalPushNotification.processedNotifications.remove(OneSignalPushNotification.this);
                        return;
                    }
                    default: {
                        // Selected package was found, now show notification
                        show(
                            shopActivityIntent,
                            Channel.MARKETING);
                    }
                }
            }

            @Override
            public void onTaskFailed(Exception e) {
                // A failed load still shows the push, opening the shop at the package without the
                // state check.
                try {
                    Lingvo.getShopManager().unregisterPackageCollectionObserver(this);
                } catch (IllegalStateException ex) {
                }
                show(
                    shopActivityIntent,
                    Channel.MARKETING);
            }
        };

        // Load the package collection; the observer decides whether to show the notification
        Lingvo.getShopManager().registerPackageCollectionObserver(
            observer,
            false);
        Lingvo.getShopManager().loadPackageCollection(true);
    }

    public final void showSerialNumberNotification(String serialNumber) {
        // The action ends in this push's id, so the intent differs from those of other pushes
        // under Intent.filterEquals, which ignores extras.
        Intent serialNumberIntent = new Intent(context, ActivationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction(context.getPackageName() + "." + id);
        if (serialNumber != null) {
            // Without a serial number the activation screen opens with no serial_number extra.
            serialNumberIntent.putExtra("serial_number", serialNumber);
        }
        show(serialNumberIntent, Channel.MARKETING);
    }

    public final void showShopNotification(String promotionName) {
        show(ShopActivity.createIntent(context, Promotion.fromName(promotionName, Promotion.NONE)), Channel.MARKETING);
    }

    public final void showUrlNotification(String link) {
        // ACTION_VIEW with the link as data leaves the system to choose an app that can open it.
        show(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)), Channel.MARKETING);
    }

    /**
     * Chooses the channel id in show and whether the user's marketing setting applies; only
     * MARKETING pushes can be suppressed.
     */
    private enum Channel {
        ANNOUNCEMENT,
        MARKETING
    }
}
