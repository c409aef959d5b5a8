/*
 * Stacks its children and shows one at a time as a single button face; only the visible child is
 * clickable. After inflation the children are captured in order into _childViews, and the one at
 * _currentView, index 0 by default, is shown. doSwitch hides the current face and shows another by
 * index, with an optional cross-fade.
 */
package com.mitavik.mobile.lingvo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget that behaves like a button switching between its child views (icon/text);
 * the switch can optionally be animated.
 */
public class MultiButton extends RelativeLayout
{
	/**
	 * Index into _childViews of the face now shown.
	 */
	private int _currentView = 0;
	private final List<View> _childViews = new ArrayList<View>();

	public MultiButton(Context context)
	{
		this(context, null);
	}

	public MultiButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void doSwitch(int viewIndex, boolean animate)
	{
		// Only the current index is checked, so viewIndex must be below the child count. With no
		// captured children, the index is still stored.
		if (_childViews.size() > _currentView)
		{
			View viewToHide = _childViews.get(_currentView);
			View viewToShow = _childViews.get(viewIndex);

			viewToHide.clearAnimation();
			viewToShow.clearAnimation();

			viewToHide.setClickable(false);
			viewToShow.setClickable(true);

			viewToHide.setVisibility(View.INVISIBLE);
			viewToShow.setVisibility(View.VISIBLE);

			// The old face fades out over 250 ms. The new face waits its 250 ms start offset and
			// then fades in, so the two fades do not overlap.
			if (animate)
			{
				viewToHide.startAnimation(disappearAnimation(250));
				viewToShow.startAnimation(appearAnimation(250));
			}
			viewToShow.bringToFront();
		}
		_currentView = viewIndex;
	}

	public int getCurrentViewIndex()
	{
		return this._currentView;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initialize();
	}

	private void initialize()
	{
		_childViews.clear();
		int count = this.getChildCount();
		for(int i = 0; i < count; i++)
		{
			View v = this.getChildAt(i);
			v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			if(i == this._currentView)
			{
				v.setClickable(true);
				v.setVisibility(View.VISIBLE);
			}
			else
			{
				v.setClickable(false);
				v.setVisibility(View.INVISIBLE);
			}
			this._childViews.add(v);
		}
	}

	private Animation disappearAnimation(long duration)
	{
		AlphaAnimation aa = new AlphaAnimation(1, 0);
		// fillAfter keeps the final alpha after the fade ends, until clearAnimation runs in the
		// next doSwitch.
		aa.setFillAfter(true);
		aa.setDuration(duration);
		return aa;
	}

	private Animation appearAnimation(long duration)
	{
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setFillAfter(true);
		aa.setDuration(duration);
		aa.setStartOffset(250);
		return aa;
	}
}
