/*
 * Removes a fragment from an activity by its tag.
 */
package com.mitavik.mobile.lingvo.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class LifecycleUtils {
    /**
     * Removes the fragment with the tag; returns whether there was one.
     */
    public static boolean tryRemoveFragment(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            return false;
        }
        // commitNow applies the removal before returning, so a following findFragmentByTag no
        // longer finds it.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        return true;
    }
}
