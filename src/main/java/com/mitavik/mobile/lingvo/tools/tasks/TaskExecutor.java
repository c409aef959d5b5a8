/*
 * Process-wide singleton that pairs an unbounded cached thread pool for background work with a
 * Handler on the main looper for UI work. Delayed background tasks are timed on the main looper
 * and then handed to the pool.
 */
package com.mitavik.mobile.lingvo.tools.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor
{
    /**
     * Created lazily by getInstance. The synchronized accessor keeps two threads from building
     * separate pools.
     */
    public static TaskExecutor instance;

    public final ExecutorService longTaskExecutorService = Executors.newCachedThreadPool();
    public final Handler         uiHandler               = new Handler( Looper.getMainLooper() );

    public synchronized static TaskExecutor getInstance()
    {
        if( instance == null )
        {
            instance = new TaskExecutor();
        }

        return instance;
    }

    /**
     * The delay runs on the main looper, so a busy UI thread can start longTask later than
     * delayMillis.
     */
    public void executeDelayedLongTask( final Runnable longTask, long delayMillis )
    {
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                longTaskExecutorService.execute( longTask );
            }
        }, delayMillis );
    }

    /**
     * Removes any pending posts of this same Runnable instance first, so only the newest delay
     * stays scheduled. Returns the result of postDelayed.
     */
    public boolean executeDelayedUiTaskWithoutRepeating( Runnable task, long delayMillis )
    {
        uiHandler.removeCallbacks( task );
        return uiHandler.postDelayed( task, delayMillis );
    }

    public void executeDelayedUiTask( Runnable task, long delayMillis )
    {
        uiHandler.postDelayed(task, delayMillis);
    }

    public void executeLongTask(Runnable longTask)
    {
        longTaskExecutorService.execute( longTask );
    }

    public void executeUiTask( Runnable task )
    {
        uiHandler.post( task );
    }
}
