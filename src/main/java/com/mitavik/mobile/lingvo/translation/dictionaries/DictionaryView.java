/*
 * Draws one dictionary row from an inflated layout: the dictionary name, a selection checkbox and
 * an activation switch. setup fills the widgets while their listeners are detached, then attaches
 * new ones, so only later changes reach the row's Listener. A long click on the row checks the
 * selection checkbox, which goes through that same listener.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;

public final class DictionaryView extends FrameLayout
{
    public final Switch activationSwitch;

    public final TextView dictionaryNameView;

    public final CompoundButton selectionCheckbox;

    public DictionaryView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // The layout is inflated into this FrameLayout itself, so the widgets below are found as
        // its children.
        inflate(context, R.layout.view_dictionary, this);
        activationSwitch = (Switch) findViewById(R.id.activation);
        dictionaryNameView = (TextView) findViewById(R.id.dictionaryName);
        selectionCheckbox = (CompoundButton) findViewById(R.id.selection);
        setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // A long click checks the selection checkbox.
                selectionCheckbox.setChecked(true);
                // Returning true consumes the long click; once setup has run, checking the box
                // here calls onCheckedStateChange(true).
                return true;
            }
        });
    }

    /**
     * Fills the row with one dictionary's data; the listener passed here replaces the one from any
     * earlier setup call.
     */
    public void setup(String dictionaryName, boolean checkedState, boolean activationState, final Listener listener)
    {
        // Disable listeners because widgets would initiate events.
        selectionCheckbox.setOnCheckedChangeListener(null);
        activationSwitch.setOnCheckedChangeListener(null);

        dictionaryNameView.setText(dictionaryName);
        selectionCheckbox.setChecked(checkedState);
        activationSwitch.setChecked(activationState);

        // Enable listeners to process only user initiated events.
        selectionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                listener.onCheckedStateChange(isChecked);
            }
        });
        activationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                listener.onActivationStateChange(isChecked);
            }
        });
    }

    public interface Listener
    {
        void onActivationStateChange(boolean checkedState);

        void onCheckedStateChange(boolean checkedState);
    }
}
