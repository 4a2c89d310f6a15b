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
        // The correctionAngle and isRotatedPath arguments are ignored: the path's segments are
        // taken over as they are and the rect is set without rotation.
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
        // No connection point is ever found here (always -1, and the point getter always gives
        // null), unlike the SDK, whose shapes have magnetic connection points.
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

    // the spans that overlap the range
    public ArrayList<SpenTextSpanBase> findTextSpan(int start, int end) {
        ArrayList<SpenTextSpanBase> found = new ArrayList<>();
        if (mTextSpan != null) {
            for (SpenTextSpanBase span : mTextSpan) {
                if (span.getStart() <= end && span.getEnd() >= start) {
                    found.add(span);
                }
            }
        }
        return found;
    }

    // Editing the text at a cursor, for the composer's text box
    private int mCursorPos;

    public void setCursorPosition(int pos) {
        mCursorPos = pos;
    }

    public int getCursorPosition() {
        return mCursorPos;
    }

    // no input method hints are kept here
    public int getIMEActionType() {
        return 0;
    }

    public int getTextInputType() {
        return 0;
    }

    public void insertText(String text, int pos) {
        String s = mText == null ? "" : mText;
        mText = s.substring(0, pos) + text + s.substring(pos);
        mCursorPos = pos + text.length();
    }

    public void insertTextAtCursor(String text) {
        insertText(text, mCursorPos);
    }

    public void removeText(int start, int length) {
        mText = mText.substring(0, start) + mText.substring(start + length);
        mCursorPos = start;
    }

    public void replaceText(String text, int start, int length) {
        removeText(start, length);
        insertText(text, start);
    }

    public void appendTextSpan(SpenTextSpanBase span) {
        mTextSpan.add(span);
    }

    public void removeTextSpan(SpenTextSpanBase span) {
        mTextSpan.remove(span);
    }

    public void appendTextParagraph(SpenTextParagraphBase paragraph) {
        mTextParagraph.add(paragraph);
    }
}
