/*
 * Callbacks a subclass implements to handle a user's non-null request for a detailed translation
 * or for sound.
 */
package com.mitavik.mobile.lingvo.translation;

import androidx.annotation.NonNull;

import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;

abstract public class UserRequestListener {
    public abstract void onDetailedTranslationRequest(@NonNull TranslationRequest request);

    public abstract void onSoundRequest(@NonNull SoundRequest request);
}
