/*
 * Keeps a marketing screen in step with the marketing-channel announcement. It subscribes to the
 * Announcements singleton when constructed and turns each change into an ANNOUNCEMENT_CHANGE view
 * update. It unsubscribes in onCleared so the singleton stops holding this presenter.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import com.mitavik.mobile.lingvo.communication.pushes.OneSignalChannel;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class MarketingPresenter extends BaseActivityPresenter {

    public final AnnouncementObserver announcementObserver = new AnnouncementObserver() {
        @Override
        public void onChange() {
            updateDisposableViewElement(MarketingActivity.Element.ANNOUNCEMENT_CHANGE);
        }
    };

    public MarketingPresenter() {
        Announcements.getInstance().registerObserver(announcementObserver);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        Announcements.getInstance().unregisterObserver(announcementObserver);
    }

    public Announcement getAnnouncement() {
        Announcement announcement = Announcements.getInstance().get(OneSignalChannel.MARKETING);
        if (announcement == null) {
            // A missing announcement throws, so callers must ask only while one is stored; a stop
            // push removes it.
            throw new IllegalStateException("No marketing announcement");
        }
        return announcement;
    }
}
