/*
 * Base for screens that choose a single or split layout from a preference and show one detail
 * fragment at a time in a fixed container. Every public fragment operation is wrapped in a
 * Runnable and passed to executeActionWhenFragmentTransactionsAreAllowed, which runs it at once or
 * queues it. The allowed flag turns on at the end of onCreate and in onPostResume, and off in
 * onSaveInstanceState and onStop. Each switch to on drains the queue in order. All detail
 * fragments share one back-stack name, which is how clearDetailStack finds and pops them.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.mitavik.mobile.lingvo.BaseActivity;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.FlurryUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Activity that hosts a control panel and a detail fragment container.
 * Pane mode indicates the layout of the screen:
 * <ul>
 * <li><em>Dual</em> - the layout contains the control panel</li>
 * <li><em>Single</em> - the layout has no control panel</li>
 * </ul>
 * Fragment transactions requested while they are not allowed, e.g. after {@link BaseActivity#onSaveInstanceState},
 * are kept in a queue and run once transactions are allowed again.
 */

abstract class ControlFragmentActivity extends BaseActivity {
    private static final String TAG = "MasterDetailActivity";
    private static final String FRAGMENT_TAG_DETAIL_FRAGMENT = "detail_fragment";
    /**
     * Every detail transaction is pushed under this one name, so an inclusive pop by that name
     * unwinds them together.
     */
    private static final String FRAGMENT_BACK_STACK_DETAIL_STACK = "detail_stack";
    /**
     * Bundle key for the saved home-as-up flag, which initialize restores.
     */
    private static final String IS_DISPLAY_HOME_AS_UP_ENABLED = "com.mitavik.mobile.lingvo.MasterDetailActivity." + "IS_DISPLAY_HOME_AS_UP_ENABLED";

    public enum PaneMode {
        SINGLE,
        DUAL
    }

    private ViewGroup _detailContainer;
    private PaneMode _paneMode;
    private boolean _isDisplayHomeAsUpEnabled = false;
    /**
     * Starts false, so actions requested before onCreate finishes its setup wait in the queue.
     */
    private boolean _areFragmentTransactionsAllowed = false;
    /**
     * First in, first out: queued actions run in request order and hold their fragments until
     * then.
     */
    private final Queue<Runnable> _pendingActionQueue = new LinkedList<>();

    public final PaneMode getPaneMode() {
        return _paneMode;
    }

    public ViewGroup getDetailContainer() {
        return _detailContainer;
    }

    /**
     * Valid only after setupViews has found the container in onCreate.
     */
    public final int getDetailContainerId() {
        return getDetailContainer().getId();
    }

    public final Fragment getDetailFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        return fragmentManager.findFragmentByTag(FRAGMENT_TAG_DETAIL_FRAGMENT);
    }

    /**
     * Replaces the detail stack: the stack is popped first, then the fragment is pushed onto the
     * emptied stack.
     */
    public final void setDetailFragment(final Fragment fragment) {
        executeActionWhenFragmentTransactionsAreAllowed(new Runnable() {
            @Override
            public void run() {
                addDetailFragmentInternal(fragment, true);
            }
        });
    }


    /**
     * Pushes onto the current detail, so Back returns to the previous one.
     */
    public final void addDetailFragment(final Fragment fragment) {
        executeActionWhenFragmentTransactionsAreAllowed(new Runnable() {
            @Override
            public void run() {
                addDetailFragmentInternal(fragment, false);
            }
        });
    }

    /**
     * unwind the fragment transaction.
     */
    public final void clearDetailStack() {
        executeActionWhenFragmentTransactionsAreAllowed(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().popBackStackImmediate(FRAGMENT_BACK_STACK_DETAIL_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    /**
     * Counts every entry of the activity's back stack, detail or not.
     */
    public final boolean isDetailStackEmpty() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();

        return backStackCount == 0;
    }

    /**
     * Returns true when the action ran now, and false when it was queued for the next time
     * transactions are allowed.
     */
    public final boolean executeActionWhenFragmentTransactionsAreAllowed(Runnable action) {
        if (_areFragmentTransactionsAllowed) {
            action.run();
            return true;
        } else {
            _pendingActionQueue.add(action);

            return false;
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        Logger.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // This preference picks which layout is inflated; only a layout with a control panel gives
        // DUAL mode in setupViews.
        boolean toShowDualScreen = sharedPreferences.getBoolean(getString(R.string.key_split_screen), false);
        if (toShowDualScreen) {
            setContentView(R.layout.activity_live_translation_dual);
        } else {
            setContentView(R.layout.activity_live_translation_single);
        }
        initialize(savedInstanceState);
        setupViews();
        // Anything queued during super.onCreate or the steps above runs here, in order.
        allowFragmentTransactions(true);
    }

    @Override
    protected void onStart() {
        Logger.v(TAG, "onStart()");
        super.onStart();
        FlurryUtils.startFlurrySession(this);
    }

    @Override
    protected void onPostResume() {
        Logger.v(TAG, "onPostResume()");
        super.onPostResume();
        // Fragment state has been restored by now, so queued transactions can commit without
        // losing state.
        allowFragmentTransactions(true);
    }

    @Override
    protected void onStop() {
        Logger.v(TAG, "onStop()");
        super.onStop();
        allowFragmentTransactions(false);
        FlurryUtils.stopFlurrySession(this);
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        Logger.v(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_DISPLAY_HOME_AS_UP_ENABLED, _isDisplayHomeAsUpEnabled);
        // Committing after the state is saved throws, so later requests are queued instead.
        allowFragmentTransactions(false);
    }

    private void initialize(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            _isDisplayHomeAsUpEnabled = savedInstanceState.getBoolean(IS_DISPLAY_HOME_AS_UP_ENABLED, _isDisplayHomeAsUpEnabled);
        }
    }

    private void setupViews() {
        View controlContainer = findViewById(R.id.controlPanel);
        // Both branches use the same container id; only the presence of the control panel decides
        // the mode.
        if (controlContainer == null) {
            _paneMode = PaneMode.SINGLE;
            _detailContainer = (ViewGroup) findViewById(R.id.view_detail_container);
        } else {
            _paneMode = PaneMode.DUAL;
            _detailContainer = (ViewGroup) findViewById(R.id.view_detail_container);
        }
    }

    private void allowFragmentTransactions(boolean areFragmentTransactionsAllowed) {
        // Only a real change has any effect, and runPendingActions drains the queue only when the
        // new state is allowed. Switching off just sends later requests to the queue.
        if (_areFragmentTransactionsAllowed != areFragmentTransactionsAllowed) {
            _areFragmentTransactionsAllowed = areFragmentTransactionsAllowed;
            runPendingActions();
        }
    }

    private void runPendingActions() {
        if (_areFragmentTransactionsAllowed) {
            // An action may make nested requests; because the flag is on, those run at once
            // instead of going back into the queue.
            while (!_pendingActionQueue.isEmpty()) {
                Runnable action = _pendingActionQueue.remove();
                action.run();

            }
        }
    }

    private void addDetailFragmentInternal(Fragment fragment, boolean isOverride) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isOverride) {
            // Runs at once here, because this method only runs while transactions are allowed.
            clearDetailStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        // The tag lets getDetailFragment find whichever detail fragment is current.
        fragmentTransaction.replace(getDetailContainerId(), fragment, FRAGMENT_TAG_DETAIL_FRAGMENT);
        // add the transaction to the back stack so the user can navigate back
        fragmentTransaction.addToBackStack(FRAGMENT_BACK_STACK_DETAIL_STACK);
        fragmentTransaction.commit();
    }
}
