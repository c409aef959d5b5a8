/*
 * Holds the address of a native object and releases it through destroy at most once, either on an
 * explicit free() or during finalization. free() is synchronized and sets the pointer to zero, so
 * any later call, including the finalizer after a manual free, does nothing.
 */
package com.mitavik.mobile.rtr.idcapture;

public class NativeObject {
    public long pointer;

    /**
     * Specifies native object address.
     *
     * @param pointer address of the native object
     */
    public NativeObject(long pointer) {
        this.pointer = pointer;
    }

    /**
     * Destroys native object.
     */
    public void free() {
        synchronized (this) {
            if (pointer != 0) {
                destroy(pointer);
                pointer = 0;
            }
        }
    }

    @Override
    public int hashCode() {
        // The hash is derived from the address alone, so equal pointers give equal hashes.
        return (int) (pointer % Integer.MAX_VALUE);
    }

    @Override
    public String toString() {
        return "Native object with address: " + pointer;
    }

    @Override
    public void finalize() throws Throwable {
        free();
        super.finalize();
    }

    public long getPointer() {
        return pointer;
    }

    public native void destroy(long pointer);
}
