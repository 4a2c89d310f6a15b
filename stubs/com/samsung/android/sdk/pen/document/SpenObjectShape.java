// Stand-in for the pen SDK's shape object: its shape type, path and text.
package com.samsung.android.sdk.pen.document;

import android.graphics.PointF;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.textspan.SpenTextParagraphBase;
import com.samsung.android.sdk.pen.document.textspan.SpenTextSpanBase;

import java.util.ArrayList;

public class SpenObjectShape extends SpenObjectShapeBase {
    private int mShapeType;
    private final SpenPath mPath = new SpenPath();
    String mText;
    ArrayList<SpenTextParagraphBase> mTextParagraph = new ArrayList<>();
    ArrayList<SpenTextSpanBase> mTextSpan = new ArrayList<>();

    public SpenObjectShape(int shapeType) {
        this(7, shapeType);
    }

    SpenObjectShape(int type, int shapeType) {
        super(type);
        mShapeType = shapeType;
    }

    public SpenObjectShape(int shapeType, SpenPath path, RectF rect, float correctionAngle, boolean isRotatedPath) {
        this(shapeType);
        mPath.mSegments.addAll(path.mSegments);
        setRect(rect, false);
    }

    public int getShapeType() {
        return mShapeType;
    }

    // copies the shape's path into the given path
    public void getPath(SpenPath path) {
        path.mSegments.addAll(mPath.mSegments);
    }

    public int getNearestMagneticConnectionPointIndex(float x, float y) {
        return -1;
    }

    public PointF getMagneticConnectionPoint(int index) {
        return null;
    }

    public String getText() {
        return mText;
    }

    public ArrayList<SpenTextParagraphBase> getTextParagraph() {
        return mTextParagraph;
    }

    public ArrayList<SpenTextSpanBase> getTextSpan() {
        return mTextSpan;
    }
}
