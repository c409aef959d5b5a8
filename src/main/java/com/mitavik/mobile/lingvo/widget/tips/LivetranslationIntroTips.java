/*
 * Overlay that shows three tips from one layout, one after another, and dismisses itself on tap.
 * Each tip gets its own copy of the same appear animation, started at once but delayed by 0, 1000
 * and 2000 milliseconds. Taps before the last tip has finished show all three tips right away. The
 * tap after that hides the overlay.
 */
package com.mitavik.mobile.lingvo.widget.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.mitavik.mobile.lingvo.market.R;

public class LivetranslationIntroTips extends RelativeLayout {
    /**
     * Kept as fields so the click listener can clear and show all three tips.
     */
    private final View tip1;
    private final View tip2;
    private final View tip3;

    public LivetranslationIntroTips(final Context context) {
        this(context, null);
    }

    public LivetranslationIntroTips(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.tips_layout_1, this);
        tip1 = findViewById(R.id.first_tip);
        final Animation appearAnimation1 = AnimationUtils.loadAnimation(context,
                R.anim.appear_animation);
        appearAnimation1.setFillAfter(true);
        tip1.startAnimation(appearAnimation1);
        tip2 = findViewById(R.id.second_tip);
        final Animation appearAnimation2 = AnimationUtils.loadAnimation(context,
                R.anim.appear_animation);
        appearAnimation2.setFillAfter(true);
        // Start offset is in milliseconds, so the second tip begins one second after the first.
        appearAnimation2.setStartOffset(1000);
        tip2.startAnimation(appearAnimation2);
        tip3 = findViewById(R.id.third_tip);
        final Animation appearAnimation3 = AnimationUtils.loadAnimation(context,
                R.anim.appear_animation);
        appearAnimation3.setFillAfter(true);
        // Same animation resource with the largest delay, so this tip always finishes last.
        appearAnimation3.setStartOffset(2000);
        tip3.startAnimation(appearAnimation3);
        setOnClickListener(new OnClickListener() {

            public void onClick(final View v) {
                // Only tip3 is checked because it ends last. Once its animation has ended or been
                // cleared, the whole sequence is over and the tap hides the overlay.
                if (tip3.getAnimation() == null || tip3.getAnimation().hasEnded()) {
                    setVisibility(GONE);
                }
                // Clearing every animation and forcing each tip visible jumps the sequence to its
                // end. For example, a tap at 1.5 seconds shows tip3 even though its delay has not
                // run out. Because tip3's animation is now null, the next tap hides the overlay.
                tip1.clearAnimation();
                tip1.setVisibility(View.VISIBLE);
                tip2.clearAnimation();
                tip2.setVisibility(View.VISIBLE);
                tip3.clearAnimation();
                tip3.setVisibility(View.VISIBLE);
            }
        });
    }
}
