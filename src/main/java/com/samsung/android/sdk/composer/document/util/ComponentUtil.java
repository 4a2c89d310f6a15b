/*
 * Base for document components that each write, read and list their own files. It holds the format
 * version that was read and a changed flag, and it gives subclasses helpers for strings stored in
 * a RandomAccessFile as an int char count followed by UTF-16 big-endian chars.
 */
package com.samsung.android.sdk.composer.document.util;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public abstract class ComponentUtil {
	private static final String TAG = "SDocComponent";
	public static final int FORMAT_VERSION = 29;
	public static final int BASE_FORMAT_VERSION = 6;
	static final String END_FILE_TAG_SDOC = "Document for SAMSUNG Note";
	static final int END_FILE_TAG_SDOC_SIZE = 25;
	static final String END_FILE_TAG_DATA = "EOF";
	static final int END_FILE_TAG_DATA_SIZE = 3;

	int mCurrentFormatVersion = 0;

	boolean mIsChanged = false;

	public abstract void writeFile() throws IOException;
	
	public abstract void readFile() throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException;
	
	public abstract String[] getFileNames();
	
	public abstract void changeCacheDir(String cacheDir);
	
	public boolean isChanged() {
		return mIsChanged;
	}
	
	public int getCurrentFormatVersion() {
		return mCurrentFormatVersion;
	}
	
	void writeString(RandomAccessFile fp, String string) throws IOException {
		// Null and empty strings are both written as a bare count of 0, so readString returns null
		// for either.
		int length = (string != null && string.length() > 0) ? string.length() : 0;
		fp.writeInt(length);
		if (length > 0) {
			fp.writeChars(string);
		}
	}
	
	String readString(RandomAccessFile fp) throws IOException {
		int length = fp.readInt();
		// Rejects a count whose byte size (two per char) is larger than what remains in the file.
		// The long cast keeps the multiplication from overflowing.
		if (length > 0 && (long) length * 2 > fp.length() - fp.getFilePointer()) {
			throw new IOException("String length exceeds remaining file size: " + length);
		}
		StringBuilder builder = null;
		if (length > 0) {
			// Two spare bytes let a chunk take the low surrogate that pairs with a high surrogate
			// at its end, so no pair is split between decodes.
			byte[] buffer = new byte[1024+2];
			length *= 2;
			builder = new StringBuilder(length/2);
			int readSize;
			int sizeRemain = length;
			while (sizeRemain > 1024) {
				readSize = fp.read(buffer, 0, 1024);
				sizeRemain -= 1024;
				int lastChar = (buffer[1022] & 0xFF) >> 2;
				// check utf-16 BE(Big Endian): a high surrogate has the high byte 110110xx (54 after shifting out xx).
				// If the last char of the chunk is a high surrogate, its low surrogate is read as well.
				if (lastChar == 54 && sizeRemain >= 2) {
					int extraRead = fp.read(buffer, 1024, 2);
					readSize += extraRead;
					sizeRemain -= extraRead;
				}
				builder.append(new String(buffer, 0, readSize, StandardCharsets.UTF_16BE));
			}
			// Decodes the remaining bytes. A count of 600 chars is 1200 bytes: one 1024-byte
			// chunk, then 176 bytes here.
			if (sizeRemain > 0) {
				readSize = fp.read(buffer, 0, sizeRemain);
				builder.append(new String(buffer, 0, readSize, StandardCharsets.UTF_16BE));
			}
		}
		// A count of zero or less yields null.
		return builder != null ? builder.toString() : null;
	}
}
