/*
 * Resolves where the app keeps its files. Most lookups start from getApplicationFolders, which
 * returns the per-volume external files folders on API 19 and later and a single fixed folder on
 * external storage before that. The first such folder serves as the root: its path is cached in
 * resourceFolderPath, and the temporary folder, the error log and downloaded resource archives sit
 * beneath it. Resource folders are a ResourceType subfolder under each volume folder, and the
 * current or requested storage root picks one of them. Small data files go in the app cache folder
 * instead.
 */
package com.mitavik.mobile.lingvo.tools.files;

import android.os.Build;
import android.os.Environment;

import androidx.annotation.WorkerThread;

import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.ResourceType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class contains utility methods to work with Lingvo app files
 */

@SuppressWarnings("PMD.FieldNamingConventions")
public class LingvoFileUtils {

    /**
     * Holds the cached root path, ending in "/", once a folder is found. It stays null while none
     * is available, so the lookup is retried on the next call.
     */
    public static String resourceFolderPath;

    /**
     * For internal storage the first folder is used. Otherwise the first folder whose path starts
     * with storageRootPath is used. For example, folders "/a/files/R" and "/b/files/R" with the
     * root "/b" give the second folder. The match is a plain prefix test. An empty folder list is
     * reported and then throws.
     */
    public static File findFolderOnStorage(ResourceType resourceType, String storageRootPath) throws IOException {
        List<File> folders = getFolders(resourceType);
        if (folders.isEmpty()) {
            CrashlyticsInteractor.getInstance().reportNonFatalIssue("LingvoFileUtils: getFolders() is empty");
            throw new IOException(String.format("Unavailable %s. Check external SD-card", storageRootPath));
        }
        if (storageRootPath.equals(ApplicationState.getInstance().getInternalStorage())) {
            return folders.get(0);
        }
        for (File folder : folders) {
            if (folder.getPath().startsWith(storageRootPath)) {
                return folder;
            }
        }
        throw new IOException(String.format("Unavailable %s. Check external SD-card", storageRootPath));
    }

    public static File getActualFolder(ResourceType resourceType) throws IOException {
        return findFolderOnStorage(resourceType, ApplicationState.getInstance().getCurrentStorage());
    }

    @WorkerThread
    public static File getApplicationInternalFolder() {
        File[] folders = getApplicationFolders();
        if (folders.length == 0) {
            return null;
        } else {
            return folders[0];
        }
    }

    /**
     * Null entries, which stand for unavailable volumes, are skipped, so list indexes need not
     * match getApplicationFolders. A null resourceType returns the app folders themselves.
     */
    public static List<File> getFolders(ResourceType resourceType) {
        File[] externalMediaDirs = getApplicationFolders();
        List<File> folders = new ArrayList<>();
        for (File externalMediaDir : externalMediaDirs) {
            if (externalMediaDir == null) {
                continue;
            }
            if (resourceType == null) {
                folders.add(externalMediaDir);
            } else {
                folders.add(new File(externalMediaDir, resourceType.FOLDER_NAME));
            }
        }
        return folders;
    }

    public static File getInstallationDataFile() {
        return new File(LingvoApplication.getContext().getCacheDir(), "Installation.dat");
    }

    public static File getLingvoFolder() {
        return new File(Environment.getExternalStorageDirectory(), "MITAVIK/Lingvo");
    }

    public static File getLogFile() {
        return new File(LingvoFileUtils.getTemporaryFolderPath(), "Errors.txt");
    }

    public static File getRecognitionDataFile() {
        return new File(LingvoApplication.getContext().getCacheDir(), "RecognitionData.dat");
    }

    public static File getRecognitionImageFile() {
        return new File(LingvoApplication.getContext().getCacheDir(), "RecognitionImage.jpg");
    }

    /**
     * Returns null while no application folder exists; a non-null value is kept for later calls.
     */
    public static String getRootFolderPath() {
        if (resourceFolderPath != null) {
            return resourceFolderPath;
        }
        File surfVocFolder = getApplicationInternalFolder();
        if (surfVocFolder != null) {
            resourceFolderPath = surfVocFolder.getPath() + "/";
        }
        return resourceFolderPath;
    }

    public static String getTemporaryFolderPath() {
        // Plain concatenation depends on the root path ending in "/".
        return getRootFolderPath() + "Temp/";
    }

    public static String getTemporaryResourceFilePath(String resourceName) {
        return getTemporaryFolderPath() + resourceName + ".zip";
    }

    /**
     * Context.getExternalFilesDirs(null) returns one app-specific folder per storage volume, with
     * the primary volume first.
     */
    public static File[] getApplicationFolders() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (LingvoApplication.getContext().getExternalFilesDirs(null) == null) {
                CrashlyticsInteractor.getInstance().reportNonFatalIssue("LingvoApplication.getContext().getExternalFilesDirs(null) returns null");
            }
            return LingvoApplication.getContext().getExternalFilesDirs(null);
        } else {
            File folder = getLingvoFolder();
            // mkdirs creates any missing parent folders as well. On failure an empty array is
            // returned.
            if (!folder.exists() && !folder.mkdirs()) {
                return new File[0];
            }
            return new File[]{folder};
        }
    }
}
