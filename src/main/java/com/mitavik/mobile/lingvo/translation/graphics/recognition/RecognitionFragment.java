/*
 * Base for recognition screens: casts the shared presenter, forwards view destruction and stop to
 * it, and leaves progress display to subclasses.
 */
package com.mitavik.mobile.lingvo.translation.graphics.recognition;

import com.mitavik.mobile.lingvo.ui.base.BaseFragment;

public abstract class RecognitionFragment extends BaseFragment {

	public abstract void showRecognitionProgress(int progress);
	
	public void onImageRotation() {}

	@Override
	public RecognitionPresenter getPresenter() {
		return (RecognitionPresenter) presenter;
	}
	
	/**
	 * Final so subclasses cannot skip the presenter's receiver cleanup.
	 */
	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		getPresenter().onDestroyView();
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		getPresenter().onStop();
	}
}
