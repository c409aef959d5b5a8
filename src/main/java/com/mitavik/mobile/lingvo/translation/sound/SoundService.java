/*
 * Plays sound entries through a started service. playSound reports the play event to the popup
 * managers, encodes the request into a URI and starts the service with the PLAY_SOUND action.
 * onStartCommand decodes the URI back into a request and runs the engine work as a long task. If
 * the engine's check for that sound fails, a SOUND_NOT_INSTALLED broadcast carrying the sound name
 * is sent instead of playing.
 */
package com.mitavik.mobile.lingvo.translation.sound;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.mitavik.mobile.lingvo.accessory.popup.management.Event;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.tools.LingvoUriUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

/**
 * Сервис воспроизведения звука
 */

public class SoundService extends Service {

    public static void playSound(Context context, SoundRequest soundRequest) {
        PopupManagers.getInstance().invoke(Event.SOUND_PLAYED);
        Uri uri = LingvoUriUtils.encodeSoundUri(soundRequest.soundName, soundRequest.soundEntryName);
        Intent intent = new Intent("com.mitavik.mobile.lingvo.intent.action.PLAY_SOUND", uri, context, SoundService.class);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the PLAY_SOUND action is accepted; any other action, a missing URI or a URI that
        // does not decode throws IllegalArgumentException before any task is queued.
        if (!"com.mitavik.mobile.lingvo.intent.action.PLAY_SOUND".equals(intent.getAction())) {
            throw new IllegalArgumentException("Unknown intent action " + intent.getAction());
        }
        Uri uri = intent.getData();
        if (uri == null) {
            throw new IllegalArgumentException("No URI");
        }
        final SoundRequest soundRequest = LingvoUriUtils.decodeSoundUri(uri);
        if (soundRequest == null) {
            throw new IllegalArgumentException("Incorrect sound URI " + uri);
        }
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean failed = Engine.getLoadedInstance().soundCheckFailed(soundRequest.soundName);
                    if (failed) {
                        Intent notInstalledIntent = new Intent("com.mitavik.mobile.lingvo.intent.action.SOUND_NOT_INSTALLED")
                                .putExtra("com.mitavik.mobile.lingvo.intent.extra.SOUND_ID", soundRequest.soundName);
                        sendBroadcast(notInstalledIntent);
                    } else {
                        Engine.getInstance().playSoundEntry(soundRequest.soundName, soundRequest.soundEntryName);
                    }
                } catch (Exception e) {
                    // Any failure is rethrown unchecked on the task thread, with the request text
                    // in the message.
                    throw new RuntimeException("Playing sound " + soundRequest + " failed", e);
                }
            }
        });
        // START_NOT_STICKY means a killed service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; playSound starts the service instead.
        return null;
    }
}
