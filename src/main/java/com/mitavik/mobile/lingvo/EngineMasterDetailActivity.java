/*
 * Master-detail base activity that also listens to the shared engine manager. Engine callbacks
 * from the observer are routed to two overridable hooks. The observer is registered after
 * MasterDetailActivity.onCreate has inflated the layout and set up the panes, and it is
 * unregistered in onDestroy. Subclasses can reach the manager through getEngineManager.
 */
package com.mitavik.mobile.lingvo;

import android.os.Bundle;

import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.app.EngineManager;
import com.mitavik.mobile.lingvo.app.EngineObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.log.Logger;

public abstract class EngineMasterDetailActivity extends MasterDetailActivity {
	private final EngineManager _engineManager;
	private final EngineObserver _engineObserver;

	public EngineMasterDetailActivity() {
		_engineManager = Lingvo.getEngineManager();
		_engineObserver = new EngineObserver() {
			@Override
			protected void onLingvoEngineInitialized(ILingvoEngine lingvoEngine) {
				EngineMasterDetailActivity.this.onLingvoEngineInitialized(lingvoEngine);
			}

			@Override
			protected void onLingvoEngineException(LingvoEngineException exception) {
				EngineMasterDetailActivity.this.onLingvoEngineException(exception);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v("EngineMasterDetailActivity", "onCreate()");
		super.onCreate(savedInstanceState);
		// Subscribing only after super.onCreate means the panes and action bar already exist when
		// a hook runs.
		_engineManager.registerEngineObserver(_engineObserver);
	}

	@Override
	protected void onDestroy() {
		Logger.v("EngineMasterDetailActivity", "onDestroy()");
		super.onDestroy();
		_engineManager.unregisterEngineObserver(_engineObserver);
	}

	/**
	 * Final, so every subclass sees the same manager instance captured in the constructor.
	 */
	protected final EngineManager getEngineManager() {
		return _engineManager;
	}

	protected void onLingvoEngineException(LingvoEngineException exception) {
	}

	protected void onLingvoEngineInitialized(ILingvoEngine lingvoEngine) {
	}
}
