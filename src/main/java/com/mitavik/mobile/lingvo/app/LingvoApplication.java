package com.mitavik.mobile.lingvo.app;

import android.os.FileObserver;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.Engine;

/**
 * The older application calls, answered by the current application's state and the Engine.
 */
public final class LingvoApplication {
    private static final LingvoApplication instance = new LingvoApplication();

    public static LingvoApplication app() {
        return instance;
    }

    /**
     * The current theme's name as used in asset file names (e.g. "light").
     */
    public String getThemeParameterValue() {
        return ApplicationState.getInstance().getTheme().fileNamePostfix;
    }

    public void startFileObservers() {
        Engine.getInstance().startObservingFiles();
    }

    public void stopFileObservers() {
        Engine engine = Engine.getInstance();
        for (FileObserver observer : new FileObserver[]{engine.dictionaryFileObserver, engine.morphologyFileObserver, engine.soundFileObserver}) {
            if (observer != null) {
                observer.stopWatching();
            }
        }
    }
}
