package com.mitavik.mobile.lingvo.communication.pushes;

/**
 * Constants are matched against the payload's channel name after upper-casing it, so "marketing"
 * gives MARKETING. Any other name leaves the channel undefined.
 */
public enum OneSignalChannel {

    // Not skipped when pushes are disabled in settings.
    INFORMATION,

    // Marketing related. Skipped when pushes are disabled in settings.
    MARKETING;
}
