/*
 * Application entry point. attachBaseContext stores the singleton and applies the saved interface
 * language. onCreate installs a chain of uncaught exception handlers, ensures a persistent
 * crash-report user id, tracks the foreground activity, applies the analytics preference, and
 * starts ApplicationInitialization in the background. The initialization callbacks mark completion
 * and store any exception, then hand the result to a single one-shot observer on the UI thread. An
 * observer set after completion is notified immediately.
 */
package com.mitavik.mobile.lingvo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * This class is entry point of application
 */
public final class LingvoApplication extends MultiDexApplication {
    static {
        // Runs once when the class loads, before any instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * Assigned in attachBaseContext, so getContext and getInstance return null before the
     * framework attaches the application.
     */
    public static LingvoApplication instance;
    /**
     * Holds one observer at a time. It is cleared when notified.
     */
    public volatile InitializationObserver initializationObserver;
    public final Application.ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivityStarted(Activity activity) { ScenarioManager.getInstance().onActivityStarted(activity); }
        // Set on resume and cleared only when that same activity is destroyed, so a paused or
        // stopped activity stays recorded.
        @Override public void onActivityResumed(Activity activity) { foregroundActivity = activity; }
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {
            if (foregroundActivity == activity) {
                foregroundActivity = null;
            }
        }
    };

    /**
     * Prints the stack trace into a buffer, decodes it as UTF-8 and writes it with logErrorInFile.
     * Failures are swallowed, so later handlers still run.
     */
    public final Thread.UncaughtExceptionHandler uncaughtExceptionLogger = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            //log crash exceptions and errors from all threads to file
            try (ByteArrayOutputStream byteArray = new ByteArrayOutputStream()) {
                try (PrintStream printStream = new PrintStream(byteArray)) {
                    e.printStackTrace(printStream);
                    FileUtils.logErrorInFile("Crash in thread " + t.getName(), byteArray.toString("UTF-8"));
                }
            } catch (Throwable ignore) {
            }
        }
    };

    /**
     * Handlers are called in list order, so the one at index 0 runs first.
     */
    public final List<Thread.UncaughtExceptionHandler> uncaughtExceptionHandlers = new ArrayList<>();
    public Activity foregroundActivity = null;
    public volatile boolean initializationIsCompleted = false;
    /**
     * Written before notifyOnInitialization. It stays non-null after a failed initialization.
     */
    public Exception initializationException;

    public interface InitializationObserver {
        void onSuccess();
        void onFailure(Exception e);
    }

    public static Context getContext() {
        return instance;
    }

    public static LingvoApplication getInstance() {
        return instance;
    }

    /**
     * Returns the context unchanged when the stored localization equals the system value.
     * Otherwise it makes the stored language the JVM default locale, for example stored "de"
     * becomes new Locale("de"), and applies it to the configuration.
     */
    public Context getBaseContextForCurrentLocalization(Context context) {
        String localization = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.preferenceKeyLocalization),
                context.getString(R.string.preferenceValueLocalizationSystem)
        );

        if (context.getString(R.string.preferenceValueLocalizationSystem).equals(localization)) return context;

        Locale defaultLocale = new Locale(localization);
        Locale.setDefault(defaultLocale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // On API 24 and later, a new configuration context is created. A null result is reported
        // and the original context is kept.
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(defaultLocale);
            configuration.setLayoutDirection(defaultLocale);
            Context localizedContext = context.createConfigurationContext(configuration);
            if (localizedContext == null) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue("Incorrect localization " + localization);
                return context;
            }
            context = localizedContext;
        } else {
            //noinspection deprecation
            configuration.locale = defaultLocale;
            configuration.setLayoutDirection(defaultLocale);
            // Before API 24, the shared Resources are updated in place and the same context is
            // returned.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }

    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    public boolean isInitialized() {
        // True only after initialization finished without an exception.
        return initializationIsCompleted && initializationException == null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Handlers are installed first, so crashes in the following steps are logged.
        this.setupUncaughtExceptionHandlers();
        identifyUserInCrashlytics();
        registerActivityLifecycleCallbacks(activityCallbacks);
        AnalyticsInteractor.getInstance().manageAnalytics(ApplicationState.getInstance().analyticsIsEnabled());

        TaskExecutor.getInstance().executeLongTask(new ApplicationInitialization() {
            @Override
            public void onSuccess() {
                // The completed flag is set before notifying, so an observer set concurrently
                // through setDisposableInitializationObserver sees completion and notifies itself.
                initializationIsCompleted = true;
                notifyOnInitialization();
            }

            @Override
            public void onFailure(Exception e) {
                initializationIsCompleted = true;
                initializationException = e;
                notifyOnInitialization();
            }
        });
    }

    /**
     * Only the most recently set observer is kept. If initialization already finished,
     * notification is posted right away.
     */
    public void setDisposableInitializationObserver(InitializationObserver observer) {
        initializationObserver = observer;
        if (initializationIsCompleted) {
            notifyOnInitialization();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        instance = this;
        super.attachBaseContext(getBaseContextForCurrentLocalization(base));
    }

    /**
     * This method allows to set custom uncaughtExceptionHandlers to application.
     * Each new handler is inserted at index 0, before the previously added ones.
     * @param handler - some non-null custom uncaught handler
     */
    public void addUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        // Inserting at the front means the handler added last runs first.
        uncaughtExceptionHandlers.add(0, handler);
    }
    /**
     * An empty stored id is replaced by a random UUID and saved, so later launches report the same
     * id.
     */
    public final void identifyUserInCrashlytics() {
        String id = ApplicationState.getInstance().getUserId();
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            ApplicationState.getInstance().setUserId(id);
        }
        CrashlyticsInteractor.getInstance().setUserId(id);
    }

    /**
     * The observer is read and cleared inside the posted UI task. If both the initialization
     * callback and setDisposableInitializationObserver post tasks, only the first task delivers.
     * The result chosen depends on whether initializationException is null.
     */
    public final void notifyOnInitialization() {
        if (initializationObserver == null) return;
        TaskExecutor.getInstance().executeUiTask(new Runnable() {
            @Override
            public void run() {
                InitializationObserver observer = initializationObserver;
                if (observer == null) return;
                initializationObserver = null;
                if (initializationException == null) {
                    observer.onSuccess();
                } else {
                    observer.onFailure(initializationException);
                }
            }
        });
    }

    /**
     * After this method, the chain is the logger, then the previous default handler. A handler
     * added later, such as the popup crash handler, is placed ahead of both.
     */
    public final void setupUncaughtExceptionHandlers() {
        // handlers added later are placed before the ones added earlier
        Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultExceptionHandler != null) {
            addUncaughtExceptionHandler(defaultExceptionHandler);
        }
        // logger writing crashes to the log file
        addUncaughtExceptionHandler(uncaughtExceptionLogger);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // Iterates over a copy, so a handler added during dispatch cannot cause a
            // ConcurrentModificationException.
            for (Thread.UncaughtExceptionHandler handler : new ArrayList<>(uncaughtExceptionHandlers)) handler.uncaughtException(t, e);
        });
    }
}
