package com.mitavik.mobile.android.lingvo.engine.internal;

/**
 * Base of the Java faces of native engine objects. When the face is collected, a native object
 * whose interface derives from IObject is told that Java no longer holds it.
 */
public abstract class CNativeObjectWrap {
    public final long Handle;

    public CNativeObjectWrap(long handle) {
        Handle = handle;
    }

    public abstract boolean IsNativeInterfaceInheritedFromIObject();

    @Override
    protected void finalize() throws Throwable {
        try {
            if (IsNativeInterfaceInheritedFromIObject()) {
                IObject.JavaObjectReleased(Handle);
            }
        } catch (CNativeErrorException ignored) {
        } finally {
            super.finalize();
        }
    }
}
