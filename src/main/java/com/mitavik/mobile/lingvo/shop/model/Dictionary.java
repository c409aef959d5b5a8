package com.mitavik.mobile.lingvo.shop.model;

import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;

/**
 * A dictionary file of the catalogue; name is the engine's dictionary name.
 */
public final class Dictionary extends Entity {

    public final String name;
    public final TranslationDirection translationDirection;
    public final long fileSize;

    public Dictionary(String id, String name, TranslationDirection translationDirection, long fileSize) {
        super(id);
        this.name = name;
        this.translationDirection = translationDirection;
        this.fileSize = fileSize;
    }
}
