/*
 * Runs the consent screen. The user must tick the eula checkbox to enable Continue, and may opt
 * into analytics and pushes. Checkboxes for features the presenter reports as already enabled are
 * hidden. Continue passes the visible choices to the presenter, which saves them and closes the
 * screen. Back presses are ignored.
 */
package com.mitavik.mobile.lingvo.accessory.onboarding;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.RestorationAction;

public final class OnboardingActivity extends BaseActivity {
    public CheckboxWithDetails analytics;

    public Button continueButton;

    public CheckboxWithDetails pushes;

    @Override
    public OnboardingPresenter getPresenter() {
        return (OnboardingPresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return OnboardingPresenter.class;
    }

    @Override
    public RestorationAction getRestorationAction() {
        return RestorationAction.KEEP_AS_IS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here if the base setup has already finished the activity.
        if (isFinishing()) return;
        setContentView(R.layout.activity_onboarding);
        setupActionBar();
        setupViews();
    }

    @Override
    public void onBackPressed() {
        //do nothing - user cannot exit this activity
    }

    public final void setupActionBar() {
        // A custom toolbar view replaces the title.
        manageDisplayOption(ActionBar.DISPLAY_SHOW_TITLE, false);
        manageDisplayOption(ActionBar.DISPLAY_SHOW_CUSTOM, true);
        requireActionBar().setCustomView(R.layout.view_toolbar_onboarding);
    }

    public final void setupViews() {
        CheckboxWithDetails eula = (CheckboxWithDetails) findViewById(R.id.eula);
        eula.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // continueButton is assigned further down in this method. The listener reads it
                // only when the checkbox changes, which happens after setup.
                continueButton.setEnabled(isChecked);
                continueButton.setTextColor(getResources().getColor(isChecked ?
                        R.color.colorAccent : R.color.toolIconUniversal));
            }
        });
        analytics = (CheckboxWithDetails) findViewById(R.id.analytics);

        // If analytics is already enabled, its box is hidden, and the presenter then treats
        // analytics as on regardless of the box.
        if (getPresenter().analyticsIsEnabled) analytics.setVisibility(View.GONE);

        pushes = (CheckboxWithDetails) findViewById(R.id.pushes);
        if (getPresenter().pushesAreEnabled) pushes.setVisibility(View.GONE);

        continueButton = (Button) findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If pushes are already on, their box is hidden, so the one-argument call is used,
                // which keeps pushes on.
                if (getPresenter().pushesAreEnabled)
                    getPresenter().applyUserChoice(analytics.isChecked());
                else
                    getPresenter().applyUserChoice(analytics.isChecked(),
                            pushes.isChecked());
            }
        });
    }
}
