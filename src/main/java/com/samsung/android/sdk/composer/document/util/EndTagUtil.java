/*
 * Reads and writes a document's trailing metadata block, the end tag. The block holds fixed header
 * fields, then optional fields gated by flag bits, then an int and a 25-byte ASCII marker at its
 * very end. Setters store values in fields and mark the component changed. The private
 * writeBytes(RandomAccessFile) writes those values starting at mStartPosition, and the private
 * parse reads them back; the public write, update and parse methods all go through these two. A
 * block inside a larger file is found from the end: locate the marker, read the int just before
 * it, and step back that many bytes. update needs mStartPosition to be set first by
 * resetStartPosition or parse, so the old block is cut off and replaced in place.
 */
package com.samsung.android.sdk.composer.document.util;

import android.util.Log;

import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedFileException;
import com.samsung.android.sdk.composer.document.exception.SpenSDocUnsupportedVersionException;
import com.samsung.android.sdk.composer.document.textspan.SpenTextSpan;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class EndTagUtil  extends ComponentUtil {
	public static final String DATA_FILE_NAME_END_TAG = "endtag.dat";
	private static final String TAG = "SDocEndTag";
	/**
	 * Written into every block as its minimum reader version; parse compares the stored value
	 * against 29.
	 */
	private static final int MINIMUM_FORMAT_VERSION = 19;
	/**
	 * Bits of the field-check word; each set bit means that optional field follows at the field
	 * offset, in this bit order.
	 */
	private static final int FIELD_FLAG_ENCRYPTION_INFO = 0x01;
	private static final int FIELD_FLAG_DOCUMENT_TYPE = 0x02;
	private static final int FIELD_FLAG_REMINDER_DATA = 0x04;
	private static final int FIELD_FLAG_TITLE_SPAN_INVALID = 0x08;
	private static final int FIELD_FLAG_TITLE_SPAN = 0x10;

	/**
	 * Bits of the property word; parse maps the lock bit to document type 1, while getPropertyFlag
	 * encodes only favorite.
	 */
	private static final int PROPERTY_FLAG_LOCK = 0x01;
	private static final int PROPERTY_FLAG_FAVORITE = 0x02;

	private static final int OS_TYPE_WIN32 = 0;
	private static final int OS_TYPE_ANDROID = 1;
	private static final int OS_TYPE_UWP = 2;

	private String mFilePath = null;

	/**
	 * One-shot flags: when set, the next write keeps the caller's time instead of stamping the
	 * current time, then clears the flag.
	 */
	private boolean mSetModifiedTime = false;
	private boolean mSetCreatedTime = false;
	private boolean mSetFileModifiedTime = false;
	/**
	 * Absolute file offset where the end tag begins; set by the write methods, resetStartPosition
	 * and parse, and used by update to truncate.
	 */
	private long mStartPosition = 0;
	private boolean mFavoriteFlag = false;
	/**
	 * Bytes from mStartPosition to the end of the file after the last write, or the stored size
	 * after parse.
	 */
	private int mSizeOfEndTag = 0;
	private int mPropertyFlag = 0;
	private int mFieldCheckFlag = 0;
	private int mFileRevision = 0;
	private long mModifiedTime = 0;
	/**
	 * Holds the value read from a file; the writer always writes MINIMUM_FORMAT_VERSION instead.
	 */
	private int mMinimumFormatVersion = 0;
	private long mCreatedTime = 0;
	private long mUncompressedSize = 0;
	private String mTitle = null;
	private long mFileCreatedTime = 0;
	private long mFileModifiedTime = 0;
	/**
	 * Written as-is; replaced only when a parsed block has format version 26 or later.
	 */
	private int mMadeOsType = OS_TYPE_ANDROID;
	private int mEncryptionSize = 0;
	private byte[] mEncryptionIv = null;
	private byte[] mEncryptionSalt = null;
	private byte[] mEncryptionKey = null;
	private int mDocumentType = 0;
	private ArrayList<ReminderDataUtil> mReminderDataSet = null;
	private ArrayList<SpenTextSpan> mTitleSpanList = null;

	public EndTagUtil(String cacheDirPath) {
		mFilePath = cacheDirPath + "/" + DATA_FILE_NAME_END_TAG;
	}

	/**
	 * Recomputes the word from current state on each call, so clearing favorite also clears its
	 * bit.
	 */
	private int getPropertyFlag() {
		mPropertyFlag = 0;
		if (mFavoriteFlag) {
			mPropertyFlag |= PROPERTY_FLAG_FAVORITE;
		}
		return mPropertyFlag;
	}

	/**
	 * Derived at write time from which optional fields hold data; writeBytes appends the matching
	 * payloads in the same bit order.
	 */
	private int getFieldCheckFlag() {
		mFieldCheckFlag = 0;
		if (mEncryptionIv != null && mEncryptionSalt != null && mEncryptionKey != null) {
			mFieldCheckFlag |= FIELD_FLAG_ENCRYPTION_INFO;
		}
		if (mDocumentType != 0) {
			mFieldCheckFlag |= FIELD_FLAG_DOCUMENT_TYPE;
		}
		if (mReminderDataSet != null && mReminderDataSet.size() > 0) {
			mFieldCheckFlag |= FIELD_FLAG_REMINDER_DATA;
		}
		if(mTitleSpanList != null && mTitleSpanList.size() > 0){
			mFieldCheckFlag |= FIELD_FLAG_TITLE_SPAN;
		}

		return mFieldCheckFlag;
	}

	public int getFileRevision() { return mFileRevision; }

	public void resetFileRevision() {
		mFileRevision = 0;
		mIsChanged = true;
	}

	/**
	 * Negative times are ignored. A valid time is used by the next write only; writes after that
	 * stamp the current time again.
	 */
	public void setModifiedTime(long time) {
		if (time < 0) {
			return;
		}
		mSetModifiedTime = true;
		mModifiedTime = time;
		mIsChanged = true;
	}

	public long getModifiedTime() {
		return mModifiedTime;
	}

	/**
	 * Negative times are ignored. Unlike the modified time, a created time that is already
	 * positive is kept on later writes.
	 */
	public void setCreatedTime(long time) {
		if (time < 0) {
			return;
	    }
		mSetCreatedTime = true;
		mCreatedTime = time;
		mIsChanged = true;
	}

	public long getCreatedTime() {
		return mCreatedTime;
	}

	public long getFileCreatedTime() {
		return mFileCreatedTime;
	}

	/**
	 * Negative times are ignored; the value survives only the next write, after which the current
	 * time is stamped.
	 */
	public void setFileModifiedTime(long time) {
		if (time < 0) {
			return;
		}
		mSetFileModifiedTime = true;
		mFileModifiedTime = time;
		mIsChanged = true;
	}

	public long getFileModifiedTime() { return mFileModifiedTime; }

	public void increaseFileRevision() {
		mFileRevision++;
		mIsChanged = true;
	}

	/**
	 * The arrays are stored by reference. isEncrypted needs a positive size and a key, while
	 * writeBytes needs all three arrays and a positive size.
	 */
	public void setEncryptionInfo(int size, byte[] salt, byte[] iv, byte[] key) {
		mEncryptionSize = size;
		mEncryptionSalt = salt;
		mEncryptionIv = iv;
		mEncryptionKey = key;
		mIsChanged = true;
	}

	public void removeEncryptionInfo() {
		mEncryptionSize = 0;
		mEncryptionSalt = null;
		mEncryptionIv = null;
		mEncryptionKey = null;
	}

	public int getSize() {
		return mSizeOfEndTag;
	}

	public boolean isEncrypted() {
		return (mEncryptionSize > 0 && mEncryptionKey != null);
	}

	public int getEncryptionSize() {
		return mEncryptionSize;
	}

	public byte[] getEncryptionIv() {
		return mEncryptionIv;
	}
	public byte[] getEncryptionSalt() {
		return mEncryptionSalt;
	}
	public byte[] getEncryptionKey() {
		return mEncryptionKey;
	}

	public int getMinimumFormatVersion() {
		return mMinimumFormatVersion;
	}

	public void setUncompressedSize(long size) {
		mUncompressedSize = size;
	}

	public long getUncompressedSize() {
		return mUncompressedSize;
	}

	public void setDocumentType(int type) {
		mDocumentType = type;
		mIsChanged = true;
	}

	public int getDocumentType() {
		return mDocumentType;
	}

	public void setTitle(String title) {
		Log.d(TAG, "setTitle() start!");
		mTitle = title;
		mIsChanged = true;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Always returns true. A null argument clears any stored list. Otherwise the stored list is
	 * left untouched when the counts match and every incoming span has an isSame match in it, so
	 * stored [a,b] and incoming [b,a] count as unchanged. Any other case rebuilds the list from
	 * new spans filled by copy(), skipping null entries.
	 */
	public boolean setTitleSpan(ArrayList<SpenTextSpan> titleSpanList) {
		if(titleSpanList == null) {
			if(mTitleSpanList == null) {
				return true;
			}
			mTitleSpanList.clear();
			mTitleSpanList = null;
			mIsChanged = true;
			return true;
		}


		if(mTitleSpanList == null) {
			mTitleSpanList = new ArrayList<>();
		} else {
			int i = 0;
			for(i = 0; i < titleSpanList.size(); i++) {
				// A null incoming span never matches, so it forces a rebuild.
				if(false == isSameSpanInList(titleSpanList.get(i))) {
					break;
				}
			}

			// i reaches the size only if the loop never broke, that is, every span matched.
			if(i == titleSpanList.size() && titleSpanList.size() == mTitleSpanList.size()) {
				return true;
			}
			mTitleSpanList.clear();
		}


		for(int i = 0; i < titleSpanList.size(); i++) {
			SpenTextSpan titleSpan = titleSpanList.get(i);
			if(titleSpan == null) {
				continue;
			}

			SpenTextSpan item = new SpenTextSpan(titleSpan.getType());
			item.copy(titleSpan);
			mTitleSpanList.add(item);
		}
		mIsChanged = true;

		return true;
	}

	public ArrayList<SpenTextSpan> getTitleSpan() {
		return mTitleSpanList;
	}

	/**
	 * Linear scan; null entries in the stored list are skipped.
	 */
	private boolean isSameSpanInList(SpenTextSpan span) {
		if(span == null) {
			return false;
		}

		if(mTitleSpanList == null) {
			return false;
		}

		for(int i = 0; i < mTitleSpanList.size(); i++) {
			SpenTextSpan titleSpan = mTitleSpanList.get(i);
			if(titleSpan == null) {
				continue;
			}

			if(titleSpan.isSame(span) == true) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Setting the current value does nothing and does not mark the component changed.
	 */
	public void setFavorite(boolean flag) {
		if (mFavoriteFlag == flag) {
			return;
		}

		mFavoriteFlag = flag;
		mIsChanged = true;
	}

	public boolean isFavorite() {
		return mFavoriteFlag;
	}

	public void setReminderData(ArrayList<ReminderDataUtil> reminderDataSet) {
		Log.d(TAG, "setReminderData() start! " + getCurrentFormatVersion());
		mReminderDataSet = reminderDataSet;
		mIsChanged = true;
	}

	public ArrayList<ReminderDataUtil> getReminderData() {
		Log.d(TAG, "getReminderData() start! " + getCurrentFormatVersion());
		return mReminderDataSet;
	}

	/**
	 * Writes a standalone end tag starting at offset 0 of the cache path with ".bak" appended; the
	 * cache file itself is not touched here.
	 */
	@Override
	public void writeFile() throws IOException {
		Log.d(TAG, "writeFile() start");
		String filePath = mFilePath + ".bak";
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		mStartPosition = 0;

		try {
			writeBytes(file);
		} finally {
			file.close();
		}
		Log.d(TAG, "writeFile() end");
	}

	/**
	 * Writes into any file; with append the block starts at the current file length, otherwise at
	 * offset 0 over the existing bytes.
	 */
	public void writeBytes(String filePath, boolean append) throws IOException {
		Log.d(TAG, "writeBytes() start");
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		if (append) {
			mStartPosition = file.length();
		} else {
			mStartPosition = 0;
		}

		try {
			writeBytes(file);
		} finally {
			file.close();
		}
		Log.d(TAG, "writeBytes() end");
	}

	/**
	 * Finds the existing end tag in a document and records where it starts, without reading its
	 * fields. The marker is expected in the last 25 bytes; otherwise the file is searched
	 * backwards for it. The int just before the marker is the distance from the block start to the
	 * marker, so a marker at 1104 with a stored 104 gives a start of 1000.
	 */
	public void resetStartPosition(String filePath) throws IOException, SpenSDocUnsupportedFileException {
		Log.d(TAG, "resetStartPosition() start");
		RandomAccessFile file = new RandomAccessFile(filePath, "r");
		try {
			long endFileLength= 25; //Document for SAMSUNG Note
			file.seek(file.length() - endFileLength);
			StringBuilder endTagName = new StringBuilder();
			for(int i=0;i<endFileLength;i++) {
				endTagName.append((char)file.readByte());
			}
			long offsetEndTag = 0;

			String originFooter = endTagName.toString();
			if(!originFooter.equals("Document for SAMSUNG Note")) {
				offsetEndTag = searchStringOfFile(file, "Document for SAMSUNG Note");
				if(offsetEndTag < 0) {
					throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
				}
			} else {
				offsetEndTag = file.length() - endFileLength;
			}

			file.seek(offsetEndTag - 4);
			int endTagOffset = file.readInt();
			file.seek(offsetEndTag - endTagOffset);
			mStartPosition = file.getFilePointer();
		} finally {
			file.close();
		}
		Log.d(TAG, "resetStartPosition() end");
	}

	/**
	 * Cuts the file at the recorded start, dropping the old end tag, then writes the new one
	 * there. With mStartPosition 0 the file is not truncated and the block overwrites from offset
	 * 0.
	 */
	public void update(String filePath) throws  IOException {
		Log.d(TAG, "update() start");
		RandomAccessFile file = new RandomAccessFile(filePath, "rw");
		if (mStartPosition != 0) {
			file.setLength(mStartPosition);
		}
		try {
			writeBytes(file);
		} finally {
			file.close();
		}
		Log.d(TAG, "update() end");
	}

	/**
	 * The header ints for size, version and field offset are written as zeros first and patched at
	 * the end, once the lengths are known.
	 */
	private void writeBytes(RandomAccessFile file) throws  IOException {
		file.seek(mStartPosition);

		file.writeInt(0); 		//end tag size
		file.writeInt(0);		//end tag version
		file.writeInt(0);        //fields offset

		file.writeInt(getPropertyFlag());
		file.writeInt(getFieldCheckFlag());

		file.writeInt(mFileRevision);
		// One timestamp is shared, so every time stamped during a single write is equal.
		long currectTime = System.currentTimeMillis();
		if (mSetModifiedTime) {
			mSetModifiedTime = false; // Use setModifiedTime() value once.
		} else {
			mModifiedTime = currectTime;
		}
		file.writeLong(mModifiedTime);
		file.writeInt(MINIMUM_FORMAT_VERSION);
		if (mSetCreatedTime) {
			mSetCreatedTime = false; // Use setCreatedTime() value once.
		} else if (mCreatedTime <= 0) {
			mCreatedTime = currectTime;
		}
		file.writeLong(mCreatedTime);
		file.writeLong(mUncompressedSize);

		writeString(file, mTitle);

		// The file created time is stamped once and then persists across writes.
		if (mFileCreatedTime <= 0) {
			mFileCreatedTime = currectTime;
		}
		file.writeLong(mFileCreatedTime);
		if (mSetFileModifiedTime) {
			mSetFileModifiedTime = false; // Use setFileModifiedTime() value once.
		} else {
			mFileModifiedTime = currectTime;
		}
		file.writeLong(mFileModifiedTime);
		file.writeInt(mMadeOsType);
		// Offset of the optional fields relative to the block start; parse seeks there, so a
		// reader that knows fewer fixed fields still lands on the optional ones.
		long fieldOffset = file.getFilePointer() - mStartPosition;
		// Each byte array is written as a length int followed by its bytes.
		if (mEncryptionSize > 0 && mEncryptionIv != null && mEncryptionSalt != null && mEncryptionKey != null) {
			file.writeInt(mEncryptionSize);								// 4
			file.writeInt(mEncryptionSalt.length);						// 4
			file.write(mEncryptionSalt);								// mEncSalt.length
			file.writeInt(mEncryptionIv.length);						// 4
			file.write(mEncryptionIv);									// mEncryptionIv.length
			file.writeInt(mEncryptionKey.length);						// 4
			file.write(mEncryptionKey);									// mEncKey.length
		}
		if (mDocumentType != 0) {
			file.writeInt(mDocumentType);
		}
		if(mReminderDataSet != null && mReminderDataSet.size() > 0) {
			file.writeInt(mReminderDataSet.size());
			for (ReminderDataUtil reminderData : mReminderDataSet) {
				// Each reminder record starts with its own byte length, counted from the length
				// int itself, so parse can skip to the next record.
				long reminderStartPos = file.getFilePointer();
				file.writeInt(0); //reminder data size
				writeString(file, reminderData.reminderUuid);
				file.writeLong(reminderData.time);

				long endPos = file.getFilePointer();
				file.seek(reminderStartPos);
				file.writeInt((int) (endPos - reminderStartPos));
				file.seek(endPos);
			}
		}

		if(mTitleSpanList != null && mTitleSpanList.size() > 0) {
			// The count is written after the loop because skipped or empty spans are not counted.
			long startPos = file.getFilePointer();
			file.writeInt(0); 						//TitleSpan : number of items

			int titleSpanSize = 0;
			Log.d(TAG, "writeFile() titleSpanSize : " + mTitleSpanList.size());
			for (SpenTextSpan titleSpan : mTitleSpanList) {
				// span types 18 and 17 are not stored
				if (titleSpan.getType() == 18 ||
						titleSpan.getType() == 17) {
					continue;
				}
				// Spans that report a size of zero or less are left out.
				int size = titleSpan.getBinarySize();
				if (size > 0) {
					file.writeInt(size);
					titleSpan.writeBinary(file);
					titleSpanSize++;
				}
			}

			long endPos = file.getFilePointer();
			file.seek(startPos);
			file.writeInt(titleSpanSize); //TitleSpan : number of items
			file.seek(endPos);
		}

		// Distance from the block start to the marker that follows; the +4 counts this int. A
		// start of 1000 with the pointer at 1100 here writes 104, and the marker begins at 1104.
		file.writeInt((int)(file.getFilePointer() - mStartPosition) + 4);
		file.writeBytes("Document for SAMSUNG Note");

		// Back-patches the size from the start to the file end (marker included), the writer's
		// format version 29, and the field offset.
		file.seek(mStartPosition);
		mSizeOfEndTag = (int)(file.length() - mStartPosition);
		file.writeInt(mSizeOfEndTag);
		file.writeInt(29);
		file.writeInt((int)fieldOffset);
	}

	/**
	 * Parses the cache file, which must end exactly with the marker and hold the end tag from
	 * offset 0; unlike parse(String, boolean), no search is done.
	 */
	@Override
	public void readFile() throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
		Log.d(TAG, "readFile() start");
		RandomAccessFile file = new RandomAccessFile(mFilePath,"r");

		try {
			long endFileLength= 25; //Document for SAMSUNG Note
			file.seek(file.length() - endFileLength);
			StringBuilder endTagName = new StringBuilder();
			for(int i=0;i<endFileLength;i++) {
				endTagName.append((char)file.readByte());
			}

			if(!endTagName.toString().equals("Document for SAMSUNG Note")) {
				throw new IOException("Fail to load end tag data file. It is invalid.");
			}

			file.seek(0);

			parse(file, true);
		} finally {
			file.close();
		}
	}

	@Override
	public String[] getFileNames() {
		String[] fileNames = new String[1];
		fileNames[0] = mFilePath;
		return fileNames;
	}

	/**
	 * Copies the end tag out of the first offsetDataEnd bytes of data into newFilePath. If the
	 * marker is not at the end, windows of up to 1024 bytes are searched from the back. Each step
	 * moves 1000 bytes, so windows overlap by 24 and a marker split by a boundary is still seen.
	 * With offsetDataEnd 3000, windows start at 1976, then 976, then 0 with length 1000.
	 */
	public static void makeFile(byte data[], int offsetDataEnd, String newFilePath) throws IOException, SpenSDocUnsupportedFileException {
		long footerSize = 25; //Document for SAMSUNG Note
		int offsetEndTag = 0;

		StringBuilder footerName = new StringBuilder();
		for(int i = offsetDataEnd - (int)footerSize; i < offsetDataEnd; i++) {
			footerName.append((char)data[i]);
		}

		String footer = footerName.toString();
		if(!footer.equals("Document for SAMSUNG Note")) {
			int segment = 1024;
			int offsetFrom = offsetDataEnd - segment;
			if (offsetFrom < 0) {
				offsetFrom = 0;
				segment = offsetDataEnd;
			}

			while (offsetFrom > -1) {
				String partialData = new String(data, offsetFrom, segment, StandardCharsets.US_ASCII);
				int offsetFound = partialData.lastIndexOf("Document for SAMSUNG Note");
				if (offsetFound != -1) {
					offsetEndTag = offsetFrom + offsetFound;
					break;
				}
				if (offsetFrom == 0) {
					offsetEndTag = -1;
					break;
				}
				offsetFrom -= segment - (int)footerSize + 1;
				if (offsetFrom < 0) {
					segment += offsetFrom;
					offsetFrom = 0;
				}
			}

			if (offsetEndTag < 0) {
				throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
			}

		} else {
			offsetEndTag = offsetDataEnd - (int)footerSize;
		}
		int offset = offsetEndTag - 4;
		if (offset < 0) {
			throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
		}
		// Big-endian int, the same byte order RandomAccessFile.readInt uses in the file-based
		// methods.
		int endOffset = (data[offset] & 0xFF) << 24 | (data[offset + 1] & 0xFF) << 16 | (data[offset + 2] & 0xFF) << 8 | (data[offset + 3] & 0xFF);
		int offsetFrom = offsetEndTag - endOffset;
		if (endOffset < 0 || offsetFrom < 0) {
			throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
		}

		FileOutputStream out = new FileOutputStream(newFilePath);
		// The copy runs from the block start to offsetDataEnd, so any bytes after the marker
		// within that range are included.
		int size = offsetDataEnd - offsetFrom;

		try {
			out.write(data, offsetFrom, size);
		} finally {
			out.close();
		}
	}


	/**
	 * Uses the same location steps as resetStartPosition, then reads the fields from there.
	 * checkVersion controls whether a block needing a newer reader is rejected.
	 */
	public void parse(String endTagFilePath, boolean checkVersion) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
		RandomAccessFile file = new RandomAccessFile(endTagFilePath, "r");

		try {
			long endFileLength= 25; //Document for SAMSUNG Note
			file.seek(file.length() - endFileLength);
			StringBuilder endTagName = new StringBuilder();
			for(int i=0;i<endFileLength;i++) {
				endTagName.append((char)file.readByte());
			}

			long offsetEndTag = 0;

			String originFooter = endTagName.toString();
			if(!originFooter.equals("Document for SAMSUNG Note")) {
				offsetEndTag = searchStringOfFile(file, "Document for SAMSUNG Note");
				if(offsetEndTag < 0) {
					throw new SpenSDocUnsupportedFileException("Fail to load sdoc file. It is invalid file type.");
				}
			} else {
				offsetEndTag = file.length() - endFileLength;
			}

			file.seek(offsetEndTag - 4);
			int endTagOffset = file.readInt();

			file.seek(offsetEndTag - endTagOffset);

			parse(file, checkVersion);
		} finally {
			file.close();
		}
	}

	/**
	 * Fields are read in writer order, and each fixed field is read only when the block's format
	 * version is at least the version that added it, so blocks from version 6 upward load. The
	 * reminder list is replaced on each call; the title span list is replaced only when its flag
	 * is set.
	 */
	private void parse(RandomAccessFile file, boolean checkVersion) throws IOException, SpenSDocUnsupportedFileException, SpenSDocUnsupportedVersionException {
		Log.d(TAG, "parse() - check [" + checkVersion + "]");

		mReminderDataSet = new ArrayList<>();
		mStartPosition = file.getFilePointer();
		mSizeOfEndTag = file.readInt();
		mCurrentFormatVersion = file.readInt();

		if (mCurrentFormatVersion < 6) {
			throw new SpenSDocUnsupportedFileException("Unsupported format version[" + mCurrentFormatVersion + "]!!");
		}
		int fieldOffset = file.readInt();

		mPropertyFlag = file.readInt();
		// A set lock bit maps to document type 1; a document type field read later overrides it.
		if ((mPropertyFlag & PROPERTY_FLAG_LOCK) != 0) {
			mDocumentType = 1;
		}
		if ((mPropertyFlag & PROPERTY_FLAG_FAVORITE) != 0) {
			mFavoriteFlag = true;
		} else {
			mFavoriteFlag = false;
		}

		mFieldCheckFlag = file.readInt();
		mFileRevision = file.readInt();
		mModifiedTime = file.readLong();
		mMinimumFormatVersion = file.readInt();
		// 29 is the format version this code writes; blocks that require a newer reader are
		// refused.
		if (checkVersion && 29 < mMinimumFormatVersion) {
			throw new SpenSDocUnsupportedVersionException(
					"current code version[29] can not support this file[" + mMinimumFormatVersion + "].");
		}

		if (mCurrentFormatVersion >= 8) {
			mCreatedTime = file.readLong();
		}

		if (mCurrentFormatVersion >= 9) {
			mUncompressedSize = file.readLong();
		}

		if (mCurrentFormatVersion >= 11) {
			mTitle = readString(file);
		}

		if (mCurrentFormatVersion >= 24) {
			mFileCreatedTime = file.readLong();
		}

		if (mCurrentFormatVersion >= 24) {
			mFileModifiedTime = file.readLong();
		}

		if (mCurrentFormatVersion >= 26) {
			mMadeOsType = file.readInt();
		}

		// Jumps to the recorded field offset instead of continuing from here, so unknown fixed
		// fields are skipped.
		file.seek(mStartPosition + fieldOffset);
		if ((mFieldCheckFlag & FIELD_FLAG_ENCRYPTION_INFO) != 0) {
			mEncryptionSize = file.readInt();
			int saltSize = file.readInt();
			// Rejects negative lengths and lengths past the file end before allocating; short
			// reads are only logged.
			checkFieldSize(file, saltSize);
			mEncryptionSalt = new byte[saltSize];
			int readLength = file.read(mEncryptionSalt);
			if (readLength != saltSize) {
				Log.d(TAG, "readFile() - E1 read fail. expected [" + saltSize + "], actually [" + readLength + "]");
			}
			int iv_size = file.readInt();
			checkFieldSize(file, iv_size);
			mEncryptionIv = new byte[iv_size];
			readLength = file.read(mEncryptionIv);
			if (readLength != iv_size) {
				Log.d(TAG, "readFile() - E2 read fail. expected [" + iv_size + "], actually [" + readLength + "]");
			}
			int key_size = file.readInt();
			checkFieldSize(file, key_size);
			mEncryptionKey = new byte[key_size];
			readLength = file.read(mEncryptionKey);
			if (readLength != key_size) {
				Log.d(TAG, "readFile() - E3 read fail. expected [" + key_size + "], actually [" + readLength + "]");
			}
		}

		if ((mFieldCheckFlag & FIELD_FLAG_DOCUMENT_TYPE) != 0) {
			mDocumentType = file.readInt();
			// Blocks before version 12 store the type one lower, so it is shifted up by one.
			if (mCurrentFormatVersion < 12) {
				mDocumentType++;
			}
		}

		if((mFieldCheckFlag & FIELD_FLAG_REMINDER_DATA) == FIELD_FLAG_REMINDER_DATA) {
			int reminderDataSize = file.readInt();
			for(int i = 0; i < reminderDataSize; i++) {
				ReminderDataUtil reminderDataItem = new ReminderDataUtil();

				long startPos = file.getFilePointer();
				int size = file.readInt();
				// A record length must be positive and lie within the file; seeking by it
				// afterwards skips any extra bytes in the record.
				if (size <= 0 || startPos + size > file.length()) {
					throw new IOException("Fail to load end tag data. Reminder data size[" + size + "] is invalid.");
				}

				reminderDataItem.reminderUuid = readString(file);
				reminderDataItem.time = file.readLong();

				mReminderDataSet.add(reminderDataItem);

				file.seek(startPos + size);
			}
		}

		if((mFieldCheckFlag & FIELD_FLAG_TITLE_SPAN) == FIELD_FLAG_TITLE_SPAN) {
			if(mTitleSpanList == null) {
				mTitleSpanList = new ArrayList<>();
			}
			mTitleSpanList.clear();

			int titleSpanSize = file.readInt();
			Log.d(TAG, "readFile() titleSpan count : " + titleSpanSize);

			for(int i = 0; i < titleSpanSize; i++) {
				// The per-span size is not used; the type int follows it, then readBinary consumes
				// the rest.
				file.readInt(); // span size
				int type = file.readInt();
				Log.d(TAG, "readFile() titleSpan type : " + type);

				SpenTextSpan item = new SpenTextSpan(type);
				item.readBinary(file);
				mTitleSpanList.add(item);
			}
		}

		Log.d(TAG, "readFile() end");
	}

	/**
	 * Checks a length against the bytes remaining from the current position.
	 */
	private static void checkFieldSize(RandomAccessFile file, int size) throws IOException {
		if (size < 0 || size > file.length() - file.getFilePointer()) {
			throw new IOException("Fail to load end tag data. Field size[" + size + "] is invalid.");
		}
	}

	/**
	 * Returns the absolute offset of the last occurrence of value found, or -1 when it is not
	 * found or any exception occurs. It searches 1024-byte windows backwards from the end. Each
	 * step back is segmentSize minus the value length plus one, so consecutive windows overlap by
	 * the value length minus one bytes.
	 */
	private long searchStringOfFile(RandomAccessFile file, String value) {
		try {
			int segmentSize = 1024;

			long offsetFound = -1;
			int searchStringLength = value.length();
			byte[] buffer = new byte[segmentSize];

			long offsetFrom = file.length() - segmentSize;
			if (offsetFrom < 0) {
				offsetFrom = 0;
			}

			file.seek(offsetFrom);
			while (file.read(buffer, 0, segmentSize) > -1) {
				String partialData = new String(buffer, StandardCharsets.US_ASCII);
				int offset = partialData.lastIndexOf(value);
				if (offset != -1) {
					return (offsetFrom >= 0 ? offsetFrom : 0) + offset;
				}

				if (offsetFrom <= 0) {
					break;
				}
				// step back, overlapping so a match split across segments is still found
				offsetFrom -= (segmentSize - searchStringLength + 1);
				if (offsetFrom < 0) {
					offsetFrom = 0;
				}

				file.seek(offsetFrom);
			}

			return offsetFound;
		} catch (Exception e) {
			Log.e(TAG, "searchStringofFile()" + e.toString());
		}

		return -1;
	}

	/**
	 * Only the stored path changes; no file is moved. A null path is logged and ignored.
	 */
	@Override
	public void changeCacheDir(String newPath) {
		if (newPath == null) {
			Log.i(TAG, "changeCacheDir() - newPath is null");
			return;
		}

		mFilePath = newPath + "/" + DATA_FILE_NAME_END_TAG;
	}
}
