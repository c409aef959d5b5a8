/*
 * Rules for how often an announcement may be shown; getByName ignores case and treats null or
 * unknown names as NEVER.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import java.util.Locale;

public enum AnnouncementShow
{
    ALWAYS,
    DAILY,
    NEVER,
    ONCE;

    public static AnnouncementShow getByName(String name)
    {
        try {
            return AnnouncementShow.valueOf(name.toUpperCase(Locale.ROOT));
        } catch( Exception e )
        {
            return NEVER;
        }
    }
}
