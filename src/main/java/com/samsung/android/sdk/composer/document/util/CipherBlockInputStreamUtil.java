/*
 * Wraps a buffered input stream so that reads stop after a byte limit fixed at construction. Both
 * read methods count what they deliver in mTotalSize and compare it with mAvailable.
 */
package com.samsung.android.sdk.composer.document.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CipherBlockInputStreamUtil extends BufferedInputStream {
	private int mTotalSize = 0;
	private int mAvailable = 0;

	@SuppressWarnings("unused")
	private CipherBlockInputStreamUtil() {
		super(null);
	}

	/**
	 * @param size the size of the file must be within 32 bits
	 */
	public CipherBlockInputStreamUtil(InputStream in, int size) {
		super(in);
		// The limit is rounded up to the next multiple of 16: size 20 gives 20 + (16 - 4) = 32,
		// while size 32 gives 48, a full extra block.
		mAvailable = size + (16 - (size % 16)); // Considers padding 
	}

	@Override
	public int read() throws IOException {
		if (mTotalSize < mAvailable) {
			++mTotalSize;
			return super.read();
		}
		return -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A request that would pass the limit is shortened to the bytes left. Once none are left,
		// the stream reports end of stream.
		if (mTotalSize + len > mAvailable) {
			len = mAvailable - mTotalSize;
			if (len <= 0) return -1;
		}
		int in = super.read(b, off, len);
		mTotalSize += in;
		return in;
	}
}
