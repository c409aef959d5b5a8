/*
 * A full-screen view of the announcement that its MarketingPresenter provides. showAnnouncement
 * fills the title, body, image and action button when the screen is created, and again whenever
 * the presenter applies the ANNOUNCEMENT_CHANGE element, so updates redraw an open screen. Tapping
 * the action runs it under the full-screen purchase scenario, closes the screen and logs analytics
 * events; the back button also logs the close event.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.application.AnalyticsInteractor;
import com.mitavik.mobile.lingvo.application.model.Scenario;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.RestorationAction;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

public final class MarketingActivity extends BaseActivity
{
    public enum Element implements ViewElement
    {
        ANNOUNCEMENT_CHANGE
    }

    @Override
    public void applyViewElement(ViewElement viewElement, Object initialData)
    {
        // Other elements go to the base class, so its own handling still applies.
        if (viewElement == Element.ANNOUNCEMENT_CHANGE) {
            showAnnouncement();
        } else {
            super.applyViewElement(viewElement, initialData);
        }
    }

    @Override
    public MarketingPresenter getPresenter()
    {
        return (MarketingPresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType()
    {
        return MarketingPresenter.class;
    }

    @Override
    public RestorationAction getRestorationAction()
    {
        return RestorationAction.KEEP_AS_IS;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        AnalyticsInteractor.getInstance().logEvent("close_marketing_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If the base setup has already finished the activity, the layout is not inflated.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_marketing);
        showUpIcon();
        showAnnouncement();
    }

    public final void showAnnouncement()
    {
        final Announcement announcement = getPresenter().getAnnouncement();

        // A null title keeps whatever title the activity already has.
        if (announcement.title != null) {
            setTitle(announcement.title);
        }

        ((TextView)findViewById(R.id.body)).setText(announcement.body);

        ImageView image = findViewById(com.mitavik.mobile.rtr.R.id.image);
        Uri imageUri = announcement.getImageUri();
        // The image stays hidden until its download has finished, because getImageUri returns null
        // before then. Setting a null URI also clears any image shown earlier.
        if (imageUri == null) {
            image.setImageURI(null);
            image.setVisibility(View.GONE);
        } else {
            image.setImageURI(imageUri);
            image.setVisibility(View.VISIBLE);
        }

        TextView action = findViewById(R.id.performAction);
        if (announcement.action == null) {
            action.setVisibility(View.GONE);
        } else {
            action.setVisibility(View.VISIBLE);
            action.setText(announcement.action.labelId);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // performAction also stops intrusive display of marketing-channel
                    // announcements. Both analytics events are logged because the tap both
                    // performs the action and closes the screen.
                    announcement.performAction(MarketingActivity.this, Scenario.PURCHASE_VIA_FULLSCREEN_ANNOUNCEMENT);
                    finish();
                    AnalyticsInteractor.getInstance().logEvent("perform_marketing_action_from_activity");
                    AnalyticsInteractor.getInstance().logEvent("close_marketing_activity");
                }
            });
        }
    }
}
