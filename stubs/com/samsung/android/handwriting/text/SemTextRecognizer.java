// Stand-in for the platform's handwriting text recognizer (a device engine): recognizes no text.
package com.samsung.android.handwriting.text;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SemTextRecognizer {
    public enum RecognitionType {
        TEXT_PLAIN, EMAIL, URL, NUMBER, PHONE
    }

    public enum RecognitionMode {
        CHARACTER, SINGLE_LINE, MULTI_LINE, OVERLAY
    }

    public interface RecognitionListener {
        void onResult(int id, Result result);
    }

    public static class Result {
        public String[] getCandidates() {
            return new String[0];
        }

        public int getStartStrokeIndex(int index) {
            return 0;
        }

        public int getStartPointOffset(int index) {
            return 0;
        }

        public int getEndStrokeIndex(int index) {
            return 0;
        }

        public int getEndPointOffset(int index) {
            return 0;
        }
    }

    public SemTextRecognizer(Context context, boolean useCache) {
    }

    public void setLanguage(String language) {
    }

    public void setRecognitionType(RecognitionType type) {
    }

    public void setRecognitionMode(RecognitionMode mode) {
    }

    public void addStroke(float[] x, float[] y) {
    }

    public void clearStrokes() {
    }

    public Result recognize() throws SemIncorrectUsageException {
        return new Result();
    }

    public void requestRecognition(RecognitionListener listener) throws SemIncorrectUsageException {
        listener.onResult(0, recognize());
    }

    public void cancel() {
    }

    public List<String> getSupportedLanguages() {
        return new ArrayList<>();
    }

    public void setUserDictionary(List<String> dictionary) {
    }

    public void close() {
    }
}
