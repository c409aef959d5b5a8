/*
 * A standalone activity that shows the clipboard translation layout and is run by
 * ClipboardTranslationPresenter. The back button is swallowed, so pressing back does not close it.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class ClipboardTranslationActivity extends BaseActivity {
    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return ClipboardTranslationPresenter.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set after super.onCreate, as the activity lifecycle requires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipboard_translation);
    }

    @Override
    public boolean isIsolated() {
        return true;
    }

    /* Overridden methods */

    @Override
    public void onBackPressed() {
        // disable back pressed
    }
}
