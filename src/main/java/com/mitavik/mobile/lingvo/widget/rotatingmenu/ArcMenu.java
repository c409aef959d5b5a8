/*
 * Stacks several vertical button columns, keyed by an int index, in one FrameLayout with only the
 * current column visible. addItem creates a column the first time its index is used, and
 * switchLayout hides every other column and swings the chosen one in with a short rotation.
 */
package com.mitavik.mobile.lingvo.widget.rotatingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Several sets of buttons in one place; switchLayout turns to another set.
 */
public class ArcMenu extends FrameLayout {
    private final SparseArray<LinearLayout> layouts = new SparseArray<>();
    /**
     * Starts at 0, so a column created with index 0 is visible and any other index starts hidden.
     */
    private int currentLayout;

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(View item, int layoutIndex, View.OnClickListener listener) {
        LinearLayout layout = layouts.get(layoutIndex);
        if (layout == null) {
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setVisibility(layoutIndex == currentLayout ? VISIBLE : GONE);
            layouts.put(layoutIndex, layout);
            addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        // Height 0 with weight 1 shares the column's height equally among its items.
        layout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void switchLayout(int layoutIndex) {
        // The current index and indices that have no items are ignored, so no animation plays.
        if (layoutIndex == currentLayout || layouts.get(layoutIndex) == null) {
            return;
        }
        currentLayout = layoutIndex;
        for (int i = 0; i < layouts.size(); i++) {
            layouts.valueAt(i).setVisibility(layouts.keyAt(i) == layoutIndex ? VISIBLE : GONE);
        }
        // Rotates from -90 to 0 degrees about the middle of the right edge over 300 ms; the column
        // fills this view, so the pivot lands on the column's right edge.
        RotateAnimation rotation = new RotateAnimation(-90, 0, getWidth(), getHeight() / 2f);
        rotation.setDuration(300);
        layouts.get(layoutIndex).startAnimation(rotation);
    }
}
