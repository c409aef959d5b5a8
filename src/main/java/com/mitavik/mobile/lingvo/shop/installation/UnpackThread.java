/*
 * Runs on the unpack HandlerThread's looper and extracts a downloaded zip into the item's
 * directory. A result message goes to the handler given at construction. An UNPACK message carries
 * an InstallQueueItem bundle, which unpackResource passes to unzipFile. The reply is
 * UNPACK_SUCCEED or UNPACK_FAILED, and a failure also carries a "problem" string. The temporary
 * zip is deleted in both cases. Each entry is written into the temporary folder first and then
 * renamed into the output directory.
 */
package com.mitavik.mobile.lingvo.shop.installation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class UnpackThread extends Handler {
	/**
	 * handleMessage acts only on UNPACK; UNPACK_SUCCEED and UNPACK_FAILED are only ever sent out
	 * to _handler.
	 */
	public static final int			UNPACK				= 0;
	public static final int			UNPACK_SUCCEED		= 4;
	public static final int			UNPACK_FAILED		= 5;
	private final Handler		_handler;

	public UnpackThread(Handler handler, Looper looper) {
		super(looper);
		_handler = handler;
	}

	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			case UNPACK:
				final InstallQueueItem params = InstallQueueItem.fromBundle(msg.getData());
				unpackResource(params);
				break;
		}
	}

	private void unpackResource(final InstallQueueItem params) {
		final String zipFileName = params.getTempFileName();
		try {
			unzipFile(zipFileName, params.getDirectory());
		} catch (IOException exc) {
			dispatchUnpackFailed(params, exc.getMessage());
			return;
		} finally {
			// The finally clause deletes the zip whether unpacking succeeded or failed, so a
			// failed unpack needs a new download. On success the zip is deleted before the success
			// message is sent.
			deleteZippedFile(zipFileName);
		}
		dispatchUnpackSucceed(params);
	}

	private void dispatchUnpackSucceed(final InstallQueueItem params) {
		final Message message = _handler.obtainMessage();
		message.what = UNPACK_SUCCEED;
		message.setData(params.toBundle());
		_handler.sendMessage(message);
	}

	private void dispatchUnpackFailed(InstallQueueItem params, String problem) {
		final Message message = _handler.obtainMessage();
		message.what = UNPACK_FAILED;
		Bundle bundle = params.toBundle();
		// The problem can be null when the exception carries no message; the receiving handler
		// reads it back under the same key.
		bundle.putString("problem", problem);
		message.setData(bundle);
		_handler.sendMessage(message);
	}

	private void unzipFile(String input, String outputDir) throws IOException {
		FileUtils.createFolderIfAbsent(outputDir);
		final File zip = new File(input);
		final ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip), 4096));
		ZipEntry zipEntry;
		try {
			zipEntry = zipStream.getNextEntry();
			// An archive with no entries counts as a failure: ZipException is an IOException, so
			// it becomes UNPACK_FAILED.
			if (zipEntry == null) {
				throw new ZipException();
			}
			do {
				final String entryName = zipEntry.getName();
				// Entries pointing to a parent directory would escape the target folders
				for (String part : entryName.split("[/\\\\]")) {
					if (part.equals("..")) {
						throw new IOException("Bad entry name " + entryName);
					}
				}
				// The entry name is joined to each folder path by plain string concatenation.
				final File file = new File(LingvoFileUtils.getTemporaryFolderPath() + entryName);
				writeStreamToFile(zipStream, file);
				// renameTo returns false instead of throwing, so a failure is turned into an
				// IOException here. Entries moved before that point stay in the output folder.
				if (!file.renameTo(new File(outputDir + entryName))) {
					throw new IOException("Can't move file " + file.getAbsolutePath());
				}
				zipEntry = zipStream.getNextEntry();
			} while (zipEntry != null);
		} finally {
			try {
				zipStream.close();
			} catch (ArrayIndexOutOfBoundsException exc) {
				Logger.w("UnpackThread", "Failed to close" ,exc);
			}
		}
	}

	/**
	 * Copies only the current entry, because ZipInputStream.read returns -1 at the end of each
	 * entry; the zip stream stays open for getNextEntry.
	 */
	private void writeStreamToFile(InputStream stream, File entryFile) throws IOException {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(entryFile), 4096);
			copyStream(stream, out);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	private void copyStream(InputStream in, OutputStream out) throws IOException {
		final byte[] buffer = new byte[4096];
		int length = 0;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
	}

	private void deleteZippedFile(String zipFileName) {
		try {
			final File zipFile = new File(zipFileName);
			// File.delete signals failure by returning false, so only a SecurityException leaves a
			// log entry.
			zipFile.delete();
		} catch (SecurityException exception) {
			Logger.e("UnpackThread", "Cant delete temp file: " + zipFileName, exception);
		}
	}
}
