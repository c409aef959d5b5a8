package com.mitavik.mobile.lingvo.shop.installation;

import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The packages (and the morphology update, under MORPHOLOGIES) whose installation was asked for
 * and has not finished. Kept in Installation.dat, so an installation cut short by the end of the
 * process can be resumed at the next start.
 */
public final class InstallableEntities {

    public static final String MORPHOLOGIES = "morphologies";

    private static InstallableEntities instance;

    private final LinkedHashSet<String> ids;

    @SuppressWarnings("unchecked")
    private InstallableEntities() {
        ids = (LinkedHashSet<String>) FileUtils.loadObjectFromFile(LingvoFileUtils.getInstallationDataFile(), new LinkedHashSet<String>());
    }

    public static synchronized InstallableEntities getInstance() {
        if (instance == null) {
            instance = new InstallableEntities();
        }
        return instance;
    }

    public synchronized void add(String id) {
        if (ids.add(id)) {
            save();
        }
    }

    public synchronized void remove(String id) {
        if (ids.remove(id)) {
            save();
        }
    }

    public synchronized void clear() {
        ids.clear();
        save();
    }

    public synchronized List<String> getIds() {
        return new ArrayList<>(ids);
    }

    public synchronized boolean installationIsInProcess() {
        return !ids.isEmpty();
    }

    /**
     * Something is left to install while no file is being installed.
     */
    public synchronized boolean installationWasInterrupted() {
        return !ids.isEmpty() && !InstallableResources.getInstance().hasMoreTasks();
    }

    public synchronized boolean morphologiesAreBeingUpdated() {
        return ids.contains(MORPHOLOGIES);
    }

    private void save() {
        FileUtils.saveObjectToFile(new LinkedHashSet<>(ids), LingvoFileUtils.getInstallationDataFile());
    }
}
