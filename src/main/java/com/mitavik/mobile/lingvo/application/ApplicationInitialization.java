/*
 * Runs the app's startup work as a background LongTask. It registers a billing observer, prepares
 * the temporary folder, removes stale logs and files, moves resources from the old external folder
 * into internal storage, deletes unverified morphology files, hooks popup managers into start and
 * crash, renames the license file if needed, and starts the engine. The success callback
 * onSuccessInternal fires only when both applicationIsInitialized and engineIsInitialized are
 * true. That happens at the end of run if the engine was already up, or later from the engine
 * observer. Any exception thrown in run, or an engine failure, goes to onFailureInternal instead.
 */
package com.mitavik.mobile.lingvo.application;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.mitavik.mobile.lingvo.accessory.popup.management.PopupManagers;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalInteractor;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.EngineException;
import com.mitavik.mobile.lingvo.engine.EngineInitializationObserver;
import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.purchases.PurchaseHelper;
import com.mitavik.mobile.lingvo.tools.LicenseFileRename;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.tools.tasks.LongTask;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.ui.permissions.Permission;

import java.io.File;
import java.io.IOException;

/**
 * Initialization procedure that runs in background thread
 */
public abstract class ApplicationInitialization extends LongTask {
    /**
     * Set as the last step of run's try block. Together with engineIsInitialized, it gates the
     * success callback.
     */
    public boolean applicationIsInitialized = false;
    /**
     * Set either directly in tryToInitializeEngine, when the engine is already running, or by the
     * engine observer, which may fire after run has returned.
     */
    public boolean engineIsInitialized = false;

    @Override
    public void run() {
        try {
            // Registered before anything else. Once billing setup completes, whether it succeeded
            // or not, subscriptions are queried.
            PurchaseHelper.registerDisposableObserver(billingInitializationObserver);
            FileUtils.createFolderIfAbsent(LingvoFileUtils.getTemporaryFolderPath());

            // Only acts on the first start of the current version.
            removeLogForPreviousVersions();
            deleteObsoleteFiles();

            // The migration runs before morphology cleanup and engine initialization.
            tryToCopyExistingFilesFromMitavikFolder();
            deleteOutdatedMorphologies();
            initializePopupManagers();
            LicenseFileRename.renameIfNeeded();
            tryToInitializeEngine();
            OneSignalInteractor.getInstance().initialize();
            // If the engine observer fired earlier, tryToNotifyOnSuccess returned early because
            // this flag was still false. The check after the try block then delivers the success.
            applicationIsInitialized = true;
        } catch (Exception e) {
            // Returning here skips the success notification entirely.
            onFailureInternal(e);
            return;
        }
        tryToNotifyOnSuccess();
    }

    /**
     * Deletes leftover storage by fixed names. The results are ignored, because a missing file is
     * acceptable.
     */
    public final void deleteObsoleteFiles() {
        Context context = LingvoApplication.getContext();
        boolean ignore;
        ignore = context.deleteDatabase("shop_state.db");
        ignore = context.deleteFile("downloaded_collection.txt");
        ignore = context.deleteFile("downloaded_version.txt");
    }

