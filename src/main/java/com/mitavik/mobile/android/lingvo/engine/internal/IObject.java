/*
 * Declares the native notification that a Java object's handle was released.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

public abstract class IObject {
    public static native void JavaObjectReleased(long handle) throws CNativeErrorException;
}
