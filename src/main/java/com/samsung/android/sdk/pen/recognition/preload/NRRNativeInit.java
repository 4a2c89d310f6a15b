/*
 * Loads the native libraries behind recognition, one static method per library, all following the
 * same steps. In preload mode the library is loaded by name through `System.loadLibrary`, and a
 * caught `Exception` becomes an `IllegalStateException`. Otherwise an absolute path inside the
 * package's data directory is built and loaded only if the file exists. In that branch a missing
 * file is skipped silently and a caught `Exception` is only logged, so the caller gets no signal.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.util.Log;

import com.samsung.android.sdk.pen.Spen;

import java.io.File;

class NRRNativeInit {
    private static final String LOG_TAG = "NRRNativeInit";
    /**
     * These are bare library names. The runtime, or the path built below, adds the `lib` prefix
     * and `.so` suffix.
     */
    private static final String nrrLibName = "SPenNRR";
    private static final String SHAPE_LIBNAME = "SPenRecognizerShape";
    private static final String SIGNATURE_LIBNAME = "SPenRecognitionNRRSignature";

    /**
     * Initialize NRR library.
     */
    public static void initialize() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(nrrLibName);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            // For `nrrLibName` the path ends in `/lib/libSPenNRR.so` under `/data/data/` plus the
            // package name returned by `Spen.getSpenPackageName()`.
            String mPath = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + nrrLibName + ".so";
            File mLibFile = new File(mPath);
            // When the file is absent, nothing is loaded and the method returns normally.
            if (mLibFile.exists()) {
                try {
                    System.load(mPath);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Initialize SPenRecognizerShape library.
     */
    public static void initializeShape() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");
        // Same preload and path logic as `initialize`, applied to `SHAPE_LIBNAME`.
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SHAPE_LIBNAME);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            String mPath = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + SHAPE_LIBNAME + ".so";
            File mLibFile = new File(mPath);
            if (mLibFile.exists()) {
                try {
                    System.load(mPath);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Initialize SPenRecognitionNRRSignature library.
     */
    public static void initializeSignature() throws IllegalStateException {
        Log.d(LOG_TAG, "initialize");
        // Same preload and path logic as `initialize`, applied to `SIGNATURE_LIBNAME`.
        if (Spen.IS_SPEN_PRELOAD_MODE) {
            try {
                System.loadLibrary(SIGNATURE_LIBNAME);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                throw new IllegalStateException("NRR library is not initialized.");
            }
        } else {
            String mPath = "/data/data/" + Spen.getSpenPackageName() + "/lib/lib" + SIGNATURE_LIBNAME + ".so";
            File mLibFile = new File(mPath);
            if (mLibFile.exists()) {
                try {
                    System.load(mPath);
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }
}
