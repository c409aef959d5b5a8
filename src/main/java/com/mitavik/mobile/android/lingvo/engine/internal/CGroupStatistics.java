/*
 * Opaque handle to native group statistics with no Java calls of its own; collecting it tells the
 * native side that Java has released it.
 */
package com.mitavik.mobile.android.lingvo.engine.internal;

import com.mitavik.mobile.android.lingvo.engine.IGroupStatistics;

public class CGroupStatistics extends CNativeObjectWrap implements IGroupStatistics {
    public CGroupStatistics(long handle) {
        super(handle);
    }

    @Override
    public boolean IsNativeInterfaceInheritedFromIObject() {
        return true;
    }
}
