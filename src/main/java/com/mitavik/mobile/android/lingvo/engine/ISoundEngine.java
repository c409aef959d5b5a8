/*
 * Plays named sounds from archives looked up along the paths given to SetSoundPathes; Play may
 * throw IOException.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.IOException;

public interface ISoundEngine {
    void SetSoundPathes(String[] paths);

    boolean HasSoundArchive(String archive);

    boolean OpenSoundArchive(String archive);

    boolean HasSound(String soundName, String archive);

    void Play(String soundName, String archive) throws IOException;
}