    /**
     * Skipped once morphologies are verified. If the folder is missing, unlistable or empty, the
     * installed morphologies are marked actual. Otherwise every entry in it is deleted, and failed
     * deletions are ignored.
     */
    public final void deleteOutdatedMorphologies() throws IOException {
        if (ApplicationState.getInstance().checkIfMorphologiesAreVerified()) return;
        File morphologyFolder = LingvoFileUtils.getActualFolder(ResourceType.MORPHOLOGY);
        if (!morphologyFolder.exists()) {
            ApplicationState.getInstance().markInstalledMorphologiesAsActual();
            return;
        }
        File[] files = morphologyFolder.listFiles();
        // File.listFiles returns null when the path is not a directory or an I/O error occurs.
        if (files == null) {
            ApplicationState.getInstance().markInstalledMorphologiesAsActual();
            return;
        }
        if (files.length == 0) {
            ApplicationState.getInstance().markInstalledMorphologiesAsActual();
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                doNothing();
            }
        }
    }

    public final void initializePopupManagers() {
        PopupManagers.getInstance().onApplicationStart();
        // addUncaughtExceptionHandler inserts at index 0, so on a crash this handler runs before
        // the file logger and the previous default handler.
        LingvoApplication.getInstance().addUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                try {
                    // Any Throwable is swallowed, so a failure here cannot break the loop that
                    // calls the remaining handlers in the chain.
                    PopupManagers.getInstance().onApplicationCrash();
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * On the first start of a version, deletes the existing log and starts a new one with a
     * version entry. If no log file exists, no version entry is written.
     */
    public final void removeLogForPreviousVersions() {
        if (!ApplicationState.getInstance().currentVersionIsStartedFirstTime()) return;
        File logFile = LingvoFileUtils.getLogFile();
        if (!logFile.exists()) return;
        if (!logFile.delete()) {
            doNothing();
        }
        FileUtils.logErrorInFile("Version", "4.15.3");
    }

    /**
     * Moves entries only when the internal folder exists, is listable and is empty, so internal
     * files are never overwritten. Only if every rename succeeds are the external folder and its
     * parent removed.
     */
    public final void tryToCopyExistingFilesFromMitavikFolder() {
        // Move resources from the old external Lingvo folder into the application internal folder
        if (ContextCompat.checkSelfPermission(LingvoApplication.getContext(),
                Permission.READ_EXTERNAL_STORAGE.id) != PackageManager.PERMISSION_GRANTED) {
            // Do not force required permissions here
            return;
        }

        // Removes a parent folder that an earlier run may have left empty.
        tryToDeleteMitavikFolder();
        File externalFilesDir = LingvoFileUtils.getLingvoFolder();
        if (!externalFilesDir.exists()) {
            return;
        }
        File internalFilesDir = LingvoFileUtils.getApplicationInternalFolder();
        if (internalFilesDir == null) {
            return;
        }
        File[] internalFilesDirFiles = internalFilesDir.listFiles();
        if (internalFilesDirFiles == null) {
            return;
        }
        if (internalFilesDirFiles.length > 0) {
            return;
        }
        boolean success = true;
        File[] files = externalFilesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // File.renameTo returns false instead of throwing. A failed entry stays in the
                // external folder and keeps both folders in place.
                if (!file.renameTo(new File(LingvoFileUtils.getApplicationInternalFolder(), file.getName()))) {
                    success = false;
                }
            }
        }
        if (success) {
            // File.delete removes a directory only when it is empty.
            if (!externalFilesDir.delete()) {
                doNothing();
            }
            tryToDeleteMitavikFolder();
        }
    }

    /**
     * Deletes the parent of the external folder only if it exists and has no entries. A null
     * listing is treated as empty.
     */
    public final void tryToDeleteMitavikFolder() {
        File mitavikFolder = LingvoFileUtils.getLingvoFolder().getParentFile();
        if (mitavikFolder == null) {
            return;
        }
        if (!mitavikFolder.exists()) {
            return;
        }
        File[] files = mitavikFolder.listFiles();
        if (files != null && files.length > 0) {
            return;
        }
        if (!mitavikFolder.delete()) {
            doNothing();
        }
    }

    public final void tryToInitializeEngine() {
        if (Engine.getInstance().isInitialized()) {
            engineIsInitialized = true;
            return;
        }
        // The observer is registered before initialize, so a completion reported during initialize
        // is not missed.
        Engine.getInstance().registerDisposableEngineObserver(engineInitializationObserver);
        Engine.getInstance().initialize();
    }

    /**
     * Called from both run and the engine observer. Whichever of the two flags is set last
     * triggers the callback.
     */
    public final void tryToNotifyOnSuccess() {
        if (!applicationIsInitialized) return;
        if (!engineIsInitialized) return;
        onSuccessInternal();
    }

    public final PurchaseHelper.InitializationObserver billingInitializationObserver = new PurchaseHelper.InitializationObserver() {
        @Override public void onCompletion(boolean success) {
            if (PurchaseHelper.getInstance() != null) {
                PurchaseHelper.getInstance().querySubscriptions();
            }
        }
    };

    public final EngineInitializationObserver engineInitializationObserver = new EngineInitializationObserver() {
        @Override
        public void onSuccess() {
            // Starting the file observing and refreshing product states run as a separate long
            // task, so the engine callback continues without waiting for them.
            TaskExecutor.getInstance().executeLongTask(new Runnable() {
                @Override
                public void run() {
                    Engine.getInstance().startObservingFiles();
                    ProductRepository.getInstance().updateFileStates(null);
                    ProductRepository.getInstance().updateSaleStates();
                }
            });
            engineIsInitialized = true;
            tryToNotifyOnSuccess();
        }

        @Override
        public void onFailure(EngineException e) {
            onFailureInternal(e);
        }
    };

    /**
     * Used as an explicit no-op where a failed deletion is ignored.
     */
    public static void doNothing() {
        // Intentionally empty
    }
}
