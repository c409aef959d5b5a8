/*
 * Adds locking to Android's Observable, synchronizing every registration change and each
 * notification pass on this instance. notifyOnEvent calls the event directly for each observer on
 * the main thread. From any other thread it hands each call to TaskExecutor.executeUiTask, which
 * runs it after the lock is released.
 */
package com.mitavik.mobile.lingvo.tools.data;

import android.database.Observable;
import android.os.Looper;

import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

public class ThreadSafeObservable<T> extends Observable<T> {
    public final void notifyOnEvent(final Event<T> event) {
        synchronized (this) {
            boolean notifyOnUiThread = ((Looper.myLooper() == Looper.getMainLooper()));
            for (T observer : mObservers) {
                if (notifyOnUiThread) {
                    event.notify(observer);
                } else {
                    TaskExecutor.getInstance().executeUiTask(new Runnable() {
                        @Override
                        public void run() {
                            event.notify(observer);
                        }
                    });
                }
            }
        }
    }

    @Override
    public final void registerObserver(T observer) {
        synchronized (this) {
            super.registerObserver(observer);
        }
    }

    /**
     * The membership check comes first because Observable.unregisterObserver throws
     * IllegalStateException for an observer that is not registered.
     */
    public final void tryToUnregisterObserver(T observer) {
        synchronized (this) {
            if (mObservers.contains(observer)) {
                unregisterObserver(observer);
            }
        }
    }

    @Override
    public final void unregisterAll() {
        synchronized (this) {
            super.unregisterAll();
        }
    }

    @Override
    public final void unregisterObserver(T observer) {
        synchronized (this) {
            super.unregisterObserver(observer);
        }
    }
}
