/*
 * Runs ID data capture over a stream of camera frames on a background thread. The constructor
 * checks the scheme name and loads a native engine for it. start() sizes a shared direct buffer
 * and launches a RecognitionTask. That task's loop asks the callback for the latest frame through
 * onRequestLatestFrame, then waits on frameLatch until submitRequestedFrame returns that same
 * array, and then runs the native session on it. Results and errors are posted through a Handler,
 * so the callback receives them on the thread that created the service. stop(), or a later
 * start(), interrupts and joins the running task.
 */
package com.mitavik.mobile.rtr.idcapture;

import android.content.Context;
import android.graphics.Rect;
import android.media.Image;
import android.os.Handler;

import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.rtr.IDataCaptureProfileBuilder;
import com.mitavik.mobile.rtr.IDataCaptureService;
import com.mitavik.mobile.rtr.IRecognitionService;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("EmptyMethod")
public final class IdCaptureService implements IDataCaptureService {
    /**
     * Inclusive upper bound on the frame width and height that start() accepts.
     */
    public static final int MAX_SIZE = 10000;

    public final Engine recognitionContext;
    public IdCaptureSession.IdCaptureEngine engine;
    public Context context;
    public String scheme;
    public IDataCaptureService.Callback callback;
    public RecognitionTask task;
    public IRecognitionService.DebugLog debugLog;

    public ByteBuffer buffer;

    /**
     * Replaced for every frame request; the worker loop and submitRequestedFrame both touch it
     * under this service's monitor.
     */
    public CountDownLatch frameLatch;

    public Handler handler;

    public static boolean isNativeLibLoaded = false;

    public IdCaptureService(Context context, Engine recognitionContext, String scheme, IDataCaptureService.Callback callback) {
        if (!nativeCheckValidSchemeName(scheme)) {
            throw new IllegalArgumentException("Unknown scheme name");
        }

        this.recognitionContext = recognitionContext;
        // If the pattern data cannot be read, the error goes to the callback and engine stays
        // null; run() then returns at once without processing any frames.
        IdCaptureSession.IdCaptureEngine engine = null;
        try {
            engine = IdCaptureSession.getEngine(context, recognitionContext, scheme);
        } catch (IOException e) {
            callback.onError(e);
        }
        this.engine = engine;

        this.context = context;
        this.scheme = scheme;
        this.callback = callback;

        // Bound to the Looper of the constructing thread; publishResult and publishException post
        // their callbacks there.
        handler = new Handler();
    }

    public void start(int width, int height, int orientation, Rect areaOfInterest) {
        if (width <= 0 || width > MAX_SIZE) {
            throw new IllegalArgumentException("Illegal width");
        }

        if (height <= 0 || height > MAX_SIZE) {
            throw new IllegalArgumentException("Illegal height");
        }

        if (orientation % 90 != 0) {
            throw new IllegalArgumentException("The orientation of the video frame should be a multiple of 90.");
        }

        // Normalize the angle to be within 0 - 360 degrees.
        orientation = ((orientation % 360) + 360) % 360;

        // The earlier task is interrupted and joined first, so only one loop uses buffer and
        // frameLatch at a time.
        if (task != null) {
            task.cancel();
            task.join();
        }
        task = new RecognitionTask(scheme, context, width, height, orientation, areaOfInterest);
        int ySize = width * height;
        // The chroma plane holds one U and one V byte per 2x2 block, with odd sizes rounded up;
        // for 641x481 that gives ySize 308321 and uvSize 2*321*241 = 154722.
        int uvSize = 2 * ((width + 1) / 2) * ((height + 1) / 2);
        buffer = ByteBuffer.allocateDirect(ySize + uvSize);
        if (debugLog != null) {
            debugLog.onBeginSeries();
        }
        task.execute();
    }

    @Override
    public void submitRequestedFrame(byte[] data) {
        // This is an identity comparison, so only the array handed out by the current request
        // releases the waiting loop; any other array is ignored.
        if (buffer != null && data == buffer.array()) {
            synchronized (this) {
                frameLatch.countDown();
            }
        }
    }

    @Override
    public void submitFrame(Image image) {
        throw new IllegalArgumentException("Not supported");
    }

