package com.mitavik.mobile.lingvo.accessory.splash;

import android.os.Bundle;

import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.ui.base.BaseActivity;
import com.mitavik.mobile.lingvo.ui.base.BaseActivityPresenter;

public final class SplashActivity extends BaseActivity {

	@Override
	public Class<? extends BaseActivityPresenter> getPresenterType() {
		return SplashPresenter.class;
	}

	@Override
	public boolean toShowToolbar() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.activity_splash);
	}

	// The splash screen must not handle the 'back' button
	// WARNING: here we change the behavior of 'BaseActivity' class
	@Override
	public void onBackPressed() {
		// do nothing
	}
}
