package com.mitavik.mobile.qcar.interfaces;

/**
 * Callbacks for frame, error and status changes; onFrameChanged passes raw image bytes with their
 * width and height.
 */
public interface IQcarListener {
	void onFrameChanged(byte[] imageData, int width, int height);

	void onException(Throwable e);

	void onStatusChanged(QcarStatus status);

	public static enum QcarStatus {
		APPSTATUS_UNINITED,  // Not initialized
		APPSTATUS_INIT_APP, // Initializing Application
		APPSTATUS_INIT_QCAR, // Initializing QCAR SDK
		APPSTATUS_INIT_TRACKER, // Initializing QCAR Trackers
		APPSTATUS_INIT_APP_AR, // Initializing Augmented Reality
		APPSTATUS_INITED, // Initialization Complete
		APPSTATUS_CAMERA_STOPPED, // Camera Not Started
		APPSTATUS_CAMERA_RUNNING,// Camera Running
	}
}
