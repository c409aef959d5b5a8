package com.mitavik.mobile.lingvo.shop.installer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mitavik.mobile.lingvo.shop.state.StateManager;
import com.mitavik.mobile.lingvo.shop.state.StateManagerImpl;
import com.mitavik.mobile.lingvo.utils.PathUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Lets an activity start sound installs and hear their outcome through broadcasts. close must be
 * called to unregister the receivers that the constructor registers.
 */
public class SoundInstallAgent implements Closeable {

	public interface SoundInstallListener {
		void onSoundInstalled(String id);

		void onSoundUninstalled(String id);

		void onSoundNotInstalled(String id);

	}

	private final Activity			_activity;
	private final StateManagerImpl _stateManager;
	private final SoundInstallListener	_listener;

	private BroadcastReceiver _soundNotInstalledReceiver;
	private BroadcastReceiver _soundInstalledReceiver;
	private BroadcastReceiver _soundUninstalledReceiver;

	public SoundInstallAgent(Activity activity, SoundInstallListener listener) {
		_activity = activity;
		_stateManager = new StateManagerImpl(_activity);
		_listener = listener;
		registerReceivers();
	}

	@Override
	public void close() throws IOException {
		// Each receiver is nulled after unregistering, so calling close twice does nothing more.
		if (_soundInstalledReceiver != null) {
			_activity.unregisterReceiver(_soundInstalledReceiver);
			_soundInstalledReceiver = null;
		}
		if (_soundUninstalledReceiver != null) {
			_activity.unregisterReceiver(_soundUninstalledReceiver);
			_soundUninstalledReceiver = null;
		}
		if (_soundNotInstalledReceiver != null) {
			_activity.unregisterReceiver(_soundNotInstalledReceiver);
			_soundNotInstalledReceiver = null;
		}
	}

	public boolean isSoundArchiveInstalling(String id) {
		return _stateManager.getSoundState(id) == StateManager.ItemState.DOWNLOADING;
	}

	public void installSound(String id, String name) {
		InstallerService.installSound(_activity, id, name);
	}

	/**
	 * A sound counts as installed when its file exists on disk, whatever the state manager says.
	 */
	public boolean isSoundInstalled(String key) {
		return new File(getSoundFileName(key)).exists();
	}

	public void removeSound(String key) {
		File soundFile = new File(getSoundFileName(key));
		if (soundFile.exists()  ) {
			soundFile.delete();
			// Sent only when the file existed before the delete.
			_activity.sendBroadcast(new Intent("com.mitavik.mobile.lingvo.ACTION_SOUND_UNINSTALLED").putExtra("extra_id", key));
		}
	}

	private void registerReceivers() {
		_soundInstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				_listener.onSoundInstalled(intent.getStringExtra("extra_id"));
			}
		};
		_activity.registerReceiver(_soundInstalledReceiver, new IntentFilter("com.mitavik.mobile.lingvo.ACTION_SOUND_INSTALLED"));
		_soundUninstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				_listener.onSoundUninstalled(intent.getStringExtra("extra_id"));
			}
		};
		_activity.registerReceiver(_soundUninstalledReceiver, new IntentFilter("com.mitavik.mobile.lingvo.ACTION_SOUND_UNINSTALLED"));

		_soundNotInstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				_listener.onSoundNotInstalled(intent.getStringExtra("extra_id"));
			}
		};
		// Connection loss, a missing file and an unpack failure all reach the listener as
		// onSoundNotInstalled.
		IntentFilter soundNotInstalledIntentFilter = new IntentFilter("com.mitavik.mobile.lingvo.ACTION_CONNECTION_BROKEN");
		soundNotInstalledIntentFilter.addAction("com.mitavik.mobile.lingvo.ACTION_FILE_NOT_FOUND");
		soundNotInstalledIntentFilter.addAction("com.mitavik.mobile.lingvo.ACTION_UNPACK_FAILED");
		_activity.registerReceiver(_soundNotInstalledReceiver, soundNotInstalledIntentFilter);
	}

	private String getSoundFileName(String key) {
		// For example, key "en" gives SOUND_DIR + "en.lsa".
		return PathUtils.SOUND_DIR + key + ".lsa";
	}
}
