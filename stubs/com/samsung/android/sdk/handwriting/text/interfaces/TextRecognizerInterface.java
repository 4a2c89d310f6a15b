// Stand-in for the handwriting SDK's text recognizer engine interface.
package com.samsung.android.sdk.handwriting.text.interfaces;

import com.samsung.android.sdk.handwriting.text.IncorrectUsageException;
import com.samsung.android.sdk.handwriting.text.TextRecognizer;

import java.util.List;

public interface TextRecognizerInterface {
    interface EventListener {
        void onResult(int id, ResultInterface result);
    }

    interface ResultInterface {
        String[] getCandidates();

        int getStartStrokeIndex(int index);

        int getStartPointOffset(int index);

        int getEndStrokeIndex(int index);

        int getEndPointOffset(int index);
    }

    void dispose();

    void setListener(EventListener listener);

    void setLanguage(String language);

    void setRecognitionType(TextRecognizer.RecognitionType recognitionType);

    void setRecognitionMode(TextRecognizer.RecognitionMode recognitionMode);

    void addStroke(float[] x, float[] y);

    void addStroke(int[] x, int[] y);

    void addStroke(float[] x, float[] y, int tilt);

    void addStroke(int[] x, int[] y, int tilt);

    void removeStroke(int index);

    void clearStrokes();

    ResultInterface recognize() throws IncorrectUsageException;

    void request() throws IncorrectUsageException;

    void cancel();

    List<String> getSupportedLanguages();

    void setUserDictionary(List<String> dictionary);

    void setBaseline(int baseline, int descent);

    void setPositiveScaleIndicator(float left, float top, float right);

    void setAsyncMode(boolean isAsync);

    void setStrokeMode(boolean isStrokeMode);
}
