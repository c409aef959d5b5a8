/*
 * Tests that TextCaptureService reports a frame whose format is not YUV_420_888 through its
 * callback's onError, without reading its planes. The service gets one processing thread and is
 * started with a 4 by 4 frame size. The test then spins until the service's buffers exist before
 * it submits anything. The submitted frame is a JPEG Image whose getPlanes throws an
 * AssertionError, so any read of the frame would fail.
 */
package com.mitavik.mobile.rtr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextCaptureServiceTest {

    /** A frame that is not YUV_420_888 is reported and never read. */
    @Test
    public void frameOfAnotherFormatIsReportedAndDropped() {
        final List<Exception> errors = new ArrayList<>();
        // The callback records every reported error in the list; the other two callbacks do
        // nothing.
        TextCaptureService service = new TextCaptureService(RuntimeEnvironment.getApplication(), new EngineImpl(), new ITextCaptureService.Callback() {
            @Override
            public void onFrameProcessed(ITextCaptureService.TextLine[] lines, IRecognitionService.ResultStabilityStatus status, IRecognitionService.Warning warning) {
            }

            @Override
            public void onError(Exception exception) {
                errors.add(exception);
            }

            @Override
            public void onRequestLatestFrame(byte[] buffer) {
            }
        });
        service.setProcessingThreadsCount(1);
        // The busy wait on buffers right after start keeps the frame from being submitted before
        // the service has any buffer.
        service.start(4, 4, 0, null);
        while (service.buffers.isEmpty()) Thread.yield();
        service.submitFrame(new Image() {
            @Override
            public int getFormat() {
                return ImageFormat.JPEG;
            }

            @Override
            public int getWidth() {
                return 4;
            }

            @Override
            public int getHeight() {
                return 4;
            }

            @Override
            public long getTimestamp() {
                return 0;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                throw new AssertionError("the frame was read");
            }

            @Override
            public void close() {
            }
        });
        // Idling runs the callbacks posted to the main looper, then stop ends the processing
        // before the errors are checked.
        shadowOf(Looper.getMainLooper()).idle();
        service.stop();
        boolean reported = false;
        // Any IllegalArgumentException among the errors passes, and the text of the whole list
        // becomes the failure message.
        for (Exception error : errors) reported |= error instanceof IllegalArgumentException;
        assertTrue(errors.toString(), reported);
    }
}
