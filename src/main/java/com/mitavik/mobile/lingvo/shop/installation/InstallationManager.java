package com.mitavik.mobile.lingvo.shop.installation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.MorphologySupport;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.EntityType;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;

import java.io.Closeable;
import java.util.NoSuchElementException;

/**
 * Drives package and sound installs. Each item is downloaded on one background looper and unpacked
 * on another. Results come back through InstallEventsHandler on the thread that built this object,
 * and the owning service is stopped once no tasks remain.
 */
public class InstallationManager implements Closeable {
	private final Handler						_installEventsHandler;
	private final InstallationService			_parentService;
	private final DownloadThread				_downloadThread;

	private final UnpackThread					_unzipThread;
	private final Looper						_unzipThreadLooper;

	private final InstallableResources			_installationState	= InstallableResources.getInstance();

	private final Looper						_downloadThreadLooper;

	public InstallationManager(InstallationService parentService) {
		// The no-argument Handler binds to the creating thread's looper, so every dispatch method
		// below runs there, one message at a time, never on the worker threads.
		_installEventsHandler = new InstallEventsHandler();
		_parentService = parentService;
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
	 */
	public void installPackage(String packageId) {
		Package packageItem = ProductRepository.getInstance().getPackageById(packageId);
		if (packageItem == null) {
			Logger.w("InstallationManager", "Package is null: " + packageId, new NoSuchElementException());
			InstallableEntities.getInstance().remove(packageId);
			return;
		}
		// Only free packages and those whose dictionaries are licensed are installed.
		ProductRepository.getInstance().updateSaleState(packageItem);
		if (packageItem.saleState != PackageSaleState.FREE && packageItem.saleState != PackageSaleState.PURCHASED) {
			Logger.w("InstallationManager", "Package is not licensed: " + packageId);
			InstallableEntities.getInstance().remove(packageId);
			return;
		}
		for (Dictionary dictionary : packageItem.dictionaries) {
			if (!ProductRepository.getInstance().entityExists(EntityType.DICTIONARY, dictionary.id)) {
				installDictionaryIfNeed(packageId, dictionary.id);
			}
			// Several dictionaries can share a heading language. The first call marks its
			// morphology in progress, so later calls return false and it is queued only once.
			installMorphologyIfNeed(packageId, dictionary.translationDirection.sourceLanguage);
		}
		finishPackageInstalling(packageId);
	}

	/**
	 * Installs the absent morphologies of the source languages of the enabled directions.
	 */
	public void installMorphologies() {
		for (TranslationDirection direction : Engine.getInstance().getEnabledTranslationDirections()) {
			installMorphologyIfNeed(InstallableEntities.MORPHOLOGIES, direction.sourceLanguage);
		}
		finishPackageInstalling(InstallableEntities.MORPHOLOGIES);
	}

	public void installSound(String id) {
		installSoundIfNeed(id);
	}

	/**
	 * Удаляет из кэша записи о всех начатых скачках и распаковках.
	 */
	public void clearStates() {
		_installationState.removeAll();
	}

	@Override
	public void close() {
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

	boolean installMorphologyIfNeed(final String packageId, final Language language) {
		if (language.morphologySupport == MorphologySupport.NO || ProductRepository.getInstance().morphologyFilesExist(language)) {
			return false;
		}
		final InstallQueueItem params = InstallQueueItem.makeMorphology(language, packageId);

		if (!isDownloadableState(params.getId())) {
			return false;
		}
		startInstall(params);
		return true;
	}

	boolean installSoundIfNeed(String id) {
		if (!isDownloadableState(id)) {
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
	 * An item may be queued only when it is not tracked as downloading or unpacking; callers
	 * skip files that are already on disk.
	 */
	private boolean isDownloadableState(String key) {
		// Если счас его как раз загружают
		if (_installationState.getInstallationState(key) != InstallableResources.InstallationState.NOT_INSTALLING) {
			return false; // В процессе закачки
		}
		return true;
	}

	private void startDownloading(InstallQueueItem item) {
		Logger.d("InstallationManager", "startDownloading: " + item.getId());
		final Message message = _downloadThread.obtainMessage();
		message.what = DownloadThread.Messages.MESSAGES_DOWNLOAD_NEXT_FILE;
		message.setData(item.toBundle());
		_downloadThread.sendMessage(message);

	}

	protected void dispatchPublishProgress(InstallQueueItem params, int downloaded, int totalSize) {
		Logger.d("InstallationManager", "dispatchPublishProgress: " + params.getId() + " progress: " + downloaded + "/"
				+ totalSize);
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

		_installationState.finishUnpack(params.getId());
		if (params.getType() == InstallQueueItem.Type.SOUND) {
			_parentService.onInstalled(params);
		}
		finishPackageInstalling(params.getPackageId());
		tryStopService();
	}

	// Финальный шаг установки пакета: когда у пакета не осталось
	// словарей и морфологии в работе, сообщаем об окончании установки
	private void finishPackageInstalling(String packageId) {
		if (!_installationState.hasPackageId(packageId)) { // Проверить все ли закончено
			InstallableEntities.getInstance().remove(packageId);
		}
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
		finishPackageInstalling(params.getPackageId());
		tryStopService();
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
		Logger.w("InstallationManager", params.getPackageId() + ": " + params.getId() + " - " + problem);
		_installationState.removePackage(params.getPackageId());
		tryStopService();
	}

	/**
	 * This acts only when no installer entries remain. It has the engine reload dictionaries and
	 * morphology (as its folder observers do, debounced together with them), and asks the
	 * service to stop.
	 */
	void tryStopService() {
		if (!_installationState.hasMoreTasks()) {
			final Engine engine = Engine.getInstance();
			engine.handleFileChange(engine.handlingDictionaryChange); // Сигнализируем движку, что словари поставлены
			engine.handleFileChange(engine.handlingMorphologyChange); // и морфологии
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
				case DownloadThread.Messages.MESSAGE_FILE_DOWNLOAD_SUCCESS:
					dispatchDownloadSuccess(params);
					break;
				case DownloadThread.Messages.MESSAGE_FILE_NOT_FOUND:
					dispatchFileNotFound(params);
					break;
				case DownloadThread.Messages.MESSAGE_FILE_STATUS_LOADING:
					dispatchPublishProgress(params, msg.arg1, msg.arg2);
					break;
				case DownloadThread.Messages.MESSAGE_CONNECTION_BROKEN:
					// The failure reason travels in the bundle under "problem".
					String problem = msg.getData().getString("problem");
					dispatchConnectionBroken(params, problem);
					break;
				case UnpackThread.UNPACK_SUCCEED:
					dispatchUnpackSucceed(params);
					break;
				case UnpackThread.UNPACK_FAILED:
					String unpackProblem = msg.getData().getString("problem");
					dispatchUnpackFailed(params, unpackProblem);
					break;
			}
		}
	}

}
