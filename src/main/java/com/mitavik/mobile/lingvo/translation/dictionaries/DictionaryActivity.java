/*
 * Installed-dictionaries screen built on LanguageActivity, bound to DictionaryPresenter, with a
 * DictionaryListFragment as its master pane.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.languages.LanguageActivity;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class DictionaryActivity extends LanguageActivity {

    //--- BaseActivity

    @Override
    public int getNavigationMenuItemId() {
        return R.id.installedDictionaries;
    }

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return DictionaryPresenter.class;
    }


    //--- LanguageActivity

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity; setup is then skipped.
        if (isFinishing()) {
            return;
        }

        setTitle(R.string.titleDictionary);

        // After recreation the fragment manager restores the existing master fragment, so a new
        // list is added only on first creation.
        if (null == savedInstanceState) {
            setMasterFragment(new DictionaryListFragment());
        }
    }

    @Override
    public void onDetailStackChanged() {
        // Lets the list fragment refresh its action mode whenever the detail stack changes.
        getListFragment().invalidateActionMode();
    }


    //--- Utilities

    public DictionaryListFragment getListFragment() {
        // The cast relies on the master fragment being the DictionaryListFragment set in onCreate.
        return (DictionaryListFragment) getMasterFragment();
    }
}
