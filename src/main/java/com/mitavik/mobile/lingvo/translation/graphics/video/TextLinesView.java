/*
 * Holds the latest text lines and a matrix from frame to view coordinates. setLines replaces both
 * and asks for a redraw, and onDraw paints each line as a filled box in the line's colours with
 * the text sized to fit inside it.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mitavik.mobile.rtr.ITextCaptureService;

/**
 * Draws text lines found on a camera frame over the preview: each on its own background, in the
 * line's place and colours.
 */
public final class TextLinesView extends View {

    public ITextCaptureService.TextLine[] lines = new ITextCaptureService.TextLine[0];
    private final Matrix frameToView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lines are on an upright frame of the given size shown at previewBounds. */
    public void setLines(ITextCaptureService.TextLine[] lines, int frameWidth, int frameHeight, Rect previewBounds) {
        this.lines = lines;
        // FILL scales x and y on their own and adds the bounds' offset, so a 640x480 frame shown
        // at (100,0)-(1380,960) maps frame point (10,20) to (120,40).
        frameToView.setRectToRect(new RectF(0, 0, frameWidth, frameHeight), new RectF(previewBounds), Matrix.ScaleToFit.FILL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ITextCaptureService.TextLine line : lines) {
            // The quadrangle's four corners are flattened to x,y pairs and mapped together, and
            // the upright box that bounds them is what gets drawn, so a tilted line gets an
            // upright box.
            float[] points = new float[8];
            for (int i = 0; i < 4; i++) {
                points[2 * i] = line.quadrangle[i].x;
                points[2 * i + 1] = line.quadrangle[i].y;
            }
            frameToView.mapPoints(points);
            RectF box = new RectF(points[0], points[1], points[0], points[1]);
            for (int i = 1; i < 4; i++) box.union(points[2 * i], points[2 * i + 1]);
            // Without per-character info the line falls back to black on white; otherwise the
            // first character's colours stand for the whole line.
            boolean colored = line.charInfo != null && line.charInfo.length > 0;
            paint.setColor(colored ? line.charInfo[0].backgroundColor : Color.WHITE);
            canvas.drawRect(box, paint);
            paint.setColor(colored ? line.charInfo[0].textColor : Color.BLACK);
            // Text height starts at 80% of the box; if the measured width overflows, the size
            // shrinks in proportion, e.g. size 40 text measuring 125 in a box 100 wide becomes
            // size 32.
            paint.setTextSize(box.height() * 0.8f);
            float width = paint.measureText(line.text);
            if (width > box.width()) paint.setTextSize(paint.getTextSize() * box.width() / width);
            // The baseline is placed 20% of the box height above its bottom, matching the 80% text
            // size.
            canvas.drawText(line.text, box.left, box.bottom - box.height() * 0.2f, paint);
        }
    }
}
