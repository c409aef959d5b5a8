package com.mitavik.mobile.lingvo.tools;

import androidx.annotation.Nullable;

import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Renames the local license files in the app's first external files folder by dropping the
 * ".MITAVIK" part of their names.
 */
public final class LicenseFileRename {
    private static final String LICENSE_FILE_POST_FIX = ".MITAVIK.LocalLicense";

    /**
     * Safe to call when there is nothing to do. A failed rename is only logged, and the remaining
     * files are still tried.
     */
    public static void renameIfNeeded() {
        File[] licenseFiles = getLicenseFiles();
        if (licenseFiles == null) {
            return;
        }
        for (File licenseFile : licenseFiles) {
            if (!rename(licenseFile)) {
                Logger.d("LicenseFileRename", "Can't rename file" + licenseFile.getName());
            }
        }
    }

    /**
     * Returns null, never an empty array, both when the folder is unusable and when no file
     * matches.
     */
    @Nullable
    public static File[] getLicenseFiles() {
        File applicationInternalFolder = LingvoFileUtils.getApplicationInternalFolder();
        if (!isAcceptableDirectory(applicationInternalFolder)) {
            return null;
        }
        FileFilter fileFilter = file -> file.getPath().endsWith(LICENSE_FILE_POST_FIX);
        File[] licenseFiles = applicationInternalFolder.listFiles(fileFilter);
        if (licenseFiles == null || licenseFiles.length == 0) {
            return null;
        }
        return licenseFiles;
    }

    public static boolean rename(File licenseFile) {
        // Removes every ".MITAVIK" in the whole path, not just the suffix. For example,
        // "x.MITAVIK.LocalLicense" becomes "x.LocalLicense".
        String newName = licenseFile.getPath().replace(".MITAVIK", "");
        return licenseFile.renameTo(new File(newName));
    }

    public static boolean isAcceptableDirectory(File folder) {
        return folder != null && folder.isDirectory() && folder.exists();
    }
}
