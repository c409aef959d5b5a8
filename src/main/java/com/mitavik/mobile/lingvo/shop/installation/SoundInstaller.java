/*
 * Links an activity to sound installation: it asks InstallationService to install a sound, treats
 * the sound as installed when its file exists, deletes sound files, and passes the app's sound
 * broadcasts to a listener. The constructor registers three receivers on the activity, and close
 * unregisters them. Each field is set to null after unregistering, so a second close does nothing.
 * The service sends installed, connection-broken, file-not-found and unpack-failed broadcasts only
 * for sound items, and removeSound sends the uninstalled one itself.
 */
package com.mitavik.mobile.lingvo.shop.installation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.io.File;
import java.io.IOException;

public class SoundInstaller {

	/**
	 * Each callback receives the sound id taken from the broadcast's extra_id extra.
	 */
	public interface SoundInstallationListener {
		void onSoundInstalled(String id);

		void onSoundUninstalled(String id);

		void onSoundNotInstalled(String id);

	}

	private final Activity			_activity;
	private final SoundInstallationListener	_listener;

	private BroadcastReceiver _soundNotInstalledReceiver;
	private BroadcastReceiver _soundInstalledReceiver;
	private BroadcastReceiver _soundUninstalledReceiver;

	public SoundInstaller(Activity activity, SoundInstallationListener listener) {
		_activity = activity;
		_listener = listener;
		registerReceivers();
	}

	public void close() {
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

	/**
	 * Asks the shared InstallableResources registry, which InstallationManager updates as each
	 * download and unpack starts and finishes.
	 */
	public boolean soundIsBeingInstalled(String id) {
		return InstallableResources.getInstance().installationIsInProcess(id);
	}

	/**
	 * Only queues a request, so the outcome, if any, reaches the listener later as a broadcast
	 * rather than as a return value.
	 */
	public void installSound(String id) {
		InstallationService.installSound(id);
	}

	/**
	 * The file only has to exist; its size and content are not checked.
	 */
	public boolean soundIsInstalled(String key) {
		return new File(getSoundFileName(key)).exists();
	}

	public void removeSound(String key) {
		File soundFile = new File(getSoundFileName(key));
		// The uninstalled broadcast goes out only when the file existed, so removing an absent
		// sound notifies no one.
		if (soundFile.exists()  ) {
			soundFile.delete();
			_activity.sendBroadcast(new Intent("com.mitavik.mobile.lingvo.ACTION_SOUND_UNINSTALLED").setPackage(_activity.getPackageName()).putExtra("extra_id", key));
		}
	}

	/**
	 * The receivers are kept in fields so that close can unregister exactly these objects.
	 */
	private void registerReceivers() {
		_soundInstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				_listener.onSoundInstalled(intent.getStringExtra("extra_id"));
			}
		};
		register(_soundInstalledReceiver, new IntentFilter("com.mitavik.mobile.lingvo.ACTION_SOUND_INSTALLED"));
		_soundUninstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				_listener.onSoundUninstalled(intent.getStringExtra("extra_id"));
			}
		};
		register(_soundUninstalledReceiver, new IntentFilter("com.mitavik.mobile.lingvo.ACTION_SOUND_UNINSTALLED"));

		_soundNotInstalledReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				_listener.onSoundNotInstalled(intent.getStringExtra("extra_id"));
			}
		};
		// Three failure actions share one receiver, so the listener only learns that the sound was
		// not installed, not why.
		IntentFilter soundNotInstalledIntentFilter = new IntentFilter("com.mitavik.mobile.lingvo.ACTION_CONNECTION_BROKEN");
		soundNotInstalledIntentFilter.addAction("com.mitavik.mobile.lingvo.ACTION_FILE_NOT_FOUND");
		soundNotInstalledIntentFilter.addAction("com.mitavik.mobile.lingvo.ACTION_UNPACK_FAILED");
		register(_soundNotInstalledReceiver, soundNotInstalledIntentFilter);
	}

	/**
	 * The broadcasts come from this application only.
	 */
	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		// The export flag exists from API 33 (Android 13); older releases only have the
		// two-argument registerReceiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			_activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			_activity.registerReceiver(receiver, filter);
		}
	}

	private String getSoundFileName(String key) {
		// For example, key "en" gives <sound folder>/en.lsa; without a sound folder nothing exists.
		try {
			return new File(LingvoFileUtils.getActualFolder(ResourceType.SOUND), key + ".lsa").getPath();
		} catch (IOException e) {
			return "";
		}
	}
}
