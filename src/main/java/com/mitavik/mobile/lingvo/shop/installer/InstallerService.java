package com.mitavik.mobile.lingvo.shop.installer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.mitavik.mobile.lingvo.EngineService;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.shop.model.PackageCollection;
import com.mitavik.mobile.lingvo.shop.notification.ProgressNotificationManager;
import com.mitavik.mobile.lingvo.shop.state.LocalFileStateManagerImpl;
import com.mitavik.mobile.lingvo.utils.CloseableUtils;

import junit.framework.Assert;

/**
 * Started service that owns one InstallationManager for its lifetime. Requests arrive as intents
 * built by installPackage and installSound.
 */
public class InstallerService extends EngineService {
	private InstallationManager		_installationManager;
	private LocalFileStateManagerImpl _localFileState;

	private ProgressNotificationManager _progressNotificationManager;
	/**
	 * Stays at the lowest int value until the first start command arrives.
	 */
	private int	_lastStartId = Integer.MIN_VALUE;

	/**
	 * Добавляет пакет в очередь на загрузку
	 * 
	 * @param context
	 *            - текущий контекст
	 * @param packageId
	 *            - идентификатор пакета
	 * @param resultPendingIntent
	 *            - интент для уведомления об установке
	 */
	public static void installPackage(final Context context, final String packageId, final PendingIntent resultPendingIntent) {
		final Intent intent = new Intent("install_package", null, context, InstallerService.class);
		intent.putExtra("extra_id", packageId);
		intent.putExtra("extra_pending_intent", resultPendingIntent);
		context.startService(intent);
	}

	public static void installSound(Context context, String id, String name) {
		// Every sound shares this PendingIntent, built from request code 0 and an empty Intent.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		Intent intent = new Intent("install_sound", null, context, InstallerService.class);
		intent.putExtra("extra_id", id);
		intent.putExtra("extra_pending_intent", resultPendingIntent);
		intent.putExtra("extra_caption", name);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.d("InstallerService", "onCreate");

		_progressNotificationManager = new ProgressNotificationManager(this);
		_localFileState = new LocalFileStateManagerImpl();
		_installationManager = new InstallationManager(this, _progressNotificationManager, _localFileState);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Logger.d("InstallerService", "onDestroy");
		super.onDestroy();
		// States live in a shared cache that outlasts the service. Clearing them keeps items from
		// staying marked in progress, which would make later requests for them be ignored.
		_installationManager.clearStates();
		CloseableUtils.close(_installationManager);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		_lastStartId = startId;
		addToInstallationQueue(intent);
		// With START_NOT_STICKY the system does not restart the service with a null intent, and
		// addToInstallationQueue depends on that.
		return START_NOT_STICKY;
	}

	private void addToInstallationQueue(final Intent intent) {
		String id = intent.getStringExtra("extra_id");
		// A request without an id fails here, and unknown actions are ignored below.
		Assert.assertNotNull(id);
		PendingIntent resultIntent = intent.getParcelableExtra("extra_pending_intent");

		if (intent.getAction().equals("install_package")) {
			final PackageCollection packages = Lingvo.getShopManager().getCachedPackageCollection();
			_installationManager.installPackage(id, packages, resultIntent);
		} else if (intent.getAction().equals("install_sound")) {
			String name = intent.getStringExtra("extra_caption");
			_installationManager.installSound(id, name, resultIntent);
		}
	}

	public void onInstalled(InstallQueueItem item) {
		if (item.getType() == InstallQueueItem.Type.SOUND) {
			// Sound broadcasts are received by SoundInstallAgent.
			sendBroadcast(createInstallEvent("com.mitavik.mobile.lingvo.ACTION_SOUND_INSTALLED", item.getId()));
		} else {
			getEngineManager();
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
		Intent intent = new Intent(action);
		intent.putExtra("extra_id", id);
		return intent;
	}
}
