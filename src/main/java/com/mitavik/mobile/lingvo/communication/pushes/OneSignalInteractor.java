package com.mitavik.mobile.lingvo.communication.pushes;

import android.net.Uri;
import android.os.Build;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.mitavik.mobile.lingvo.accessory.popup.policy.core.Storage;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.announcements.Announcement;
import com.mitavik.mobile.lingvo.communication.announcements.Announcements;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneSignalInteractor {

    // region Singleton

    public static OneSignalInteractor instance;

    /**
     * Lazily created on first use. The lock keeps concurrent first calls from creating two
     * instances.
     */
    public static synchronized OneSignalInteractor getInstance() {
        if (instance == null) {
            instance = new OneSignalInteractor();
        }
        return instance;
    }

    // endregion

    /**
     * Initializes OneSignal
     */
    public void initialize() {
        OneSignal.initWithContext(LingvoApplication.getContext());
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");
        OneSignal.setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler());
        updateSettingTags();
    }

    /**
     * Updates tags that correspond settings of application
     */
    public void updateSettingTags() {
        // Each call overwrites the previous value of every tag, so this can be re-run after any
        // setting changes.
        OneSignal.sendTag("Localization", ApplicationState.getInstance().getLocalization().key);
        OneSignal.sendTag("Theme", ApplicationState.getInstance().getTheme().toString());
        String currentStorage = ApplicationState.getInstance().getCurrentStorage();
        // Sends the internal storage path itself when it is the current storage, and the word
        // "External" for any other storage.
        OneSignal.sendTag("Storage", currentStorage.equals(ApplicationState.getInstance().getInternalStorage())
                ? currentStorage : "External");
        OneSignal.sendTag("Split Screen", String.valueOf(ApplicationState.getInstance().toSplitScreen()));
        OneSignal.sendTag("Pushes", String.valueOf(ApplicationState.getInstance().pushesAreEnabled()));
        OneSignal.sendTag("Analytics", String.valueOf(ApplicationState.getInstance().analyticsIsEnabled()));
        OneSignal.sendTag("Selection Translation", String.valueOf(ApplicationState.getInstance().selectedTextTranslationIsEnabled()));
        OneSignal.sendTag("Clipboard Translation with Notification", String.valueOf(ApplicationState.getInstance().toTranslateClipboardViaNotification()));
        OneSignal.sendTag("Clipboard Translation on Activation", String.valueOf(ApplicationState.getInstance().toTranslateClipboardOnApplicationResume()));
        OneSignal.sendTag("Version Code", String.valueOf(208));
        OneSignal.sendTag("Android Version", String.valueOf(Build.VERSION.SDK_INT));
        OneSignal.sendTag("Processor Bitness", deviceSupports64Bits() ? "64" : "32");

        Storage storage = new Storage(LingvoApplication.getContext(),
                "com.mitavik.mobile.lingvo.translation.count.STORAGE_MOST_POPULAR_LANGUAGES");
        // With no stored set, the default is a single "insufficient data" entry. Then all four
        // direction tags carry that text.
        HashSet<String> unordered = (HashSet<String>) storage.get(
                "com.mitavik.mobile.lingvo.translation.count.KEY_LIST_OF_DIRECTIONS",
                new HashSet<>(Collections.singletonList("insufficient data")));
        List<String> mostPopularDirections = new ArrayList<>(unordered);
        // Always exactly four slots, padded with "insufficient data". Two stored directions give
        // Direction_1 and Direction_2 real values, and Direction_3 and Direction_4 the padding.
        List<String> directions = new ArrayList<>();
        for (int j = 0; j < 4; j++)
            directions.add("insufficient data");
        for (int i = 0; i < mostPopularDirections.size(); i++)
            directions.set(i, mostPopularDirections.get(i));

        int i = 1;
        for (String direction : directions)
            OneSignal.sendTag("Direction_" + (i++), direction);
    }

    /**
     * Updates 'Test Group' tag.
     */
    public void updateTestTag(boolean isTestGroup) {
        // Outside the group the tag is deleted, not set to another value, so only members carry
        // it.
        if (isTestGroup) {
            OneSignal.sendTag("Test Group", "Lingvo");
        } else {
            OneSignal.deleteTag("Test Group");
        }
    }

    /**
     * Extracts parameters from {@link OSNotification} own data and fake url if there is one.
     * Own extra data priority is greater than fake url one.
     * @return {@link PushParameters} built with extracted data.
     */
    public PushParameters getParametersFromPush(OSNotification notification) {
        // Stays null when the channel is absent, malformed or unknown. A null channel later means
        // the push is skipped and no announcement is touched.
        OneSignalChannel channel = null;
        try {
            JSONObject notificationJson = new JSONObject(notification.getRawPayload());
            // "chnl" holds a JSON object encoded as a string, so it is parsed a second time before
            // reading "nm".
            channel = OneSignalChannel.valueOf(new JSONObject(notificationJson.getString("chnl"))
                    .getString("nm").toUpperCase(Locale.ROOT));
        } catch (JSONException | IllegalArgumentException ignore) {
        }

        Map<PushParameter, String> parameters = new ArrayMap<>();
        // Sources are written in order: launch URL, then the large-icon URL query, then additional
        // data. Each later source overwrites the same key. A "customUrl" value in additional data
        // therefore replaces the launch URL as LINK.
        if (notification.getLaunchURL() != null) {
            parameters.put(PushParameter.LINK, notification.getLaunchURL());
        }
        tryToGetParametersFromFakeUrl(notification.getLargeIcon(), parameters);
        tryToGetParametersFromExtraData(notification.getAdditionalData(), parameters);
        return new PushParameters(parameters, channel);
    }

    /**
     * If the notification refers to a channel, it manages the announcement of that channel.
     */
    public void manageAnnouncement(@NonNull OSNotification notification, PushParameters parameters) {

        // 0. If channel is undefined.
        if (parameters.channel == null) {
            return;
        }

        // 1. If one-time parameter is specified.
        if (parameters.parameters.containsKey(PushParameter.ONE_TIME)) {
            return;
        }

        // 2. If stop-parameter is specified.
        if (parameters.parameters.containsKey(PushParameter.STOP_ANNOUNCEMENT)) {
            Announcements.getInstance().remove(parameters.channel);
            return;
        }

        Announcement announcement = new Announcement(
                parameters.channel,
                parameters.parameters.get(PushParameter.ANNOUNCEMENT_TYPE),
                notification.getTitle(),
                notification.getBody(),
                notification.getBigPicture(),
                parameters.singleKey == null ? null : parameters.singleKey.action,
                parameters.getSingleValue(),
                parameters.parameters.get(PushParameter.SHOW_ANNOUNCEMENT),
                parameters.parameters.get(PushParameter.TEXT_COLOR),
                parameters.parameters.get(PushParameter.BACKGROUND_COLOR)
        );
        // A lifetime takes precedence. Start and end moments are used only when no lifetime is
        // given.
        if (parameters.parameters.containsKey(PushParameter.ANNOUNCEMENT_LIFETIME)) {
            announcement.setLifetime(parameters.parameters.get(PushParameter.ANNOUNCEMENT_LIFETIME));
        } else {
            announcement.setPeriod(parameters.parameters.get(PushParameter.ANNOUNCEMENT_START_MOMENT),
                    parameters.parameters.get(PushParameter.ANNOUNCEMENT_END_MOMENT));
        }
        // Replaces any announcement already stored for this channel.
        Announcements.getInstance().put(parameters.channel, announcement);
    }

    /**
     * @return true when notification could be skipped, false otherwise.
     * Notification could be skipped in the following cases:
     * 1) Channel is undefined.
     * 2) 'Hide' parameter is set.
     * 3) 'Receive Notifications' setting is off and the channel is not informational.
     * 4) It refers to certain package, that is already purchased or being purchased.
     */
    public boolean toSkipPush(PushParameters parameters) {

        // 1) If channel is undefined, push is skipped.
        if (parameters.channel == null) {
            return true;
        }

        // 2) If there is a hiding parameter, push is skipped.
        if (parameters.parameters.containsKey(PushParameter.HIDE)) {
            return true;
        }

        // Informational push is not skipped.
        if (parameters.channel == OneSignalChannel.INFORMATION) {
            return false;
        }

        // 3) 'Receive notification' setting is off.
        if (!ApplicationState.getInstance().pushesAreEnabled()) {
            return true;
        }

        // Only checked when exactly one actionable parameter is present. A push with several
        // actionable parameters is never skipped here.
        PushParameter singleKey = parameters.singleKey;
        if (singleKey == null) {

            // It is not actionable push, not skipped.
            return false;
        }

        switch (singleKey) {
            // 4) Package that is already purchased or being purchased.
            case PACKAGE:
                PackageSaleState packageSaleState = ProductRepository.getInstance()
                        .getPackageSaleState(parameters.getSingleValue());
                switch (packageSaleState) {
                    case BEING_PURCHASED:
                    case PURCHASED:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }

    /**
     * Analyzes device's 'Build' class to find out if it is 64-bit.
     * @return true if device is 64-bit, false otherwise.
     */
    public final boolean deviceSupports64Bits() {
        // From API 21 the platform lists 64-bit ABIs directly. Older devices only expose the
        // primary and secondary ABI strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String[] abis = Build.SUPPORTED_64_BIT_ABIS;
            return abis != null && abis.length > 0;
        }

        return deviceUses64BitAbi(Build.CPU_ABI) || deviceUses64BitAbi(Build.CPU_ABI2);
    }

    /**
     * Checks if ABI string contains "arm64-v8a".
     * @return true if ABI string contains "arm64-v8a", false otherwise.
     */
    public final boolean deviceUses64BitAbi(String cpuAbi) {
        // Case-insensitive. A null ABI, such as an absent secondary one, counts as not 64-bit.
        return cpuAbi != null && cpuAbi.toLowerCase().contains("arm64-v8a");
    }

    /**
     * Extracts parameters from additional data of the notification and writes them to target map.
     */
    public final void tryToGetParametersFromExtraData(JSONObject data, Map<PushParameter, String> parameters) {
        if (data == null) {
            return;
        }
        for (PushParameter key : PushParameter.values()) {
            // Presence alone matters for flag keys such as hide, oneTime and stop. A value like
            // true is stored as the string "true".
            if (data.has(key.key)) {
                parameters.put(key, data.optString(key.key, ""));
            }
        }
    }

    /**
     * Extracts parameters with corresponding keys from url query and writes them to target map.
     * For example: in "https://www.app.example/push?shop=test"
     * the part on the right of "?" defines parameters that the application receives.
     */
    public final void tryToGetParametersFromFakeUrl(String fakeUrl, Map<PushParameter, String> parameters) {
        if (fakeUrl == null) {
            return;
        }

        // The large-icon field is used only as a carrier. Only its query parameters are read, and
        // keys that are not in PushParameter are ignored.
        Uri fakeUri = Uri.parse(fakeUrl);
        for (PushParameter key : PushParameter.values()) {
            String parameter = fakeUri.getQueryParameter(key.key);
            if (parameter != null) {
                parameters.put(key, parameter);
            }
        }
    }
}
