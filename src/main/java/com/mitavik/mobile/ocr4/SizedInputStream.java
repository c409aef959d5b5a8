package com.mitavik.mobile.ocr4;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A data-file stream that knows its length in bytes.
 */
public final class SizedInputStream extends FilterInputStream {
	private final long size;

	public SizedInputStream(InputStream in, long size) {
		super(in);
		this.size = size;
	}

	public long getSize() {
		return size;
	}
}
