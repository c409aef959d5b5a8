/*
 * Runs Runnables one at a time, in post order, on a dedicated HandlerThread named by the caller.
 */
package com.mitavik.mobile.lingvo.tools.tasks;

import android.os.Handler;
import android.os.HandlerThread;

public final class TaskQueue
{
    public final Handler handler;

    public TaskQueue( String threadName )
    {
        HandlerThread handlerThread = new HandlerThread( threadName );
        handlerThread.start();
        handler = new Handler( handlerThread.getLooper() );
    }

    public void enqueueTask( Runnable runnable )
    {
        // Removing first keeps at most one pending copy of a given Runnable instance. Enqueuing it
        // again moves it to the back or restarts its delay.
        removeTask( runnable );
        handler.post( runnable );
    }

    public void enqueueDelayedTask( Runnable runnable, long delayInMilliseconds )
    {
        removeTask( runnable );
        handler.postDelayed(runnable, delayInMilliseconds );
    }

    public void removeTask( Runnable runnable )
    {
        handler.removeCallbacks( runnable );
    }
}
