package com.mitavik.mobile.lingvo.shop.installer;

import com.mitavik.mobile.lingvo.shop.state.StateCache;

/**
 * Per-item install states are kept in the shared StateCache singleton, so they outlive this object
 * and the service. Missing keys read as NOT_INSTALLING.
 */
public class InstallationStateManager {
	private final StateCache	_stateCache	= StateCache.getInstance();

	public enum InstallationState {
		NOT_INSTALLING, DOWNLOADING_IN_PROGRESS, UNPACKING_IN_PROGRESS;
	}

	public InstallationState getInstallationState(String key) {
		return _stateCache.getInstallerState(key, InstallationState.NOT_INSTALLING);
	}

	public void startInstall(InstallQueueItem item) {
		_stateCache.addNewInstallerState(item, InstallationState.DOWNLOADING_IN_PROGRESS); // Кач-ка
	}

	public void startUnpack(String id) {
		_stateCache.setInstallerState(id, InstallationState.UNPACKING_IN_PROGRESS);
	}

	/**
	 * Removing the entry makes it read back as NOT_INSTALLING and lets hasMoreTasks become false.
	 */
	public void finishUnpack(String id) {
		_stateCache.deleteInstallerItem(id);
	}

	public boolean hasMoreTasks() {
		return _stateCache.hasInstallerItems();
	}

	public boolean hasPackageId(String packageId) {
		return _stateCache.hasPackageId(packageId);
	}

	public void removePackage(String packageId) {
		_stateCache.deleteInstallerPackageState(packageId);
	}

	public void removeAll() {
		_stateCache.deleteAllInstallerItems();
	}
}
