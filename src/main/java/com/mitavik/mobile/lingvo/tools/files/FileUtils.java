/*
 * Small file helpers used across the app. They create files and folders only when missing and turn
 * each failure into an IOException. They read and write single objects with Java serialization,
 * reporting failures to CrashlyticsInteractor as non-fatal and not throwing them. They also append
 * timestamped error lines to the log file that LingvoFileUtils provides, writing through a
 * background task from TaskExecutor.
 */
package com.mitavik.mobile.lingvo.tools.files;

import androidx.annotation.UiThread;

import com.mitavik.mobile.lingvo.application.CrashlyticsInteractor;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class contains utility methods to work with files in application
 */
public final class FileUtils {

    /**
     * An existing file is left untouched. Otherwise missing parent folders are created first,
     * since createNewFile cannot create them. createNewFile returning false, for instance when the
     * file appeared in between, is treated as a failure.
     */
    public static void createFileIfAbsent(File file) throws IOException {
        if (file.exists()) {
            return;
        }

        File parentFolder = file.getParentFile();
        if (parentFolder != null && !parentFolder.exists() && !parentFolder.mkdirs()) {
            throw new IOException("Folder " + parentFolder.getPath() + " not created");
        }

        if (!file.createNewFile()) {
            throw new IOException("File " + file.getPath() + " not created");
        }
    }

    public static void createFolderIfAbsent(String path) throws IOException {
        File folder = new File(path);
        if (folder.exists()) {
            return;
        }

        if (!folder.mkdirs()) {
            throw new IOException("Folder " + path + " not created");
        }
    }

    /**
     * Any missing file, unreadable stream or unknown class yields defaultValue after a non-fatal
     * report. The caller must cast the result.
     */
    public static Object loadObjectFromFile(File file, Object defaultValue) {
        try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file))) {
            return inputStream.readObject();
        } catch (ClassNotFoundException | IOException e) {
            CrashlyticsInteractor.getInstance().reportNonFatalException(e);
            return defaultValue;
        }
    }

    @UiThread
    public static synchronized void logErrorInFile(final String header, final String message) {
        TaskExecutor.getInstance().executeLongTask(new Runnable() {
            @Override
            public void run() {
                File logFile = LingvoFileUtils.getLogFile();
                try (FileWriter fileWriter = new FileWriter(logFile, true)) {
                    Date currentTime = Calendar.getInstance().getTime();
                    String logFileHeader = String.format(Locale.getDefault(), " %1$tF %2$tT ", currentTime, currentTime);
                    fileWriter.write(logFileHeader + " " + header + " " + message + "\n");
                } catch (IOException ignored) {
                }
            }
        });
    }

    /**
     * The object graph must be serializable; a NotSerializableException is an IOException, so it
     * is reported and not thrown.
     */
    public static void saveObjectToFile(Object object, File file) {
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            outputStream.writeObject(object);
        } catch (IOException e) {
            CrashlyticsInteractor.getInstance().reportNonFatalException(e);
        }
    }
}
