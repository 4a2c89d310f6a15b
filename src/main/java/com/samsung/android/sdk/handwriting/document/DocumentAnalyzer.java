/*
 * Wraps a handwriting document-layout engine in a lifecycle: construct, call initialize() with
 * canvas size and language, add strokes, run analyze() or requestAnalysis(), then close(). The
 * constructor picks one DocumentAnalyzerInterface implementation from what Recognizer reports as
 * available, and every later call forwards to that single instance held in mAnalyzer.
 * mIsProcessing and mIsDestroyed are shared between the caller and the analysis path, so a close()
 * during analysis is deferred until the engine returns. Results are wrapped in Result, and each
 * successful analysis logs a bucketed stroke count through GSIMLogger.
 */
package com.samsung.android.sdk.handwriting.document;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.GSIMLogger;
import com.samsung.android.sdk.handwriting.Recognizer;
import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.impl.DocumentAnalyzerLib;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;
import com.samsung.android.sdk.handwriting.document.sdl.DocumentAnalyzerLibSdl;

import java.util.ArrayList;

public final class DocumentAnalyzer {
    private final static String TAG = DocumentAnalyzer.class.getSimpleName();

    /**
     * Set by analyze() and requestAnalysis() while the engine runs; close() reads it to choose
     * between destroying now and only marking mIsDestroyed.
     */
    private boolean                     mIsProcessing   = false;
    /**
     * Only initialize() sets this; addStroke, analyze and requestAnalysis throw
     * UninitializedException while it is false, but clearStrokes and cancel do not check it.
     */
    private boolean                     mIsInitialized  = false;
    /**
     * Set by close() when analysis is running; the analysis path checks it after the engine
     * returns and calls close() again, which then destroys because mIsProcessing has been cleared
     * by then.
     */
    private boolean                     mIsDestroyed    = false;
    private Context                     mContext;
    /**
     * Assigned once in a constructor, which throws instead of leaving it null, so later calls
     * forward to the same engine.
     */
    private DocumentAnalyzerInterface   mAnalyzer       = null;

    public final static int STATUS_SUCCESS = 0;
    public final static int STATUS_FAILURE_INTERNAL_ERROR = 1;

    public enum GroupType {
        TEXT, NON_TEXT, SHAPE, NONE
    }

    /**
     * Wraps the engine result and answers 0, NONE or null when that result is null.
     */
    public static class Result {
        private DocumentAnalyzerInterface.ResultInterface mResult;

        private Result(DocumentAnalyzerInterface.ResultInterface result) {
            mResult = result;
        }

        public int getGroupCount() {
            if (mResult == null) {
                return 0;
            }
            return mResult.getGroupCount();
        }

        public GroupType getGroupType(int groupIndex) {
            // An index at or past the group count yields NONE before reaching the engine result;
            // for example, with 3 groups, index 3 returns NONE.
            if (mResult == null || groupIndex >= mResult.getGroupCount()) {
                return GroupType.NONE;
            }
            return mResult.getGroupType(groupIndex);
        }

        public ArrayList<Integer> getGroupStrokes(int groupIndex) {
            // As in getGroupType, a null engine result or an index at or past the group count
            // returns null instead of a stroke list.
            if (mResult == null || groupIndex >= mResult.getGroupCount()) {
                return null;
            }
            return mResult.getGroupStrokes(groupIndex);
        }
    }

    public interface AnalysisListener {
        /**
         * this method will be called when the document analysis result is
         * ready. Application has to implement it to retrieve the analysis
         * result.
         *
         * @param status    status of the analyze request.
         * @param result    the analysis result
         */
        void onResult(int status, Result result);
    }

    /**
     * The framework (SDL) engine is preferred when both engines are available; the SDK engine is
     * only a fallback, and the constructor throws when neither is available or when the text
     * recognizer is not available.
     */
    public DocumentAnalyzer(Context context) {
        if (!Recognizer.isTextRecognizerAvailable(context)) {
            throw new UninitializedException(
                            "Recognizer SDK for Document Analyzer has not been initialized");
        }
        GSIMLogger.init(context);
        if (Recognizer.isSDLAvailable()) {
            Log.d(TAG, "Document analyzer in framework starts");
            mAnalyzer = new DocumentAnalyzerLibSdl(context);
        } else if (Recognizer.isSDKAvailable()) {
            Log.d(TAG, "Document analyzer in sdk starts");
            mAnalyzer = new DocumentAnalyzerLib(context);
        } else {
            throw new UninitializedException("Document Analyzer is not available");
        }
    }

