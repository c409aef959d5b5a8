package com.mitavik.mobile.lingvo.ui.permissions;

/**
 * Told when a permission set up with BaseActivityPresenter.setupPermission is granted.
 */
public interface PermissionRequestCallback {
    void onGrantedPermission();
}
