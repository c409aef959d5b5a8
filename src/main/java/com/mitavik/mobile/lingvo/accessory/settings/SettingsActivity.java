/*
 * Hosts the settings screen and reacts to preference edits while it is open: onCreate registers a
 * listener on the default shared preferences and onDestroy removes it. For some keys the listener
 * turns system components and the clipboard service on or off; for others it only marks that a
 * restart is needed. Closing by back or by the toolbar goes through close(), which either shows
 * the restart dialog built by SettingsPresenter or finishes. Once the activity is finishing,
 * onStop launches any intent forwarded in the extras.
 */
package com.mitavik.mobile.lingvo.accessory.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.pushes.OneSignalInteractor;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardTranslationAutostarter;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardTranslationService;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

import java.io.IOException;

public final class SettingsActivity extends BaseActivity {

	// PUBLIC
	// ======
	
	@Override
	public Class<? extends BaseActivityPresenter> getPresenterType() {
		// Names SettingsPresenter, whose getDialogModel builds the dialog that close() asks for.
		return SettingsPresenter.class;
	}
	
	// OVERRIDDEN
	// ==========
	
	@Override
	public void onBackPressed() {
		// Back is routed through close() so that a pending restart is offered instead of the
		// screen finishing straight away.
		close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is already finishing after super.onCreate, no layout or listener is set
		// up.
		if (isFinishing()) {
			return;
		}
		// Restores the restart flag so that a restart requested before a configuration change is
		// still offered on close.
		if (savedInstanceState != null) {
			toRestartApplication = savedInstanceState.getBoolean(KEY_TO_RESTART_APPLICATION, false);
		}
		setContentView(R.layout.activity_settings);
		setTitle(R.string.titleSettings);
		// The same field instance is registered here and unregistered in onDestroy.
		PreferenceManager
				.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
		showUpIcon();
		// The toolbar up arrow goes through close(), just like back.
		getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceManager
				.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_TO_RESTART_APPLICATION, toRestartApplication);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only a stop caused by finishing starts the forwarded intent, so it is started once after
		// the screen closes.
		if (!isFinishing() || !getIntent().hasExtra(Intent.EXTRA_INTENT)) {
			return;
		}
		Intent intent = getIntent().<Intent> getParcelableExtra(Intent.EXTRA_INTENT);
		startActivity(intent);
	}
	
	/**
	 * Bundle key under which the restart flag survives recreation.
	 */
	private final static String KEY_TO_RESTART_APPLICATION = "KEY_TO_RESTART_APPLICATION";

	/**
	 * On every change, each key string is read from resources and compared with the changed key;
	 * keys not listed here are ignored.
	 */
	public final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
			final String KEY_TO_TRANSLATE_CLIPBOARD_VIA_NOTIFICATION = getString(R.string.preferenceKeyToTranslateClipboardViaNotification);
			final String KEY_TO_TRANSLATE_SELECTED_TEXT = getString(R.string.preferenceKeyToTranslateSelectedText);
			final String KEY_LOCALIZATION = getString(R.string.preferenceKeyLocalization);
			final String KEY_TO_SPLIT_THE_SCREEN = getString(R.string.preferenceKeyToSplitScreen);
			final String KEY_NEW_STORAGE = getString(R.string.key_new_storage);
			final String KEY_THEME = getString(R.string.preferenceKeyTheme);
			final String KEY_TO_ENABLE_TRANSLATION_FOR_NONLEARNING_TRANSLATION_DIRECTION = getString(R.string.preferenceKeyToEnableTranslate);
			if (KEY_TO_TRANSLATE_CLIPBOARD_VIA_NOTIFICATION.equals(key)) {
				// The new value is read back from ApplicationState rather than from the
				// sharedPreferences argument.
				boolean clipboardTranslationIsEnabled = ApplicationState.getInstance().toTranslateClipboardViaNotification();
				manageClipboardTranslation(clipboardTranslationIsEnabled);
			} else if (KEY_TO_TRANSLATE_SELECTED_TEXT.equals(key)) {
				Package briefTranslationActivityPackage = BriefTranslationActivity.class.getPackage();
				// Without a package the component name cannot be built, so the change is not
				// applied.
				if (briefTranslationActivityPackage == null) {
					return;
				}
				// The component is looked up by this name in the same package as
				// BriefTranslationActivity.
				String componentName = briefTranslationActivityPackage.getName() + ".TranslationAsCustomTextSelectionAction";
				boolean customTextSelectionActionIsEnabled = ApplicationState.getInstance().selectedTextTranslationIsEnabled();
				manageComponent(componentName, customTextSelectionActionIsEnabled);
			} else if (KEY_LOCALIZATION.equals(key)) {
				toRestartApplication = true;
			} else if (KEY_TO_SPLIT_THE_SCREEN.equals(key)) {
				toRestartApplication = true;
			} else if (KEY_THEME.equals(key)) {
				toRestartApplication = true;
			} else if (KEY_TO_ENABLE_TRANSLATION_FOR_NONLEARNING_TRANSLATION_DIRECTION.equals(key)) {
				toRestartApplication = true;
			} else if (KEY_NEW_STORAGE.equals(key)) {
				// Probes the current storage folder. The new choice is committed right away only
				// when that probe fails and the new storage equals internal storage. In every case
				// a restart is requested afterwards.
				try {
					LingvoFileUtils.findFolderOnStorage(null, ApplicationState.getInstance().getCurrentStorage());
				} catch (IOException e) {
					String newStorage = ApplicationState.getInstance().getNewStorage();
					String internalStorage = ApplicationState.getInstance().getInternalStorage();
					if (newStorage.equals(internalStorage)) {
						ApplicationState.getInstance().commitStorageChange();
					}
				}
				toRestartApplication = true;
			}
		}
		
		// Keeps the autostarter component and the clipboard service in step: both are enabled or
		// started together, or disabled or stopped together.
		public final void manageClipboardTranslation(final boolean isEnabled) {
			final String componentName = ClipboardTranslationAutostarter.class.getName();
			manageComponent(componentName, isEnabled);
			if (isEnabled) {
				ClipboardTranslationService.start();
			} else {
				ClipboardTranslationService.stop();
			}
		}

		// Sets the component's enabled state for this package. DONT_KILL_APP keeps the running
		// process alive while the state changes.
		public final void manageComponent(final String componentName, final boolean componentIsEnabled) {
			final int componentStatus = componentIsEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
					: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			final ComponentName component = new ComponentName(LingvoApplication.getContext(), componentName);
			final int flags = PackageManager.DONT_KILL_APP;
			LingvoApplication.getContext().getPackageManager().setComponentEnabledSetting(component, componentStatus, flags);
		}
	};

	/**
	 * Set by the listener and restored from saved state; decides whether close() asks to restart.
	 */
	public boolean toRestartApplication;
	
	/**
	 * The dialog tag must match the one SettingsPresenter.getDialogModel checks. Setting tags are
	 * pushed only on the path that finishes without a restart.
	 */
	public final void close() {
		if (toRestartApplication) {
			getPresenter().showDialog("DIALOG_RESTART_APPLICATION");
		} else {
			OneSignalInteractor.getInstance().updateSettingTags();
			finish();
		}
	}
}
