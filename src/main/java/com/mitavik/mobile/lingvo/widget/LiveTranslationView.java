/*
 * Inflates the live translation layout, keeps references to the camera container, the target and
 * the recognize button, and loads both animations up front. The button plays its appear animation
 * during construction. The target rotates only between startTargetAnimation and
 * stopTargetAnimation.
 */
package com.mitavik.mobile.lingvo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mitavik.mobile.qcar.R;
import com.mitavik.mobile.qcar.TargetWidget;

/**
 * Layout holding the Live Translation widgets: the camera layout, the target widget,
 * the recognize button and a layout that passes touches on to the button
 *
 * @see TargetWidget
 */
public class LiveTranslationView extends RelativeLayout {
    private RelativeLayout _cameraLayout;
    private final TargetWidget _target;
    private final ImageButton _button;
    private final View _touchLayout;
    private final Animation _targetAnimation;
    private final Animation _buttonAnimation;

    public LiveTranslationView(Context context) {
        this(context, null);
    }

    public LiveTranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _targetAnimation = AnimationUtils.loadAnimation(context, R.anim.rotation_anim);
        // The rotation animation and the target's id come from the qcar R class; the layout, the
        // other ids and this animation come from the market R class.
        _buttonAnimation = AnimationUtils.loadAnimation(context, com.mitavik.mobile.lingvo.market.R.anim.appear_animation);

        inflate(context, com.mitavik.mobile.lingvo.market.R.layout.live_translation_layout, this);
        _cameraLayout = (RelativeLayout) findViewById(com.mitavik.mobile.lingvo.market.R.id.cameraLayout);
        _target = (TargetWidget) findViewById(R.id.cameraTarget);
        _button = (ImageButton) findViewById(com.mitavik.mobile.lingvo.market.R.id.buttonRecognize);

        startAppearAnimation();

        _touchLayout = findViewById(R.id.cameraTouchLayout);
        // Being clickable makes the layer receive the whole gesture, not just DOWN. Returning
        // false below still lets the layer's own touch handling run after the button has seen each
        // event.
        _touchLayout.setClickable(true);
        _touchLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The button may be missing from the layout.
                if (_button != null)
                    _button.onTouchEvent(event);
                return false;
            }
        });
    }

    public void startTargetAnimation() {
        _target.startAnimation(_targetAnimation);
    }

    public void stopTargetAnimation() {
        _target.clearAnimation();
    }

    public void startAppearAnimation() {
        if (_button != null)
            _button.startAnimation(_buttonAnimation);
    }

    public RelativeLayout getCameraLayout() {
        // When the inflated layout has no cameraLayout, a new RelativeLayout is created once, left
        // unattached, and returned on later calls.
        if (_cameraLayout == null) {
            _cameraLayout = new RelativeLayout(this.getContext());
        }
        return _cameraLayout;
    }
}
