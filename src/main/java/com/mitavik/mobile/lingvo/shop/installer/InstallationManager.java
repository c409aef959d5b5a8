package com.mitavik.mobile.lingvo.shop.installer;

import android.app.PendingIntent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.app.EngineManager;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoApplication;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.PackageCollection;
import com.mitavik.mobile.lingvo.shop.notification.ProgressListener;
import com.mitavik.mobile.lingvo.shop.state.LocalFileStateManager;
import com.mitavik.mobile.lingvo.shop.state.LocalFileStateManager.LocalFileState;
import com.mitavik.mobile.lingvo.shop.state.LocalFileStateManagerImpl;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * Drives package and sound installs. Each item is downloaded on one background looper and unpacked
 * on another. Results come back through InstallEventsHandler on the thread that built this object,
 * and the owning service is stopped once no tasks remain.
 */
public class InstallationManager implements Closeable {
	/**
	 * Sound items are tracked in local file state under this prefix plus the sound id, so their
	 * keys stay apart from dictionary and morphology keys.
	 */
	private final String						PREFIX_FOR_SOUND_NAME	= "Sound";
	private final Handler						_installEventsHandler;
	private final InstallerService				_parentService;
	private final DownloadThread				_downloadThread;
	private final LocalFileStateManager			_localFileState;

	private final UnpackThread					_unzipThread;
	private final Looper						_unzipThreadLooper;

	private final InstallationStateManager		_installationState;

	private final ProgressListener				_progressListener;
	private final Looper						_downloadThreadLooper;

