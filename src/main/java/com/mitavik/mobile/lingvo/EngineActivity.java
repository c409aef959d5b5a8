/*
 * Base activity that forwards events from the shared engine manager to overridable hooks. The
 * constructor takes the manager from Lingvo and wraps two hook methods in an observer. onCreate
 * registers that observer and onDestroy removes it, so events can reach a subclass only between
 * those two calls.
 */
package com.mitavik.mobile.lingvo;

import android.os.Bundle;

import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.app.EngineManager;
import com.mitavik.mobile.lingvo.app.EngineObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.log.Logger;
import com.slidingmenu.lib.app.BaseActivity;

public abstract class EngineActivity extends BaseActivity {
	private final EngineManager _engineManager;
	private final EngineObserver _engineObserver;

	public EngineActivity() {
		_engineManager = Lingvo.getEngineManager();
		// The observer is built once and kept in a final field, so onDestroy unregisters the same
		// instance that onCreate registered.
		_engineObserver = new EngineObserver() {
			@Override
			protected void onLingvoEngineInitialized(ILingvoEngine lingvoEngine) {
				EngineActivity.this.onLingvoEngineInitialized(lingvoEngine);
			}

			@Override
			protected void onLingvoEngineException(LingvoEngineException exception) {
				EngineActivity.this.onLingvoEngineException(exception);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v("EngineActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		// Registration comes after super.onCreate, so the base activity has finished its own setup
		// before engine events are subscribed.
		_engineManager.registerEngineObserver(_engineObserver);
	}

	@Override
	protected void onDestroy() {
		Logger.v("EngineActivity", "onDestroy()");
		super.onDestroy();
		_engineManager.unregisterEngineObserver(_engineObserver);
	}

	/**
	 * Empty by default. Subclasses override only the hooks they need; failures reported through
	 * the observer arrive here.
	 */
	protected void onLingvoEngineException(LingvoEngineException exception) {
	}

	protected void onLingvoEngineInitialized(ILingvoEngine lingvoEngine) {
	}
}
