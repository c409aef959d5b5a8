/*
 * Starts SoundService directly with a series of intents that are not valid sound requests and
 * expects each start to fail with IllegalArgumentException.
 */
package com.mitavik.mobile.lingvo.translation.sound;

import static org.junit.Assert.assertThrows;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The service refuses what is not a sound request instead of playing something else. */
@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {
    /**
     * Creates the service and delivers the intent through startCommand with flags 0 and start id
     * 1; any exception thrown while handling it reaches the caller.
     */
    private static void start(Intent intent) {
        Robolectric.buildService(SoundService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void refusesOtherActionsAndMalformedSoundUris() {
        // The action a sound request must carry.
        final String play = "com.mitavik.mobile.lingvo.intent.action.PLAY_SOUND";
        // A valid sound URI under another action is refused.
        assertThrows(IllegalArgumentException.class,
                () -> start(new Intent(Intent.ACTION_VIEW, Uri.parse("lingvo://sound/EnRuBasicSound/dog.wav"))));
        // The right action with no URI is refused.
        assertThrows(IllegalArgumentException.class, () -> start(new Intent(play)));
        // A sound URI that names an archive but no entry is refused.
        assertThrows(IllegalArgumentException.class,
                () -> start(new Intent(play, Uri.parse("lingvo://sound/EnRuBasicSound"))));
        // A reference link is refused even under the play action.
        assertThrows(IllegalArgumentException.class,
                () -> start(new Intent(play, Uri.parse("lingvo://reference/EnRu/dog"))));
    }
}
