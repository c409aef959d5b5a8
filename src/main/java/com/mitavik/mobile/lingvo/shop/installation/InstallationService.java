package com.mitavik.mobile.lingvo.shop.installation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.log.Logger;

/**
 * Started service that owns one InstallationManager for its lifetime. Requests arrive as intents
 * built by installPackage, installMorphologies, resumeInstallation and installSound.
 */
public class InstallationService extends Service {
	private InstallationManager		_installationManager;
	/**
	 * Stays at the lowest int value until the first start command arrives.
	 */
	private int	_lastStartId = Integer.MIN_VALUE;

	/**
	 * Добавляет пакет в очередь на загрузку
	 * 
	 * @param packageId
	 *            - идентификатор пакета
	 */
	public static void installPackage(final String packageId) {
		start("install_package", packageId);
	}

	public static void installMorphologies() {
		start("install_package", InstallableEntities.MORPHOLOGIES);
	}

	/**
	 * Installs again everything whose installation was asked for and has not finished.
	 */
	public static void resumeInstallation() {
		for (String id : InstallableEntities.getInstance().getIds()) {
			start("install_package", id);
		}
	}

	public static void installSound(String id) {
		start("install_sound", id);
	}

	private static void start(String action, String id) {
		Context context = LingvoApplication.getContext();
		context.startService(new Intent(action, null, context, InstallationService.class).putExtra("extra_id", id));
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.d("InstallerService", "onCreate");
		_installationManager = new InstallationManager(this);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.d("InstallerService", "onDestroy");
		super.onDestroy();
		// States live in a shared cache that outlasts the service. Clearing them keeps items from
		// staying marked in progress, which would make later requests for them be ignored.
		_installationManager.clearStates();
		_installationManager.close();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_lastStartId = startId;
		addToInstallationQueue(intent);
		// Stops at once when nothing had to be queued.
		_installationManager.tryStopService();
		// With START_NOT_STICKY the system does not restart the service with a null intent, and
		// addToInstallationQueue depends on that.
		return START_NOT_STICKY;
	}

	private void addToInstallationQueue(final Intent intent) {
		String id = intent.getStringExtra("extra_id");
		// A request without an id is ignored, and so are unknown actions below.
		if (id == null) {
			return;
		}

		if (intent.getAction().equals("install_package")) {
			// Recorded first, so an installation cut short can be resumed at the next start.
			InstallableEntities.getInstance().add(id);
			if (id.equals(InstallableEntities.MORPHOLOGIES)) {
				_installationManager.installMorphologies();
			} else {
				_installationManager.installPackage(id);
			}
		} else if (intent.getAction().equals("install_sound")) {
			_installationManager.installSound(id);
		}
	}

	public void onInstalled(InstallQueueItem item) {
		if (item.getType() == InstallQueueItem.Type.SOUND) {
			// Sound broadcasts are received by SoundInstaller.
			sendBroadcast(createInstallEvent("com.mitavik.mobile.lingvo.ACTION_SOUND_INSTALLED", item.getId()));
		}
	}

	/**
	 * Only sound items are broadcast; other failures are reported through the progress listener
	 * alone.
	 */
	public void onConnectionBroken(InstallQueueItem item) {
		if (item.getType() == InstallQueueItem.Type.SOUND) {
			sendBroadcast(createInstallEvent("com.mitavik.mobile.lingvo.ACTION_CONNECTION_BROKEN", item.getId()));
		}
	}

	public void onFileNotFound(InstallQueueItem item) {
		if (item.getType() == InstallQueueItem.Type.SOUND) {
			sendBroadcast(createInstallEvent("com.mitavik.mobile.lingvo.ACTION_FILE_NOT_FOUND", item.getId()));
		}
	}

	public void onUnpackFailed(InstallQueueItem item) {
		if (item.getType() == InstallQueueItem.Type.SOUND) {
			sendBroadcast(createInstallEvent("com.mitavik.mobile.lingvo.ACTION_UNPACK_FAILED", item.getId()));
		}
	}

	public void onTaskFinished() {
		Logger.d("InstallerService", "stopping service. startId = " + _lastStartId);
		// stopSelf with a start id stops the service only if no newer start command has arrived,
		// so a request queued meanwhile keeps it running.
		stopSelf(_lastStartId);
	}

	private Intent createInstallEvent(String action, String id) {
		Intent intent = new Intent(action).setPackage(getPackageName());
		intent.putExtra("extra_id", id);
		return intent;
	}
}
