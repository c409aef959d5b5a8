/*
 * Entry points for other screens to trigger translation-side actions, here playing a sound through
 * SoundService.
 */
package com.mitavik.mobile.lingvo.api;

import android.content.Context;
import android.net.Uri;

import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;
import com.mitavik.mobile.lingvo.translation.sound.SoundService;

public final class TranslationContract {
    public static final class Intents {
        /**
         * Plays a sound URI (lingvo://sound/archive/entry) through SoundService; other URIs are
         * ignored.
         */
        public static void playSound(Context context, Uri soundUri) {
            SoundRequest request = LingvoUriUtils.decodeSoundUri(soundUri);
            // A null request means the URI was not a sound URI.
            if (request != null) {
                SoundService.playSound(context, request);
            }
        }
    }
}
