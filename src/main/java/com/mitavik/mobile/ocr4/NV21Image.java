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

	/** The luminance plane turned upright, which is all the recognition core reads. */
	byte[] getLuminance() {
		byte[] luminance = new byte[width * height];
		ByteBuffer source = buffer.duplicate();
		source.rewind();
		source.get(luminance);
		if (orientation % 360 == 0) return luminance;
		byte[] upright = new byte[luminance.length];
		int uprightWidth = uprightWidth();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int index;
				switch (orientation % 360) {
					case 90: index = x * uprightWidth + (height - 1 - y); break;
					case 180: index = (height - 1 - y) * width + (width - 1 - x); break;
					default: index = (width - 1 - x) * uprightWidth + y; break;
				}
				upright[index] = luminance[y * width + x];
			}
		}
		return upright;
	}

	int uprightWidth() {
		return orientation % 180 == 0 ? width : height;
	}

	int uprightHeight() {
		return orientation % 180 == 0 ? height : width;
	}
}
