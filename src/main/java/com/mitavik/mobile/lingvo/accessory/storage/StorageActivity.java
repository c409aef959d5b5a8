/*
 * Shows the progress of a storage move through a message text and a progress bar, which the
 * presenter updates through applyViewElement using the Element keys. Back presses go to the
 * presenter, which restarts the application only after the move has ended.
 */
package com.mitavik.mobile.lingvo.accessory.storage;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;
import com.mitavik.mobile.lingvo.ui.base.ViewElement;

public final class StorageActivity extends BaseActivity {

	private TextView message;
	private ProgressBar progress;

    //region View elements

	public enum Element implements ViewElement {
		MESSAGE, PROGRESS
	}

    //endregion

    //region Default logic

    @Override
    public Class<? extends BaseActivityPresenter> getPresenterType() {
        return StoragePresenter.class;
    }

    @Override
    public boolean isIsolated() {
        return true;
    }

    @Override
    public StoragePresenter getPresenter() {
        return (StoragePresenter) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_storage);

        message = (TextView) findViewById(com.mitavik.mobile.rtr.R.id.message);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    // The 'back' button restarts the application only once the task is completed
    @Override
    public void onBackPressed() {
        getPresenter().restartApplicationIfTaskIsCompleted();
    }

	//endregion

	//region View elements

	@Override
	public void applyViewElement(ViewElement viewElement, Object payload) {
		// MESSAGE expects a String payload and PROGRESS an Integer; any other payload type fails
		// the cast. View elements from other enums are passed to the base class.
		if (viewElement instanceof Element) {
			switch ((Element) viewElement){
				case MESSAGE:
					message.setText((String) payload);
					return;
				case PROGRESS:
					progress.setProgress((Integer) payload);
					return;
			}

			throw new IllegalArgumentException("Not handled view element " + viewElement);
		}

		super.applyViewElement(viewElement, payload);
	}

	//endregion
}
