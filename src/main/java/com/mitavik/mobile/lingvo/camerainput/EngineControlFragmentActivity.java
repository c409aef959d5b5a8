/*
 * Hosts a detail pane whose fragments are swapped through the support fragment manager, and ties
 * every fragment transaction to the activity lifecycle. A request made while transactions are not
 * allowed, which is after onSaveInstanceState or onStop, is queued. Queued requests are replayed
 * in order once onCreate finishes or onPostResume runs. The pane mode and detail container are
 * looked up once from the layout inflated in onCreate, so subclasses can use them only after
 * super.onCreate returns. An analytics session is started in onStart and stopped in onStop.
 */
package com.mitavik.mobile.lingvo.camerainput;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.ViewGroup;

import com.mitavik.mobile.lingvo.EngineFragmentActivity;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.FlurryUtils;

import java.util.LinkedList;
import java.util.Queue;

abstract class EngineControlFragmentActivity extends EngineFragmentActivity
{
    public enum PaneMode
    {
        SINGLE,
        DUAL
    }

    /**
     * Set once in setupViews: SINGLE when the layout has no controlPanel view, DUAL otherwise.
     */
    private PaneMode _paneMode;
    private ViewGroup _detailContainer;
    private boolean _isDisplayHomeAsUpEnabled = false;

    /**
     * False until onCreate completes and true again after onPostResume; it turns false after
     * onSaveInstanceState or onStop. Only allowFragmentTransactions changes it.
     */
    private boolean _areFragmentTransactionsAllowed = false;
    /**
     * Actions deferred while transactions are not allowed; runPendingActions drains them in
     * insertion order.
     */
    private final Queue<Runnable> _pendingActionQueue = new LinkedList<Runnable>();

    // Lifecycle.

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logger.v("MasterDetailActivity", "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_translation);

        initialize(savedInstanceState);
        setupViews();

        // Enabling here also runs any actions queued during setup.
        allowFragmentTransactions(true);
    }

    @Override
    protected void onStart()
    {
        Logger.v("MasterDetailActivity", "onStart()");
        super.onStart();
        FlurryUtils.startFlurrySession(this);
    }

    @Override
    protected void onPostResume()
    {
        Logger.v("MasterDetailActivity", "onPostResume()");
        super.onPostResume();
        allowFragmentTransactions(true);
    }

