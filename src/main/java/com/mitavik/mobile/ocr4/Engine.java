package com.mitavik.mobile.ocr4;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

/**
 * The OCR core's access to its data files (patterns, dictionaries), which ship in the app's assets.
 */
public final class Engine {
	private final Context context;

	public Engine(Context context) {
		this.context = context.getApplicationContext();
	}

	public SizedInputStream openDataFile(String fileName) throws IOException {
		long size;
		try (AssetFileDescriptor descriptor = context.getAssets().openFd(fileName)) {
			size = descriptor.getLength();
		} catch (IOException compressed) {
			// Compressed assets have no descriptor: their length is counted by reading them once.
			size = 0;
			try (InputStream counter = context.getAssets().open(fileName)) {
				byte[] chunk = new byte[8192];
				for (int read; (read = counter.read(chunk)) > 0; ) size += read;
			}
		}
		return new SizedInputStream(context.getAssets().open(fileName), size);
	}
}
