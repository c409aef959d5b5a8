package com.mitavik.mobile.lingvo.shop.model;

/**
 * A sound archive; its id is the archive name the engine knows.
 */
public final class Sound extends Entity {

    public final long fileSize;

    public Sound(String id, long fileSize) {
        super(id);
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }
}
