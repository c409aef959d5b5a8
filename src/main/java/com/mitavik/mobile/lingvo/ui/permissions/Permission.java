package com.mitavik.mobile.lingvo.ui.permissions;

import android.Manifest;

/**
 * Runtime permissions the screens ask for. The request code of a permission is its ordinal.
 */
public enum Permission {
    CAMERA(Manifest.permission.CAMERA),
    READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE);

    public final String id;

    Permission(String id) {
        this.id = id;
    }
}
