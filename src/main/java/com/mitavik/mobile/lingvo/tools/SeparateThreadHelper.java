/*
 * Starts a HandlerThread named after the concrete subclass on construction and exposes a Handler
 * bound to its Looper for posting work. close() quits that looper, and queued messages are then
 * dropped.
 */
package com.mitavik.mobile.lingvo.tools;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;

public abstract class SeparateThreadHelper implements Closeable {
    public final Handler handler;
    public final HandlerThread separateThread;

    public SeparateThreadHelper() {
        separateThread = new HandlerThread(getClass().getSimpleName());
        separateThread.start();
        handler = new Handler(separateThread.getLooper());
    }

    @Override
    public void close() {
        separateThread.quit();
    }
}
