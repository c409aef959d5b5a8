/*
 * Supplies the restart confirmation that SettingsActivity.close() requests by tag. Confirming
 * finishes the settings screen and then asks Navigation to restart the application with that
 * activity.
 */
package com.mitavik.mobile.lingvo.accessory.settings;

import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.dialogs.DialogModel;

public final class SettingsPresenter extends BaseActivityPresenter {

	// OVERRIDDEN
	// ==========
	
	@Override
	public DialogModel getDialogModel(String dialogTag) {
		if (dialogTag.equals("DIALOG_RESTART_APPLICATION")) {
			DialogModel dialogModel = new DialogModel() {
				@Override
				public void onPositiveButtonClick() {
					SettingsPresenter.this.getActivity().finish();
					Navigation.getInstance().restartApplication(SettingsPresenter.this.getActivity());
				}
			};
			dialogModel.setMessage(R.string.messageApplicationRestart);
			dialogModel.setPositiveButton(R.string.buttonOk);
			return dialogModel;
		}
		// Any other tag yields no dialog model.
		return null;
	}
}
