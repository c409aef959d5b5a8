/*
 * Full-screen overlay that inflates a layout with one tip view, plays the appear animation on that
 * tip and hides itself when tapped. The animation keeps its final state after it ends, so the tip
 * stays shown until the overlay itself is hidden.
 */
package com.mitavik.mobile.lingvo.widget.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.mitavik.mobile.lingvo.market.R;

public class LivetranslationFocusTips extends RelativeLayout {

    public LivetranslationFocusTips(final Context context) {
        this(context, null);
    }

    public LivetranslationFocusTips(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tips_layout_2, this);
        final View tip = findViewById(R.id.tip);
        final Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.appear_animation);
        animation.setFillAfter(true);
        tip.startAnimation(animation);
        setOnClickListener(new OnClickListener() {

            public void onClick(final View v) {
                // A tap that lands while the animation is still running does not hide the overlay.
                // It only cuts the animation short, below, so the tip shows at once.
                if (tip.getAnimation() == null || tip.getAnimation().hasEnded()) {
                    setVisibility(GONE);
                }
                // clearAnimation leaves getAnimation() null, so the next tap always meets the
                // check above and sets the overlay to GONE. The first tap skips the animation and
                // the second one dismisses.
                tip.clearAnimation();
                tip.setVisibility(View.VISIBLE);
            }
        });
    }
}
