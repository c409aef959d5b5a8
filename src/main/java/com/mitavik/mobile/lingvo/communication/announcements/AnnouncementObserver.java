/*
 * Callback that Announcements fires after each save of the announcement set.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

public interface AnnouncementObserver {
    void onChange();
}
