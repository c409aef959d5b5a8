/*
 * Moves every resource folder from the current storage path to the new one as a long task. It
 * first sums the size of all files, then copies each folder, commits the change, and only after
 * that deletes the old files. A failure while sizing or copying rolls the change back and stops. A
 * failure while deleting is ignored, since the new location is already committed. Progress is
 * reported as a percentage of bytes copied across all folders and is updated both during each file
 * copy and after each finished file.
 */
package com.mitavik.mobile.lingvo.accessory.storage;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.data.StreamCopy;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.tools.tasks.LongTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StorageChange extends LongTask {

    /**
     * Both totals count bytes; totalSizeForAllFiles is fixed before copying starts and serves as
     * the percentage denominator.
     */
    private long totalSizeForAllFiles = 0;
    private long totalSizeForCopiedFiles = 0;

    //region Default logic

    @Override
    public void run() {
        final String oldStoragePath = ApplicationState.getInstance().getCurrentStorage();
        final String newStoragePath = ApplicationState.getInstance().getNewStorage();

        try {
            for (ResourceType type : ResourceType.values()) {
                totalSizeForAllFiles += calculateFolderSize(type, oldStoragePath);
            }

            for (ResourceType type : ResourceType.values()) {
                copyFilesToNewFolder(type, oldStoragePath, newStoragePath);
            }

            // The commit happens only after every resource type copied without error.
            ApplicationState.getInstance().commitStorageChange();
        } catch (IOException exception) {
            // Files already copied into the new folders are not removed here.
            onFailureInternal(exception);
            ApplicationState.getInstance().rollbackStorageChange();
            return;
        }

        try {
            for (ResourceType type : ResourceType.values()) {
                deleteFilesInOldFolder(type, oldStoragePath);
            }
        } catch (IOException ignored) {
            // Nothing to do here
        }

        onSuccessInternal();
    }

    private void copyFilesToNewFolder(ResourceType type, String oldStoragePath, String newStoragePath) throws IOException {
        File newFolder = LingvoFileUtils.findFolderOnStorage(type, newStoragePath);

        // The target folder is emptied or created first, so stale files from an earlier attempt
        // cannot mix with the new copies.
        prepareEmptyFolder(newFolder);

        File oldFolder = LingvoFileUtils.findFolderOnStorage(type, oldStoragePath);
        // listFiles returns null when the folder is missing or unreadable, which counts as nothing
        // to copy for this type. Only the folder's direct entries are copied, each as a file.
        File[] oldFiles = oldFolder.listFiles();

        if (oldFiles == null) {
            return;
        }

        for (File oldFile : oldFiles) {
            File newFile = new File(newFolder, oldFile.getName());
            copyFile(oldFile, newFile, copyingFileProgressObserver);
            // A file's full length is added only after its copy finishes. During the copy, the
            // observer reports partial bytes on top of this running total.
            totalSizeForCopiedFiles += oldFile.length();
            publishProgress(totalSizeForCopiedFiles);
        }
    }

    private void prepareEmptyFolder(File folder) throws IOException {
        if (folder.exists()) {
            // Existing files in the target must be deletable, otherwise the move fails.
            deleteFilesInFolder(folder, true);
        } else if (!folder.mkdirs()) {
            throw new IOException(LingvoApplication.getContext().getString(R.string.exceptionAppCanNotCreateFolder, folder.getPath()));
        }
    }

    private void copyFile(File oldFile, File newFile, StreamCopy.ProgressObserver observer) throws IOException {
        if (!newFile.exists()) {
            if (!newFile.createNewFile()) {
                throw new IOException("File " + newFile.getPath() + " not created");
            }
        }

        try (InputStream inputStream = new FileInputStream(oldFile); OutputStream outputStream = new FileOutputStream(newFile)) {
            StreamCopy.perform(inputStream, outputStream, observer);
        } catch (InterruptedException exception) {
            // The interrupt flag is restored before the interruption is wrapped in an IOException,
            // which sends run into its rollback path.
            Thread.currentThread().interrupt();
            throw new IOException(exception);
        }
    }

    private void deleteFilesInOldFolder(ResourceType type, String oldStoragePath) throws IOException {
        File oldFolder = LingvoFileUtils.findFolderOnStorage(type, oldStoragePath);
        deleteFilesInFolder(oldFolder, false);
    }

    private void deleteFilesInFolder(File folder, boolean toNotifyIfCritical) throws IOException {
        File[] filesToDelete = folder.listFiles();

        if (filesToDelete == null) {
            return;
        }

        for (File fileToDelete : filesToDelete) {
            // With toNotifyIfCritical false, files that cannot be deleted are skipped silently.
            // With true, the first such file aborts with an IOException.
            if (!fileToDelete.delete() && toNotifyIfCritical) {
                throw new IOException(LingvoApplication.getContext().getString(R.string.exceptionAppCanNotDeleteFile, fileToDelete.getPath()));
            }
        }
    }

    /**
     * Sums only the folder's direct entries; a missing folder contributes zero.
     */
    private long calculateFolderSize(ResourceType type, String storagePath) throws IOException {
        File folder = LingvoFileUtils.findFolderOnStorage(type, storagePath);
        File[] files = folder.listFiles();

        if (files == null) {
            return 0;
        }

        long folderSize = 0;

        for (File file : files) {
            folderSize += file.length();
        }

        return folderSize;
    }

    private final StreamCopy.ProgressObserver copyingFileProgressObserver = new StreamCopy.ProgressObserver() {
        @Override
        public void onChange(int fileSizeWasCopied) {
            publishProgress(totalSizeForCopiedFiles + fileSizeWasCopied);
        }
    };

    private void publishProgress(long totalSizeForCopiedFiles) {
        // Example: 30 bytes copied of 120 total gives 25. If both values are zero, 0 divided by 0f
        // is NaN, which the int cast turns into 0.
        float percent = totalSizeForCopiedFiles / (float) totalSizeForAllFiles * 100;
        onProgressInternal((int) percent);
    }

    //endregion

}
