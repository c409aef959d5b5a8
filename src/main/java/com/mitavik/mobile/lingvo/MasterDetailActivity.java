/*
 * Base activity with a master pane and a detail pane that adapts to three pane modes inferred from
 * the inflated layout. SINGLE uses one shared container, DUAL uses two containers shown together,
 * and SLIDING_DUAL keeps the master pane in a sliding menu behind the detail. Subclasses place
 * fragments with setMasterFragment, setDetailFragment and addDetailFragment; detail fragments go
 * onto a back stack named "detail_stack". These setters route through
 * executeActionWhenFragmentTransactionsAreAllowed, which queues work while transactions are
 * blocked and posts it to a Handler once they are allowed again. Whenever the visible pane
 * changes, invalidateActionBar recomputes Up and the navigation mode, and then
 * onPaneConfigurationChanged runs. While resumed, the activity also keeps a badge on the
 * all_dictionaries item showing how many sale packages are available.
 */
package com.mitavik.mobile.lingvo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.shop.model.PackageCollection;
import com.mitavik.mobile.lingvo.shop.state.StateObserver;
import com.mitavik.mobile.lingvo.utils.AsyncTaskObserver;
import com.mitavik.mobile.lingvo.utils.FlurryUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.CustomBottomNavigation;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.LinkedList;
import java.util.Queue;

public abstract class MasterDetailActivity extends SlidingFragmentActivity {
	private CustomBottomNavigation bottomNavigation;
	/**
	 * Both observers reset the badge to the current size of the available sale package list. They
	 * are registered in onResume and removed in onPause, so they act only while the activity is
	 * resumed.
	 */
	private final AsyncTaskObserver<PackageCollection> packageCollectionObserver = new AsyncTaskObserver<PackageCollection>() {
		@Override
		public void onTaskSucceeded(PackageCollection packageCollection) {
			bottomNavigation.addBadge(com.slidingmenu.lib.R.id.all_dictionaries, Lingvo.getShopManager().getAvailableSalePackages().size());
		}

	};
	private final StateObserver stateObserver = new StateObserver() {
		@Override
		public void onStateChanged() {
			bottomNavigation.addBadge(com.slidingmenu.lib.R.id.all_dictionaries, Lingvo.getShopManager().getAvailableSalePackages().size());
		}
	};

	/**
	 * SINGLE shares one container for both panes, DUAL shows both panes side by side, and
	 * SLIDING_DUAL hosts the master pane in the sliding menu's behind view.
	 */
	public enum PaneMode {
		SINGLE, DUAL, SLIDING_DUAL
	}

	public enum NavigationMode {
		/**
		 * Each constant holds a show-title flag, a show-custom-view flag and the value passed to
		 * ActionBar.setNavigationMode. Only NONE shows the title, and only CUSTOM shows the custom
		 * view.
		 */
		NONE(true, false, 0), LIST(false, false, 1), TABS(false, false, 2), CUSTOM(false, true, 0);

		private final boolean _isShowTitleEnabled;
		private final boolean _isShowCustomEnabled;
		private final int _navigationMode;

		NavigationMode(boolean isShowTitleEnabled, boolean isShowCustomEnabled,
				int navigationMode) {
			_isShowTitleEnabled = isShowTitleEnabled;
			_isShowCustomEnabled = isShowCustomEnabled;
			_navigationMode = navigationMode;
		}

		void applyTo(ActionBar actionBar) {
			actionBar.setDisplayShowTitleEnabled(_isShowTitleEnabled);
			actionBar.setDisplayShowCustomEnabled(_isShowCustomEnabled);
			// The mode is set only when it differs, so repeated invalidations do not trigger a
			// needless mode switch.
			if (actionBar.getNavigationMode() != _navigationMode) {
				actionBar.setNavigationMode(_navigationMode);
			}
		}
	}

	private PaneMode _paneMode;
	private ViewGroup _masterContainer;
	private ViewGroup _detailContainer;

