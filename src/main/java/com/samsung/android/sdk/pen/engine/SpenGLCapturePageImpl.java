/*
 * Renders a page document into bitmaps or files through a native capture engine reached by an
 * opaque handle. The constructor creates the native object, then sends display width, height and
 * density to it as a command. setPageDoc or setPageDocWithoutRedraw must follow before capturePage
 * returns anything, since they record the page size used for the bitmap and hand the page to the
 * engine. Each native call goes through a Native_ wrapper that picks the int or long overload by
 * platform word size. After close the handle is zero, and most methods return early or return
 * null.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SpenGLCapturePageImpl implements SpenCapturePageInterface {
    private static final String TAG = "SpenGLCapturePageImpl";
    /**
     * Opaque native handle; 0 means closed, and every public instance method that reaches native
     * code checks it first.
     */
    private long mNativeCapture;
    private SpenPageDoc mPageDoc;
    /**
     * Page size in pixels from the last valid page set; capturePage multiplies these by its ratio.
     */
    private int mBitmapWidth = 0;
    private int mBitmapHeight = 0;
    private boolean mIsHyperText = false;
    private boolean mIsThumbBuffer = false;
    /**
     * When true the long-handle native overloads are used, otherwise the int ones with the handle
     * cast down.
     */
    private boolean mIs64 = false;
    /**
     * Command codes for native_command: 1 carries the hypertext flag, 2 the thumbnail flag, 3 a
     * list holding display info.
     */
    private static int NATIVE_COMMAND_HYPERTEXT = 1;
    private static int NATIVE_COMMAND_THUMBNAIL = 2;
    private static int NATIVE_COMMAND_DISPLAYINFO = 3;


    public SpenGLCapturePageImpl(Context context) {

        // Any OS type other than 32 counts as 64-bit; this must be set before Native_init because
        // it selects which init overload runs.
        mIs64 = (Spen.osType() != 32) ? true : false;

        mNativeCapture = Native_init();
        if (!Native_construct(mNativeCapture, context)) {
            SpenError.ThrowUncheckedException(8);
        }

        if (context == null) {
            SpenError.ThrowUncheckedException(8,
                    " : context must not be null");
            return;
        }
        // Display size and density travel as a one-element list in the display-info command, with
        // the flag argument passed as 0.
        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();
        if (dm != null) {
            SpenCapturePageInterface.DisplayInfo info = new DisplayInfo();
            info.width = dm.widthPixels;
            info.height = dm.heightPixels;
            info.density = dm.density;
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(info);
            Native_command(mNativeCapture, NATIVE_COMMAND_DISPLAYINFO, list, 0);
        }
    }

    @Override
    public void setPageDoc(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0) {
            return;
        }
        // A closed page is rejected with no state change; a null page passes through, keeping the
        // previous size, and is forwarded to native code.
        if (pageDoc != null && !pageDoc.isValid()) {
            Log.d(TAG, "setPageDoc is closed");
            return;
        }
        // The size must be recorded first so the screen size sent below matches the new page.
        createBitmap(pageDoc);
        mPageDoc = pageDoc;
        Native_setScreenSize(mNativeCapture, mBitmapWidth, mBitmapHeight);
        Native_setPageDoc(mNativeCapture, pageDoc);
    }

    @Override
    public void setPageDocWithoutRedraw(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0) {
            return;
        }
        if (pageDoc != null && !pageDoc.isValid()) {
            Log.d(TAG, "setPageDoc is closed");
            return;
        }
        createBitmap(pageDoc);
        mPageDoc = pageDoc;
        Native_setScreenSize(mNativeCapture, mBitmapWidth, mBitmapHeight);
        // Same sequence as setPageDoc, but the page goes to the native entry that skips the
        // redraw.
        Native_setPageDocWithoutRedraw(mNativeCapture, pageDoc);
    }

    @Override
    public void compressPage(String filepath, float ratio) {
        // A zero ratio is only logged, with no error thrown.
        if (mNativeCapture == 0 || ratio == 0) {
            Log.e(TAG, "ratio = " + ratio);
            return;
        }

        if (filepath == null) {
            SpenError.ThrowUncheckedException(9);
            return;
        }

        Bitmap bitmap = null;
        try {
            // A negative ratio, or one that rounds a side to 0 (1000 px wide at ratio 0.0005 gives
            // 0), makes Bitmap.createBitmap throw IllegalArgumentException, reported below as an
            // SDK error.
            bitmap = capturePage(ratio);
        }catch(IllegalArgumentException e) {
            SpenError.ThrowUncheckedException(7);
            return;
        }
        // Null here means a ratio above 5, no page set, or a failed native capture.
        if (bitmap == null) {
            SpenError.ThrowUncheckedException(2);
            return;
        }

        OutputStream stream = null;
        try {
            File file = new File(filepath);
            // An already existing file is left untouched
            if (file.createNewFile()) {
                stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value 0 does not lower image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            }
        } catch (IOException e) {
            Log.d(TAG, "filename = " + filepath + " width = " + mBitmapWidth + " height = "
                    + mBitmapHeight + " ratio = " + ratio);
            e.printStackTrace();
            // Write failures are rethrown after logging; the finally block still recycles the
            // bitmap and closes the stream.
            throw new IllegalStateException("Failed to write the page to " + filepath, e);
        } catch (Exception e) {
            Log.d(TAG, "filename = " + filepath + " width = " + mBitmapWidth + " height = "
                    + mBitmapHeight + " ratio = " + ratio);
            e.printStackTrace();
        } finally {
            // The captured bitmap exists only to be written, so it is recycled on every path.
            if (bitmap != null) {
                bitmap.recycle();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Bitmap captureRect(RectF rect) {
        if (mNativeCapture == 0) {
            return null;
        }
        // A null or empty rect returns null without error; fractional sizes are truncated, so 10.7
        // x 20.2 gives a 10 x 20 bitmap.
        if (rect != null && !rect.isEmpty()) {
            try {
                Bitmap getBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(),
                        Bitmap.Config.ARGB_8888);
                // If the native fill reports failure, the bitmap is dropped and null is returned.
                if (Native_captureRect(mNativeCapture, getBitmap, rect)) {
                    return getBitmap;
                }
            } catch (Throwable e) {
                Log.e(TAG, "Failed to create bitmap w = " + rect.width() + " h = "
                        + rect.height());
                SpenError.ThrowUncheckedException(2,
                        " : fail createBitmap.");
            }
        }
        return null;
    }

     @Override
    public String captureRect(RectF rect,String filepath) {
        if (mNativeCapture == 0) {
            return null;
        }
        // The native side writes the file itself and returns a string; a null rect, a null path or
        // an empty rect yields null.
        if (rect != null && filepath != null && !rect.isEmpty()) {
            try {
                return Native_captureRectFile(mNativeCapture, rect,filepath);
            } catch (Throwable e) {
                Log.e(TAG, "Failed to create bitmap w = " + rect.width() + " h = "
                        + rect.height());
                SpenError.ThrowUncheckedException(2,
                        " : fail createBitmap.");
            }
        }
        return null;
    }

    @Override
    public Bitmap capturePage(float ratio) {
        // Ratios above 5 return null; a 1440x2560 page at ratio 0.5 gives a 720x1280 bitmap, sized
        // from the dimensions recorded at setPageDoc.
        if (mNativeCapture == 0 || ratio > 5.0f) {
            return null;
        }
        if (mPageDoc == null) {
            return null;
        }
        Bitmap getBitmap = Bitmap.createBitmap((int) (mBitmapWidth * ratio), (int) (mBitmapHeight * ratio),
                Bitmap.Config.ARGB_8888);
        if (Native_capturePage(mNativeCapture, getBitmap)) {
            return getBitmap;
        }
        return null;
    }

    @Override
    public void close() {
        if (mNativeCapture == 0) {
            return;
        }
        // The native object is freed once; zeroing the handle turns repeat calls and later methods
        // into no-ops.
        Native_finalize(mNativeCapture);
        mNativeCapture = 0;
        mPageDoc = null;
    }

    @Override
    public void setHyperTextViewEnabled(boolean isHyperLinkEnable) {
        if (mNativeCapture == 0) {
            return;
        }
        // The stored value is what the getter reports; native receives it as flag 1 or 0 with no
        // list.
        mIsHyperText = isHyperLinkEnable;
        Native_command(mNativeCapture, NATIVE_COMMAND_HYPERTEXT, null,
                mIsHyperText == true ? 1 : 0);
    }

    @Override
    public boolean isHyperTextViewEnabled() {
        // Returns the last value set while open; it is not read back from native code.
        return mIsHyperText;
    }

    @Override
    public void setThumbnailEnabled(boolean thumbBufferEnable) {
        if (mNativeCapture == 0) {
            return;
        }
        // Same pattern as the hypertext toggle, using the thumbnail command code.
        mIsThumbBuffer = thumbBufferEnable;
        Native_command(mNativeCapture, NATIVE_COMMAND_THUMBNAIL, null,
                mIsThumbBuffer == true ? 1 : 0);
    }

    @Override
    public boolean isThumbnailEnabled() {
        return mIsThumbBuffer;
    }

    /**
     * Static and needs no handle, so it can be called before any instance exists.
     */
    public static boolean isSupported() {
        return native_isSupported();
    }

    /**
     * Only records the page's width and height for later captures; no bitmap is allocated here.
     */
    private void createBitmap(SpenPageDoc pageDoc) {
        if (mNativeCapture == 0 || pageDoc == null || !pageDoc.isValid()) {
            return;
        }

        mBitmapWidth = pageDoc.getWidth();
        mBitmapHeight = pageDoc.getHeight();
        // Width is checked first, so a page with both sides zero reports only the width error.
        if (mBitmapWidth == 0) {
            SpenError.ThrowUncheckedException(6,
                    "The width of pageDoc is 0");
            return;
        }
        if (mBitmapHeight == 0) {
            SpenError.ThrowUncheckedException(6,
                    "The height of pageDoc is 0");
        }
    }

    /**
     * Each Native_ wrapper below calls the long overload on 64-bit, or casts the handle to int for
     * the 32-bit overload.
     */
    private long Native_init() {
        if (mIs64) {
            return native_init_64();
        } else {
            return native_init();
        }
    }

    private void Native_finalize(long handle) {
        if (mIs64) {
            native_finalize(handle);
        } else {
            native_finalize((int)handle);
        }
    }

    private boolean Native_construct(long handle, Context context) {
        if (mIs64) {
            return native_construct(handle, context);
        } else {
            return native_construct((int)handle, context);
        }
    }

    private boolean Native_setPageDoc(long handle, SpenPageDoc pageDoc) {
        if (mIs64) {
            return native_setPageDoc(handle, pageDoc);
        } else {
            return native_setPageDoc((int)handle, pageDoc);
        }
    }

    private boolean Native_setPageDocWithoutRedraw(long handle, SpenPageDoc pageDoc) {
        if (mIs64) {
            return native_setPageDocWithoutRedraw(handle, pageDoc);
        } else {
            return native_setPageDocWithoutRedraw((int)handle, pageDoc);
        }
    }

    private boolean Native_setScreenSize(long handle, int width, int height) {
        if (mIs64) {
            return native_setScreenSize(handle, width, height);
        } else {
            return native_setScreenSize((int)handle, width, height);
        }
    }

    private boolean Native_capturePage(long handle, Bitmap bitmap) {
        if (mIs64) {
            return native_capturePage(handle, bitmap);
        } else {
            return native_capturePage((int)handle, bitmap);
        }
    }

    private boolean Native_captureRect(long handle, Bitmap bitmap, RectF rect) {
        if (mIs64) {
            return native_captureRect(handle, bitmap, rect);
        } else {
            return native_captureRect((int)handle, bitmap, rect);
        }
    }

    private String Native_captureRectFile(long handle, RectF rect,String filepath) {
        if (mIs64) {
            return native_captureRectFile(handle, rect,filepath);
        } else {
            return native_captureRectFile((int)handle, rect,filepath);
        }
    }

    private ArrayList<Object> Native_command(long handle, int type, ArrayList<Object> list,
            int flag) {
        if (mIs64) {
            return native_command(handle, type, list, flag);
        } else {
            return native_command((int)handle, type, list, flag);
        }
    }

    /**
     * The only native entry with a single signature, since it takes no handle.
     */
    private static native boolean native_isSupported();

    /**
     * On 32-bit the int handle returned here is widened to long when stored.
     */
    private static native int native_init();

    private static native long native_init_64();

    private static native void native_finalize(int handle);

    private static native void native_finalize(long handle);

    private static native boolean native_construct(int handle, Context context);

    private static native boolean native_construct(long handle, Context context);

    private static native boolean native_setPageDoc(int handle, SpenPageDoc pageDoc);

    private static native boolean native_setPageDoc(long handle, SpenPageDoc pageDoc);

    private static native boolean native_setPageDocWithoutRedraw(int handle, SpenPageDoc pageDoc);

    private static native boolean native_setPageDocWithoutRedraw(long handle, SpenPageDoc pageDoc);

    private static native boolean native_setScreenSize(int handle, int width, int height);

    private static native boolean native_setScreenSize(long handle, int width, int height);

    private static native boolean native_captureRect(int handle, Bitmap bitmap, RectF rect);

    private static native boolean native_captureRect(long handle, Bitmap bitmap, RectF rect);

    private static native String native_captureRectFile(int handle, RectF rect,String filepath);

    private static native String native_captureRectFile(long handle, RectF rect,String filepath);

    private static native boolean native_capturePage(int handle, Bitmap bitmap);

    private static native boolean native_capturePage(long handle, Bitmap bitmap);

    private static native ArrayList<Object> native_command(int handle, int type,
            ArrayList<Object> list, int flag);

    private static native ArrayList<Object> native_command(long handle, int type, ArrayList<Object> list,
        int flag);
}
