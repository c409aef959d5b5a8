package com.mitavik.mobile.lingvo.communication.announcements;

public enum AnnouncementShow
{
    ALWAYS,
    DAILY,
    NEVER,
    ONCE;

    /**
     * Null or unknown names, in any letter case, map to NEVER, so show is never null.
     */
    public static AnnouncementShow getByName(String name)
    {
        try {
            return AnnouncementShow.valueOf(name.toUpperCase());
        } catch( Exception e )
        {
            return NEVER;
        }
    }
}
