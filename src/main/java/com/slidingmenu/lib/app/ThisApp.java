/*
 * An application base that stores itself in sInstance during onCreate, so getApp returns null
 * before that. Subclasses give the theme id and may override the navigation targets and image
 * translation.
 */
package com.slidingmenu.lib.app;

import androidx.multidex.MultiDexApplication;

public abstract class ThisApp extends MultiDexApplication {

    protected static ThisApp sInstance;

    public static ThisApp getApp() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public Class<?> getActivityClassToNavigate(int id) {
        return null;
    }

    public boolean toEnableImageTranslation() {
        return false;
    }

    abstract public int getThemeId();
}
