package com.mitavik.mobile.rtr.idcapture;

import android.content.Context;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.SizedInputStream;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Wraps a native session made from an engine. It keeps the frame geometry passed with every
 * processed frame.
 */
public final class IdCaptureSession extends NativeObject {
    public static final class IdCaptureEngine extends NativeObject {
        public final Engine context;

        /**
         * The native engine is built from the whole bundle bytes. context is kept so that
         * nativeCreateSession can receive it.
         */
        private IdCaptureEngine(byte[] all_edcData, Engine context) {
            super(nativeCreateEngine(all_edcData));
            this.context = context;
        }

        private long createSession(String schemeName) {
            return nativeCreateSession(getPointer(), schemeName, context);
        }
    }

    public int width;
    public int height;
    public int orientation;
    /**
     * Volatile because setAreaOfInterest writes it on the caller's thread while the recognition
     * thread reads it for each frame.
     */
    public volatile Rect areaOfInterest;

    /**
     * Creates ID Capture Session.
     *
     * @param schemeName scheme file name
     * @param engine     engine with data capture data
     */
    public IdCaptureSession(String schemeName, IdCaptureEngine engine, int width, int height, int orientation) throws IOException {
        super(engine.createSession(schemeName));
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        areaOfInterest = null;
    }

    /**
     * Processes a YUV frame and extracts information from it, specified by the scheme.
     *
     * @param yuvBuffer            The captured video frame buffer. It must be a direct, writable buffer. It also must contain only YUV frame data:
     *                             <blockquote><pre>
     *                             <code>yuv[0...width*height]</code> Y values
     *                             <code>yuv[width*height ...  width*height + 2 * (width/2) * (height/2)]</code> alternate U and V values.
     *                             <p/>
     *                             For example, Y = 128, U = 128, V = 128 is a "grey" colour pixel of average brightness.
     *                             </pre></blockquote>
     * @return result of data capture
     */
    public DataCaptureResults processYUVFrame(ByteBuffer yuvBuffer) {
        // Native code reads the frame in place, which is why it requires a direct, writable
        // buffer.
        if (yuvBuffer == null || !yuvBuffer.isDirect() || yuvBuffer.isReadOnly()) {
            throw new IllegalArgumentException("Internal program error");
        }
        return nativeProcessYUVFrame(yuvBuffer, width, height, orientation, areaOfInterest);
    }

    /**
     * Set the recognition area for the session. Pass null to recognize the whole frame.
     *
     * @param areaOfInterest The recognition area. Null to recognize the whole frame. For non-null
     *                       case, requires the rect to be inside the frame.
     */
    public void setAreaOfInterest(Rect areaOfInterest) {
        copyAreaOfInterest(areaOfInterest);
    }

    public void copyAreaOfInterest(Rect areaOfInterest) {
        if (areaOfInterest != null) {
            int processedWidth = width;
            int processedHeight = height;

            // Correct the dimensions for the frame according to orientation value.
            if (orientation % 180 == 90) {
                int tmp = processedHeight;
                processedHeight = processedWidth;
                processedWidth = tmp;
            }

            // left and top must be at least 0, right and bottom may equal the frame size, and
            // empty or inverted rects are rejected.
            if (areaOfInterest.left < 0
                    || areaOfInterest.left >= areaOfInterest.right
                    || areaOfInterest.right > processedWidth
                    || areaOfInterest.top < 0
                    || areaOfInterest.top >= areaOfInterest.bottom
                    || areaOfInterest.bottom > processedHeight) {
                throw new IllegalArgumentException("Illegal area of interest");
            }

            // Copy Rect to avoid data race
            this.areaOfInterest = new Rect(areaOfInterest);
        } else {
            this.areaOfInterest = null;
        }
    }

    private native DataCaptureResults nativeProcessYUVFrame(ByteBuffer buffer, int width, int height, int orientation, Rect areaOfInterest);

    public static class BundleAssetManager {
        public Context context;
        public IOException exception;

        public BundleAssetManager(Context context) {
            this.context = context;
        }

        /**
         * Tries the scheme's own pattern file first, then the shared All_EDC.rom. If both fail,
         * the error from the first attempt is thrown.
         */
        public byte[] loadBundle(String schemeName, Engine context) throws IOException {
            String bundleName = nativeGetPatternName(schemeName);
            byte[] data = tryOpenDataFile(context, "patterns" + File.separator + bundleName);
            if (data != null) {
                return data;
            } else {
                IOException localException = exception;
                exception = null;
                data = tryOpenDataFile(context, "patterns" + File.separator + "All_EDC.rom");
                if (data != null) {
                    return data;
                }
                throw localException;
            }
        }


        /**
         * On a read error it stores the cause in exception and returns null instead of throwing,
         * so loadBundle can try the fallback. The array is sized from getSize and filled in
         * 10240-byte chunks.
         */
        private byte[] tryOpenDataFile(Engine context, String dataFileName) {
            try (SizedInputStream inputStream = context.openDataFile(dataFileName)) {
                byte[] data = new byte[(int) inputStream.getSize()];
                int offset = 0;
                byte[] buffer = new byte[10240];
                while (true) {
                    int bytesCount = inputStream.read(buffer);
                    if (bytesCount < 0) {
                        break;
                    }
                    System.arraycopy(buffer, 0, data, offset, bytesCount);
                    offset += bytesCount;
                }
                return data;
            } catch (IOException e) {
                exception = new IOException("Error reading file: " + dataFileName, e);
            }
            return null;
        }
    }


    /**
     * Returns engine object.
     *
     * @param context        Context for getting asset manager.
     * @param rtrContext     Object to get engine from.
     * @param schemeFileName Scheme name
     * @return ID Capture engine object
     * @throws IOException when the pattern data for the scheme cannot be read
     */
    public static IdCaptureEngine getEngine(Context context, Engine rtrContext, String schemeFileName) throws IOException {
        // Each call reads the bundle again and creates a new native engine.
        BundleAssetManager assets = new BundleAssetManager(context);
        byte[] all_edcData = assets.loadBundle(schemeFileName, rtrContext);
        return new IdCaptureEngine(all_edcData, rtrContext);
    }

    public static native long nativeCreateEngine(byte[] all_edcBuffer);

    public static native long nativeCreateSession(long nativePointer, String schemeFileName, Object assetManager);

    public static native String nativeGetPatternName(String scheme);
}