    /**
     * @hide
     */
    public DocumentAnalyzer(Context context, boolean useFrameworkLibrary) {
        if (!Recognizer.isTextRecognizerAvailable(context)) {
            throw new UninitializedException(
                    "Recognizer SDK for Document Analyzer has not been initialized");
        }
        Log.d(TAG, "framework library use = " + useFrameworkLibrary);
        GSIMLogger.init(context);
        // Unlike the one-argument constructor there is no fallback: asking for the framework
        // engine when only the SDK engine exists throws, and the reverse also throws.
        if (useFrameworkLibrary && Recognizer.isSDLAvailable()) {
                Log.d(TAG, "Document analyzer in framework starts");
                mAnalyzer = new DocumentAnalyzerLibSdl(context);
        } else if (!useFrameworkLibrary && Recognizer.isSDKAvailable()) {
            Log.d(TAG, "Document analyzer in sdk starts");
            mAnalyzer = new DocumentAnalyzerLib(context);
        } else {
            throw new UninitializedException("Document Analyzer is not available");
        }
    }

    private static DocumentAnalyzer create(Context context, boolean useFrameworkLibrary) {
        return new DocumentAnalyzer(context, useFrameworkLibrary);
    }

    /**
     * Returns 1 for the SDK engine, 2 for the framework engine, and 0 when no engine is set or it
     * is another type.
     */
    public int getTypeOfEngineIstance() {
        if (mAnalyzer == null) {
            return 0;
        } else if (mAnalyzer instanceof DocumentAnalyzerLib) {
            return 1;
        } else if (mAnalyzer instanceof DocumentAnalyzerLibSdl) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Synchronized on the same lock the worker thread uses to clear mIsProcessing, so the check
     * here cannot interleave with that clearing; while analysis runs this only marks mIsDestroyed,
     * and the analysis path calls close() again later.
     */
    public synchronized void close() {
        if (mIsProcessing) {
            Log.d(TAG, "Document analyzer is running");
            mIsDestroyed = true;
            return;
        }

        mAnalyzer.destroy();
        Log.d(TAG, "Document analyzer closed");
    }

    public void initialize(int width, int height, String lang) {
        Log.d(TAG, "initialize with width = " + width + ", height = " + height + ", language = "
            + lang);
        // The flag is set only after the engine's init returns, so if init throws, the analyzer
        // stays uninitialized and later calls keep rejecting.
        mAnalyzer.init(width, height, lang);
        mIsInitialized = true;
    }

    /**
     * Adds stroke data to a document. Stroke consists of point data containing
     * the coordinate of a ink point. By default, an array containing
     * x-coordinate of the point must be specified. Also, an array containing
     * y-coordinate of the point must be specified.
     *
     * @param x
     *            x-coordinate of the point.
     * @param y
     *            y-coordinate of the point.
     */
    public void addStroke(float[] x, float[] y) {
        if (!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }

        // Only emptiness and null are checked here; a mismatch between x and y lengths is left to
        // the engine, which DocumentAnalyzerLib rejects.
        if (x == null || x.length <= 0) {
            throw new IllegalArgumentException("stroke x point data is invalid");
        }

        if (y == null || y.length <= 0) {
            throw new IllegalArgumentException("stroke y point data is invalid");
        }

        mAnalyzer.addStroke(x, y);
    }

    public void clearStrokes() {
        mAnalyzer.clearStrokes();
    }

    /**
     * Requests a document analysis. The analysis runs on a separate thread
     * and its result is delivered to the given AnalysisListener.
     *
     * @param appListener
     *            The AnalysisListener callback to receive the result.
     */
    public void requestAnalysis(final AnalysisListener appListener) {
        Log.d(TAG, "Async mode analyzing");
        if (!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }
        // The processing flag is set before the worker thread starts and cleared under the
        // analyzer lock; close() called while it runs only marks mIsDestroyed, and the thread
        // performs the real destroy once analysis returns.
        mIsProcessing = true;
        // The engine runs on a new thread per request, and the listener is invoked on that thread,
        // not on the caller's.
        Thread analyzerThread = new Thread() {
            public void run() {
                try {
                    mIsProcessing = true;
                    DocumentAnalyzerInterface.ResultInterface result = mAnalyzer.analyze();
                    synchronized (DocumentAnalyzer.this) {
                        mIsProcessing = false;
                    }
                    // A null engine result reports status 1, the same value as
                    // STATUS_FAILURE_INTERNAL_ERROR, and this happens before the deferred destroy,
                    // so the listener is called even if close() was requested.
                    if (result == null) {
                        if (appListener != null) {
                            appListener.onResult(1, null);
                        }
                        if (mIsDestroyed) {
                            Log.d(TAG, "Delayed destroy...");
                            close();
                        }
                        return;
                    }
                    // Sums the stroke ids over all groups; the total is used only for the usage
                    // log below.
                    int strokesCount = 0;
                    int groupSize = result.getGroupCount();
                    for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                        ArrayList<Integer> strokes = result.getGroupStrokes(groupIndex);
                        strokesCount += strokes.size();
                    }

                    // Rounds the total into a bucket: 30 strokes log 50, 150 log 200, 700 stays at
                    // 1000, and 1500 logs 10000.
                    int countDescriptor = 1000;
                    if (strokesCount <= 50) {
                        countDescriptor = 50;
                    } else if (strokesCount <= 100) {
                        countDescriptor = 100;
                    } else if (strokesCount <= 200) {
                        countDescriptor = 200;
                    } else if (strokesCount <= 500) {
                        countDescriptor = 500;
                    } else if (strokesCount > 1000) {
                        countDescriptor = 10000;
                    }
                    GSIMLogger.insertLog("DS", String.valueOf(countDescriptor));

                    // On this success path a close() requested during analysis destroys the engine
                    // and skips the listener, so the caller gets no callback.
                    if (mIsDestroyed) {
                        Log.d(TAG, "Delayed destroy...");
                        close();
                        return;
                    }

                    if (appListener != null) {
                        appListener.onResult(0, new Result(result));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    synchronized (DocumentAnalyzer.this) {
                        mIsProcessing = false;
                    }
                    if (mIsDestroyed) {
                        Log.d(TAG, "Delayed destroy...");
                        close();
                        return;
                    }
                    if (appListener != null) {
                        appListener.onResult(1, null);
                    }
                }
            }
        };
        analyzerThread.start();
    }

    /**
     * Runs the engine on the caller's thread and returns null when the engine gives no result,
     * when close() was called during analysis, or when any exception is thrown.
     */
    public Result analyze() {
        Log.d(TAG, "Sync mode analyzing");
        if (!mIsInitialized) {
            throw new UninitializedException("Analyzer is not initialized");
        }
        try {
            mIsProcessing = true;
            DocumentAnalyzerInterface.ResultInterface result = mAnalyzer.analyze();
            mIsProcessing = false;
            // Checked before the result is examined, so a close() during analysis makes this
            // return null even if the engine succeeded.
            if (mIsDestroyed) {
                Log.d(TAG, "delayed destroy...");
                close();
                return null;
            }

            if (result == null) {
                return null;
            }
            int strokesCount = 0;
            int groupSize = result.getGroupCount();
            for (int groupIndex = 0; groupIndex < groupSize; groupIndex++) {
                ArrayList<Integer> strokes = result.getGroupStrokes(groupIndex);
                strokesCount += strokes.size();
            }

            int countDescriptor = 1000;
            if (strokesCount <= 50) {
                countDescriptor = 50;
            } else if (strokesCount <= 100) {
                countDescriptor = 100;
            } else if (strokesCount <= 200) {
                countDescriptor = 200;
            } else if (strokesCount <= 500) {
                countDescriptor = 500;
            } else if (strokesCount > 1000) {
                countDescriptor = 10000;
            }
            GSIMLogger.insertLog("DS", String.valueOf(countDescriptor));

            return new Result(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forwards to the engine; DocumentAnalyzerLib's cancel does nothing.
     */
    public void cancel() {
        mAnalyzer.cancel();
    }
}
