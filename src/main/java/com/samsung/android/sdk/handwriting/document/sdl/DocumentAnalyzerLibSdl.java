/*
 * Adapts the platform SemDocumentAnalyzer to DocumentAnalyzerInterface by forwarding each call to
 * one engine instance created in the constructor. Callers run init, then addStroke for each
 * stroke, then analyze, which wraps the engine's result in ResultImpl; clearStrokes and cancel
 * reset state between runs. mStrokeCount is shared state. It is reset by init, clearStrokes,
 * analyze and a successful cancel, and analyze refuses to run while it exceeds MAX_STROKES. After
 * destroy the engine reference is null, so init, addStroke, clearStrokes and analyze throw
 * IllegalStateException, and nothing can reinitialize it because only the constructor assigns it.
 */
package com.samsung.android.sdk.handwriting.document.sdl;

import android.content.Context;
import android.util.Log;

import com.samsung.android.handwriting.document.SemDocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;

import java.util.ArrayList;

/**
 * Document Analyzer SDL Implementation
 */
public class DocumentAnalyzerLibSdl implements DocumentAnalyzerInterface {

    private static final String TAG = "DocumentAnalyzer";

    private static final int MAX_STROKES = 200;

    private int mStrokeCount = 0;
    private SemDocumentAnalyzer mAnalyzer = null;

    public DocumentAnalyzerLibSdl(Context context) {
        mAnalyzer = new SemDocumentAnalyzer(context);
    }

    @Override
    public void init(int width, int height, String lang) {
        if (null == mAnalyzer) {
            throw new IllegalStateException("engine is null");
        }
        mAnalyzer.initialize(width, height , lang);
        mStrokeCount = 0;
    }

    @Override
    public void destroy() {
        mStrokeCount = 0;
        if (null != mAnalyzer) {
            mAnalyzer.close();
            mAnalyzer = null;
        }
    }

    @Override
    public void addStroke(float[] x, float[] y) {
        if (null == mAnalyzer) {
            throw new IllegalStateException("engine is null");
        }
        mAnalyzer.addStroke(x, y);
    }

    @Override
    public void clearStrokes() {
        if (null == mAnalyzer) {
            throw new IllegalStateException("engine is null");
        }
        mAnalyzer.clearStrokes();
        mStrokeCount = 0;
    }

    @Override
    public ResultInterface analyze() {
        // Over the limit the count is zeroed and null is returned without calling the engine, so
        // callers must handle a null result.
        if (mStrokeCount > MAX_STROKES) {
            Log.w(TAG, "Too many strokes: " + mStrokeCount);
            mStrokeCount = 0;
            return null;
        }
        ResultInterface result = null;
        // The count is reset before the null check, so it is zero afterwards whether the engine
        // runs or the call throws.
        mStrokeCount = 0;
        if (null == mAnalyzer) {
            throw new IllegalStateException("engine is null");
        } else {
            result = new ResultImpl(mAnalyzer.analyze());
        }
        return result;
    }

    @Override
    public void cancel() {
        try {
            // Older platforms lack the cancel API
            SemDocumentAnalyzer.class.getMethod("cancel");
            mAnalyzer.cancel();
            mStrokeCount = 0;
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "No cancel api in platform!!!");
        }
    }

    public static class ResultImpl implements ResultInterface {
        private SemDocumentAnalyzer.Result mResult;

        ResultImpl(SemDocumentAnalyzer.Result result) {
            mResult = result;
        }

        // ResultInterface
        @Override
        public int getGroupCount() {
            return mResult.getGroupCount();
        }

        @Override
        public DocumentAnalyzer.GroupType getGroupType(int idx) {
            return getGroupID(mResult.getGroupType(idx));
        }

        @Override
        public ArrayList<Integer> getGroupStrokes(int idx) {
            return mResult.getGroupStrokes(idx);
        }

        /**
         * Any engine group type other than TEXT and NON_TEXT maps to NONE.
         */
        private DocumentAnalyzer.GroupType getGroupID(SemDocumentAnalyzer.GroupType type) {
            switch (type) {
                case TEXT:
                    return DocumentAnalyzer.GroupType.TEXT;
                case NON_TEXT:
                    return DocumentAnalyzer.GroupType.NON_TEXT;
                default:
                    return DocumentAnalyzer.GroupType.NONE;
            }
        }
    }
}
