/*
 * Overlay that inflates the single-tip minicard layout, plays the appear animation on that tip and
 * closes itself on tap. The tip keeps its appeared state once the animation ends.
 */
package com.mitavik.mobile.lingvo.widget.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.mitavik.mobile.lingvo.market.R;

public class LivetranslationMinicardTips extends RelativeLayout {

    public LivetranslationMinicardTips(final Context context) {
        this(context, null);
    }

    public LivetranslationMinicardTips(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tips_layout_3, this);
        final View tip = findViewById(R.id.tip);
        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.appear_animation);
        animation.setFillAfter(true);
        tip.startAnimation(animation);
        setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // The overlay is hidden only when the tip's animation has finished or was already
                // cleared. A tap during the animation just finishes it early.
                if (tip.getAnimation() == null || tip.getAnimation().hasEnded()) {
                    setVisibility(GONE);
                }
                // Clearing leaves the tip with no animation, so the following tap always reaches
                // the GONE branch above.
                tip.clearAnimation();
                tip.setVisibility(View.VISIBLE);
            }
        });
    }
}
