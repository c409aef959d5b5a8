/*
 * Draws a circular progress ring: a faint full circle as the track, with a thicker white arc over
 * it that sweeps clockwise from the top in proportion to progress over max. onMeasure sizes the
 * circle and stores its bounds in _ovalRect for onDraw to use. setProgress clamps its value to
 * 0..max and redraws only when the value changes.
 */
package com.mitavik.mobile.lingvo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CycleProgressBar extends View
{
	private final static int LINE = Color.argb(102, 0x33, 0x33, 0x33);
	private final Paint _paint = initPaint();
	private final RectF _ovalRect = new RectF(0, 0, 0, 0);
	private int _progerssMax = 100;
	private int _progress;
	private float _radius;

	public CycleProgressBar(Context context)
	{
		this(context, null);
	}

	public CycleProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public synchronized void setProgress(int progress)
	{
		if (progress < 0)
			progress = 0;
		if (progress > _progerssMax)
			progress = _progerssMax;
		if (progress != this._progress)
		{
			this._progress = progress;
			refreshProgress();
		}
	}

	public synchronized void setMax(int max)
	{
		this._progerssMax = max;
	}

	public int getProgress()
	{
		return this._progress;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(LINE);
		_paint.setStrokeWidth(2);
		canvas.drawArc(_ovalRect, -90, 360, false, _paint);
		// No arc is drawn at 0 or at max, so a full value shows just the track. For example, 25 of
		// 100 sweeps 90 degrees, from the top (-90) to three o'clock.
		if (_progress < _progerssMax && _progress > 0)
		{
			_paint.setColor(0xFFFFFFFF);
			_paint.setStrokeWidth(3);
			float sweepAngle = ((float) _progress / (float) _progerssMax) * 360.f;
			canvas.drawArc(_ovalRect, -90, sweepAngle, false, _paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// For a 100 x 60 px view the centre is (50, 30) and the radius is min(50, 30) - 2 = 28, so
		// the oval spans (22, 2) to (78, 58). The 2 px inset keeps the 3 px stroke inside the
		// view.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
		width /= 2;
		height /= 2;
		_radius = Math.min(width, height) - 2;
		_ovalRect.set(width - _radius, height - _radius, width + _radius, height + _radius);
	}

	private Paint initPaint()
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);
		paint.setPathEffect(new CornerPathEffect(10));
		return paint;
	}

	private synchronized void refreshProgress()
	{
		invalidate();
	}
}