	public InstallationManager(InstallerService parentService, ProgressListener progressListener,
			LocalFileStateManagerImpl localFileState) {
		// The no-argument Handler binds to the creating thread's looper, so every dispatch method
		// below runs there, one message at a time, never on the worker threads.
		_installEventsHandler = new InstallEventsHandler();
		_parentService = parentService;
		_installationState = new InstallationStateManager();
		_progressListener = progressListener;
		_localFileState = localFileState;
		// Наблюдатели за файлами отключаются на время установки и
		// включаются снова в tryStopService
		LingvoApplication.app().stopFileObservers();
		HandlerThread downloadThread;
		// Download and unpack run on separate threads, so a long unpack does not hold back the
		// next download.
		downloadThread = new HandlerThread("Lingvo Download ServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
		downloadThread.start();
		_downloadThreadLooper = downloadThread.getLooper();
		_downloadThread = new DownloadThread(_installEventsHandler, _downloadThreadLooper);

		HandlerThread unpackThread = new HandlerThread("Lingvo unpack ServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
		unpackThread.start();
		_unzipThreadLooper = unpackThread.getLooper();
		_unzipThread = new UnpackThread(_installEventsHandler, _unzipThreadLooper);

	}

	/**
	 * Установка пакета. Ставим все словари из него, которые еще не
	 * установлены, и их морфологию. Загрузка идет асинхронно.
	 * 
	 * @param packageId
	 *            - идентификатор пакета
	 * @param packageCollection
	 *            - коллекция пакетов
	 * @param resultPendingIntent
	 *            - интент для уведомления о ходе установки
	 */
	public void installPackage(String packageId, PackageCollection packageCollection, PendingIntent resultPendingIntent) {
		Package packageItem = packageCollection.getPackageById(packageId);
		if (packageItem == null) {
			Logger.w("InstallationManager", new NoSuchElementException("Package is null: " + packageId));
			return;
		}
		// Идентификаторы поставленных на установку элементов
		Collection<String> installedItems = new ArrayList<String>(packageItem.getDictionaries().size());
		for (Dictionary dictionary : packageItem.getDictionaries()) { // Ставим
																		// все
																		// словари
			String key = dictionary.getId();
			if (installDictionaryIfNeed(packageId, key)) {
				installedItems.add(key);
			}
			LANGID morphoId = dictionary.getDirection().HeadingsLangId;
			// Проверяем морфологию
			if (isNotSupportedMorphology(morphoId.Id)) {
				Logger.w("InstallationManager", "Morphology for language " + morphoId.Id + " is not supported. Skipping.");
				// This skips only the morphology; the dictionary was already queued above.
				continue;
			}
			// Several dictionaries can share a heading language. The first call marks its
			// morphology in progress, so later calls return false and it is queued only once.
			if (installMorphologyIfNeed(packageId, morphoId)) {
				// Morphology ids are added as decimal strings, e.g. id 1234 becomes "1234".
				installedItems.add(Integer.toString(morphoId.Id));
			}
		}
		if (!installedItems.isEmpty()) { // Как минимум одно поставлено
											// на установку.
			_progressListener.onStartPackageInstall(packageId, installedItems, packageItem.getName(), resultPendingIntent);
		}
	}

	/**
	 * No start notification is sent when the sound is already downloaded or being installed.
	 */
	public void installSound(String id, String name, PendingIntent resultPendingIntent) {
		if (installSoundIfNeed(id)) {
			_progressListener.onStartSoundInstall(id, name, resultPendingIntent);
		}
	}

	/**
	 * Удаляет из кэша записи о всех начатых скачках и распаковках.
	 */
	public void clearStates() {
		_installationState.removeAll();
	}

	@Override
	public void close() throws IOException {
		Logger.d("InstallationManager", "close");
		// The download thread is told to quit through its own method, while Looper.quit drops any
		// unpacks still queued.
		_downloadThread.postQuitMessage();
		_unzipThreadLooper.quit();
	}

	/**
	 * Returns true only when the dictionary was actually queued, and false if it is already
	 * downloaded or in progress.
	 */
	boolean installDictionaryIfNeed(final String packageId, final String key) {
		// Проверить может он уже поставлен, зачем два раза ставить
		if (!isDownloadableState(key)) {
			return false;
		}
		startInstall(InstallQueueItem.makeDictionary(key, packageId));
		return true;
	}

	boolean installMorphologyIfNeed(final String packageId, final LANGID langId) {
		final InstallQueueItem params = InstallQueueItem.makeMorphology(langId, packageId);

		if (!isDownloadableState(params.getId())) {
			return false;
		}
		startInstall(params);
		return true;
	}

	boolean installSoundIfNeed(String id) {
		// The prefixed key must match the one dispatchUnpackSucceed writes, or a finished sound
		// would be queued again.
		if (!isDownloadableState(PREFIX_FOR_SOUND_NAME + id)) {
			return false;
		}
		startInstall(InstallQueueItem.makeSound(id));
		return true;
	}

	private void startInstall(InstallQueueItem item) {
		// State is recorded before the download is posted, so a repeat request arriving meanwhile
		// sees the item in progress and is ignored.
		_installationState.startInstall(item);
		startDownloading(item);
	}

	/**
	 * An item may be queued only when it is neither downloaded locally nor tracked as downloading
	 * or unpacking.
	 */
	private boolean isDownloadableState(String key) {
		final LocalFileState fileState = _localFileState.getState(key);
		// Если файл скачан. Его не нужно грузить и говорить, что онгрузили
		if (fileState.equals(LocalFileState.DOWNLOADED)) {
			return false; // Если файл уже скачался.
		}
		// Если счас его как раз загружают
		if (_installationState.getInstallationState(key) != InstallationStateManager.InstallationState.NOT_INSTALLING) {
			return false; // В процессе закачки
		}
		return true;
	}

	private void startDownloading(InstallQueueItem item) {
		Logger.d("InstallationManager", "startDownloading: " + item.getId());
		final Message message = _downloadThread.obtainMessage();
		message.what = 0;
		message.setData(item.toBundle());
		_downloadThread.sendMessage(message);

	}

	protected void dispatchPublishProgress(InstallQueueItem params, int downloaded, int totalSize) {
		Logger.d("InstallationManager", "dispatchPublishProgress: " + params.getId() + " progress: " + downloaded + "/"
				+ totalSize);
		_progressListener.setProgress(params.getPackageId(), params.getId(), downloaded, totalSize);
	}

	public void dispatchDownloadSuccess(InstallQueueItem params) {
		Logger.d("InstallationManager", "dispatchDownloadSuccess: " + params.getId());
		// The item is marked as unpacking before the unpack thread receives it, so it still counts
		// as an open task in between.
		_installationState.startUnpack(params.getId());
		final Message message = _unzipThread.obtainMessage();
		message.what = UnpackThread.UNPACK;
		message.setData(params.toBundle());
		_unzipThread.sendMessage(message);
	}

	public void dispatchUnpackSucceed(InstallQueueItem params) {
		Logger.d("InstallationManager", "dispatchUnpackSucceed: " + params.getId());

		String key = params.getId();
		if (params.getType() == InstallQueueItem.Type.SOUND) {
			key = PREFIX_FOR_SOUND_NAME + key;
		}

		// Local state becomes downloaded before the in-progress entry is removed, so the item
		// never looks neither installed nor installing.
		_localFileState.setState(key, LocalFileState.DOWNLOADED);
		_installationState.finishUnpack(params.getId());
		finishPackageInstalling(params);
	}

	// Финальный шаг установки пакета: когда у пакета не осталось
	// словарей и морфологии в работе, сообщаем об окончании установки
	private void finishPackageInstalling(InstallQueueItem params) {
		if (!_installationState.hasPackageId(params.getPackageId())) { // Проверить
																		// все
																		// ли
																		// закончено
			_installationState.removePackage(params.getPackageId());
			_progressListener.onInstallationFinished(params.getPackageId());
			// The package itself is marked downloaded under its own id once its last item has
			// finished.
			_localFileState.setState(params.getPackageId(), LocalFileState.DOWNLOADED);
			_parentService.onInstalled(params);
		}
		// This runs for every finished item, not only the last one of a package, because a sound
		// or another package may have been the last open task.
		tryStopService();
	}

	public void dispatchConnectionBroken(InstallQueueItem params, String problem) {
		Logger.d("InstallationManager", "dispatchConnectionBroken: " + params.getId());
		_parentService.onConnectionBroken(params);
		dispatchError(params, problem);
	}

	/**
	 * Обработка ошибки о том, что файл не найден на сервере
	 * 
	 * @param params
	 *            - параметры скачки
	 */
	public void dispatchFileNotFound(InstallQueueItem params) {
		// A missing file does not abort the package. Its entry is removed, and the package can
		// still be reported as finished when the rest complete.
		Logger.d("InstallationManager", "File not found: " + params.getUrl());
		_parentService.onFileNotFound(params);
		_installationState.finishUnpack(params.getId());
		finishPackageInstalling(params);
	}

	/**
	 * Обработка ошибки из-за которой не получилось распаковать словарь
	 * 
	 * @param params
	 *            - параметры скачки
	 * @param problem
	 *            - описание ошибки
	 */
	public void dispatchUnpackFailed(InstallQueueItem params, String problem) {
		Logger.d("InstallationManager", "dispatchUnpackFailed: " + params.getId());
		_parentService.onUnpackFailed(params);
		dispatchError(params, problem);
	}

	private void dispatchError(InstallQueueItem params, String problem) {
		// Any error drops all of the package's state entries, so its other items no longer keep
		// the package open.
		_progressListener.onInstallationError(params.getPackageId(), params.getId() + " - " + problem);
		_installationState.removePackage(params.getPackageId());
		tryStopService();
	}

	/**
	 * This acts only when no installer entries remain. It restarts the file observers stopped in
	 * the constructor, has the engine reload dictionaries and morphology, and asks the service to
	 * stop.
	 */
	private void tryStopService() {
		if (!_installationState.hasMoreTasks()) {
			LingvoApplication.app().startFileObservers();
			final EngineManager engine = Lingvo.getEngineManager();
			engine.reloadDictionaries(); // Сигнализируем движку, что словари
											// поставлены
			engine.reloadMorphology(); // Сигнализируем движку, что
										// морфологии поставлены
			_parentService.onTaskFinished();
		}
	}

	public class InstallEventsHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			InstallQueueItem params = InstallQueueItem.fromBundle(msg.getData());
			// Codes 0 to 3 come from the download thread and 4 and 5 from the unpack thread. Both
			// post to this handler, so the values must stay distinct.
			switch (msg.what) {
				case 0:
					dispatchDownloadSuccess(params);
					break;
				case 2:
					dispatchFileNotFound(params);
					break;
				case 3:
					dispatchPublishProgress(params, msg.arg1, msg.arg2);
					break;
				case 1:
					// The failure reason travels in the bundle under "problem".
					String problem = msg.getData().getString("problem");
					dispatchConnectionBroken(params, problem);
					break;
				case UnpackThread.UNPACK_SUCCEED:
					dispatchUnpackSucceed(params);
					break;
				case UnpackThread.UNPACK_FAILED:
					String problem2 = msg.getData().getString("problem");
					dispatchUnpackFailed(params, problem2);
					break;
			}
		}
	}

	/**
	 * Only this one language id is treated as having no supported morphology.
	 */
	public static boolean isNotSupportedMorphology(int langId) {
		return langId == 0x040f;
	}

}
