// Stands in for ART's direct byte buffers, which have a backing array (RecognitionService reads it
// with array()); the JVM's have none, so the workers' frame buffers live on the heap here.
package com.mitavik.stubs.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(className = "com.mitavik.mobile.rtr.RecognitionService$Worker")
public class ShadowFrameBuffers {
    @Implementation
    protected ByteBuffer allocateNewImageBuffer(int width, int height) {
        return ByteBuffer.allocate(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2));
    }
}
