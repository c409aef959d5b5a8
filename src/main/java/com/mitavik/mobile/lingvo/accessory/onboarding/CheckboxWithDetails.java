/*
 * Combines a checkbox, a tappable label and an optional details text with a show/hide toggle into
 * one table layout, configured from XML attributes. Tapping the label flips the checkbox, and
 * checked changes are forwarded to a single listener set by the owner. The checked state and
 * whether the details are open are saved in a Bundle and replayed on restore.
 */
package com.mitavik.mobile.lingvo.accessory.onboarding;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;

public final class CheckboxWithDetails extends TableLayout {
    public final CheckBox checkbox;

    public final TextView details;

    public final TextView detailsToggle;

    public final TextView label;

    /**
     * Only one external listener is kept. Setting another replaces it, and setting null stops
     * forwarding.
     */
    public CompoundButton.OnCheckedChangeListener externalCheckedChangeListener;

    public CheckboxWithDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the second column shrink so the row can fit the parent's width.
        setColumnShrinkable(1, true);
        // The layout must be inflated before the child lookups below. applyAttributes must run
        // after them, because it writes into the label and details views.
        inflate(context, R.layout.view_checkbox_with_details, this);
        checkbox = (CheckBox) findViewById(com.mitavik.mobile.rtr.R.id.checkbox);
        details = (TextView) findViewById(R.id.details);
        detailsToggle = (TextView) findViewById(R.id.detailsToggle);
        label = (TextView) findViewById(R.id.label);
        applyAttributes(attrs);
        // The listener fields used by setupViews are field initializers, which Java runs before
        // this constructor body, so they are already set here.
        setupViews();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
        Bundle bundle = (Bundle) state;
        // setChecked goes through the internal listener wired in the constructor, so a restored
        // checked state also reaches the external listener if one is set.
        checkbox.setChecked(bundle.getBoolean(Key.IS_CHECKED.name()));
        if (bundle.getBoolean(Key.DETAILS_ARE_SHOWN.name()))
            detailsToggle.performClick();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Bundle bundle = new Bundle(Key.values().length);
        bundle.putBoolean(Key.IS_CHECKED.name(), isChecked());
        bundle.putBoolean(Key.DETAILS_ARE_SHOWN.name(), details.getVisibility() == View.VISIBLE);
        return bundle;
    }

    public boolean isChecked() {
        return checkbox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        externalCheckedChangeListener = listener;
    }

    public final void applyAttributes(AttributeSet attrs) {
        // With no attributes, the label and details keep whatever the inflated layout gives them.
        if (attrs == null)
            return;
        TypedArray attributes = getContext().obtainStyledAttributes(attrs,
                com.mitavik.mobile.lingvo.R.styleable.CheckboxWithDetails);
        // The label attribute at index 1 is required. The details attribute at index 0 is
        // optional; when it is missing, both the toggle and the details are removed from the
        // layout.
        if (!attributes.hasValue(1))
            throw new RuntimeException("No label attribute");
        label.setText(attributes.getText(1));
        if (attributes.hasValue(0))
            details.setText(attributes.getText(0));
        else {
            detailsToggle.setVisibility(View.GONE);
            details.setVisibility(View.GONE);
        }
        attributes.recycle();
    }

    public final void setupViews() {
        checkbox.setOnCheckedChangeListener(internalCheckedChangeListener);
        label.setOnClickListener(labelListener);
        detailsToggle.setOnClickListener(detailsToggleListener);
    }

    public final OnClickListener detailsToggleListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (details.getVisibility() == View.VISIBLE) {
                details.setVisibility(View.GONE);
                detailsToggle.setText(R.string.buttonShowDetails);
            } else {
                details.setVisibility(View.VISIBLE);
                detailsToggle.setText(R.string.buttonHideDetails);
            }
        }
    };

    public final CompoundButton.OnCheckedChangeListener internalCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (externalCheckedChangeListener != null)
                externalCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    };

    public final OnClickListener labelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flipping the checkbox here also fires the internal listener, so a label tap is
            // reported like a direct tick.
            checkbox.setChecked(!checkbox.isChecked());
        }
    };

    public enum Key {
        DETAILS_ARE_SHOWN,
        IS_CHECKED
    }
}
