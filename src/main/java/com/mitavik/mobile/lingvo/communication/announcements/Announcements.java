/*
 * Keeps the current announcement for each push channel. All of them are loaded from
 * AnnouncementStorage when the singleton is first created, and the whole set is rewritten on every
 * change. put, remove and changes inside an Announcement all go through onChange, which saves
 * every channel in one editor batch and then notifies the registered AnnouncementObserver
 * instances through changeEvent.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import android.util.ArrayMap;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalChannel;
import com.mitavik.mobile.lingvo.tools.data.Event;
import com.mitavik.mobile.lingvo.tools.data.ThreadSafeObservable;

import java.util.Map;

public class Announcements extends ThreadSafeObservable<AnnouncementObserver> {

    public final Event<AnnouncementObserver> changeEvent = new Event<AnnouncementObserver>() {
        @Override
        public void notify(AnnouncementObserver observer) {
            observer.onChange();
        }
    };

    public final AnnouncementStorage storage;
    public Map<OneSignalChannel, Announcement> announcements;

    public static Announcements instance;

    public static synchronized Announcements getInstance() {
        if (instance == null) {
            instance = new Announcements();
        }
        return instance;
    }

    public Announcements() {
        storage = new AnnouncementStorage();
        announcements = new ArrayMap<>();
        // Only channels whose exists flag is set are loaded.
        for (OneSignalChannel channel : OneSignalChannel.values()) {
            storage.setPrefix(channel.name());
            if (storage.announcementExists()) {
                announcements.put(channel, new Announcement(storage, channel));
            }
        }
    }

    /**
     * An announcement that has not started yet stays stored but is hidden. An expired one is
     * deleted and the deletion persisted before null is returned.
     */
    public Announcement get(OneSignalChannel channel) {
        Announcement announcement = announcements.get(channel);
        if (announcement != null) {
            if (announcement.isInFuture()) {
                return null;
            }
            if (announcement.isOutdated()) {
                remove(channel);
                return null;
            }
        }
        return announcement;
    }

    public void put(OneSignalChannel channel, Announcement announcement) {
        announcements.put(channel, announcement);

        // A new INFORMATION announcement also flags the drawer, so the user sees there is
        // something new.
        if (channel == OneSignalChannel.INFORMATION) {
            ApplicationState.getInstance().indicateNewInformationForUserInDrawer();
        }

        onChange();
    }

    public void remove(OneSignalChannel channel) {
        announcements.remove(channel);
        onChange();
    }

    public void onChange() {
        // Every channel is rewritten. Channels without an announcement get their exists flag
        // cleared, which is how a removal persists; their old field keys stay in place.
        storage.initiateSaving();
        for (OneSignalChannel channel : OneSignalChannel.values()) {
            storage.setPrefix(channel.toString());
            Announcement announcement = announcements.get(channel);
            storage.setAnnouncementState(announcement != null);
            if (announcement != null) {
                announcement.saveData(storage);
            }
        }
        storage.completeSaving();
        notifyOnEvent(changeEvent);
    }
}
