package com.mitavik.mobile.lingvo.engine;

import android.os.FileObserver;

/**
 * Watches one folder for files that appear, disappear or are rewritten.
 */
public abstract class FolderObserver extends FileObserver {
    public static final int CHANGES = CREATE | DELETE | MOVED_FROM | MOVED_TO | CLOSE_WRITE | DELETE_SELF;

    public FolderObserver(String path) {
        super(path, CHANGES);
    }

    @Override
    public void onEvent(int event, String path) {
        if ((event & CHANGES) != 0) {
            handleEvent();
        }
    }

    public abstract void handleEvent();
}
