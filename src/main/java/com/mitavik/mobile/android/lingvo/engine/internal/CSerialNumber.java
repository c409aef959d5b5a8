/*
 * Handle of a serial number parsed by the engine; collecting it tells the native side that Java
 * has released it.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.ISerialNumber;

public class CSerialNumber extends CNativeObjectWrap implements ISerialNumber {
    public CSerialNumber(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return true;
    }
}
