package com.mitavik.mobile.rtr;

import android.graphics.Rect;
import android.media.Image;

/**
 * A service that recognizes camera frames as they come: the caller starts it with the frame
 * geometry, hands over frames when asked, and hears the results through its callback.
 */
public interface IRecognitionService {

	interface Callback {
		void onError(Exception exception);

		/** A worker waits for a frame: fill the buffer in NV21 and pass it to submitRequestedFrame. */
		void onRequestLatestFrame(byte[] buffer);
	}

	interface ExtendedSettings {
		int getProcessingThreadsCount();

		void setProcessingThreadsCount(int count);

		void setNamedProperty(String name, Object value);

		void setDebugLog(DebugLog debugLog);
	}

	interface DebugLog {
		void onBeginSeries();

		String onSaveImageBufferNV21(int width, int height, int orientation, Rect areaOfInterest, byte[] data, int capacity);

		void onAttachDebugInfo(String imageId, String info);

		void onEndSeries();
	}

	/** In the order of the core's merge confidence. */
	enum ResultStabilityStatus {
		NotReady,
		Tentative,
		Available,
		Stable
	}

	enum Warning {
		TextTooSmall
	}

	/** Orientation: the clockwise rotation that turns a frame upright; the area is upright too. */
	void start(int width, int height, int orientation, Rect areaOfInterest);

	void stop();

	void setAreaOfInterest(Rect areaOfInterest);

	void submitRequestedFrame(byte[] buffer);

	void submitFrame(Image frame);

	ExtendedSettings getExtendedSettings();
}
