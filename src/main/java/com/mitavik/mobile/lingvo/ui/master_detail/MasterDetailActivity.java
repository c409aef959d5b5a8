package com.mitavik.mobile.lingvo.ui.master_detail;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.navigation.NavigationActivity;

/**
 * In split mode, master and detail are shown together. Otherwise the master is hidden while any
 * detail is on the back stack. Every back stack entry here is a detail transaction named
 * "DETAIL_STACK".
 */
public abstract class MasterDetailActivity extends NavigationActivity {
    /**
     * Registered only in non-split mode; see onCreate and onDestroy.
     */
    public final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            invalidateActionBar();
            onDetailStackChanged();
        }
    };

    /**
     * Adds new fragment in detail stack, if the stack is not empty, the current fragment is saved in the stack.
     */
    public final void addDetailFragment(@NonNull Fragment fragment) {
        addDetailFragment(fragment, false);
    }

    /**
     * Checks whether the detail stack is empty.
     */
    public final boolean detailStackIsEmpty() {
        // Only detail transactions go on the back stack, so zero entries means no detail. One
        // detail makes one entry, and each further detail adds two (remove previous, add new).
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Returns the detail fragment on the top of the stack in detail container.
     */
    @Nullable
    public final Fragment getCurrentDetailFragment() {
        return getSupportFragmentManager().findFragmentByTag("DETAIL_FRAGMENT");
    }

    /**
     * Returns the master fragment, or null if there is none.
     */
    @Nullable
    public final Fragment getMasterFragment() {
        return getSupportFragmentManager().findFragmentByTag("MASTER_FRAGMENT");
    }

    @Override
    public MasterDetailPresenter getPresenter() {
        return (MasterDetailPresenter) presenter;
    }

    @SuppressWarnings("deprecation")
    @Override
    public final void onBackPressed() {
        if (closeDrawerIfOpen()) {//Back press was handled by the drawer.
            return;
        }

        // The master gets the back press first, then the detail, then the stack handling below.
        if (masterFragmentIsVisible() && (getMasterFragment() instanceof StatefulFragment)
                && ((StatefulFragment) getMasterFragment()).changeStateOnBackPressed()) {//Back press was handled by fragment.
            return;
        }

        if ((getCurrentDetailFragment() != null) && (getCurrentDetailFragment() instanceof StatefulFragment)
                && ((StatefulFragment) getCurrentDetailFragment()).changeStateOnBackPressed()) {//Back press was handled by fragment.
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final int detailBackStackEntryCount = fragmentManager.getBackStackEntryCount();
        switch (detailBackStackEntryCount) {
            case 0://If no detail is displayed, use the default back handling.
                super.onBackPressed();
                break;
            case 1://If only one detail fragment is displayed, finish in split mode or return to master.
                // In split mode the master is already visible, so the last detail's back press
                // leaves the activity.
                if (ApplicationState.getInstance().toSplitScreen()) {
                    finish();
                } else if (getPresenter().detailFragmentIsStandalone) {//Standalone detail: finish it.
                    getPresenter().finishStandalone();
                } else {//Otherwise pop the detail and show master.
                    fragmentManager.popBackStackImmediate();
                    showMasterFragment();
                }
                break;
            // The two pops undo adding the current detail and then removing the previous one. With
            // two details there are 3 entries, leaving 1.
            default://If there are several detail fragments in stack, pop two entries to display the previous detail fragment.
                fragmentManager.popBackStackImmediate();
                fragmentManager.popBackStackImmediate();
                break;
        }
    }

    /**
     * Called when fragment stack changed.
     */
    public void onDetailStackChanged() {
    }

    @Override
    public final void onUpButtonClick() {
        getPresenter().detailFragmentIsStandalone = false;
        clearDetailStack();
        showMasterFragment();
    }

    /**
     * Replaces the top fragment of the detail stack with this one.
     */
    public final void replaceTopDetailFragment(Fragment newFragment) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            throw new IllegalStateException("Back stack is empty");
        }
        // Pops only the top detail's add entry; an earlier saved detail stays in the stack.
        fragmentManager.popBackStackImmediate();
        addFragmentInDetailStack(newFragment);
    }

    /**
     * Returns master fragment.
     */
    @NonNull
    public final Fragment requireMasterFragment() {
        final Fragment master = getSupportFragmentManager().findFragmentByTag("MASTER_FRAGMENT");
        if (master == null) {
            throw new IllegalStateException("No master fragment");
        }
        return master;
    }

    /**
     * Removes all fragments in detail stack.
     */
    public final void resetDetailFragment() {
        if (getCurrentDetailFragment() == null) {
            return;
        }

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(getCurrentDetailFragment());
        fragmentTransaction.commitNow();
        clearDetailStack();
    }

    /**
     * Same to {@link #addDetailFragment(Fragment)} but clears detail stack.
     */
    public final void setDetailFragment(@NonNull Fragment fragment) {
        if (ApplicationState.getInstance().toSplitScreen()) {
            getPresenter().detailFragmentIsStandalone = false;
        }
        addDetailFragment(fragment, true);
    }

    /**
     * Sets an empty detail fragment.
     */
    public final void setEmptyDetailFragment() {
        setDetailFragment(new EmptyDetailFragment());
    }

    /**
     * Checks whether the Master Fragment should be visible.
     * It should be visible only when all details are popped from back stack.
     */
    public final boolean masterFragmentIsVisible() {
        if (ApplicationState.getInstance().toSplitScreen()) {
            return true;
        } else {
            return detailStackIsEmpty();
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content setup is skipped if the superclass already finished the activity.
        if (isFinishing()) {
            return;
        }

        if (ApplicationState.getInstance().toSplitScreen()) {
            setContentView(R.layout.activity_master_detail_splitted);
        } else {
            setContentView(R.layout.activity_master_detail);
            getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        }

        invalidateActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!ApplicationState.getInstance().toSplitScreen()) {//The back stack listener is only registered in non-split mode.
            getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        }
    }

    public final void setMasterActionBarMode(@NonNull ActionBarMode mode) {
        if (getPresenter().masterActionBarMode == mode) {
            return;
        }
        getPresenter().masterActionBarMode = mode;
        invalidateActionBar();
    }

    public final void setMasterFragment(@NonNull Fragment masterFragment) {
        final FragmentTransaction transaction = beginAnimatedTransaction();
        // A standalone detail in non-split mode starts with the master hidden, so only the detail
        // shows.
        if (getPresenter().detailFragmentIsStandalone && !ApplicationState.getInstance().toSplitScreen()) {
            transaction.hide(masterFragment);
        }
        transaction.replace(R.id.master, masterFragment, "MASTER_FRAGMENT");
        transaction.commitNow();
    }

    /**
     * Adds fragment to the detail stack container.
     * If the stack is not cleared, the current detail fragment is saved in the back stack.
     *
     * @param fragment   the fragment to show.
     * @param clearStack detail stack will be cleaned.
     */
    public final void addDetailFragment(@NonNull Fragment fragment, boolean clearStack) {
        if (clearStack) {
            clearDetailStack();
        }
        if (!ApplicationState.getInstance().toSplitScreen()) {//In non-splitted mode Master should be hidden on Detail show.
            if (detailStackIsEmpty()) {//Hide master fragment on first detail fragment transaction.
                final FragmentTransaction fragmentTransaction = beginAnimatedTransaction();
                fragmentTransaction.hide(requireMasterFragment());
                fragmentTransaction.commitNow();
            }
        }
        // Removing the current detail as a back stack entry lets a later pop re-add it. Both this
        // commit and the add below are executed before the method returns.
        if (!clearStack && (getCurrentDetailFragment() != null)) {
            final FragmentTransaction fragmentTransaction = beginAnimatedTransaction();
            fragmentTransaction.remove(getCurrentDetailFragment());//Save the current detail fragment in the detail stack.
            fragmentTransaction.addToBackStack("DETAIL_STACK");
            fragmentTransaction.commitAllowingStateLoss();
        }
        addFragmentInDetailStack(fragment);
    }

    public final void addFragmentInDetailStack(@NonNull Fragment fragment) {
        final FragmentTransaction transaction = beginAnimatedTransaction();
        transaction.add(R.id.detail, fragment, "DETAIL_FRAGMENT");
        transaction.addToBackStack("DETAIL_STACK");
        transaction.commitAllowingStateLoss();
        // Runs the commits now, so the new fragment can be found by its tag right away.
        getSupportFragmentManager().executePendingTransactions();
    }

    public final FragmentTransaction beginAnimatedTransaction() {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same fade is used for enter, exit and both pop directions, so back navigation
        // animates too.
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);
        return transaction;
    }

    public final void clearDetailStack() {
        if (detailStackIsEmpty()) {
            return;
        }
        // All detail entries share this name, so an inclusive pop removes the whole detail stack.
        getSupportFragmentManager().popBackStackImmediate("DETAIL_STACK", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public final void invalidateActionBar() {
        final boolean isMasterFragmentVisible = masterFragmentIsVisible();
        if (isMasterFragmentVisible) {
            hideUpIcon();
            getPresenter().masterActionBarMode.apply(this);
        } else {
            showUpIcon();
            ActionBarMode.STANDARD.apply(this);
        }

        // Applies the title again after the display options change.
        setTitle(getTitle());

        {//Set master fragment menu state.
            final Fragment masterFragment = getMasterFragment();
            if (masterFragment != null) {
                // Hides the master's menu and marks it not visible to the user while a detail
                // covers it.
                masterFragment.setMenuVisibility(isMasterFragmentVisible);
                masterFragment.setUserVisibleHint(isMasterFragmentVisible);
            }
        }
    }

    public final void showMasterFragment() {
        final FragmentTransaction fragmentTransaction = beginAnimatedTransaction();
        fragmentTransaction.show(requireMasterFragment());
        fragmentTransaction.commitNow();
    }

    /**
     * The title and the custom action bar view are mutually exclusive: each mode turns one on and
     * the other off.
     */
    public enum ActionBarMode {
        STANDARD(false),
        CUSTOM(true);

        public final boolean actionBarViewIsCustom;

        /**
         * @param actionBarViewIsCustom show the custom action bar view or not.
         *                              If <code>actionBarViewIsCustom</code> is {@code true}
         *                              is used custom view instead of usual.
         */
        ActionBarMode(boolean actionBarViewIsCustom) {
            this.actionBarViewIsCustom = actionBarViewIsCustom;
        }

        public void apply(NavigationActivity activity) {
            activity.manageDisplayOption(ActionBar.DISPLAY_SHOW_TITLE, !actionBarViewIsCustom);
            activity.manageDisplayOption(ActionBar.DISPLAY_SHOW_CUSTOM, actionBarViewIsCustom);
        }
    }
}