	private boolean _isDisplayHomeAsUpEnabled = false;
	/**
	 * This mode is applied only while the master pane is visible; otherwise NONE is used. It is
	 * saved and restored together with _isDisplayHomeAsUpEnabled.
	 */
	private MasterDetailActivity.NavigationMode _masterNavigationMode = NavigationMode.NONE;
	/**
	 * False until the end of onCreate, and false again after onSaveInstanceState or onStop. While
	 * false, fragment actions wait in _pendingActionQueue.
	 */
	private boolean _areFragmentTransactionsAllowed = false;
	private final Queue<Runnable> _pendingActionQueue = new LinkedList<>();
	/**
	 * Created with the activity, so it posts to the main looper. Posted actions run after the
	 * current callback returns, in the order they were posted.
	 */
	private final Handler handler = new Handler();

	private FragmentManager.OnBackStackChangedListener _onBackStackChangedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v("MasterDetailActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		// Restores the saved flags first, because setupViews and invalidateActionBar below read
		// them.
		initialize(savedInstanceState);

		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference only chooses which layout to inflate. setupViews then derives the pane
		// mode from the container ids that the layout actually contains.
		final boolean isSplitScreenEnabled = sharedPreferences.getBoolean(getString(com.slidingmenu.lib.R.string.key_split_screen), false);
		if (isSplitScreenEnabled) {
			setContentView(com.mitavik.mobile.lingvo.market.R.layout.activity_master_detail_dual);
		} else {
			setContentView(com.mitavik.mobile.lingvo.market.R.layout.activity_master_detail_single);
		}
		setupViews();
		invalidateActionBar();

		// Opening transactions at the end of onCreate posts any actions queued while the activity
		// was being built.
		allowFragmentTransactions(true);
	}

