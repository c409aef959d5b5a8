/*
 * Runs obtainResult on the shared background pool and hands its return value to onCompletion on
 * the main thread. Both steps go through TaskExecutor, so obtainResult must not touch UI objects.
 */
package com.mitavik.mobile.lingvo.tools.tasks;

abstract public class LongTaskWithResult<Result>
{
    /**
     * Called on a pool thread. Its return value, including null, is passed unchanged to
     * onCompletion.
     */
    abstract public Result obtainResult();

    abstract public void onCompletion(Result result);

    public final void execute()
    {
        TaskExecutor.getInstance().executeLongTask(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If this throws, onCompletion is never called, and the exception goes
                        // to the app's uncaught exception handlers as a crash.
                        final Result result = obtainResult();

                        // Posting back to the main looper lets onCompletion update views safely.
                        TaskExecutor.getInstance().executeUiTask(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        onCompletion(result);
                                    }
                                }
                        );
                    }
                }
        );
    }
}
