/*
 * Pager adapter that shows one BriefTranslationFragment per CMinicard result, with each page
 * titled by the language name of its heading. The presenter creates it and passes the engine
 * results to setBriefTranslations, which replaces the list and refreshes the pager. saveState and
 * restoreState keep the list in a Bundle next to the parent adapter's own state, so pages survive
 * recreation.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mitavik.mobile.android.lingvo.engine.CMinicard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BriefTranslationPagerAdapter extends FragmentPagerAdapter
{
    private static final String KEY_BRIEF_TRANSLATIONS = "KEY_BRIEF_TRANSLATIONS";
    private static final String KEY_PARENT_STATE = "KEY_PARENT_STATE";

    /**
     * Starts empty, so the pager shows no pages until results arrive.
     */
    public List<CMinicard> briefTranslations = Collections.emptyList();

    public BriefTranslationPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
    }

    @Override
    public int getCount()
    {
        return briefTranslations.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        return BriefTranslationFragment.newInstance(briefTranslations.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // Out-of-range positions return a null title instead of throwing.
        if (position < 0)
            return null;
        if (position >= briefTranslations.size())
            return null;
        return briefTranslations.get(position).GetHeading().Language.Name();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
        final Bundle bundle = (Bundle)state;
        // The list is restored before the parent state, so the page count is already correct when
        // the parent restores its fragments.
        setBriefTranslations((List<CMinicard>)bundle.getSerializable(KEY_BRIEF_TRANSLATIONS));
        super.restoreState(bundle.getParcelable(KEY_PARENT_STATE), loader);
    }

    @Override
    public Parcelable saveState()
    {
        final Bundle bundle = new Bundle();
        // The list is copied into an ArrayList, which is Serializable, whatever List
        // implementation was set.
        bundle.putSerializable(KEY_BRIEF_TRANSLATIONS, new ArrayList<>(briefTranslations));
        bundle.putParcelable(KEY_PARENT_STATE, super.saveState());
        return bundle;
    }

    public void setBriefTranslations(@NonNull List<CMinicard> briefTranslations)
    {
        // The list reference is kept rather than copied; notifyDataSetChanged makes the pager
        // query the count and pages again.
        this.briefTranslations = briefTranslations;
        notifyDataSetChanged();
    }
}
