/*
 * Overlay shown while the divider is dragged: a background plus a row of two direction indicators.
 * The first styleable attribute places the arrows. A value of 0 puts them at start and top with
 * end-pointing images. A value of 1 puts them at end and bottom with start-pointing images. Other
 * values keep the layout's defaults. The drag handler calls show and hide around a drag and
 * toggles only the arrows in between.
 */
package com.mitavik.mobile.lingvo.ui.master_detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitavik.mobile.lingvo.market.R;

public final class DragAndDropPromptView extends FrameLayout {

    public final View mPromptBackground;
    public final LinearLayout mPromptArrows;

    public DragAndDropPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_drag_and_drop_prompt, this);
        mPromptArrows = (LinearLayout) findViewById(R.id.promptMotionIndicatorContainer);
        mPromptBackground = findViewById(R.id.promptBackground);
        final ImageView promptStartIndicator = (ImageView) findViewById(R.id.promptStartIndicator);
        final ImageView promptEndIndicator = (ImageView) findViewById(R.id.promptEndIndicator);
        // These params are changed in place during construction, before the first layout, so no
        // setLayoutParams call is needed.
        final LayoutParams layoutParams = (LayoutParams) mPromptArrows.getLayoutParams();
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                com.mitavik.mobile.lingvo.R.styleable.DragAndDropPromptView, 0, 0);
        switch (typedArray.getInteger(0, 0)){
            case 0: {
                layoutParams.gravity = Gravity.START | Gravity.TOP;
                promptStartIndicator.setImageResource(R.drawable.ic_drag_n_drop_indicator_end);
                promptEndIndicator.setImageResource(R.drawable.ic_drag_n_drop_indicator_end);
                break;
            }
            case 1: {
                layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
                promptStartIndicator.setImageResource(R.drawable.ic_drag_n_drop_indicator_start);
                promptEndIndicator.setImageResource(R.drawable.ic_drag_n_drop_indicator_start);
                break;
            }
        }
        typedArray.recycle();
    }

    /**
     * INVISIBLE keeps the space the view takes in the layout, unlike GONE.
     */
    public void hide() {
        mPromptBackground.setVisibility(INVISIBLE);
        hideArrows();
    }

    public void hideArrows() {
        mPromptArrows.setVisibility(INVISIBLE);
    }

    public void showArrows() {
        mPromptArrows.setVisibility(VISIBLE);
    }

    public void show() {
        // Raises the prompt above its siblings so the overlay is not covered while visible.
        bringToFront();
        mPromptBackground.setVisibility(VISIBLE);
        showArrows();
    }
}
