/*
 * Drives a pool of background worker threads that each own one NV21-sized frame buffer and pull
 * camera frames into it, with subclasses supplying the work through doCreateWorker and doWork.
 * start() validates the frame geometry, stops any previous run and creates the workers. Each
 * worker registers its buffer array in queuesMap and then waits in getNextBuffer, either asking
 * the client for a frame via onRequestLatestFrame or parking its buffer in the shared buffers pool
 * for submitFrame to fill. stop() interrupts and joins the workers and clears the map, so any
 * later buffer lookup fails. Errors and callbacks reach the client on the thread of the Handler
 * created in the constructor.
 */
package com.mitavik.mobile.rtr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.mitavik.mobile.ocr4.FrameMergerResult;
import com.mitavik.mobile.ocr4.IRecognitionLanguage;
import com.mitavik.mobile.ocr4.ImageLoadingFailedException;
import com.mitavik.mobile.ocr4.NV21Image;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreaOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CyclicBarrier;

/**
 * Implements ExtendedSettings itself, so getExtendedSettings hands back this same object.
 */
public abstract class RecognitionService implements IRecognitionService, IRecognitionService.ExtendedSettings {
    /**
     * Inclusive upper bound for both the width and the height accepted by start().
     */
    public static final int MAX_SIZE = 32512;
    // user callback
    public Callback callback;

    // main handler thread
    public Handler handler;

    // for access synchronization
    public Object externalLock;

    // input
    public int width = 0, height = 0, orientation = 0, frameId;
    /**
     * Copy of the client's rectangle in rotated-frame coordinates, or null for the whole frame; it
     * is passed to the debug log and becomes the custom search region of managers built
     * afterwards.
     */
    public Rect areaOfInterest;

    public EngineImpl engine;
    public Context context;

    // workers
    public int numberOfThreads, invalidateCounter, findTextExtendedOptions;

    /**
     * Its party count equals the number of workers created by the latest start().
     */
    public CyclicBarrier waitAllWorkersBarrier;
    public Worker[] workers;
    /**
     * Maps each worker's buffer array to that worker's one-slot queue; byte[] keys compare by
     * identity, so only the exact array instance handed out finds its queue.
     */
    public ConcurrentHashMap<byte[], BlockingQueue<byte[]>> queuesMap;
    /**
     * Buffers whose workers are waiting for a frame; capacity equals the worker count because each
     * worker offers only its own single buffer before blocking.
     */
    public ArrayBlockingQueue<ByteBuffer> buffers;

    public DebugLog debugLog;
    public String prevImageId;

    public RecognitionService(Context context, EngineImpl engine, Callback callback) {
        this.queuesMap = new ConcurrentHashMap<>();
        this.invalidateCounter = 0;
        this.numberOfThreads = 0;
        this.findTextExtendedOptions = 0;
        this.externalLock = new Object();
        this.frameId = 0;
        this.context = context;
        this.engine = engine;
        // The no-argument Handler binds to the Looper of the constructing thread, so the service
        // must be created on a thread with a Looper, and every posted callback runs there.
        this.handler = new Handler();
        this.callback = callback;
        // Installs the no-op log so later code can call debugLog without null checks.
        setDebugLog(null);
    }

    @Override
    public void setDebugLog(DebugLog debugLog) {
        // A null argument selects a log that ignores everything; its onSaveImageBufferNV21 returns
        // null, which leaves each worker's currentImageId null.
        if (debugLog == null)
            debugLog = new DebugLog() {
                @Override
                public void onBeginSeries() {}

                @Override
                public String onSaveImageBufferNV21(int width, int height, int orientation, Rect areaOfInterest, byte[] data, int capacity) {return null;}

                @Override
                public void onAttachDebugInfo(String imageId, String info) {}

                @Override
                public void onEndSeries() {}
            };
        this.debugLog = debugLog;
    }

    public void doBeforeStart() {
        prevImageId = null;
    }

    public void doOnStop() { }

    public abstract void doInvalidate();

    public abstract Worker doCreateWorker(int index);

