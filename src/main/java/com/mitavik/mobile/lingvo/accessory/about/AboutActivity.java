/*
 * Shows the about screen: it inflates a fixed layout, fills the description text with two fixed
 * values, and wires three views so that a tap opens the linked address outside the app through the
 * presenter. On restoration the screen is kept as it is.
 */
package com.mitavik.mobile.lingvo.accessory.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardActivity;
import com.mitavik.mobile.lingvo.ui.base.RestorationAction;

public final class AboutActivity extends ClipboardActivity {
    @Override
    public RestorationAction getRestorationAction() {
        return RestorationAction.KEEP_AS_IS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base setup may already have finished the activity. In that case no layout is
        // inflated and nothing below runs.
        if (isFinishing())
            return;
        setContentView(R.layout.activity_about);
        setTitle(R.string.titleAbout);
        showUpIcon();
        setupViews();
    }

    public final void attachLinkToView(int viewId, final int linkId) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link text is looked up only when the view is tapped, using the resource id
                // captured when the listener was attached.
                getPresenter().openUrlOutsideApplication(getString(linkId));
            }
        });
    }

    public final void setupViews() {
        TextView applicationDescription1 = (TextView) findViewById(R.id.applicationDescription1);
        // The two fixed strings fill the description's format placeholders in order.
        applicationDescription1.setText(getString(R.string.labelApplicationDescription1, "4.15.3",
                "1239/64"));
        attachLinkToView(R.id.eula, R.string.linkEula);
        attachLinkToView(R.id.privacyPolicy, R.string.linkPrivacyPolicy);
        attachLinkToView(R.id.thirdPartyComponents, R.string.linkThirdPartyComponents);
    }
}
