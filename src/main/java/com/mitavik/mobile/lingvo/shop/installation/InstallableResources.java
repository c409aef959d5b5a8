package com.mitavik.mobile.lingvo.shop.installation;

import com.mitavik.mobile.lingvo.shop.model.ProductRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Install states of the files (dictionaries, morphologies, sounds) being downloaded or unpacked,
 * keyed by item id, with the package each belongs to. Missing keys read as NOT_INSTALLING.
 */
public final class InstallableResources {
	private static final InstallableResources	instance	= new InstallableResources();

	private final Map<String, InstallationState>	_states		= new ConcurrentHashMap<>();
	private final Map<String, String>				_packageIds	= new ConcurrentHashMap<>();

	public enum InstallationState {
		NOT_INSTALLING, DOWNLOADING_IN_PROGRESS, UNPACKING_IN_PROGRESS;
	}

	public static InstallableResources getInstance() {
		return instance;
	}

	/**
	 * True while a file of the package (entity) is being installed.
	 */
	public boolean entityIsBeingInstalled(String packageId) {
		return hasPackageId(packageId);
	}

	/**
	 * True while the file with this id is being downloaded or unpacked.
	 */
	public boolean installationIsInProcess(String id) {
		return _states.containsKey(id);
	}

	public InstallationState getInstallationState(String key) {
		InstallationState state = _states.get(key);
		return state == null ? InstallationState.NOT_INSTALLING : state;
	}

	public void startInstall(InstallQueueItem item) {
		_packageIds.put(item.getId(), item.getPackageId());
		_states.put(item.getId(), InstallationState.DOWNLOADING_IN_PROGRESS); // Кач-ка
		ProductRepository.getInstance().onStateChange();
	}

	public void startUnpack(String id) {
		_states.put(id, InstallationState.UNPACKING_IN_PROGRESS);
	}

	/**
	 * Removing the entry makes it read back as NOT_INSTALLING and lets hasMoreTasks become false.
	 */
	public void finishUnpack(String id) {
		_states.remove(id);
		_packageIds.remove(id);
		ProductRepository.getInstance().onStateChange();
	}

	public boolean hasMoreTasks() {
		return !_states.isEmpty();
	}

	public boolean hasPackageId(String packageId) {
		return _packageIds.containsValue(packageId);
	}

	public void removePackage(String packageId) {
		for (Map.Entry<String, String> entry : _packageIds.entrySet()) {
			if (entry.getValue().equals(packageId)) {
				finishUnpack(entry.getKey());
			}
		}
	}

	public void removeAll() {
		_states.clear();
		_packageIds.clear();
	}
}
