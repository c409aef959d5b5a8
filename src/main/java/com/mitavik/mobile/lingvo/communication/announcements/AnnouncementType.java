/*
 * Announcement severities, each carrying the colour resource used as the default background.
 * getByName ignores case and falls back to REGULAR for null or unknown names.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import com.mitavik.mobile.lingvo.market.R;

import java.util.Locale;

public enum AnnouncementType
{
    CRITICAL(R.color.colorCriticalAnnouncement),
    REGULAR(R.color.colorRegularAnnouncement),
    WARNING(R.color.colorWarningAnnouncement);

    public final int backgroundColor;

    public static AnnouncementType getByName(String name)
    {
        try {
            return AnnouncementType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch( Exception e )
        {
            return REGULAR;
        }
    }

    AnnouncementType(int color)
    {
        backgroundColor = color;
    }
}
