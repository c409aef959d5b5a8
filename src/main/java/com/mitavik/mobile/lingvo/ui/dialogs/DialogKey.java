package com.mitavik.mobile.lingvo.ui.dialogs;

/**
 * Key identifying a dialog model.
 *
 * It is used to connect dialog with model.
 */
public interface DialogKey {
}
