package com.mitavik.mobile.android.lingvo.engine;

/**
 * A serial number parsed by the licence manager; it is only handed back to that manager.
 */
public interface ISerialNumber {
}
