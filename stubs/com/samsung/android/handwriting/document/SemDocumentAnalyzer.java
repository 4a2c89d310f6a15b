// Stand-in for the platform's handwriting document analyzer (a device engine): finds no groups.
package com.samsung.android.handwriting.document;

import android.content.Context;

import java.util.ArrayList;

public class SemDocumentAnalyzer {
    public enum GroupType {
        TEXT, NON_TEXT
    }

    public static class Result {
        public int getGroupCount() {
            return 0;
        }

        public GroupType getGroupType(int index) {
            throw new IndexOutOfBoundsException("no group " + index);
        }

        public ArrayList<Integer> getGroupStrokes(int index) {
            throw new IndexOutOfBoundsException("no group " + index);
        }
    }

    public SemDocumentAnalyzer(Context context) {
    }

    public void initialize(int width, int height, String lang) {
    }

    public void addStroke(float[] x, float[] y) {
    }

    public void clearStrokes() {
    }

    public Result analyze() {
        return new Result();
    }

    public void cancel() {
    }

    public void close() {
    }
}