    @Override
    protected void onStop()
    {
        Logger.v("MasterDetailActivity", "onStop()");
        super.onStop();
        // Disabled here because committing a fragment transaction after the state is saved throws
        // IllegalStateException; it stays off until onPostResume.
        allowFragmentTransactions(false);
        FlurryUtils.stopFlurrySession(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Logger.v("MasterDetailActivity", "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        outState.putBoolean("com.mitavik.mobile.lingvo.MasterDetailActivity.IS_DISPLAY_HOME_AS_UP_ENABLED", _isDisplayHomeAsUpEnabled);
        // Same reason as in onStop: from this point on, commits would come after the saved state.
        allowFragmentTransactions(false);
    }

    // Properties.

    /**
     * Returns the activity pane mode.
     * Note that the mode is calculated once on initialization.
     */
    public final PaneMode getPaneMode()
    {
        return _paneMode;
    }

    /**
     * Returns the detail view container.
     */
    public ViewGroup getDetailContainer()
    {
        return _detailContainer;
    }

    /**
     * Returns the detail view container ID.
     */
    public final int getDetailContainerId()
    {
        return getDetailContainer().getId();
    }

    /**
     * Returns the current detail fragment.
     */
    public final Fragment getDetailFragment()
    {
        // "detail_fragment" is the tag addDetailFragmentInternal gives every fragment it places,
        // so this finds the one now in the container, or null before any was added.
        return getSupportFragmentManager().findFragmentByTag("detail_fragment");
    }

    /**
     * Sets the specified fragment as the detail fragment, clearing the detail stack first.
     * The transaction runs as soon as fragment transactions are allowed.
     */
    public final void setDetailFragment(final Fragment fragment)
    {
        executeActionWhenFragmentTransactionsAreAllowed(new Runnable()
        {
            @Override
            public void run()
            {
                // Passing true clears the stack first, so the new fragment becomes the only detail
                // entry.
                addDetailFragmentInternal(fragment, true);
            }
        });
    }

    /**
     * Adds the specified fragment as the detail fragment.
     * The transaction runs as soon as fragment transactions are allowed.
     */
    public final void addDetailFragment(final Fragment fragment)
    {
        executeActionWhenFragmentTransactionsAreAllowed(new Runnable()
        {
            @Override
            public void run()
            {
                addDetailFragmentInternal(fragment, false);
            }
        });
    }

    /**
     * Pops the detail fragments from the back stack.
     * The transaction runs as soon as fragment transactions are allowed.
     */
    public final void clearDetailStack()
    {
        executeActionWhenFragmentTransactionsAreAllowed(new Runnable()
        {
            @Override
            public void run()
            {
                // Every detail entry is added under "detail_stack", so an inclusive pop by that
                // name removes them before this returns.
                getSupportFragmentManager().popBackStackImmediate("detail_stack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    /**
     * Indicates whether the detail stack is empty.
     */
    public final boolean isDetailStackEmpty()
    {
        // Counts all back stack entries, not only the ones named "detail_stack".
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /**
     * Runs the specified action immediately if fragment transactions are allowed; otherwise queues it
     * until they become allowed.
     * Returns true if the action was run immediately.
     */
    public final boolean executeActionWhenFragmentTransactionsAreAllowed(Runnable action)
    {
        // Example: setDetailFragment called after onStop makes this return false, and the fragment
        // is shown only after the next onPostResume.
        if (_areFragmentTransactionsAllowed)
        {
            action.run();
            return true;
        }
        else
        {
            _pendingActionQueue.add(action);
            return false;
        }
    }

    // Implementation.

    private void initialize(Bundle savedInstanceState)
    {
        // Null on first launch, so the default false stays.
        if (savedInstanceState != null)
        {
            _isDisplayHomeAsUpEnabled = savedInstanceState.getBoolean("com.mitavik.mobile.lingvo.MasterDetailActivity.IS_DISPLAY_HOME_AS_UP_ENABLED", _isDisplayHomeAsUpEnabled);
        }
    }

    private void setupViews()
    {
        if (findViewById(R.id.controlPanel) == null)
        {
            _paneMode = PaneMode.SINGLE;
            _detailContainer = (ViewGroup) findViewById(R.id.view_detail_container);
        }
        else
        {
            _paneMode = PaneMode.DUAL;
            _detailContainer = (ViewGroup) findViewById(R.id.view_detail_container);
        }
    }

    private void allowFragmentTransactions(boolean isAllowed)
    {
        // A repeated value is a no-op, so the enable in onPostResume after the one in onCreate
        // does nothing; only a change from false to true drains the queue.
        if (_areFragmentTransactionsAllowed == isAllowed)
        {
            return;
        }

        _areFragmentTransactionsAllowed = isAllowed;

        if (_areFragmentTransactionsAllowed)
        {
            runPendingActions();
        }
    }

    private void runPendingActions()
    {
        // Each action is removed before it runs, so if one throws, the actions after it stay
        // queued.
        while (!_pendingActionQueue.isEmpty())
        {
            _pendingActionQueue.remove().run();
        }
    }

    private void addDetailFragmentInternal(Fragment fragment, boolean distinct)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (distinct)
        {
            // This already runs inside an allowed action, so clearDetailStack executes at once
            // instead of queuing, and the pop finishes before the new transaction begins.
            clearDetailStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fade animations for enter and exit, and the same pair when this entry is popped back.
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out);
        // Replace removes whatever fragment is in the container; the tag lets getDetailFragment
        // find this one.
        transaction.replace(getDetailContainerId(), fragment, "detail_fragment");
        // Each addition becomes a back stack entry, so Back returns to the previous detail
        // fragment; the shared name lets clearDetailStack pop them together.
        transaction.addToBackStack("detail_stack");
        transaction.commit();
    }
}
