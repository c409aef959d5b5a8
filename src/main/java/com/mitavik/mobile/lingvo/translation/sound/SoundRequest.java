/*
 * An immutable pair of a sound name and an entry name; toString joins them with a slash, so sound
 * en with entry cat gives en/cat.
 */
package com.mitavik.mobile.lingvo.translation.sound;

public final class SoundRequest {

    public final String soundName;
    public final String soundEntryName;

    public SoundRequest(String soundName, String soundEntryName) {
        this.soundName = soundName;
        this.soundEntryName = soundEntryName;
    }

    @Override
    public String toString() {
        return String.format("%s/%s", soundName, soundEntryName);
    }
}
