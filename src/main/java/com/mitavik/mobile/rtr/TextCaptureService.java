/*
 * Runs live text capture on camera frames in NV21 format. Worker threads each pull frames, find
 * text with a RecognitionManager, optionally merge the results across frames through one
 * FullTextFrameMerger shared under a lock on the service, and post TextLine arrays with a
 * stability status to the callback. Setting changes call invalidate(). Each worker compares its
 * own copy of invalidateCounter with the service's copy, then rebuilds its manager and drops
 * frames that are already in flight. Two RenderScript helpers convert NV21 frames to RGBA on an
 * output Surface and downscale NV21 frames.
 */
package com.mitavik.mobile.rtr;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;

import com.mitavik.mobile.ocr4.FrameMergerResult;
import com.mitavik.mobile.ocr4.FullTextFrameMerger;
import com.mitavik.mobile.ocr4.FullTextFrameMergerResult;
import com.mitavik.mobile.ocr4.IRecognitionLanguage;
import com.mitavik.mobile.ocr4.ImageLoadingFailedException;
import com.mitavik.mobile.ocr4.NV21Image;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.UserRecognitionLanguage;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextAreaOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.mitavik.mobile.ocr4.layout.MocrTranslationSegment;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Worker threads read the settings fields without locking. The merger and prevImageId are touched
 * only inside blocks synchronized on the service instance.
 */
public class TextCaptureService extends RecognitionService implements ITextCaptureService, ITextCaptureService.ExtendedSettings {
    /**
     * setCustomRecognitionLanguages requires the first config line to end with this suffix, and
     * strips it to get the pattern file name.
     */
    public static final String PATTERN_FILE_EXTENSION = ".rom";

    /**
     * Index of the worker that currently owns the tracking loop in the translation scenario. -1
     * means no worker owns it. doBeforeStart resets it whenever a surface is set.
     */
    public volatile int token = -1;

    public boolean enableVerticalTextCJK = true;
    /**
     * When true, findText lazily creates the merger if none exists.
     */
    public boolean enableFrameMerging = true;
    /**
     * doWork reads this on each call to choose between findText and saveVideoFrames.
     */
    public boolean enableRecognition = true;
    /**
     * Selects recognizeText (a full layout) over findTextOnVideo in findText. It is also passed to
     * createRecognitionManager when a manager is built.
     */
    public boolean enableDocumentAnalysisToFindText = false;

    /**
     * Null until a worker creates it on demand. doInvalidate and doOnStop close it and set it back
     * to null, always under the service lock.
     */
    public FullTextFrameMerger merger;

    /**
     * Never empty: the constructor seeds English and setRecognitionLanguage rejects an empty set.
     */
    public HashSet<RecognitionLanguage> languages;
    /**
     * Set and cleared together with userLanguagesPatternFilename, by setCustomRecognitionLanguages
     * or by a null CustomRecognitionLanguages property.
     */
    public HashSet<IRecognitionLanguage> userLanguages;
    public String userLanguagesPatternFilename;
    /**
     * When non-null, findText emits one TextLine per translation segment instead of one per text
     * area. The name is also passed to the merger when it is created.
     */
    public String translationDictionaryName;

    /**
     * When non-null, doBeforeStart builds the writer, and postOnProcessed calls the callback
     * directly on the worker thread instead of going through the handler.
     */
    public Surface surface;
    public Nv21ToSurfaceWriter writer;
    /**
     * A single RenderScript context created in the constructor and shared by both inner helper
     * classes.
     */
    public RenderScript renderScript;

    public TextCaptureService(Context context, EngineImpl engine, IRecognitionService.Callback callback) {
        super(context, engine, callback);
        languages = new HashSet<RecognitionLanguage>(1);
        languages.add(RecognitionLanguage.English);
        userLanguages = null;
        userLanguagesPatternFilename = null;
        renderScript = RenderScript.create(context);
    }

    public void setRecognitionLanguage(Language... languages) {
        // An empty set is rejected below, so a call that maps to no known language leaves the
        // previous languages in place.
        HashSet<RecognitionLanguage> recognitionLanguages = RecognitionCoreAPI.createSetOfRecognitionLanguages(languages);
        if (recognitionLanguages.size() == 0)
            throw new IllegalArgumentException();
        this.languages = recognitionLanguages;
        // Invalidating makes every worker rebuild its manager with the new languages before it
        // processes another frame.
        invalidate();
    }

    public void setTranslationDictionary(String dictionary) {
        translationDictionaryName = dictionary;
        // The dictionary name only reaches the merger when the merger is created, so invalidation
        // is needed to drop the old merger.
        invalidate();
    }

    public void setSurface(Surface surface) {
        // Does not invalidate. The surface is only picked up by the next doBeforeStart, which
        // builds the writer from it.
        this.surface = surface;
    }

