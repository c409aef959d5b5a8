/*
 * Abstract contract for driving the QCAR tracker from an activity: initialization into a given
 * layout, lifecycle calls, autofocus, the LED and the screen-rotation flag.
 */
package com.mitavik.mobile.qcar;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mitavik.mobile.qcar.interfaces.IQcarListener;

abstract class IQcarManager {

    public abstract boolean initializeQcar(Activity activity, IQcarListener iQcarListener,
            RelativeLayout relativeLayout);

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();

    public abstract boolean autofocus();

    public abstract void chageLedStatus(boolean status);

    public abstract void setScreenRotation(boolean value);

    public abstract boolean getScreenRotation();
}
