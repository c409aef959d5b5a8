/*
 * The screen hosting text translation, with a TextTranslationFragment as its master list. onCreate
 * installs the master only on a fresh start. It first switches the presenter to standalone detail
 * mode when the launching URI's host is article.
 */
package com.mitavik.mobile.lingvo.translation.text;

import android.net.Uri;
import android.os.Bundle;

import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.result.TranslationResultActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

/**
 * Окно перевода текста
 */

public final class TextTranslationActivity extends TranslationResultActivity {

    @Override
    public TextTranslationActivityPresenter getPresenter() {
        return (TextTranslationActivityPresenter) presenter;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return TextTranslationActivityPresenter.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // With saved state present, the system restores the fragments, so no new master is set.
        if (savedInstanceState != null) {
            return;
        }

        Uri intentUri = getIntent().getData();
        if (intentUri != null && "article".equals(intentUri.getHost())) {
            getPresenter().setStandaloneDetailMode();
        }

        setMasterFragment(new TextTranslationFragment());
    }

    @Override
    public void onDetailStackChanged() {
        // The extra popup check runs only when the master list is visible and the screen is not
        // split.
        if (masterFragmentIsVisible() && !ApplicationState.getInstance().toSplitScreen()) {
            PopupManagers.getInstance().passExtraCheck();
        }
    }

    public TextTranslationFragment getListFragment() {
        return (TextTranslationFragment) getMasterFragment();
    }

    @Override
    public int getNavigationMenuItemId() {
        return R.id.textTranslation;
    }
}