	@Override
	protected void onStart() {
		Logger.v("MasterDetailActivity", "onStart()");
		super.onStart();

		FlurryUtils.startFlurrySession(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lingvo.getShopManager().unregisterPackageCollectionObserver(packageCollectionObserver);
		Lingvo.getShopManager().getStateManager().unregisterStateObserver(stateObserver);
	}

	@Override
	protected void onPostResume() {
		Logger.v("MasterDetailActivity", "onPostResume()");
		super.onPostResume();
		// Re-enables the transactions that onSaveInstanceState or onStop blocked, and posts the
		// actions queued in the meantime.
		allowFragmentTransactions(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is set now from the current list, because the observers registered below only
		// react to later events.
		bottomNavigation.addBadge(com.slidingmenu.lib.R.id.all_dictionaries, Lingvo.getShopManager().getAvailableSalePackages().size());
		Lingvo.getShopManager().registerPackageCollectionObserver(packageCollectionObserver, false);
		Lingvo.getShopManager().getStateManager().registerStateObserver(stateObserver);
	}

	@Override
	protected void onStop() {
		Logger.v("MasterDetailActivity", "onStop()");
		super.onStop();
		// From here until onPostResume or re-creation, requested fragment actions are queued
		// rather than committed.
		allowFragmentTransactions(false);

		FlurryUtils.stopFlurrySession(this);
	}

	@Override
	protected void onDestroy() {
		Logger.v("MasterDetailActivity", "onDestroy()");
		super.onDestroy();
		// Only SINGLE mode creates this listener, so it is null in the other modes.
		if (_onBackStackChangedListener != null) {
			getSupportFragmentManager().removeOnBackStackChangedListener(_onBackStackChangedListener);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Logger.v("MasterDetailActivity", "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Logger.v("MasterDetailActivity", "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		outState.putBoolean("com.mitavik.mobile.lingvo.MasterDetailActivity.IS_DISPLAY_HOME_AS_UP_ENABLED",
				_isDisplayHomeAsUpEnabled);
		outState.putSerializable("com.mitavik.mobile.lingvo.MasterDetailActivity.MASTER_NAVIGATION_MODE",
				_masterNavigationMode);
		// Committing a fragment transaction after the state has been saved throws
		// IllegalStateException. Later actions are therefore queued until onPostResume.
		allowFragmentTransactions(false);
	}

	@Override
	public void onBackPressed() {
		Logger.v("MasterDetailActivity", "onBackPressed()");
		// In DUAL or SLIDING_DUAL with exactly one detail entry, back does not pop it. If the
		// sliding master is hidden, back slides it open. Otherwise, in DUAL or with the menu
		// already open, back finishes the activity.
		if (_paneMode != PaneMode.SINGLE && getSupportFragmentManager().getBackStackEntryCount() == 1) {
			if (_paneMode == PaneMode.SLIDING_DUAL && !getSlidingMenu().isBehindShowing()) {
				Logger.i("MasterDetailActivity", "Detail panel is open");
				showBehind();
			} else {
				Logger.i("MasterDetailActivity", "Back stack is empty");
				finish();
			}
		} else {
			// This branch covers SINGLE mode, or dual modes whose back stack has zero or more than
			// one entry. Back pops one detail entry, and only with an empty stack does the default
			// back behavior apply.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home first brings back a hidden master pane. Only when the master is already visible
			// and home-as-up is enabled does it navigate to the parent activity. The item is
			// consumed in every case.
			if (!isMasterPaneVisible()) {
				navigateToMasterPane();
			} else if (_isDisplayHomeAsUpEnabled) {
				NavUtils.navigateUpFromSameTask(this);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public final PaneMode getPaneMode() {
		return _paneMode;
	}

	public ViewGroup getMasterContainer() {
		return _masterContainer;
	}

	public ViewGroup getDetailContainer() {
		return _detailContainer;
	}

	public final int getMasterContainerId() {
		// Valid only after setupViews has assigned the containers. Before that, getMasterContainer
		// returns null.
		return getMasterContainer().getId();
	}

	public final int getDetailContainerId() {
		return getDetailContainer().getId();
	}

	public final Fragment getMasterFragment() {
		// These tags must match the ones passed to replace in setMasterFragment and
		// addDetailFragmentInternal.
		return getSupportFragmentManager().findFragmentByTag("master_fragment");
	}

	public final Fragment getDetailFragment() {
		return getSupportFragmentManager().findFragmentByTag("detail_fragment");
	}

	public final void setMasterFragment(final Fragment fragment) {
		// When transactions are allowed, the action runs inline and executePendingTransactions
		// forces the commit through, so getMasterFragment finds the new fragment as soon as this
		// returns. When blocked, the action is queued and later only posted. The master replace
		// never adds a back stack entry.
		executeActionWhenFragmentTransactionsAreAllowed(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
								android.R.animator.fade_in, android.R.animator.fade_out)
						.replace(getMasterContainerId(), fragment, "master_fragment")
						.commit();
				getSupportFragmentManager().executePendingTransactions();
			}
		}, true);
	}

	public final void setDetailFragment(Fragment fragment) {
		addDetailFragmentInternal(fragment, true);
	}

	public final void addDetailFragment(Fragment fragment) {
		addDetailFragmentInternal(fragment, false);
	}

	/**
	 * Every detail entry is added under the name "detail_stack", so an inclusive pop of that name
	 * removes them all. The pop is posted rather than run inline, even when transactions are
	 * allowed.
	 */
	public final void clearDetailStack() {
		executeActionWhenFragmentTransactionsAreAllowed(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().popBackStackImmediate("detail_stack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}, false);
	}

	public final boolean isDetailStackEmpty() {
		// Only detail additions use the back stack here, so the total entry count is the size of
		// the detail stack.
		return getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	public final boolean isMasterPaneVisible() {
		// In SINGLE mode the master shows only when no detail is stacked on it. In SLIDING_DUAL it
		// follows the menu's open state. In DUAL it is always on screen.
		switch (_paneMode) {
		case SINGLE:
			return isDetailStackEmpty();
		case SLIDING_DUAL:
			return getSlidingMenu().isBehindShowing();
		case DUAL:
			return true;
		default:
			throw new IllegalStateException("Unknown pane mode: " + _paneMode);
		}
	}

	public final void navigateToMasterPane() {
		switch (_paneMode) {
		// SINGLE reveals the master by emptying the detail stack, and SLIDING_DUAL by opening the
		// menu. DUAL needs nothing because the master is always visible.
		case SINGLE:
			clearDetailStack();
			break;
		case SLIDING_DUAL:
			showBehind();
			break;
		case DUAL:
			break;
		default:
			break;
		}
	}

	public final boolean isDisplayHomeAsUpEnabled() {
		return _isDisplayHomeAsUpEnabled;
	}

	public void setMasterNavigationMode(NavigationMode navigationMode) {
		if (navigationMode == null) {
			throw new NullPointerException("navigationMode is null");
		}
		// An unchanged mode skips the action bar refresh. A new mode takes effect immediately only
		// if the master pane is visible; otherwise it is kept until the master pane is next shown.
		if (_masterNavigationMode == navigationMode) {
			return;
		}
		_masterNavigationMode = navigationMode;
		invalidateActionBar();
	}

	private void initialize(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			_isDisplayHomeAsUpEnabled = savedInstanceState.getBoolean(
					"com.mitavik.mobile.lingvo.MasterDetailActivity.IS_DISPLAY_HOME_AS_UP_ENABLED", _isDisplayHomeAsUpEnabled);
			// getSerializable returns null when the key is absent, which leaves the NONE default
			// in place.
			NavigationMode masterNavigationMode = (NavigationMode) savedInstanceState
					.getSerializable("com.mitavik.mobile.lingvo.MasterDetailActivity.MASTER_NAVIGATION_MODE");
			if (masterNavigationMode != null) {
				_masterNavigationMode = masterNavigationMode;
			}
		}
	}

	private void setupViews() {
		// A view_master_detail_container means SINGLE. A view_master_container means DUAL. Neither
		// means SLIDING_DUAL, in which case the master container is inflated into the sliding
		// menu.
		bottomNavigation = (CustomBottomNavigation) findViewById(com.mitavik.mobile.lingvo.market.R.id.bottom_navigation);
		ViewGroup singleContainer = (ViewGroup) findViewById(com.mitavik.mobile.lingvo.market.R.id.view_master_detail_container);
		if (singleContainer != null) {
			_paneMode = PaneMode.SINGLE;
			_masterContainer = singleContainer;
			_detailContainer = singleContainer;

			// In SINGLE mode, each back stack change can switch which pane is shown, so the action
			// bar is refreshed on every change.
			_onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
				@Override
				public void onBackStackChanged() {
					handlePaneConfigurationChanged();
				}
			};
			getSupportFragmentManager().addOnBackStackChangedListener(_onBackStackChangedListener);
		} else {
			ViewGroup dualMasterContainer = (ViewGroup) findViewById(com.mitavik.mobile.lingvo.market.R.id.view_master_container);
			if (dualMasterContainer != null) {
				_paneMode = PaneMode.DUAL;
				_masterContainer = dualMasterContainer;
				_detailContainer = (ViewGroup) findViewById(com.mitavik.mobile.lingvo.market.R.id.view_detail_container);
			} else {
				_paneMode = PaneMode.SLIDING_DUAL;
				setBehindContentView(com.mitavik.mobile.lingvo.market.R.layout.view_master_container);
				SlidingMenu sm = getSlidingMenu();
				sm.setShadowWidth(0);
				sm.setBehindWidthRes(com.slidingmenu.lib.R.dimen.sliding_menu_panel_width);
				sm.setTouchModeBehind(0);
				sm.setTouchModeAbove(1);
				sm.setAboveAcceptTouches(true);
				// Opening or closing the menu changes whether the master pane is visible, so both
				// events trigger the same refresh.
				sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
					@Override
					public void onOpen() {
						handlePaneConfigurationChanged();
					}
				});
				sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {
					@Override
					public void onClose() {
						handlePaneConfigurationChanged();
					}
				});
				setSlidingActionBarEnabled(false);

				// The master container is looked up through the sliding menu, because
				// setBehindContentView placed it there and not in the activity's content view.
				_masterContainer = (ViewGroup) getSlidingMenu().findViewById(com.mitavik.mobile.lingvo.market.R.id.view_master_container);
				_detailContainer = (ViewGroup) findViewById(com.mitavik.mobile.lingvo.market.R.id.view_detail_container);
			}
		}
	}

	void handlePaneConfigurationChanged() {
		// The action bar is updated before the subclass hook, so the hook already sees the new
		// state.
		invalidateActionBar();
		onPaneConfigurationChanged();
	}

	public void onPaneConfigurationChanged() {
	}

	void invalidateActionBar() {
		ActionBar actionBar = getSupportActionBar();
		boolean isMasterPaneVisible = isMasterPaneVisible();

		// Up is hidden only when the master pane is visible and home-as-up is disabled. For
		// example, SINGLE mode with one detail entry shows Up even when the flag is false, and
		// pressing it then returns to the master pane.
		boolean isDisplayHomeAsUpEnabled = true;
		if (!isDisplayHomeAsUpEnabled() && isMasterPaneVisible) {
			isDisplayHomeAsUpEnabled = false;
		}

		actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled);
		actionBar.setHomeButtonEnabled(isDisplayHomeAsUpEnabled);
		if (isMasterPaneVisible) {
			_masterNavigationMode.applyTo(actionBar);
		} else {
			MasterDetailActivity.NavigationMode.NONE.applyTo(actionBar);
		}
		// Re-applies the current title after the display options above have been changed.
		setTitle(getTitle());

		Fragment masterFragment = getMasterFragment();
		if (masterFragment != null) {
			// While the master pane is covered, its fragment's menu items are hidden and it is
			// marked as not visible to the user.
			masterFragment.setMenuVisibility(isMasterPaneVisible);
			masterFragment.setUserVisibleHint(isMasterPaneVisible);
		}
	}

	private void allowFragmentTransactions(boolean allow) {
		// Repeated calls with the same value are ignored, so the queue is flushed only on a change
		// from false to true.
		if (_areFragmentTransactionsAllowed == allow) {
			return;
		}
		_areFragmentTransactionsAllowed = allow;
		if (_areFragmentTransactionsAllowed) {
			runPendingActions();
		}
	}

	private void runPendingActions() {
		// Drains the queue in FIFO order but posts each action rather than running it, so queued
		// actions run after the current lifecycle callback, still in their original order.
		while (!_pendingActionQueue.isEmpty()) {
			handler.post(_pendingActionQueue.remove());
		}
	}

	// Runs the action now (or posts it) when transactions are allowed, otherwise queues it until they are.
	public final boolean executeActionWhenFragmentTransactionsAreAllowed(Runnable action, boolean immediately) {
		// A queued action is later only posted, even if immediately was true. A false return
		// therefore tells the caller that the change has not happened yet.
		if (_areFragmentTransactionsAllowed) {
			if (immediately) {
				action.run();
			} else {
				handler.post(action);
			}
			return true;
		} else {
			_pendingActionQueue.add(action);

			return false;
		}
	}

	private void addDetailFragmentInternal(final Fragment fragment, boolean clearDetailStack) {
		final FragmentManager fragmentManager = getSupportFragmentManager();

		// clearDetailStack posts its pop before the replace below is posted or queued. Through the
		// same Handler and queue, the pop always runs before the new entry is added.
		if (clearDetailStack) {
			clearDetailStack();
		}

		executeActionWhenFragmentTransactionsAreAllowed(new Runnable() {
			@Override
			public void run() {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in,
						android.R.animator.fade_out);
				ft.replace(getDetailContainerId(), fragment, "detail_fragment");
				// Each detail entry uses the shared name that clearDetailStack pops. commit is
				// asynchronous, so getDetailFragment may not see the new fragment until the
				// transaction has executed.
				ft.addToBackStack("detail_stack");
				ft.commit();
			}
		}, false);
	}
}
