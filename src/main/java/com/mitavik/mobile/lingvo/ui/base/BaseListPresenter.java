package com.mitavik.mobile.lingvo.ui.base;

/**
 * Presenter of a BaseListFragment.
 */
public abstract class BaseListPresenter extends BasePresenter {

    /**
     * Set by BaseListFragment on every item click: true when the user touched or keyed it, false
     * when the click was performed by code.
     */
    public boolean lastClickIsUserInitiated = true;

    public boolean userInitiatedClick() {
        return lastClickIsUserInitiated;
    }
}
