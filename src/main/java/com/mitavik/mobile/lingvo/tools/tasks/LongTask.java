package com.mitavik.mobile.lingvo.tools.tasks;

/**
 * This class represents long task and allows notifying client about task
 * state changes. "Long task" means that long-lasting work is performed in
 * background thread and "onSuccess()"/"onFailure()" methods are called in
 * UI thread. "onProgress()" method will be called in UI thread too.<br/>
 * Normally, "onProgress()" called by client (task's code), but clients
 * may override that behavior and provide own progress evaluation
 */
abstract public class LongTask implements Runnable {

    /**
     * Method must be called on success only and all other work should be
     * done in this method too because method will be called in UI thread
     */
    abstract public void onSuccess();

    /**
     *
     * @param e - Exception details if any was thrown. Additionally, clients
     *            check types of exceptions and show appropriate messages
     */
    public void onFailure(Exception e) {}

    /**
     * May be called from the worker thread. onSuccess runs later on the main thread.
     */
    final public void onSuccessInternal() {
        TaskExecutor.getInstance().executeUiTask(new Runnable() {
            @Override
            public void run() {
                onSuccess();
            }
        });
    }

    public void onProgress(int progressInPercents) {}

    /**
     * Callbacks go through the same main-thread handler, so they arrive in the order they were
     * posted. Progress posted before a failure is delivered first.
     */
    final public void onFailureInternal(final Exception exception) {
        TaskExecutor.getInstance().executeUiTask(new Runnable() {
            @Override
            public void run() {
                onFailure(exception);
            }
        });
    }

    final public void onProgressInternal(final int progressInPercents) {
        TaskExecutor.getInstance().executeUiTask(new Runnable() {
            @Override
            public void run() {
                onProgress(progressInPercents);
            }
        });
    }
}
