/*
 * Holds one announcement per push channel: its text, colours, optional action, image, and the time
 * window and rule for when it may be shown intrusively. It is built either from values received
 * for a channel or from AnnouncementStorage under that channel's prefix, and saveData writes the
 * same keys back. Each state change that must persist (a show, manageIntrusiveness, a finished
 * image download) calls Announcements.onChange, which saves all announcements and notifies
 * observers. Both constructors start an image download when a link is present, and a successful
 * download clears the link so later loads do not fetch the image again.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.model.Action;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalChannel;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class Announcement
{
    /**
     * Storage key names that AnnouncementStorage combines with the channel prefix, so renaming a
     * constant orphans values that are already saved.
     */
    public enum Key
    {
        ACTION, ACTION_DATA, BACKGROUND_COLOR, BODY, END_MOMENT, IMAGE_IS_DOWNLOADED, IMAGE_LINK, LAST_SHOW_MOMENT,
        SHOW, START_MOMENT, TEXT_COLOR, TITLE, TO_SHOW_INTRUSIVELY, TYPE
    }

    /**
     * Static and cleared by any successful show, so ALWAYS announcements appear intrusively at
     * most once per process lifetime, across all channels.
     */
    public static boolean toShowInCurrentSession = true;

    public final Action action;
    public final String actionData;
    public final int backgroundColor;
    public final String body;
    public final OneSignalChannel channel;
    public Date endMoment;
    public final File imageFile;
    /**
     * Set to true only after the image file has been written, and getImageUri depends on it.
     */
    public boolean imageIsDownloaded = false;
    public String imageLink;
    public Date lastShowMoment;
    public final AnnouncementShow show;
    public Date startMoment;
    public final int textColor;
    public final String title;
    public boolean toShowIntrusively = true;
    public final AnnouncementType type;

    public Announcement(AnnouncementStorage storage, OneSignalChannel channel)
    {
        // Missing keys fall back to no action, zero colours, an empty body, the NEVER show rule,
        // false flags and the REGULAR type.
        String actionName = storage.getString(Key.ACTION.name(), null);
        action = actionName == null ? null : Action.valueOf(actionName);
        actionData = storage.getString(Key.ACTION_DATA.name(), null);
        backgroundColor = storage.getInteger(Key.BACKGROUND_COLOR.name());
        body = storage.getString(Key.BODY.name(), "");
        this.channel = channel;
        endMoment = storage.getDate(Key.END_MOMENT.name());
        // The cache file name comes from the channel, so each channel has a single image slot that
        // a newer announcement overwrites.
        imageFile = new File(LingvoApplication.getContext().getCacheDir(), channel.toString().toLowerCase() + ".img");
        imageIsDownloaded = storage.getBoolean(Key.IMAGE_IS_DOWNLOADED.name());
        imageLink = storage.getString(Key.IMAGE_LINK.name(), null);
        lastShowMoment = storage.getDate(Key.LAST_SHOW_MOMENT.name());
        show = AnnouncementShow.getByName(storage.getString(Key.SHOW.name(), null));
        startMoment = storage.getDate(Key.START_MOMENT.name());
        textColor = storage.getInteger(Key.TEXT_COLOR.name());
        title = storage.getString(Key.TITLE.name(), null);
        toShowIntrusively = storage.getBoolean(Key.TO_SHOW_INTRUSIVELY.name());
        type = AnnouncementType.valueOf(storage.getString(Key.TYPE.name(), AnnouncementType.REGULAR.name()));
        tryToLoadImage();
    }

    public Announcement(OneSignalChannel channel, String type, String title, String body, String imageLink, Action action,
                 String actionData, String show, String textColor, String backgroundColor)
    {
        this.channel = channel;
        this.type = AnnouncementType.getByName(type);
        this.title = title;
        this.body = body;
        this.imageLink = imageLink;
        this.action = action;
        // An action without its data is rejected at construction rather than later in
        // performAction.
        if ((action != null) && (actionData == null)) {
            throw new IllegalArgumentException("No action data");
        }
        this.actionData = actionData;
        this.show = AnnouncementShow.getByName(show);
        // Text colour defaults to white, and the background to the type's colour resource, when
        // the given string is null or something Color.parseColor rejects; "#336699", for example,
        // parses.
        int color = Color.WHITE;
        try {
            color = Color.parseColor(textColor);
        } catch (NullPointerException | IllegalArgumentException ignore) {}
        this.textColor = color;
        color = LingvoApplication.getContext().getResources().getColor(this.type.backgroundColor);
        try {
            color = Color.parseColor(backgroundColor);
        } catch (NullPointerException | IllegalArgumentException ignore) {}
        this.backgroundColor = color;
        imageFile = new File(LingvoApplication.getContext().getCacheDir(), channel.toString().toLowerCase() + ".img");
        tryToLoadImage();
    }

    public Uri getImageUri()
    {
        return imageIsDownloaded ? Uri.fromFile(imageFile) : null;
    }

    public boolean hasAction()
    {
        return action != null;
    }

    public void manageIntrusiveness(boolean toShow)
    {
        toShowIntrusively = toShow;
        Announcements.getInstance().onChange();
    }

    public void performAction(Context context, Scenario scenario)
    {
        // closing marketing announcement after any action with it
        if (channel == OneSignalChannel.MARKETING) {
            manageIntrusiveness(false);
        }
        // Marketing announcements stop being shown intrusively even when they carry no action.
        if (action == null) {
            return;
        }
        if (actionData == null) {
            throw new IllegalArgumentException("No action data");
        }
        Navigation.getInstance().performAction(context, action, actionData, scenario);
    }

    /**
     * The lifetime starts now. data is a duration such as "3d", read by calculateEndMoment, and
     * three days is used when it is null.
     */
    public void setLifetime(String data)
    {
        Calendar calendar = Calendar.getInstance();
        startMoment = calendar.getTime();
        endMoment = data == null ? calculateEndMoment(calendar, "3d") : calculateEndMoment(calendar, data);
    }

    /**
     * start and end are "yyyy-MM-dd" dates. A missing or unparseable start means now, and a
     * missing or unparseable end means start plus three days, which is why the calendar is first
     * moved to the start.
     */
    public void setPeriod(String start, String end)
    {
        Calendar calendar = Calendar.getInstance();
        Date date = parseDate(start);
        startMoment = date;
        if (date == null) {
            startMoment = calendar.getTime();
        } else {
            calendar.setTime(date);
        }
        endMoment = parseDate(end);
        if (endMoment == null) {
            endMoment = calculateEndMoment(calendar, "3d");
        }
    }

    /**
     * Decides whether to show the announcement intrusively now. When it does, it records the show
     * time and persists it, so each true result counts as a show.
     */
    public boolean show()
    {
        if (!toShowIntrusively) {
            return false;
        }

        boolean toShow = true;
        switch (show) {
            case ALWAYS:
                toShow = toShowInCurrentSession;
                break;
            // DAILY shows when the announcement was never shown, or when it was last shown before
            // this moment minus one calendar day.
            case DAILY:
                if (lastShowMoment == null) {
                    break;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                toShow = lastShowMoment.before(calendar.getTime());
                break;
            // ONCE breaks out with toShow still true on the first call. After a recorded show it
            // falls through to NEVER and returns false.
            case ONCE:
                if (lastShowMoment == null) {
                    break;
                }
            case NEVER:
                toShow = false;
                break;
            default:
                throw new IllegalArgumentException("Not handled announcement show " + show);
        }

        if (toShow) {
            toShowInCurrentSession = false;
            lastShowMoment = Calendar.getInstance().getTime();
            Announcements.getInstance().onChange();
        }

        return toShow;
    }

    public boolean toShowIntrusively()
    {
        return toShowIntrusively;
    }

    public boolean isInFuture()
    {
        return Calendar.getInstance().getTime().before(startMoment);
    }

    public boolean isOutdated()
    {
        return Calendar.getInstance().getTime().after(endMoment);
    }

    public void saveData(AnnouncementStorage storage)
    {
        storage.setString(Key.ACTION.name(), action == null ? null : action.name());
        storage.setString(Key.ACTION_DATA.name(), actionData);
        storage.setInteger(Key.BACKGROUND_COLOR.name(), backgroundColor);
        storage.setString(Key.BODY.name(), body);
        storage.setDate(Key.END_MOMENT.name(), endMoment);
        storage.setBoolean(Key.IMAGE_IS_DOWNLOADED.name(), imageIsDownloaded);
        storage.setString(Key.IMAGE_LINK.name(), imageLink);
        storage.setDate(Key.LAST_SHOW_MOMENT.name(), lastShowMoment);
        storage.setString(Key.SHOW.name(), show.name());
        storage.setDate(Key.START_MOMENT.name(), startMoment);
        storage.setInteger(Key.TEXT_COLOR.name(), textColor);
        storage.setString(Key.TITLE.name(), title);
        storage.setBoolean(Key.TO_SHOW_INTRUSIVELY.name(), toShowIntrusively);
        storage.setString(Key.TYPE.name(), type.name());
    }

    /**
     * The download runs as a long task. On success the link is cleared, so the next save stops the
     * download from being restarted, and observers are told to refresh.
     */
    public void tryToLoadImage()
    {
        if (imageLink == null) {
            return;
        }

        TaskExecutor.getInstance().executeLongTask(new ImageDownload(imageLink, imageFile) {
            @Override
            public void onSuccess()
            {
                imageIsDownloaded = true;
                Announcement.this.imageLink = null;
                Announcements.getInstance().onChange();
            }
        });
    }

    /**
     * Adds each whitespace-separated "<number><unit>" term to the given calendar, which it
     * changes; D, H and M in any case mean days, hours and minutes. "1d 12h" from Monday 12:00
     * gives Wednesday 00:00. Terms without a numeric quantity, such as "xd" or a bare "d", are
     * skipped, and unknown units are ignored.
     */
    public final Date calculateEndMoment(Calendar calendar, String value)
    {
        for (String period : value.split("\\s")) {
            if (period.isEmpty()) {
                continue;
            }

            try {
                int position = period.length() - 1;
                int quantity = Integer.parseInt(period.substring(0, position));
                switch (period.substring(position).toUpperCase()) {
                    case "D":
                        calendar.add(Calendar.DATE, quantity);
                        break;
                    case "H":
                        calendar.add(Calendar.HOUR, quantity);
                        break;
                    case "M":
                        calendar.add(Calendar.MINUTE, quantity);
                        break;
                }
            } catch (NumberFormatException ignore) {}
        }

        return calendar.getTime();
    }

    @SuppressWarnings("ConstantConditions")
    public final Date parseDate(String value)
    {
        if (value == null) {
            return null;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return format.parse(value);
        } catch (ParseException ignore) {}
        return null;
    }
}