    @Override
    public void start(int width,int height, int orientation, Rect areaOfInterest) {
        if(width <= 0 || width > MAX_SIZE)
            throw new IllegalArgumentException("Illegal width");

        if(height <= 0 || height > MAX_SIZE)
            throw new IllegalArgumentException("Illegal height");

        if (orientation % 90 != 0) {
            throw new IllegalArgumentException("The orientation of the video frame should be a multiple of 90.");
        }
        // Normalizes into 0..359 even for negative input: -90 gives -90 % 360 = -90, plus 360 =
        // 270, and 450 becomes 90.
        orientation = ((orientation % 360) + 360) % 360;

        // work with standard sequence
        synchronized (externalLock) {
            // Stopping first keeps the new run from sharing workers or queued frames with the old
            // one; the nested synchronized block in stop() re-enters the same monitor without
            // blocking.
            stop();

            // permissions check
            if (ContextCompat.checkSelfPermission(this.context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new java.lang.SecurityException("MITAVIK RTR SDK requires INTERNET permission with the current license. See documentation for details"));
                    }
                });

            // Runs before any field is changed, so a rejected rectangle throws with the service
            // already stopped and the previous width, height and orientation still in place.
            copyAreaOfInterest(areaOfInterest, width, height, orientation);
            this.width = width;
            this.height = height;
            this.orientation = orientation;
            doBeforeStart();
            debugLog.onBeginSeries();
            this.queuesMap.clear();
            this.frameId = 0;
            // Zero threads means one worker per available processor, for example 8 workers on an
            // 8-core device.
            workers = new Worker[this.numberOfThreads > 0 ? this.numberOfThreads : Runtime.getRuntime().availableProcessors()];
            buffers = new ArrayBlockingQueue<>(workers.length);
            waitAllWorkersBarrier = new CyclicBarrier(workers.length);
            // Each Worker starts its thread inside its constructor, so earlier workers may already
            // be registering buffers while later ones are being created.
            for(int index=0; index < workers.length; ++index)
                workers[index] = doCreateWorker(index);
        }
    }

    @Override
    public void stop() {
        // if stop() was called in one of worker threads
        if (workers != null) {
            // Joining a worker from its own thread would never return, so a call made from a
            // worker is re-posted to the handler thread and this call returns at once.
            for (Worker worker: workers) {
                if (worker.isCurrentThread()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });

                    // do not lock worker threads
                    return;
                }
            }
        }

        // work with standard sequence
        synchronized (externalLock) {
            // workers is null once stopped, so a repeated stop() only resets frameId.
            if(workers != null) {
                // stop and wait all child workers
                for (Worker worker : workers)
                    worker.interrupt();

                for (Worker worker : workers) {
                    try {
                        worker.join();
                    } catch (InterruptedException ignore) {
                    }
                }

                // Runs after the joins so it also drops the onError posts that workers made while
                // exiting on the interrupt, along with any pending re-posted stop() or permission
                // error.
                handler.removeCallbacksAndMessages(null);
                doOnStop();
                // Clearing the map makes getNextBuffer throw InterruptedException for any worker
                // still asking, and makes late submitFrame or submitRequestedFrame calls drop
                // their frames.
                queuesMap.clear();
                workers = null;
                debugLog.onEndSeries();
            }

            frameId = 0;
        }
    }

    public EngineImpl getEngine() {
        return engine;
    }

    @Override
    public void setAreaOfInterest(Rect roi) {
        // Uses the size and orientation from the last start(); before any start() they are 0, so
        // every non-null rectangle is rejected.
        copyAreaOfInterest(roi, width, height, orientation);
        invalidate();
    }

    public void copyAreaOfInterest(Rect roi, int width, int height, int orientation) {
        if (roi != null) {
            // At 90 and 270 degrees the frame is seen rotated, so bounds are checked against
            // swapped sides: a 640x480 frame at 90 accepts rectangles within 480 wide by 640 high.
            if (orientation % 180 == 90) {
                int buf = width;
                width = height;
                height = buf;
            }

            // Requires a non-empty rectangle fully inside the frame; right and bottom may equal
            // the sides, and left and top must be at least 0.
            if (roi.left < 0 || roi.left >= roi.right || roi.right > width
                || roi.top < 0 || roi.top >= roi.bottom || roi.bottom > height) {
                throw new IllegalArgumentException("Illegal area of interest");
            }

            // Copies the rectangle so later changes to the caller's Rect do not reach the workers.
            areaOfInterest = new Rect(roi);
        } else {
            areaOfInterest = null;
        }
    }

    public void invalidate() {
        // check workers not empty for resolve reentrancy issue
        if (workers != null) {
            // The counter increment and doInvalidate happen together under the instance monitor,
            // so concurrent invalidations are counted one by one.
            synchronized (this) {
                invalidateCounter++;
                doInvalidate();
            }
        }
    }

    @Override
    public void submitRequestedFrame(byte[] planeY) {
        // check workers not empty for resolve reentrancy issue
        if (workers != null) {
            // submit copied NV21 image locked buffer
            BlockingQueue<byte[]> queue = queuesMap.get(planeY);
            // A null queue means the array is not a registered worker buffer or the service has
            // stopped, and the frame is dropped; offer on the one-slot queue also drops a second
            // submission made before the worker takes the first.
            if (queue != null) {
                queue.offer(planeY);
            }
        }
    }

    @Override
    public void submitFrame(Image frame) {
        // check workers not empty for resolve reentrancy issue
        if (workers != null) {
            // submit YUV420 image into locked buffer
            if (frame.getFormat() != ImageFormat.YUV_420_888) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new IllegalArgumentException("Only YUV420_888 image is supported"));
                    }
                });
                return;
            }

            // No free buffer means every worker is busy, so the frame is skipped instead of waited
            // for and the caller never blocks here.
            ByteBuffer destBuffer = buffers.poll();
            if (destBuffer != null) {
                // fill
                nativeFillBufferFromYUV(destBuffer,
                        frame.getPlanes()[0].getBuffer(),
                        frame.getPlanes()[1].getBuffer(),
                        frame.getPlanes()[2].getBuffer(),
                        frame.getWidth() * frame.getHeight());

                // send
                BlockingQueue<byte[]> queue = queuesMap.get(destBuffer.array());
                // The buffer's worker leaves queue.take() in getNextBuffer once its array arrives
                // here.
                if (queue != null) {
                    queue.offer(destBuffer.array());
                }
            }
        }
    }

    /**
     * Reads areaOfInterest at call time, so a manager built before setAreaOfInterest keeps the old
     * region. Built-in languages are used unless both patternsFile and userPatterns are given, in
     * which case only the user patterns apply with an empty built-in set.
     */
    public RecognitionManager createRecognitionManager(Set<RecognitionLanguage> languages, String patternsFile, Collection<IRecognitionLanguage> userPatterns, boolean enableVerticalText, int verticalEuropeanRotation, int findTextExtendedOptions, boolean barcodeDetectorOnly) throws Engine.LicenseException, RuntimeException {

        RecognitionConfiguration configuration = new RecognitionConfiguration();

        // patterns
        if (userPatterns == null && patternsFile == null) {
            configuration.setRecognitionLanguages(languages);
        } else if (userPatterns == null || patternsFile == null) {
            throw new IllegalArgumentException("Arguments 'userLanguages' and 'userPatternsName' must be both null or both not null");
        } else {
            configuration.setRecognitionLanguages(new HashSet<RecognitionLanguage>());
            configuration.setUserRecognitionLanguages(patternsFile, userPatterns);
        }

        if (barcodeDetectorOnly) {
            configuration.setImageResolution(0);
            configuration.setBarcodeTypes(0);
        }

        // config
        configuration.setFindMultipleAreasMode(RecognitionConfiguration.FindMultipleAreasMode.FMA_All);
        configuration.setProhibitVerticalText(!enableVerticalText);
        configuration.setVerticalEuropeanRotation(verticalEuropeanRotation);
        configuration.setFindTextExtendedOptions(findTextExtendedOptions);

        // area of interest
        if (areaOfInterest != null) {
            ArrayList<Rect> rect = new ArrayList<>(1);
            rect.add(areaOfInterest);
            configuration.setFindTextCustomSearchRegion(new MocrImageRegion(rect));
        }

        RecognitionManager manager = getEngine().instance().getRecognitionManager(configuration);
        if (manager == null)
            throw new NullPointerException("Failed to create recognition manager");

        // Each manager recognizes on a single thread; processing concurrency comes from the worker
        // count set through setProcessingThreadsCount.
        manager.setRecognizerThreadsCount(1);
        return manager;
    }

    @Override
    public int getProcessingThreadsCount() {
        return numberOfThreads;
    }

    @Override
    public void setProcessingThreadsCount(int count) {
        // 0 is accepted and means one worker per processor; a change takes effect only when
        // start() next builds workers.
        if(count < 0 || count > 64)
            throw new IllegalArgumentException("EXPECTED threadsCount >= 0 AND threadsCount <= 64");

        numberOfThreads = count;
    }

    @Override
    public ExtendedSettings getExtendedSettings() {
        return this;
    }

    @Override
    public void setNamedProperty(String name, Object value) {
        if (name == null)
            throw new IllegalArgumentException("Argument 'name' is null");

        switch (name) {
            case "DisableHighResolutionImagesDownsampling":
                // Toggles bit 0x00000010 in findTextExtendedOptions; the value must be a Boolean.
                setFindTextExtendedOptionFlag(value, 0x00000010);
                break;
            default:
                throw new IllegalArgumentException("Unknown property name");
        }
    }

    /**
     * Owns one thread, one frame buffer and one one-slot queue; the thread starts in the
     * constructor and ends when doWork returns or throws, with any Exception posted to the client
     * as onError.
     */
    public abstract class Worker implements Runnable {
        public final Thread thread;
        public ByteBuffer buffer;
        /**
         * Capacity 1 allows at most one pending frame signal per worker.
         */
        public BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(1);
        public String currentImageId;
        public final int index;

        public Worker(int index) {
            this.index = index;
            this.thread = new Thread(this);
            thread.start();
        }

        public void interrupt() {
            thread.interrupt();
        }

        public void join() throws InterruptedException {
            thread.join();
        }

        /**
         * Sleeps the calling thread, which is the worker only when called from its own code.
         */
        public void sleep(long msec) throws InterruptedException {
            Thread.sleep(msec);
        }

        public boolean isCurrentThread() {
            return thread == Thread.currentThread();
        }

        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            buffer = allocateNewImageBuffer(width, height);
            // Until this line runs there is no map entry for the buffer, so frames aimed at it are
            // dropped.
            queuesMap.put(buffer.array(), queue);
            try {
                doWork();
            } catch (Exception err) {
                postOnError(err);
            }
        }

        public ByteBuffer getNextBuffer(boolean needSwap) throws InterruptedException{
            // the queue is gone once the service has been stopped
            BlockingQueue<byte[]> queue = queuesMap.get(buffer.array());
            if (queue == null) {
               throw new InterruptedException();
            }
            // With needSwap and an empty queue the client is asked for a fresh frame written into
            // this array and delivered back through submitRequestedFrame; when a frame is already
            // pending the request is skipped.
            if (needSwap && queue.isEmpty()) {
                callback.onRequestLatestFrame(buffer.array());
            }
            // hand the buffer to the pool and wait until a frame is written into it
            buffers.offer(buffer);
            // Blocks until a submit path offers the array; an interrupt from stop() ends the wait
            // with InterruptedException.
            queue.take();
            return buffer;
        }

        public ByteBuffer allocateNewImageBuffer(int width, int height) {
            // NV21 layout: width*height luma bytes plus two chroma bytes per 2x2 block, rounding
            // odd sides up. 640x480 gives 307200 + 2*320*240 = 460800, and 5x3 gives 15 + 2*3*2 =
            // 27.
            return ByteBuffer.allocateDirect(width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2));
        }

        public void saveImageBufferNV21(int width, int height, int orientation, Rect areaOfInterest, ByteBuffer data) {
            // Keeps the debug log's id for this frame so that attachDebugInfo labels its lines
            // with the same id; the default log returns null.
            currentImageId = debugLog.onSaveImageBufferNV21(width, height, orientation, areaOfInterest, data.array(), data.capacity());
        }

        public NV21Image getNextImage() throws InterruptedException, ImageLoadingFailedException {
            // Always passes needSwap true, so each image may first trigger onRequestLatestFrame;
            // size, orientation and region are read from the service at call time.
            ByteBuffer data = getNextBuffer(true);
            saveImageBufferNV21(width, height, orientation, areaOfInterest, data);
            return new NV21Image(data, width, height, orientation);
        }

        public void checkIsInterrupted() throws InterruptedException {
            // Uses the non-clearing isInterrupted, so the flag stays set for later checks.
            if(isInterrupted())
                throw new InterruptedException();
        }

        public boolean isInterrupted() {
            return thread.isInterrupted();
        }

        public abstract void doWork() throws Exception;

        /**
         * Each present part becomes one CRLF-terminated line; a null mergeLayoutType writes
         * MERGED_AFTER NULL while an empty one writes nothing. When no line results, nothing is
         * sent to the debug log.
         */
        public void attachDebugInfo(boolean searchSmallText, MocrTextAreasOnPhoto recognizedLayout, String mergeLayoutType, FrameMergerResult.MergeConfidenceStatus mergeStatus, MocrTextAreasOnPhoto mergedLayout) {
            StringBuilder builder = new StringBuilder();
            if (searchSmallText) {
                builder.append("SEARCH_SMALL_TEXT\r\n");
            }
            if (recognizedLayout != null) {
                builder.append(String.format("RECOGNIZED_CHECKSUM %s\r\n", checkSum(recognizedLayout)));
            }
            if (mergeLayoutType == null) {
                builder.append("MERGED_AFTER NULL\r\n");
            } else if (mergeLayoutType.length() > 0) {
                builder.append(String.format("MERGED_AFTER %s\r\n", mergeLayoutType));
            }
            if (mergeStatus != null) {
                builder.append("MERGED_STATUS ").append(mergeStatus.name()).append("\r\n");
            }
            if (mergedLayout != null) {
                builder.append(String.format("MERGED_CHECKSUM %s\r\n", checkSum(mergedLayout)));
            }
            String attachment = builder.toString();
            if (attachment.length() > 0) {
                debugLog.onAttachDebugInfo(currentImageId, attachment);
            }
        }

        /**
         * Adds every character's Unicode value and its rectangle edges, with int overflow wrapping
         * silently; a single 'A' (65) with rect 1,2,3,4 gives 65 + 10 = 75.
         */
        private String checkSum(MocrTextAreasOnPhoto layout) {
            int sum = 0;
            if (layout != null) {
                for (MocrTextAreaOnPhoto areaOnPhoto : layout.getTextAreas()) {
                    for (MocrTextLine line : areaOnPhoto.getTextLines()) {
                        for (MocrCharacter character : line.getCharacters()) {
                            sum += character.getUnicode();
                            Rect rect = character.getRect();
                            sum += rect.left + rect.top + rect.right + rect.bottom;
                        }
                    }
                }
            }
            return Integer.toString(sum);
        }

        /**
         * Skipped when callback is null; otherwise delivered on the handler thread, and dropped if
         * stop() clears the handler's queue first.
         */
        public void postOnError(final Exception exception) {
            if (callback != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(exception);
                    }
                });
            }
        }

        public class RecognitionCallback implements RecognitionManager.RecognitionCallback {
            public RecognitionManager.RecognitionWarning Warning;

            @Override
            public boolean onRecognitionProgress(int progress, RecognitionManager.RecognitionWarning warning) {
                this.Warning = warning;
                return thread.isInterrupted();
            }

            @Override
            public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo mocrPrebuiltLayoutInfo) {
            }

            @Override
            public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {
            }
        }
    }

    /**
     * Only Boolean values are accepted. true ORs the bit in; false clears it, XOR being applied
     * only when the bit is set, so with options 0x11 and bit 0x10 false gives 0x01 and a second
     * false leaves 0x01.
     */
    private void setFindTextExtendedOptionFlag(Object value, int option) {
        if (!(value instanceof Boolean))
            throw new IllegalArgumentException("Expected Boolean value");

        if ((Boolean) value)
            findTextExtendedOptions |= option;
        else if ((findTextExtendedOptions & option) != 0)
            findTextExtendedOptions ^= option;
    }

    private native void nativeFillBufferFromYUV(ByteBuffer frame, ByteBuffer yPlane, ByteBuffer uPlane, ByteBuffer vPlane, int pixelsCount);
}