    public void stop() {
        // Blocks until the worker finishes its current frame and frees its session. The task
        // reference is not cleared, so results this task has already posted still reach the
        // callback.
        if (task != null) {
            task.cancel();
            task.join();
            if (debugLog != null) {
                debugLog.onEndSeries();
            }
        }
    }

    public IDataCaptureService.ExtendedSettings getExtendedSettings() {
        return null;
    }

    public void setAreaOfInterest(Rect areaOfInterest) {
        if (task != null) {
            task.setAreaOfInterest(areaOfInterest);
        }
    }

    public void setDebugLog(IRecognitionService.DebugLog debugLog) {
        this.debugLog = debugLog;
    }

    public IDataCaptureProfileBuilder configureDataCaptureProfile() {
        throw new UnsupportedOperationException("The profile is already configured");
    }

    @Override
    public void finalize() throws Throwable {
        // Sessions are freed by their own tasks; only the shared engine is released here.
        if (engine != null) {
            engine.free();
        }
        super.finalize();
    }

    public static boolean isIdCaptureScheme(String schemeName, Engine context) {
        return nativeIsIdCaptureScheme(schemeName, context);
    }

    public class RecognitionTask implements Runnable {
        public Thread thread;

        public String scheme;
        public Context context;
        public int width;
        public int height;
        public int orientation;
        public Rect areaOfInterest;

        public IdCaptureSession session;

        public RecognitionTask(String scheme, Context context, int width, int height, int orientation, Rect areaOfInterest) {
            this.scheme = scheme;
            this.context = context;
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            this.areaOfInterest = areaOfInterest;
        }


        @Override
        public void run() {
            // A null engine means the constructor has already reported the load error.
            if (engine == null) {
                return;
            }
            try {
                synchronized (this) {
                    // This lock on the task pairs with setAreaOfInterest, so an area change cannot
                    // slip in between creating the session and applying the stored area.
                    session = new IdCaptureSession(scheme, engine, width, height, orientation);
                    session.setAreaOfInterest(areaOfInterest);
                }
                while (true) {
                    // Interrupts are checked between frames. An interrupt during await() instead
                    // throws InterruptedException, which ends the loop without reporting an error.
                    if (thread.isInterrupted()) {
                        return;
                    }

                    synchronized (IdCaptureService.this) {
                        frameLatch = new CountDownLatch(1);
                    }

                    // The callback is expected to fill this array and hand it back through
                    // submitRequestedFrame.
                    callback.onRequestLatestFrame(buffer.array());
                    frameLatch.await();

                    try {
                        if (debugLog != null) {
                            String imageFileName = debugLog.onSaveImageBufferNV21(width, height, orientation,
                                    areaOfInterest, buffer.array(), buffer.array().length);
                            if (imageFileName != null) {
                                debugLog.onAttachDebugInfo(imageFileName, "");
                            }
                        }
                        // A failure on one frame is reported to the callback, and the loop moves
                        // on to request the next frame.
                        final DataCaptureResults result = session.processYUVFrame(buffer);
                        publishResult(result);
                    } catch (Exception e) {
                        publishException(e);
                    }
                }
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                publishException(e);
            } finally {
                // The session is released on every exit path, including interruption and errors
                // thrown while it is being created.
                if (session != null) {
                    session.free();
                }
            }
        }

        public void cancel() {
            if (thread != null) {
                thread.interrupt();
            }
        }

        public void execute() {
            thread = new Thread(this);
            thread.start();
        }

        public void join() {
            try {
                if (thread != null) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                callback.onError(e);
            }
        }

        public void publishException(final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(e);
                }
            });
        }

        public void publishResult(final DataCaptureResults result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This check runs on the handler thread, so results from a task that start()
                    // has already replaced are dropped.
                    if (task == RecognitionTask.this) {
                        callback.onFrameProcessed(
                                result.scheme,
                                result.fields,
                                result.stability,
                                result.warning);
                    }
                }
            });
        }

        /**
         * Locked on the task so the update is ordered against session creation in run(); the
         * stored copy is applied if the session does not exist yet.
         */
        public void setAreaOfInterest(Rect areaOfInterest) {
            synchronized (this) {
                this.areaOfInterest = areaOfInterest;
                if (session != null) {
                    session.setAreaOfInterest(areaOfInterest);
                }
            }
        }
    }

    public static native boolean nativeCheckValidSchemeName(String scheme);

    public static native boolean nativeIsIdCaptureScheme(String scheme, Engine storage);
}
