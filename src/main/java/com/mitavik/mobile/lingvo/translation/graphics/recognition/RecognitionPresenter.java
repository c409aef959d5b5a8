/*
 * Drives text recognition for the graphic translation screen through an IMocrManager obtained from
 * MocrWrapperManager. The manager is rebuilt on every resume and view attach, with a pending
 * result bound to the host activity, and the first attach also sets the source language. While the
 * view is attached, a broadcast receiver turns progress and rotation broadcasts into fragment
 * calls. Recognition stops when the fragment stops or the presenter is cleared.
 */
package com.mitavik.mobile.lingvo.translation.graphics.recognition;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.tools.PendingIntentFlagMaker;
import com.mitavik.mobile.lingvo.translation.graphics.GraphicTranslationActivity;
import com.mitavik.mobile.lingvo.ui.base.BasePresenter;
import com.mitavik.mobile.mocrwrapper.MocrWrapperManager;
import com.mitavik.mobile.mocrwrapper.interfaces.IMocrManager;
import com.mitavik.mobile.ocr4.RecognitionManager;

public abstract class RecognitionPresenter extends BasePresenter {

	public IMocrManager recognitionManager;
	
	public final BroadcastReceiver progressObserver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The rotation extra takes precedence: when present, the fragment is only told the
			// image was rotated; otherwise progress is read, defaulting to 0 when the extra is
			// missing.
			RecognitionManager.RotationType rotationType = (RecognitionManager.RotationType) intent.getSerializableExtra("com.mitavik.mobile.mocrwrapper.ROTATION_TYPE_DETECTED");
			if (rotationType == null) {
				int progress = intent.getIntExtra("com.mitavik.mobile.mocrwrapper.RECOGNITION_PROGRESS", 0);
				getFragment().showRecognitionProgress(progress);
			} else {
				getFragment().onImageRotation();
			}
		}
	};
	
	public final boolean setRecognitionLanguage(Language language) {
		return recognitionManager.onRecognitionLanguageChanged(language.recognitionLanguage);
	}

	@Override
	public void onCleared() {
		super.onCleared();
		stopRecognition();
	}

	@Override
	public void onResume() {
		super.onResume();
		reinitializeRecognitionManager();
	}

	@Override
	public void onViewAttached() {
		IntentFilter filter = new IntentFilter("com.mitavik.mobile.mocrwrapper.action.RECOGNITION_PROGRESS");
		// From Android 13 the not-exported flag keeps other apps' broadcasts from reaching this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getActivity().registerReceiver(progressObserver, filter, Context.RECEIVER_NOT_EXPORTED);
		else getActivity().registerReceiver(progressObserver, filter);
	}

	@Override
	public void onViewAttachedFirstTime() {
		reinitializeRecognitionManager();
		// Must follow reinitializeRecognitionManager, because the language is set on the manager
		// that call assigns.
		setRecognitionLanguage(getActivity().getTranslationDirection().sourceLanguage);	
	}

	@Override
	public final void onViewAttachedNextTime() {
		reinitializeRecognitionManager();
	}

	public final void reinitializeRecognitionManager() {
		Intent intent = new Intent();
		int flags = PendingIntentFlagMaker.make(PendingIntent.FLAG_UPDATE_CURRENT, true);
		// Request code 0 with an empty intent; the results are delivered to the activity's
		// onActivityResult.
		PendingIntent pendingResult = getActivity().createPendingResult(0, intent, flags);
		recognitionManager = MocrWrapperManager.getInstance(LingvoApplication.getContext(), pendingResult);
	}
	
	/**
	 * Synchronized on the presenter, so callers on different threads issue recognize calls one at
	 * a time.
	 */
	public final synchronized void startRecognition(Uri imageUri) {
		recognitionManager.recognize(imageUri, null, null);
	}

	public final synchronized void startRecognition(Bitmap imageBitmap, Point screenSize, Rect cropSize) {
		recognitionManager.recognize(imageBitmap, screenSize, cropSize);
	}

	public final void stopRecognition() {
		recognitionManager.stopRecognition();
	}
	
	public final void onDestroyView() {
		// Pairs with the registration in onViewAttached; it is called from the fragment's
		// onDestroyView.
		getActivity().unregisterReceiver(progressObserver);
	}
	
	public final void onStop() {
		recognitionManager.stopRecognition();
	}
	
	public GraphicTranslationActivity getActivity() {
		return (GraphicTranslationActivity) getFragment().getActivity();
	}
	
	public RecognitionFragment getFragment() {
		return (RecognitionFragment) view;
	}
	
}
