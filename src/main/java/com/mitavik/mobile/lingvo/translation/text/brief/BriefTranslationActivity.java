/*
 * Popup-style activity that shows brief translations over a full-screen frame. A tap outside the
 * translation frame closes it, and a tap on the frame asks the presenter to open the full
 * translation. onCreate applies the theme and frame layout from the presenter's parameters, wires
 * the views and reports a viewed event to the popup managers. Results arrive as the
 * TRANSLATIONS_ARE_FOUND view element: its boolean data chooses between the variants pager and the
 * no-translation view once the progress bar is hidden.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.viewpager.widget.ViewPager;

import com.mitavik.mobile.lingvo.accessory.popup.management.Event;
import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

public final class BriefTranslationActivity extends BaseActivity {
    public ViewPager translationVariants;
    public View title;
    public ProgressBar progressBar;
    public View noTranslationView;

    @Override
    public BriefTranslationPresenter getPresenter() {
        return (BriefTranslationPresenter) presenter;
    }

    @Override
    public boolean toShowToolbar() {
        return false;
    }

    @Override
    public boolean toOverrideTheme() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, nothing below runs, so no theme,
        // layout or viewed event is applied.
        if (isFinishing())
            return;
        @SuppressWarnings("ConstantConditions")
        @StyleRes int themeId = getPresenter().getParameters().themeId;
        // The theme is set before setContentView so that the inflated views use it.
        setTheme(themeId);
        setContentView(R.layout.activity_brief_translation);
        setupViews();
        PopupManagers.getInstance().invoke(Event.EXTERNAL_BRIEF_TRANSLATION_VIEWED);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus is forwarded to the presenter; losing focus is ignored.
        if (hasFocus)
            getPresenter().onWindowFocus();
    }

    @NonNull
    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return BriefTranslationPresenter.class;
    }

    @Override
    public void applyViewElement(@NonNull ViewElement element, @Nullable Object data) {
        if (element == Element.TRANSLATIONS_ARE_FOUND) {
            title.forceLayout();
            progressBar.setVisibility(View.GONE);
            // data must be a non-null Boolean, because unboxing null throws.
            if ((Boolean) data)
                translationVariants.setVisibility(View.VISIBLE);
            else
                noTranslationView.setVisibility(View.VISIBLE);
        } else {
            super.applyViewElement(element, data);
        }
    }

    public final void setupViews() {
        FrameLayout fullScreen = (FrameLayout) findViewById(R.id.fullScreen);
        // The inner translation frame sets its own click listener and consumes taps on itself, so
        // only taps outside it close the activity.
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FrameLayout translation = (FrameLayout) findViewById(R.id.translation);
        translation.setLayoutParams(getPresenter().getParameters().layoutParameters);
        translation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BriefTranslationActivity.this.getPresenter().openFullTranslation();
            }
        });

        translationVariants = (ViewPager) findViewById(R.id.translationVariants);
        translationVariants.setAdapter(getPresenter().briefTranslationAdapter);

        // The title id comes from a different resource class than the other views.
        title = findViewById(com.mitavik.mobile.rtr.R.id.title);
        // The title stays visible only for virtual translation directions.
        if (!getPresenter().getParameters().translationDirection.isVirtual()) {
            title.setVisibility(View.GONE);
        }

        progressBar = (ProgressBar) findViewById(R.id.progress);

        noTranslationView = findViewById(R.id.noTranslation);
    }

    public enum Element implements ViewElement {
        TRANSLATIONS_ARE_FOUND
    }
}
