package com.mitavik.mobile.lingvo.engine;

/**
 * The kinds of engine resource files, each kept in its own folder of a storage's app folder.
 */
public enum ResourceType {
    DICTIONARY("Dictionaries"),
    MORPHOLOGY("Morphology"),
    SOUND("Sound");

    public final String FOLDER_NAME;

    ResourceType(String folderName) {
        FOLDER_NAME = folderName;
    }
}
