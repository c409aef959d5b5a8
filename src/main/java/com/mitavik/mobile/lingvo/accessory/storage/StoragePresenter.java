/*
 * Starts the storage move two seconds after creation and forwards its progress and failure text to
 * the view. storageChange is set to null when the task ends either way, which is the condition
 * restartApplicationIfTaskIsCompleted checks. After success the application restarts at once;
 * after failure it restarts when the user presses back.
 */
package com.mitavik.mobile.lingvo.accessory.storage;

import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class StoragePresenter extends BaseActivityPresenter {

	private StorageChange storageChange = new StorageChange() {

        @Override
        public void onFailure(Exception e) {
			String message = e.getLocalizedMessage();
			// The exception's simple class name is shown when it has no localized message.
			updatePermanentViewElement(StorageActivity.Element.MESSAGE, message == null ? e.getClass().getSimpleName() : message);
            storageChange = null;
        }

        @Override
        public void onProgress(int progress) {
            updatePermanentViewElement(StorageActivity.Element.PROGRESS, progress);
        }

        @Override
        public void onSuccess() {
            storageChange = null;
            restartApplicationIfTaskIsCompleted();
        }
    };

	//region Default logic

	public StoragePresenter() {
        TaskExecutor.getInstance().executeDelayedLongTask(storageChange, 2000L);
	}

    public void restartApplicationIfTaskIsCompleted() {
        if (storageChange == null) {
            Navigation.getInstance().restartApplication(getActivity());
        }
    }

	//endregion
}
