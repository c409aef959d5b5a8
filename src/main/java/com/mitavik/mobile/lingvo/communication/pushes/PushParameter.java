package com.mitavik.mobile.lingvo.communication.pushes;

import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.application.model.Action;

/**
 * Each key is the name looked up in a push's additional data and in its large-icon URL query. A
 * non-null action marks the parameter as actionable.
 */
public enum PushParameter {

    // Not actionable
    ANNOUNCEMENT_END_MOMENT("endMoment"),

    // Not actionable
    ANNOUNCEMENT_LIFETIME("lifetime"),

    // Not actionable
    ANNOUNCEMENT_START_MOMENT("startMoment"),

    // Not actionable
    ANNOUNCEMENT_TYPE("type"),

    // Not actionable
    BACKGROUND_COLOR("backgroundColor"),

    // Not actionable
    HIDE("hide"),

    // Value is the launch url of a push.
    LINK("customUrl", Action.OPEN_LINK),

    // Not actionable
    ONE_TIME("oneTime"),

    // Value is the name of target package.
    PACKAGE("package", Action.SHOW_PACKAGE),

    // Value is the name of target promotion.
    PROMOTION("shop", Action.SHOW_PROMOTION_PACKAGES),

    // Value is a serial number to activate.
    SERIAL_NUMBER("serialNumber", Action.ACTIVATE_SERIAL_NUMBER),

    // Not actionable
    STOP_ANNOUNCEMENT("stop"),

    // Not actionable
    SHOW_ANNOUNCEMENT("show"),

    // Not actionable
    TEXT_COLOR("textColor");

    public final String key;
    @Nullable
    public final Action action;

    PushParameter(String key) {
        this(key, null);
    }

    PushParameter(String key, @Nullable Action action) {
        this.key = key;
        this.action = action;
    }
}