    /**
     * Converts one NV21 frame to RGBA and presents it on a Surface. The order is copyFrom to load
     * the bytes, copyToSurface to convert and send, and release once the writer is finished.
     */
    public class Nv21ToSurfaceWriter {
        public ScriptIntrinsicYuvToRGB scriptIntrinsicYuvToRGB;
        public ByteBuffer buffer;
        public Allocation yuvAllocation;
        public Allocation rgbaAllocation;
        public Surface surface;

        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        public Nv21ToSurfaceWriter(Surface surface, int width, int height) {
            this.scriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
            // The input type is a YUV element with NV21 layout at the full frame size, so the
            // copied byte array must hold width*height*3/2 bytes.
            Type yuvType = new Type.Builder(renderScript, Element.YUV(renderScript)).setX(width).setY(height).setYuvFormat(ImageFormat.NV21).create();
            yuvAllocation = Allocation.createTyped(renderScript, yuvType, Allocation.USAGE_SCRIPT);

            Type rgbaType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height).create();
            // USAGE_IO_OUTPUT is required for setSurface and ioSend to work on this allocation.
            rgbaAllocation = Allocation.createTyped(renderScript, rgbaType, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT | Allocation.USAGE_IO_OUTPUT);
            rgbaAllocation.setSurface(surface);

            // The input is bound once here, so every later forEach reads whatever was last copied
            // into yuvAllocation.
            scriptIntrinsicYuvToRGB.setInput(yuvAllocation);
            this.surface = surface;
        }

        public void copyFrom(ByteBuffer buffer, int width, int height, boolean isVerticalMirrorNeeded) {
            // Reads the buffer through array(), so the buffer must expose a backing byte array.
            yuvAllocation.copyFrom(buffer.array());
        }

        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        public void copyToSurface() {
            // Converts into the RGBA allocation, then ioSend queues that frame to the attached
            // Surface.
            scriptIntrinsicYuvToRGB.forEach(rgbaAllocation);
            rgbaAllocation.ioSend();
        }

