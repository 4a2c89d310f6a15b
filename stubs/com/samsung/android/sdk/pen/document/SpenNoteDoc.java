// Stand-in for the pen SDK's note document: its pages, saved to and opened from a note file of its own format.
package com.samsung.android.sdk.pen.document;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SpenNoteDoc {
    private static final int MAGIC = 0x53504e44; // "SPND"
    private static final int VERSION = 1;

    int mWidth;
    int mHeight;
    int mLastEditedPage;
    final ArrayList<SpenPageDoc> mPages = new ArrayList<>();

    public SpenNoteDoc(Context context, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    // The note keeps the page size it was saved with.
    public SpenNoteDoc(Context context, String path, int width, int mode) throws IOException,
            SpenUnsupportedTypeException, SpenInvalidPasswordException, SpenUnsupportedVersionException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            if (in.readInt() != MAGIC) {
                throw new SpenUnsupportedTypeException("Not a note file: " + path);
            }
            if (in.readInt() != VERSION) {
                throw new SpenUnsupportedVersionException("Unsupported note file version: " + path);
            }
            mWidth = in.readInt();
            mHeight = in.readInt();
            mLastEditedPage = in.readInt();
            for (int n = in.readInt(); n > 0; n--) {
                SpenPageDoc page = new SpenPageDoc(this);
                page.read(in);
                mPages.add(page);
            }
        }
    }

    public SpenPageDoc appendPage() {
        SpenPageDoc page = new SpenPageDoc(this);
        mPages.add(page);
        return page;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public SpenPageDoc getPage(int index) {
        return mPages.get(index);
    }

    public int getLastEditedPageIndex() {
        return mLastEditedPage;
    }

    public void save(String path, boolean isTemplate) throws IOException {
        // The isTemplate argument is ignored here, so every save writes the same header and pages,
        // unlike the SDK, which saves a template file when it is true.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeInt(MAGIC);
            out.writeInt(VERSION);
            out.writeInt(mWidth);
            out.writeInt(mHeight);
            out.writeInt(mLastEditedPage);
            out.writeInt(mPages.size());
            for (SpenPageDoc page : mPages) {
                page.write(out);
            }
        }
    }

    public void close() {
        mPages.clear();
    }
}
