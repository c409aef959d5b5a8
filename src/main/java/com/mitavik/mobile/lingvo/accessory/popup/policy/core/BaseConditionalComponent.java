/*
 * Gives each lock or policy its own preferences file, named "rate" plus the given name.
 */
package com.mitavik.mobile.lingvo.accessory.popup.policy.core;

import android.content.Context;

public abstract class BaseConditionalComponent {
    public final Storage storage;

    public BaseConditionalComponent(Context context, String name) {
        storage = new Storage(context, "rate" + name);
    }
}
