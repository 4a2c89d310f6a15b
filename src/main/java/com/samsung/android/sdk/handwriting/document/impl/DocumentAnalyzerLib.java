/*
 * Implements DocumentAnalyzerInterface on a DLAClassifier, using a bundled native library and a
 * model file from app assets. The constructor loads the native library, and init() reads the model
 * and builds the classifier that addStroke, clearStrokes, analyze and destroy then use, so init()
 * must run before them. analyze() turns the classifier's root Group into a ResultImpl holding one
 * entry per non-null child group, with its type and stroke ids.
 */
package com.samsung.android.sdk.handwriting.document.impl;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.handwriting.UninitializedException;
import com.samsung.android.sdk.handwriting.common.HwrConfig;
import com.samsung.android.sdk.handwriting.common.HwrDataManager;
import com.samsung.android.sdk.handwriting.common.HwrLibraryLoader;
import com.samsung.android.sdk.handwriting.document.DocumentAnalyzer;
import com.samsung.android.sdk.handwriting.document.impl.tools.DLAClassifier;
import com.samsung.android.sdk.handwriting.document.impl.tools.Group;
import com.samsung.android.sdk.handwriting.document.impl.tools.Stroke;
import com.samsung.android.sdk.handwriting.document.interfaces.DocumentAnalyzerInterface;

import java.util.ArrayList;

public class DocumentAnalyzerLib implements DocumentAnalyzerInterface {
    private final static String TAG = DocumentAnalyzerLib.class.getSimpleName();

    public final static String  HWRDB_DIR_DOCUMENT          = "hwrdb_document";
    public final static String  HWRDB_NAME_DOCUMENT         = "model.bin";
    private final static String NATIVE_LIBRARY_NAME         = "SPenRecognizerDocument";
    private DLAClassifier       mDLAClassifier              = null;
    private final Context       mContext;

    public static class ResultImpl implements DocumentAnalyzerInterface.ResultInterface {

        /**
         * Parallel lists indexed by output group; entries are appended to both in the same loop
         * step, so they always have the same size.
         */
        private ArrayList<ArrayList<Integer>> groupStrokesList = new ArrayList<>();
        private ArrayList<DocumentAnalyzer.GroupType> groupTypeList = new ArrayList<DocumentAnalyzer.GroupType>();

        private ResultImpl() {
            //Do nothing
        }

