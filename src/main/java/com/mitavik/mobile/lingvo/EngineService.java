/*
 * Abstract service base that captures the shared engine manager in its constructor and gives
 * subclasses read-only access through a final getter.
 */
package com.mitavik.mobile.lingvo;

import android.app.Service;

import com.mitavik.mobile.lingvo.app.EngineManager;
import com.mitavik.mobile.lingvo.app.Lingvo;

public abstract class EngineService extends Service {
	private final EngineManager _engineManager;

	public EngineService() {
		_engineManager = Lingvo.getEngineManager();
	}

	protected final EngineManager getEngineManager() {
		return _engineManager;
	}
}
