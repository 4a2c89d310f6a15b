package com.samsung.android.sdk.handwriting.document.interfaces;

import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;

import java.util.ArrayList;

/**
 * Document Analyzer Interface
 */
public interface DocumentAnalyzerInterface {
    /**
    * Initialize the engine to start analyzing the input data.
     * @param width width device (pixels)
     * @param height height device (pixels)
     * @param lang language (e.g - "en", "ko")
    */
    void init(int width, int height, String lang);

    /**
     * Close the analyze engine
     */
    void destroy();

    /**
     * Add stroke point
     * @param t points time stamp
     * @param points stroke point (x and y point)
     */
    void addStroke(float[] t, float[] points);

    /**
     * Clear strokes in engine.
     */
    void clearStrokes();

    /**
     * Start the Analyze process.
     * @return analyze result data.
     * analyze is executed synchronously
     */
    ResultInterface analyze();

    /**
     * Cancel the analyze.
     */
    void cancel();

    /**
     * Return analyzed result.
     */
    interface ResultInterface {
        /**
         * Get group count.
         * @return group count.
         */
        int getGroupCount();

        /**
         * Get group type.
         * @param idx index group.
         * @return group type : Text / notext.
         */
        DocumentAnalyzer.GroupType getGroupType(int idx);

        /**
         * Get group strokes.
         * @param idx index group.
         * @return group strokes.
         */
        ArrayList<Integer> getGroupStrokes(int idx);
    }
}