        /**
         * Null children are skipped, so an output group index can be smaller than its child index:
         * with children [A, null, B], B becomes group 1. Labels map GT_TEXT to TEXT and GT_SHAPE
         * to SHAPE; any other label becomes NON_TEXT.
         */
        public ResultImpl(Group group) {
            this();
            ArrayList<Integer> smallCaseStrokes = new ArrayList<>();
            ArrayList<DocumentAnalyzer.GroupType> smallGroupTypeList = new ArrayList<>();
            int groupCount = group.getChildCount();
            int totalStrokeNum = 0;

            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                Group childGroup = group.getChild(groupIndex);
                if (childGroup != null) {
                    totalStrokeNum += childGroup.getStrokeCount();
                }
            }
            Log.d(TAG, "output stroke size = " + totalStrokeNum);
            if (totalStrokeNum < 10 && groupCount == 1) {
                Log.i(TAG, "small number of stroke case!!!");
                Group childGroup = group.getChild(0);
                if (childGroup != null) {
                    Group.GroupType gtype = childGroup.getLabel();
                    if (gtype != Group.GroupType.GT_TEXT) {
                        int strokeCount = childGroup.getStrokeCount();
                        for (int strokeIndex = 0; strokeIndex < strokeCount; strokeIndex++) {
                            int id = childGroup.getStroke(strokeIndex);
                            smallCaseStrokes.add(id);
                        }
                    }
                }
            }

            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                Group childGroup = group.getChild(groupIndex);
                if (childGroup != null) {
                    if (childGroup.getLabel() == Group.GroupType.GT_TEXT) {
                        groupTypeList.add(DocumentAnalyzer.GroupType.TEXT);
                    } else if (childGroup.getLabel() == Group.GroupType.GT_SHAPE) {
                        groupTypeList.add(DocumentAnalyzer.GroupType.SHAPE);
                    } else {
                        groupTypeList.add(DocumentAnalyzer.GroupType.NON_TEXT);
                    }

                    int strokeCount = childGroup.getStrokeCount();
                    ArrayList<Integer> strokes = new ArrayList<Integer>();
                    for (int strokeIndex = 0; strokeIndex < strokeCount; strokeIndex++) {
                        int id = childGroup.getStroke(strokeIndex);
                        strokes.add(id);
                    }
                    groupStrokesList.add(strokes);
                }
            }
        }

        @Override
        public int getGroupCount() {
            // The count comes from the stroke list, which matches groupTypeList in size.
            return groupStrokesList.size();
        }

        @Override
        public DocumentAnalyzer.GroupType getGroupType(int groupIndex) {
            // No bounds check here; an out-of-range index throws IndexOutOfBoundsException from
            // ArrayList, while DocumentAnalyzer.Result filters only indices at or past the count.
            return groupTypeList.get(groupIndex);
        }

        @Override
        public ArrayList<Integer> getGroupStrokes(int groupIndex) {
            return groupStrokesList.get(groupIndex);
        }
    }

    /**
     * Throws if the native library fails to load, so an instance never exists without it.
     */
    public DocumentAnalyzerLib(Context context) {
        mContext = context;
        if(!HwrLibraryLoader.loadLibrary(NATIVE_LIBRARY_NAME)) {
            throw new UninitializedException("Failed to load library");
        }
    }

    @Override
    public void init(int width, int height, String lang) {
        // The asset path is "hwrdb_document", then HwrConfig.FILE_SEPARATOR, then "model.bin".
        String modelBinFilePath = HWRDB_DIR_DOCUMENT + HwrConfig.FILE_SEPARATOR + HWRDB_NAME_DOCUMENT;
        byte[] modelBinFile = new HwrDataManager(mContext).getAssetFile(modelBinFilePath);
        mDLAClassifier = DLAClassifier.init(modelBinFile);
        // A classifier that fails to build makes init throw, which keeps DocumentAnalyzer from
        // marking itself initialized.
        if (mDLAClassifier == null) {
            throw new NullPointerException("Cannot initialize DLA. Should not be null");
        }
    }

    @Override
    public void destroy() {
        // The null check lets destroy run before init or after a failed init without throwing.
        if (mDLAClassifier != null) {
            mDLAClassifier.dispose();
        }
    }

    @Override
    public void addStroke(float[] x, float[] y) {
        // The message names x, but it is thrown when either array is null.
        if (x == null || y == null) {
            throw new NullPointerException("invalid x coordinate array: null is not allowed");
        }

        if (x.length != y.length) {
            throw new IllegalArgumentException("invalid x and y coordinate arrays: must have the same length");
        }

        // Only coordinates are supplied, so pressure, tilt and timestamps are arrays of the same
        // length left at Java's default zero.
        float[] pressure = new float[x.length];
        float[] tilt = new float[x.length];
        long[] time = new long[x.length];

        Stroke stroke = new Stroke();
        stroke.addXY(x, y);
        stroke.addPressure(pressure);
        stroke.addTilt(tilt);
        stroke.addTimeStamp(time);
        mDLAClassifier.addStroke(stroke);
    }

    @Override
    public void clearStrokes() {
        mDLAClassifier.reset(true);
    }

    @Override
    public ResultInterface analyze() {
        ResultImpl resultImpl = null;
        // The native-style int return code is compared against the ordinal of EC_SUCCESS in the
        // classifier's ErrorCode enum.
        int ec = mDLAClassifier.analyze(true, null);
        Group result = mDLAClassifier.getResult();
        // Failure or a null root group yields an empty ResultImpl with zero groups rather than
        // null, so this engine never returns null from analyze.
        if (ec == DLAClassifier.ErrorCode.EC_SUCCESS.ordinal() && result != null) {
            resultImpl = new ResultImpl(result);
        } else {
            resultImpl = new ResultImpl();
        }
        return resultImpl;
    }

    @Override
    public void cancel() {
    }
}
