/*
 * Wraps a handwriting document analyzer: strokes given as coordinate arrays are passed straight
 * through, then analysis runs either synchronously through analyze or asynchronously through
 * requestAnalysis, whose callback is adapted to the caller's listener. Library results are wrapped
 * so that a missing result reads as zero groups. Uninitialized errors from the wrapped analyzer
 * are rethrown as SpenUninitializedException with the same message.
 */
package com.samsung.android.sdk.pen.recognizer;

import android.content.Context;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import java.util.ArrayList;
import java.util.List;

public final class SpenDocumentAnalyzer {
    public static final int STATUS_FAILURE_INTERNAL_ERROR = 1;
    public static final int STATUS_SUCCESS = 0;

    private static final String TAG = "SpenDocumentAnalyzer";
    /**
     * Set once in the constructor; every public method delegates to it.
     */
    private DocumentAnalyzer mAnalyzer = null;

    public SpenDocumentAnalyzer(Context context) {
        try {
            mAnalyzer = new DocumentAnalyzer(context);
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    public void close() {
        mAnalyzer.close();
    }

    public void initialize(int langCode, int options, String secretKey) {
        mAnalyzer.initialize(langCode, options, secretKey);
    }

    public void addStroke(float[] xPoints, float[] yPoints) {
        mAnalyzer.addStroke(xPoints, yPoints);
    }

    public void clearStrokes() {
        mAnalyzer.clearStrokes();
    }

    public void requestAnalysis(AnalysisListener listener) {
        // A fresh adapter per request wraps each library result in a Result before passing it on;
        // with a null listener the callback does nothing.
        EventListener l = new EventListener();
        l.setListener(listener);
        try {
            mAnalyzer.requestAnalysis(l);
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    public Result analyze() {
        try {
            return new Result(mAnalyzer.analyze());
        } catch (UninitializedException e) {
            throw new SpenUninitializedException(e.getMessage());
        }
    }

    public void cancel() {
        mAnalyzer.cancel();
    }

    public static class Result {

        private DocumentAnalyzer.Result mResult;

        public enum GroupType {
            TEXT, NON_TEXT, NONE;
            /**
             * Matches library group types by identity, so any other value, including null, becomes
             * NONE.
             */
            private static GroupType convert(DocumentAnalyzer.GroupType type) {
                if (type == DocumentAnalyzer.GroupType.TEXT) {
                    return TEXT;
                } else if (type == DocumentAnalyzer.GroupType.NON_TEXT) {
                    return NON_TEXT;
                } else {
                    return NONE;
                }
            }
        }

        private Result(DocumentAnalyzer.Result result) {
            mResult = result;
        }

        public int getGroupCount() {
            // A null wrapped result means no analysis data, so the count is zero and the lookups
            // below fall back.
            if (mResult == null) {
                return 0;
            }
            return mResult.getGroupCount();
        }

        public GroupType getGroupType(int groupIndex) {
            // An index at or past the group count gives NONE rather than delegating; with 3
            // groups, index 3 gives NONE.
            if (mResult == null || groupIndex >= mResult.getGroupCount()) {
                return GroupType.NONE;
            }
            return GroupType.convert(mResult.getGroupType(groupIndex));
        }

        public List<Integer> getGroupStrokes(int groupIndex) {
            if (mResult == null || groupIndex >= mResult.getGroupCount()) {
                // A missing result or an index at or past the count gives a new empty list.
                return new ArrayList<Integer>();
            }
            return mResult.getGroupStrokes(groupIndex);
        }
    }

    private class EventListener implements DocumentAnalyzer.AnalysisListener {

        private AnalysisListener mListener = null;

        public void setListener(AnalysisListener listener) {
            mListener = listener;
        }

        @Override
        public void onResult(int status, DocumentAnalyzer.Result result) {
            if (mListener == null) {
                return;
            }
            // Even a null library result is wrapped, and its getters then report zero groups.
            mListener.onResult(status, new Result(result));
        }
    }

    public interface AnalysisListener {
        void onResult(int status, Result result);
    }
}
