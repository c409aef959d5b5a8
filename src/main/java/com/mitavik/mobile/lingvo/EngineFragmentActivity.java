/*
 * Base activity that passes engine manager events to subclasses. The constructor gets the shared
 * manager from Lingvo and builds an observer whose two callbacks call this class's hooks. The
 * observer is registered in onCreate and unregistered in onDestroy, which bounds the period during
 * which the hooks can fire.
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

public abstract class EngineFragmentActivity extends BaseActivity {
	private final EngineManager _engineManager;
	private final EngineObserver _engineObserver;

	public EngineFragmentActivity() {
		_engineManager = Lingvo.getEngineManager();
		_engineObserver = new EngineObserver() {
			@Override
			protected void onLingvoEngineInitialized(ILingvoEngine lingvoEngine) {
				EngineFragmentActivity.this.onLingvoEngineInitialized(lingvoEngine);
			}

			@Override
			protected void onLingvoEngineException(LingvoEngineException exception) {
				EngineFragmentActivity.this.onLingvoEngineException(exception);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v("EngineFragmentActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, and kept in a field so that exactly this instance can
		// be unregistered in onDestroy.
		_engineManager.registerEngineObserver(_engineObserver);
	}

	@Override
	protected void onDestroy() {
		Logger.v("EngineFragmentActivity", "onDestroy()");
		super.onDestroy();
		_engineManager.unregisterEngineObserver(_engineObserver);
	}

	protected void onLingvoEngineException(LingvoEngineException exception) {
	}

	/**
	 * Does nothing unless overridden. It receives the engine once the observer reports
	 * initialization.
	 */
	protected void onLingvoEngineInitialized(ILingvoEngine lingvoEngine) {
	}
}
