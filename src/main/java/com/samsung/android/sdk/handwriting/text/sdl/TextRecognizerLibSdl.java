/*
 * Adapts the SemTextRecognizer handwriting engine to TextRecognizerInterface by forwarding each
 * call to one engine created in the constructor. Language, recognition type and mode are passed
 * on, with the SDK enums translated value by value into the engine's own enums, and float strokes
 * go through unchanged. Results from the synchronous recognize() and from the asynchronous
 * request() callback are both wrapped in ResultImpl. SemIncorrectUsageException from the engine is
 * rethrown as the SDK's IncorrectUsageException with the same message.
 */
package com.samsung.android.sdk.handwriting.text.sdl;

import android.content.Context;

import com.samsung.android.handwriting.text.SemIncorrectUsageException;
import com.samsung.android.handwriting.text.SemTextRecognizer;
import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;
import com.samsung.android.sdk.handwriting.text.interfaces.TextRecognizerInterface;

import java.util.List;

public class TextRecognizerLibSdl implements TextRecognizerInterface {
    /**
     * The engine that every forwarding method uses; it is assigned once in the constructor and
     * closed by dispose().
     */
    private SemTextRecognizer mRecognizer = null;
    /**
     * Receives results of request(); it is read inside the engine callback when a result arrives,
     * so setListener must be called before that callback runs.
     */
    private EventListener mListener = null;

    public TextRecognizerLibSdl(Context context, boolean useCache) {
        mRecognizer = new SemTextRecognizer(context, useCache);
    }

    @Override
    public void dispose() {
        // The field is not cleared after close, so this check only covers an engine that was never
        // assigned.
        if (mRecognizer != null)
            mRecognizer.close();
    }

    @Override
    public void setListener(EventListener listener) {
        mListener = listener;
    }

    @Override
    public void setLanguage(String language) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.setLanguage(language);
    }

    @Override
    public void setRecognitionType(TextRecognizer.RecognitionType recognitionType) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        // Each SDK type maps to the engine type of the same name; a null argument throws
        // NullPointerException from the switch itself.
        switch (recognitionType) {
            case TEXT_PLAIN:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.TEXT_PLAIN);
                break;
            case EMAIL:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.EMAIL);
                break;
            case URL:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.URL);
                break;
            case NUMBER:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.NUMBER);
                break;
            case PHONE:
                mRecognizer.setRecognitionType(SemTextRecognizer.RecognitionType.PHONE);
                break;
        }
    }

    @Override
    public void setRecognitionMode(TextRecognizer.RecognitionMode recognitionMode) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        // The mode is translated the same way as the recognition type, one case per SDK enum value
        // with the same name.
        switch (recognitionMode) {
            case CHARACTER:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.CHARACTER);
                break;
            case SINGLE_LINE:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.SINGLE_LINE);
                break;
            case MULTI_LINE:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.MULTI_LINE);
                break;
            case OVERLAY:
                mRecognizer.setRecognitionMode(SemTextRecognizer.RecognitionMode.OVERLAY);
                break;
        }
    }

    @Override
    public void addStroke(float[] x, float[] y) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        // Only the float overload reaches the engine; the coordinate arrays are handed over as
        // given.
        mRecognizer.addStroke(x, y);
    }

    @Override
    public void clearStrokes() {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        mRecognizer.clearStrokes();
    }

    @Override
    public ResultInterface recognize() throws IncorrectUsageException {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        // Recognition runs synchronously on the strokes added so far, and the engine result is
        // wrapped so callers see only ResultInterface.
        ResultInterface ret = null;
        try {
            ret = new ResultImpl(mRecognizer.recognize());
        } catch (SemIncorrectUsageException e) {
            // Only the message is carried over into the SDK exception, not the original exception
            // as a cause.
            throw new IncorrectUsageException(e.getMessage());
        }

        return ret;
    }

    @Override
    public void request() throws IncorrectUsageException {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        try {
            // The engine calls back later with a request id and a result; the id is passed on
            // unchanged and the result is wrapped in ResultImpl before reaching mListener.
            mRecognizer.requestRecognition(new SemTextRecognizer.RecognitionListener() {
                @Override
                public void onResult(int id, SemTextRecognizer.Result result) {
                    mListener.onResult(id, new ResultImpl(result));
                }
            });
        } catch (SemIncorrectUsageException e) {
            throw new IncorrectUsageException(e.getMessage());
        }
    }

    @Override
    public void cancel() {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");
        mRecognizer.cancel();
    }

    @Override
    public void addStroke(int[] x, int[] y) {

    }

    @Override
    public void addStroke(float[] x, float[] y, int tilt) {

    }

    @Override
    public void addStroke(int[] x, int[] y, int tilt) {

    }

    @Override
    public void removeStroke(int index) {

    }

    @Override
    public List<String> getSupportedLanguages() {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        // The engine's language list is returned directly rather than built here.
        return mRecognizer.getSupportedLanguages();
    }

    @Override
    public void setUserDictionary(List<String> dictionary) {
        if (mRecognizer == null)
            throw new IllegalStateException("engine is null");

        mRecognizer.setUserDictionary(dictionary);
    }

    @Override
    public void setBaseline(int baseline, int descent) {

    }

    @Override
    public void setPositiveScaleIndicator(float left, float top, float right) {

    }

    @Override
    public void setAsyncMode(boolean isAsync) {

    }

    @Override
    public void setStrokeMode(boolean isStrokeMode) {

    }

    /**
     * A read-only view over one engine Result in which each getter forwards to the engine result,
     * and each indexed getter passes its index straight through, so the valid index range is
     * whatever the engine result accepts.
     */
    public static class ResultImpl implements ResultInterface {
        private SemTextRecognizer.Result mResult;

        public ResultImpl(SemTextRecognizer.Result result) {
            mResult = result;
        }

        @Override
        public String[] getCandidates() {
            return mResult.getCandidates();
        }

        @Override
        public int getStartStrokeIndex(int index) {
            return mResult.getStartStrokeIndex(index);
        }

        @Override
        public int getStartPointOffset(int index) {
            return mResult.getStartPointOffset(index);
        }

        @Override
        public int getEndStrokeIndex(int index) {
            return mResult.getEndStrokeIndex(index);
        }

        @Override
        public int getEndPointOffset(int index) {
            return mResult.getEndPointOffset(index);
        }
    }

}
