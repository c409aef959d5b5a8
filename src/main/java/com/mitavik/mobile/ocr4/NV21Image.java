package com.mitavik.mobile.ocr4;

import java.nio.ByteBuffer;

/**
 * A camera frame in NV21 layout: width*height luminance bytes followed by interleaved V/U bytes at
 * half resolution. Orientation is the clockwise rotation in degrees that turns the frame upright.
 */
public final class NV21Image {
	public final ByteBuffer buffer;
	public final int width;
	public final int height;
	public final int orientation;

	public NV21Image(ByteBuffer data, int width, int height, int orientation) throws ImageLoadingFailedException {
		if (data == null || width <= 0 || height <= 0 || data.capacity() < width * height * 3 / 2) {
			throw new ImageLoadingFailedException("NV21 buffer does not hold a " + width + "x" + height + " frame");
		}
		this.buffer = data;
		this.width = width;
		this.height = height;
		this.orientation = orientation;
	}

	/** The luminance plane, which is all the recognition core reads. */
	byte[] getLuminance() {
		byte[] luminance = new byte[width * height];
		ByteBuffer source = buffer.duplicate();
		source.rewind();
		source.get(luminance);
		return luminance;
	}
}
