package com.mitavik.mobile.lingvo.ui.master_detail;

/**
 * Lets a fragment handle Back itself before the activity does.
 */
public interface StatefulFragment {
    /**
     * If it is possible, changes the fragment state and returns true, otherwise returns false
     */
    boolean changeStateOnBackPressed();
}