        public void release() {
            // Frees the allocations and the script. The writer must not be used after this call.
            rgbaAllocation.destroy();
            yuvAllocation.destroy();
            scriptIntrinsicYuvToRGB.destroy();
        }
    }

    /**
     * Downsamples an NV21 frame by an integer factor with bicubic filtering. With a scale of 1 or
     * less, no script is created and resize only copies bytes.
     */
    public class Nv21Resizer {
        public ScriptIntrinsicResize scriptIntrinsicResize;
        public ByteBuffer buffer;
        public Allocation yuvAllocation;
        public Allocation resizedYuvAllocation;

        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        public Nv21Resizer(int width, int height, int scale) {
            if (scale > 1) {
                scriptIntrinsicResize = ScriptIntrinsicResize.create(renderScript);
                yuvAllocation = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.YUV(renderScript)).setX(width).setY(height).setYuvFormat(ImageFormat.NV21).create(), Allocation.USAGE_SCRIPT);
                // Integer division truncates the size. Example: 1280x720 with scale 2 gives a
                // 640x360 NV21 allocation.
                resizedYuvAllocation = Allocation.createTyped(renderScript, new Type.Builder(renderScript, Element.YUV(renderScript)).setX(width / scale).setY(height / scale).setYuvFormat(ImageFormat.NV21).create(), Allocation.USAGE_SCRIPT);
                scriptIntrinsicResize.setInput(yuvAllocation);
            }
            // NV21 uses 12 bits per pixel. Example: 1280*720*12/8/2/2 = 345600 bytes, which equals
            // 640*360*1.5.
            buffer = ByteBuffer.allocateDirect(width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 / scale / scale);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
        public ByteBuffer resize(ByteBuffer src) {
            if (scriptIntrinsicResize != null) {
                yuvAllocation.copyFrom(src.array());
                // Runs bicubic resampling from the full-size input into the reduced allocation,
                // then copies the result into the reusable buffer.
                scriptIntrinsicResize.forEach_bicubic(resizedYuvAllocation);
                resizedYuvAllocation.copyTo(buffer.array());
            } else {
                // Without a script, copies exactly buffer.length bytes, so src must hold at least
                // that many.
                System.arraycopy(src.array(), 0, buffer.array(), 0, buffer.array().length);
            }
            // The same buffer instance is returned on every call, so the next resize overwrites
            // the previous result.
            return buffer;
        }
    }

    public void createMerger() throws Engine.LicenseException, IOException {
        // Only the translation dictionary name and a document type of None are supplied. This call
        // can throw LicenseException, which findText treats as fatal for its worker.
        merger = getEngine().instance().getFullTextFrameMerger(null, null, null, null, null, translationDictionaryName, FullTextFrameMerger.DataCaptureDocumentType.None, null);
    }

    @Override
    public Worker doCreateWorker(int index) {
        return new Worker(index);
    }

    @Override
    public void doBeforeStart() {
        // The writer is sized to the service's current frame width and height, so those must be
        // set before start.
        super.doBeforeStart();
        if (surface != null) {
            token = -1;
            writer = new Nv21ToSurfaceWriter(surface, width, height);
        }
    }

    @Override
    public void doOnStop() {
        // Double-checked under the service lock, so the merger is never closed while a worker is
        // adding a frame inside its own synchronized block.
        if (merger != null) {
            synchronized (this) {
                if (merger != null) {
                    merger.close();
                    merger = null;
                }
            }
        }
        // Runs after the merger is closed. The writer is released without taking the lock.
        if (writer != null) {
            writer.release();
            writer = null;
        }
    }

    @Override
    public void doInvalidate() {
        // Only drops the merger. The next findText iteration sees merger == null and builds a
        // fresh one if merging is enabled.
        if (merger != null) {
            synchronized (this) {
                if (merger != null) {
                    merger.close();
                    merger = null;
                }
            }
        }
    }

    @Override
    public boolean isRecognitionEnabled() {
        return enableRecognition;
    }

    @Override
    public ITextCaptureService.ExtendedSettings getExtendedSettings() {
        // The service itself implements ExtendedSettings, so setters called through this object
        // change the same fields the workers read.
        return this;
    }

    /**
     * One worker per index. Each keeps its own manager and its own copy of the invalidation
     * counter, and only the merger and prevImageId are shared across workers.
     */
    public class Worker extends RecognitionService.Worker {
        public boolean isWaitingKeyFrame = false;
        public int dX = 0;
        public int dY = 0;
        /**
         * The worker's copy of the service counter. A mismatch with the service makes the loops
         * rebuild the manager and skip results that were computed under old settings.
         */
        public int invalidateCounter = 0;
        /**
         * Snapshots of quad vertices taken by createSnapshot, used by updateKey and
         * calculateKeyFrameTransform to accumulate dX and dY.
         */
        public Point[] keyPoints;
        public Point[] lastPoints;
        public int keyHash;

        public Worker(int index) {
            super(index);
        }

        @Override
        public void doWork() throws Exception {
            if (enableRecognition) {
                findText();
            } else {
                saveVideoFrames();
            }
        }

        /**
         * Frames are fetched without recognition, and an empty NotReady result is posted for each
         * one so the callback keeps ticking. The loop ends only on interruption.
         */
        public void saveVideoFrames() {
            while (true) {
                try {
                    long startProcessingTime = System.currentTimeMillis();
                    getNextImage();
                    postOnProcessed(null, FrameMergerResult.MergeConfidenceStatus.MCS_NotReady, RecognitionManager.RecognitionWarning.NoWarning);
                    // A negative interval selects the 300 ms default. Example: with 300 ms and 120
                    // ms of processing, the worker sleeps 180 ms; with 400 ms of processing, it
                    // does not sleep.
                    int intervalMs = (saveVideoFramesIntervalMs >= 0) ? saveVideoFramesIntervalMs : 300;
                    long processingDuration = System.currentTimeMillis() - startProcessingTime;
                    if (processingDuration < intervalMs) {
                        sleep(intervalMs - processingDuration);
                    }
                } catch (InterruptedException ignored) {
                    // Interruption is the normal way this loop stops. Any other exception is
                    // reported and the loop continues with the next frame.
                    break;
                } catch (Exception e) {
                    postOnError(e);
                }
            }
        }

        private void findText() throws Engine.LicenseException {
            RecognitionManager manager = null;
            FullTextFrameMergerResult mergeResult;
            try {
                while (true) {
                    try {
                        checkIsInterrupted();

                        //Create new recognition manager when invalidationCounter is changed
                        if (manager == null || TextCaptureService.this.invalidateCounter != invalidateCounter) {
                            if (manager != null)
                                manager.close();
                            // The manager is built from the settings as they are at this moment.
                            // The counter copied just after records which settings generation it
                            // reflects.
                            manager = createRecognitionManager(languages, userLanguagesPatternFilename, userLanguages, enableVerticalTextCJK, 0, findTextExtendedOptions, enableDocumentAnalysisToFindText);
                            invalidateCounter = TextCaptureService.this.invalidateCounter;
                        }

                        MocrTextAreasOnPhoto areas = null;
                        MocrLayout layout = null;
                        RecognitionCallback cb = null;

                        boolean findSmallText = false;
                        // Several workers can reach this at once, so the null check is repeated
                        // under the service lock to create only one merger.
                        if (enableFrameMerging && merger == null) {
                            synchronized(TextCaptureService.this) {
                                if (merger == null)
                                    createMerger();
                            }
                        }

                        // Blocks until a frame is available. The interruption check after it lets
                        // stop take effect before any costly recognition starts.
                        NV21Image nv21FrameImage = getNextImage();
                        checkIsInterrupted();

                        // Small text mode is queried only for images that have an id
                        if (currentImageId != null)
                            findSmallText = manager.isSearchSmallTextModeEnabled();

                        cb = new RecognitionCallback();
                        // Exactly one of layout or areas becomes non-null, depending on the
                        // document analysis flag.
                        if (enableDocumentAnalysisToFindText) {
                            layout = manager.recognizeText(nv21FrameImage, null, cb);
                        } else {
                            areas = manager.findTextOnVideo(nv21FrameImage, false, cb);
                        }

                        //post callback
                        FrameMergerResult.MergeConfidenceStatus confidence = null;
                        String prevImageId = "";
                        MocrTextAreasOnPhoto mergedAreas = null;
                        try {
                            checkIsInterrupted();
                            // Serializes merger access and the prevImageId swap across workers,
                            // and keeps doInvalidate or doOnStop from closing the merger
                            // mid-frame.
                            synchronized (TextCaptureService.this) {

                                // Skip the frame if the settings were changed meanwhile
                                if (TextCaptureService.this.invalidateCounter != invalidateCounter)
                                    continue;

                                // The shared previous image id is handed to the debug info, and
                                // this frame's id becomes the next frame's predecessor.
                                prevImageId = TextCaptureService.this.prevImageId;
                                TextCaptureService.this.prevImageId = currentImageId;
                                if (merger != null) {
                                    if (layout != null) {
                                        merger.addFrame(layout, 0);
                                    } else {
                                        merger.addFrame(areas, 0);
                                    }
                                    // The merged result reflects every frame added since this
                                    // merger was created, so its status can rise from NotReady
                                    // toward stable as frames accumulate.
                                    mergeResult = merger.getResultAsAreasOnPhoto();
                                    mergedAreas = mergeResult.getAreasOnPhoto();
                                    confidence = mergeResult.getStatus();
                                } else {
                                    // Without a merger, single-frame areas are reported as
                                    // Tentative. In document analysis mode areas is null, so this
                                    // path ends in the NotReady post below.
                                    confidence = FrameMergerResult.MergeConfidenceStatus.MCS_Tentative;
                                    mergedAreas = areas;
                                }
                            }
                        } finally {
                            if (currentImageId != null) {
                                attachDebugInfo(findSmallText, areas, prevImageId, confidence, mergedAreas);
                            }
                        }
                        checkIsInterrupted();
                        // Post layout to callback
                        if (mergedAreas != null && mergedAreas.getTextAreas() != null) {

                            TextLine[] lines;

                            if (translationDictionaryName != null) {

                                // Counts the segments first to size the array. Example: areas with
                                // 3 and 1 segments give 4 lines.
                                int capacity = 0;
                                for (MocrTextAreaOnPhoto area : mergedAreas.getTextAreas()) {
                                    capacity += area.getTranslationSegments().size();
                                }
                                lines = new TextLine[capacity];

                                int i = 0;
                                for (MocrTextAreaOnPhoto area : mergedAreas.getTextAreas()) {
                                    for (MocrTranslationSegment segment : area.getTranslationSegments()) {
                                        // Convert quad from core API format
                                        Point[] quad = new Point[4];
                                        for (int j = 0; j < 4; ++j) {
                                            Point pt = segment.getQuadrangleVertex(j);
                                            quad[j] = new Point(pt.x, pt.y);
                                        }

                                        String lineText = segment.getTranslation();
                                        lineText = lineText.toUpperCase(); // Comment it out if you want text with original registry
                                        int textColor = BGR2ARGB(segment.getTextColor());
                                        int bgColor = BGR2ARGB(segment.getBackgroundColor());
                                        // One CharInfo per character of the translated text, all
                                        // with the segment's text and background colors.
                                        CharInfo[] charInfos = new CharInfo[lineText.length()];
                                        for (int j = 0; j < charInfos.length; ++j) {
                                            charInfos[j] = new CharInfo(textColor, bgColor, null);
                                        }
                                        lines[i++] = new TextLine(lineText, quad, charInfos);
                                    }
                                }

                            } else {

                                // One line per area, carrying the area's text. charInfos is null
                                // because character colors are not gathered in this mode.
                                lines = new TextLine[mergedAreas.getTextAreas().size()];

                                int i = 0;
                                for (MocrTextAreaOnPhoto area : mergedAreas.getTextAreas()) {
                                    // Convert quad from core API format
                                    Point[] quad = new Point[4];
                                    for (int j = 0; j < 4; ++j) {
                                        Point pt = area.getQuadrangleVertex(j);
                                        quad[j] = new Point(pt.x, pt.y);
                                    }

                                    String lineText = area.getText();
                                    lines[i] = new TextLine(lineText, quad, null);
                                    ++i;
                                }
                            }
                            // Carries the warning that the recognition callback recorded for this
                            // frame, together with the merge status.
                            postOnProcessed(lines, confidence, cb.Warning);
                        } else {
                            postOnProcessed(null, FrameMergerResult.MergeConfidenceStatus.MCS_NotReady, RecognitionManager.RecognitionWarning.NoWarning);
                        }
                    } catch (InterruptedException ignored) {
                        break;
                    } catch (Engine.LicenseException ex) {
                        // A license failure stops this worker for good after reporting the error.
                        postOnError(ex);
                        break;
                    } catch (Exception ex) {
                        // An exception raised during shutdown ends the loop quietly. Otherwise it
                        // is reported and the next frame is tried.
                        if (isInterrupted())
                            break;
                        postOnError(ex);
                    }
                }
            } finally {
                // Runs on every exit path, including license errors and interruption, so the
                // manager's resources are released.
                if (manager != null) manager.close();
            }
        }

        /**
         * Finds text on full-size frames, then tracks the found areas through motion correction
         * against a half-size copy of the frame for as long as this worker holds the token.
         */
        private void findTextTranslationScenario() throws Engine.LicenseException {
            RecognitionManager manager = null;
            Nv21Resizer resizer = null;
            try {
                while (true) {
                    try {

                        //Recreate manager in case of invalidateCounter changed
                        if (manager == null || TextCaptureService.this.invalidateCounter != invalidateCounter) {
                            // The half-scale resizer is rebuilt together with the manager, so it
                            // follows the current frame size.
                            resizer = new Nv21Resizer(width, height, 2);
                            if (manager != null)
                                manager.close();
                            manager = createRecognitionManager(languages, userLanguagesPatternFilename, userLanguages, enableVerticalTextCJK, 0, findTextExtendedOptions, false);
                            invalidateCounter = TextCaptureService.this.invalidateCounter;
                        }

                        NV21Image frame = getNextImage();
                        String startName = "START " + Integer.toString(index);
                        MocrTextAreasOnPhoto areas = manager.findTextOnVideo(frame, false, new RecognitionCallback());
                        // Results produced under old settings are discarded, and the next
                        // iteration rebuilds the manager.
                        if (TextCaptureService.this.invalidateCounter != invalidateCounter)
                            continue;

                        if (areas == null || areas.getTextAreas() == null) {
                            postOnProcessed(null, FrameMergerResult.MergeConfidenceStatus.MCS_NotReady, RecognitionManager.RecognitionWarning.NoWarning);
                            continue;
                        }
                        boolean isKey = true;
                        manager.detectColorsInTextAreas(areas);
                        // Vertices are multiplied by 2 further below when the overlay rects are
                        // built.
                        areas.scaleTextAreas(1, 2, 0, 0);
                        // Produces a half-size NV21 copy of the frame in the resizer's reusable
                        // buffer, which is then wrapped as the reduced image.
                        ByteBuffer rgbaBuffer = resizer.resize(frame.buffer);
                        saveImageBufferNV21(width / 2, height / 2, orientation, areaOfInterest, rgbaBuffer);
                        NV21Image reduced = new NV21Image(rgbaBuffer, width / 2, height / 2, orientation);

                        // Keep tracking the found areas while this worker holds the token
                        while (isKey || token == index) {
                            Point[] rectsSnapshot = createSnapshot(areas);

                            // If motion correction fails, tracking stops and an empty NotReady
                            // result is posted.
                            if (!manager.performMotionCorrectionWithContext(frame, reduced, areas, false, 2)) {
                                postOnProcessed(null, FrameMergerResult.MergeConfidenceStatus.MCS_NotReady, RecognitionManager.RecognitionWarning.NoWarning);
                                break;
                            }
                            int maxShift = calculateMaxSqrShift(rectsSnapshot, createSnapshot(areas));
                            // The threshold applies to a squared distance. Example: a vertex that
                            // moves by (3, 1) gives 10 and resets the reference frame; a move of
                            // (3, 0) gives 9 and does not.
                            if (maxShift > 9) {
                                manager.performMotionCorrectionSetCurrentFrameAsNewReference();
                            }

                            if (isKey) {
                                // Claiming the token makes any other worker in this loop exit at
                                // its own next check.
                                token = index;
                                isKey = false;
                            } else if (token != index) {
                                break;
                            }
                            if (TextCaptureService.this.invalidateCounter != invalidateCounter)
                                break;

                            TextLine[] rects;
                            if (translationDictionaryName == null) {
                                // Allocates one TextLine per text line. Every line of an area
                                // shares that area's quad and full text, and its CharInfo colors
                                // come from its characters.
                                int rectCount = 0;
                                for (MocrTextAreaOnPhoto area : areas.getTextAreas()) {
                                    rectCount += area.getTextLines().size();
                                }
                                rects = new TextLine[rectCount];
                                int i = 0;
                                for (MocrTextAreaOnPhoto area : areas.getTextAreas()) {
                                    Point[] quad = new Point[4];
                                    for (int j = 0; j < 4; ++j) {
                                        Point point = area.getQuadrangleVertex(j);
                                        quad[j] = new Point(point.x * 2, point.y * 2);
                                    }
                                    for (MocrTextLine textLine : area.getTextLines()) {
                                        Collection<MocrCharacter> characters = textLine.getCharacters();
                                        CharInfo[] charInfos = new CharInfo[characters.size()];
                                        int j = 0;
                                        for (MocrCharacter c : characters) {
                                            int charColor = BGR2ARGB(c.getColor());
                                            int charBgColor = BGR2ARGB(c.getBgColor());
                                            charInfos[j] = new CharInfo(charColor, charBgColor, null);
                                            ++j;
                                        }
                                        rects[i] = new TextLine(area.getText(), quad, charInfos);
                                        ++i;
                                    }
                                }
                            } else {
                                int capacity = 0;
                                for (MocrTextAreaOnPhoto area : areas.getTextAreas()) {
                                    capacity += area.getTranslationSegments().size();
                                }
                                rects = new TextLine[capacity];

                                // Make rects for overlay
                                int i = 0;
                                for (MocrTextAreaOnPhoto area : areas.getTextAreas()) {
                                    for (MocrTranslationSegment segment : area.getTranslationSegments()) {
                                        // Convert quad from core API format
                                        Point[] quad = new Point[4];
                                        for (int j = 0; j < 4; ++j) {
                                            Point pt = segment.getQuadrangleVertex(j);
                                            quad[j] = new Point(pt.x * 2, pt.y * 2);
                                        }

                                        String lineText = segment.getTranslation();
                                        int textColor = BGR2ARGB(segment.getTextColor());
                                        int bgColor = BGR2ARGB(segment.getBackgroundColor());
                                        CharInfo[] charInfos = new CharInfo[lineText.length()];
                                        for (int j = 0; j < charInfos.length; ++j) {
                                            charInfos[j] = new CharInfo(textColor, bgColor, null);
                                        }
                                        rects[i++] = new TextLine(lineText, quad, charInfos);
                                    }
                                }
                            }
                            writer.copyToSurface();
                            reduced = null;
                        }
                    } catch (InterruptedException ignored) {
                        break;
                    } catch (Exception e) {
                        postOnError(e);
                    }
                }
            } finally {
                if (manager != null) manager.close();
            }
        }

        /**
         * The divisor is expected to equal the resizer's scale, so that the saved and wrapped
         * dimensions match the bytes in the resized buffer.
         */
        private NV21Image getNextImage(Nv21Resizer resizer, int divisor) throws InterruptedException, ImageLoadingFailedException {
            ByteBuffer orig = getNextBuffer(true);
            ByteBuffer rotated = resizer.resize(orig);
            saveImageBufferNV21(width/divisor, height/divisor, orientation, areaOfInterest, rotated);
            return new NV21Image(rotated, width/divisor, height/divisor, orientation);
        }

        private NV21Image getNextKeyFrame() throws InterruptedException, ImageLoadingFailedException {
            // True only while this worker is blocked fetching the frame. The finally clears it
            // even when the wait is interrupted or fails.
            isWaitingKeyFrame = true;
            try {
                ByteBuffer orig = getNextBuffer(false);
                saveImageBufferNV21(width, height, orientation, areaOfInterest, orig);
                return new NV21Image(orig, width, height, orientation);
            }
            finally {
                isWaitingKeyFrame = false;
            }
        }

        /**
         * Returns four copied vertices per area, in area order. Copying keeps the snapshot
         * unchanged when motion correction later moves the live quads. No areas yield an empty
         * array.
         */
        private Point[] createSnapshot(MocrTextAreasOnPhoto areas) {
            Point[] quads = new Point[areas.getTextAreas().size() * 4];
            int count = 0;
            for (MocrTextAreaOnPhoto area : areas.getTextAreas()) {
                for (int j = 0; j < 4; ++j) {
                    quads[count++] = new Point(area.getQuadrangleVertex(j));
                }
            }
            return quads;
        }

        /**
         * Does nothing until keyPoints has been set. An object with the same hashCode refreshes
         * lastPoints. A different object folds the accumulated shift into dX and dY, then becomes
         * the new key.
         */
        public void updateKey(MocrTextAreasOnPhoto areaWithTranslation2) {
            synchronized (this) {
                String tag;
                if (keyPoints != null) {
                    if (areaWithTranslation2.hashCode() == keyHash) {
                        lastPoints = createSnapshot(areaWithTranslation2);
                        tag = "UPDATE " + lastPoints[0].toString();
                    } else {
                        // Must run before keyPoints is replaced, because it reads the old key and
                        // last snapshots and then clears both.
                        calculateKeyFrameTransform();
                        keyPoints = createSnapshot(areaWithTranslation2);
                        keyHash = areaWithTranslation2.hashCode();
                        tag = "UPDATE (!) " + keyPoints[0].toString();
                    }
                }
            }
        }

        /**
         * Average displacement from fromPoints to toPoints; integer division truncates toward
         * zero. Example: x shifts of 3 and 4 give 7/2 = 3. toPoints must be at least as long as
         * fromPoints, and fromPoints must not be empty or the division throws.
         */
        private Point calculateShift(Point[] fromPoints, Point[] toPoints) {
            int shiftX = 0;
            int shiftY = 0;
            for (int i = 0; i < fromPoints.length; ++i) {
                Point from = fromPoints[i];
                Point to = toPoints[i];
                shiftX += to.x - from.x;
                shiftY += to.y - from.y;
            }
            shiftX /= fromPoints.length;
            shiftY /= fromPoints.length;
            return new Point(shiftX, shiftY);
        }

        /**
         * Returns the largest squared vertex displacement, or 0 for empty input. Example: (0,0) to
         * (2,-3) gives 4 + 9 = 13. toPoints must be at least as long as fromPoints.
         */
        private int calculateMaxSqrShift(Point[] fromPoints, Point[] toPoints) {
            int maxShift = 0;
            for (int i = 0; i < fromPoints.length; ++i) {
                Point from = fromPoints[i];
                Point to = toPoints[i];
                int shiftX = to.x - from.x;
                int shiftY = to.y - from.y;
                int sqrShift = shiftX * shiftX + shiftY * shiftY;
                if (sqrShift > maxShift) maxShift = sqrShift;
            }
            return maxShift;
        }

        /**
         * Adds the average key-to-last shift to dX and dY. When either snapshot is missing, it
         * only clears them. Both snapshots are always reset to null.
         */
        private void calculateKeyFrameTransform() {
            synchronized (this) {
                Point keyFrameShift = null;
                if (keyPoints != null && lastPoints != null) {
                    if (keyPoints.length > 0) {
                        keyFrameShift = calculateShift(keyPoints, lastPoints);
                    }
                }
                if (keyFrameShift != null) {
                    dX += keyFrameShift.x;
                    dY += keyFrameShift.y;
                }
                keyPoints = null;
                lastPoints = null;
            }
        }

        private int BGR2ARGB(int bgr) {
            // The red channel is taken from the low byte. Example: 0x112233 gives red 0x33, green
            // 0x22, blue 0x11, which is 0xFF332211 with full alpha.
            return Color.argb(255,  bgr & 0xff, (bgr >> 8) & 0xff, (bgr >> 16) & 0xff);
        }

        private void postOnProcessed(final TextLine[] textLines, FrameMergerResult.MergeConfidenceStatus status, RecognitionManager.RecognitionWarning warning) {
            IRecognitionService.Callback cb = TextCaptureService.this.callback;
            if (cb != null) {
                // The service callback must implement ITextCaptureService.Callback, or this cast
                // throws ClassCastException.
                final ITextCaptureService.Callback textCaptureCallback = (ITextCaptureService.Callback) cb;
                final Warning resultWarning;
                if (warning != null) {
                    // Only SmallTextSize is surfaced, as TextTooSmall. All other warnings, and a
                    // null warning, become null.
                    switch (warning) {
                        case SmallTextSize:
                            resultWarning = Warning.TextTooSmall;
                            break;
                        default:
                            resultWarning = null;
                            break;
                    }
                } else {
                    resultWarning = null;
                }

                // Maps by ordinal, so ResultStabilityStatus must declare its constants in the same
                // order as MergeConfidenceStatus, and status must be non-null.
                final ResultStabilityStatus finalStatus = ResultStabilityStatus.values()[status.ordinal()];
                // With a surface, the callback runs on the worker thread, keeping it in step with
                // frames drawn there. Otherwise it is posted to the handler's thread.
                if (surface != null) {
                    textCaptureCallback.onFrameProcessed(textLines, finalStatus, resultWarning);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            textCaptureCallback.onFrameProcessed(textLines, finalStatus, resultWarning);
                        }
                    });
                }
            }
        }
    }

    /**
     * A negative value, the default, makes saveVideoFrames pace frames at 300 ms.
     */
    public int saveVideoFramesIntervalMs = -1;

    @Override
    public boolean isCJKVerticalTextEnabled() {
        return enableVerticalTextCJK;
    }

    @Override
    public void setCJKVerticalTextEnabled(boolean isEnabled) {
        // No invalidation happens here. The value is applied when a worker next builds its
        // manager.
        enableVerticalTextCJK = isEnabled;
    }

    @Override
    public void setRecognitionEnabled(boolean isEnabled) {
        // A running worker only sees the change the next time doWork is entered.
        enableRecognition = isEnabled;
    }

    @Override
    public boolean isFrameMergingEnabled() {
        return enableFrameMerging;
    }

    @Override
    public void setFrameMergingEnabled(boolean isEnabled) {
        // Disabling merging does not close an existing merger. findText keeps feeding it until
        // doInvalidate or doOnStop drops it.
        enableFrameMerging = isEnabled;
    }

    @Override
    public void setNamedProperty(String name, Object value) {
        if (name == null)
            throw new IllegalArgumentException("Argument 'name' is null");
        switch (name) {
            case "CustomRecognitionLanguages":
                // A null value clears both the pattern name and the user languages, then
                // invalidates so managers are rebuilt without them.
                if (value == null) {
                    userLanguagesPatternFilename = null;
                    userLanguages = null;
                    invalidate();
                } else {
                    if (!(value instanceof String))
                        throw new IllegalArgumentException("'Value' argument should be string for 'languages' property");
                    setCustomRecognitionLanguages((String) value);
                }
                break;
            case "UseDocumentAnalysisToFindText":
                // Values that are neither null nor Boolean are ignored. findText picks the new
                // path on its next frame, while a manager keeps the value it was built with until
                // the next invalidation.
                if (value == null) {
                    enableDocumentAnalysisToFindText = false;
                } else if (value instanceof Boolean) {
                    enableDocumentAnalysisToFindText = (Boolean)value;
                }
                break;
            case "SaveVideoFramesIntervalMs":
                if (value == null) {
                    // Null restores the 300 ms default through the negative sentinel.
                    saveVideoFramesIntervalMs = -1;
                } else {
                    if (!(value instanceof Integer))
                        throw new IllegalArgumentException("'Value' argument should be Integer");
                    saveVideoFramesIntervalMs = (Integer)value;
                }
                break;
            default:
                // Names not handled here are delegated to the base service, which decides whether
                // they are valid.
                super.setNamedProperty(name, value);
        }
    }

    /**
     * Expects a pattern file name ending in .rom, then one line per language as name:id or
     * name:id:NoDictionary. Example: "pat.rom\nfoo:7\nbar:8:NoDictionary" gives pattern "pat",
     * language 7 with words file "foo", and language 8 with no words file.
     */
    private void setCustomRecognitionLanguages(String userLanguagesDesc) {
        String[] lines = userLanguagesDesc.split("\\n");

        // Make sure user selected language pack
        if (lines.length < 2)
            throw new IllegalArgumentException("Wrong language config: no language selected or rom file presented");

        // Pattern file name
        String romFileNameWithExt = lines[0];
        if (!romFileNameWithExt.endsWith(PATTERN_FILE_EXTENSION))
            throw new IllegalArgumentException("Wrong patterns file name");
        // Removes the extension. Example: "pat.rom" becomes "pat".
        String patternFilename = romFileNameWithExt.substring(0, romFileNameWithExt.length() - PATTERN_FILE_EXTENSION.length());

        // Languages
        HashSet<IRecognitionLanguage> newUserLanguages = new HashSet<IRecognitionLanguage>();
        Set<Integer> ids = new HashSet<Integer>();
        for (int i = 1; i < lines.length; ++i) {
            String[] tokens = lines[i].split(":");
            int id;
            String trustedUserWordsFile = null;
            if (tokens.length < 2 || tokens.length > 3)
                throw new IllegalArgumentException(String.format("Wrong numbers of tokens in language described in line %d", i));
            try {
                // Integer.valueOf throws NumberFormatException for non-numeric ids, which is
                // rethrown as IllegalArgumentException with the line index.
                id = Integer.valueOf(tokens[1]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(String.format("Wrong language id described in line %d", i));
            }
            // A third token must be exactly NoDictionary and leaves the words file null. With two
            // tokens, the first token is used as the words file.
            if (tokens.length == 3) {
                if (!tokens[2].equals("NoDictionary"))
                    throw new IllegalArgumentException(String.format("Wrong language description in line %d", i));
            } else {
                trustedUserWordsFile = tokens[0];
            }
            // Ids must be unique across all lines. Example: "a:5" followed by "b:5" is rejected.
            if (ids.contains(id))
                throw new IllegalArgumentException("Duplicate language ids");
            ids.add(id);
            newUserLanguages.add(new UserRecognitionLanguage(id, trustedUserWordsFile));
        }
        // Fields are assigned only after every line has validated, so a bad config throws and
        // leaves the previous custom languages untouched.
        userLanguagesPatternFilename = patternFilename;
        userLanguages = newUserLanguages;
        invalidate();
    }
}
