/*
 * Builds on SwipeView to show one MenuItem text page per mode. Each item carries its own focused
 * colour. Whenever an item is added, a listener is set or the page changes, updateColors paints
 * the current item in its colour, dims the others to half-transparent white and reports the colour
 * to the listener.
 */
package com.mitavik.mobile.lingvo.widget.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode menu of the camera screen: one text page per mode. The page shown takes its item's
 * colour, which the listener hears.
 */
public class SwipeMenuWidget extends SwipeView {
    public interface OnEvent {
        void onColorChanged(int color);
    }

    public class MenuItem extends TextView {
        private int focusedColor = 0xFFFFFFFF;

        public MenuItem(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        public void setMenuText(String text) {
            setText(text);
        }

        public void setFocusedColor(int color) {
            focusedColor = color;
        }
    }

    /**
     * addItem appends to this list and to the pages together, so a page index also indexes this
     * list.
     */
    private final List<MenuItem> items = new ArrayList<>();
    private OnEvent listener;

    public SwipeMenuWidget(Context context) {
        super(context);
    }

    public SwipeMenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(MenuItem item) {
        items.add(item);
        addPage(item);
        updateColors();
    }

    public void setListener(OnEvent listener) {
        this.listener = listener;
        updateColors();
    }

    /**
     * Moves to the next mode, after the last one back to the first.
     */
    public void toggle() {
        if (isEnabled() && !items.isEmpty()) {
            // The modulo wraps around: with 3 items, page 2 goes to (2 + 1) % 3 = 0.
            scrollToPage((getCurrentPage() + 1) % items.size());
        }
    }

    @Override
    protected void onPageChanged(int oldPage, int newPage) {
        // Colours update before the listener set on SwipeView hears of the change.
        updateColors();
        super.onPageChanged(oldPage, newPage);
    }

    private void updateColors() {
        // Guards the empty list: with no items the current page 0 is not below size 0.
        if (getCurrentPage() >= items.size()) {
            return;
        }
        int color = items.get(getCurrentPage()).focusedColor;
        for (MenuItem item : items) {
            item.setTextColor(item == items.get(getCurrentPage()) ? color : 0x80FFFFFF);
        }
        if (listener != null) {
            listener.onColorChanged(color);
        }
    }
}
