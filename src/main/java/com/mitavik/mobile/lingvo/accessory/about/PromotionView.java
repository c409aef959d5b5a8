/*
 * Defines a small, centered text label that shows an image above its text and, when tapped, opens
 * a store or web address read from XML attributes. The constructor sets the text size and padding,
 * then applyAttributes requires the text, image and url attributes and turns the url into a click
 * handler. A store details address first tries to launch the installed app with that package id,
 * and falls back to opening the address outside the app.
 */
package com.mitavik.mobile.lingvo.accessory.about;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.mitavik.mobile.lingvo.market.R;

public class PromotionView extends AppCompatTextView {
    public PromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.space8));
        applyAttributes(attrs);
    }

    public final void applyAttributes(AttributeSet attrs) {
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                com.mitavik.mobile.lingvo.R.styleable.PromotionView);
        // Indices 1, 0 and 2 of the styleable hold the text, image and url. If any of them is
        // missing, inflation throws instead of leaving a blank view.
        checkAttribute(attributes, 1, "text");
        setText(attributes.getText(1));
        checkAttribute(attributes, 0, "image");
        // The image stands above the text.
        setCompoundDrawablesWithIntrinsicBounds(0, attributes.getResourceId(0, 0), 0, 0);
        checkAttribute(attributes, 2, "url");
        setLink(attributes.getString(2));
        attributes.recycle();
    }

    public final void checkAttribute(TypedArray attributes, int index, String name) {
        if (!attributes.hasValue(index))
            throw new RuntimeException("No attribute " + name);
    }

    private void setLink(final String url) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only addresses with the store details prefix try a direct launch. If that app
                // isn't installed, or the address is any other kind, the url is opened outside the
                // app.
                if (url.startsWith("market://details?id=") && openApplicationIfInstalled())
                    return;
                ((AboutActivity) getContext()).getPresenter().openUrlOutsideApplication(url);
            }

            public final boolean openApplicationIfInstalled() {
                // 20 is the length of the store details prefix, so the rest of the url, the text
                // after id=, is taken as the package id.
                String packageId = url.substring(20);
                Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageId);
                if (intent != null) {
                    getContext().startActivity(intent);
                    return true;
                }
                return false;
            }
        });
    }
}
