// Stand-in for the pen SDK's control that selects and moves objects on the canvas: it holds the selected objects and maps page to screen through what its listener reports.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

public class SpenControlBase extends View {
    final SpenPageDoc mPageDoc;
    final ArrayList<SpenObjectBase> mObjectList = new ArrayList<>();
    private ActionListener mListener;
    private SpenObjectBase mObjectBase;
    private ArrayList<SpenContextMenuItemInfo> mContextMenu;
    private final ControlPaint mControlPaint = new ControlPaint();
    private int mStyle;
    private int mViewType;
    private int mRotateAngle;
    private boolean mTouchEnabled = true;
    private boolean mDrawHighlight;
    private boolean mSmartGuideEnabled;
    private boolean mDimEnabled;
    private boolean mObjectOutlineEnabled;
    private boolean mClosed;

    public SpenControlBase(Context context, SpenPageDoc pageDoc) {
        super(context);
        mPageDoc = pageDoc;
    }

    public interface ActionListener {
        void onClosed(ArrayList<SpenObjectBase> objectList);

        void onObjectChanged(ArrayList<SpenObjectBase> objectList);

        void onRectChanged(RectF rect, SpenObjectBase object);

        void onRotationChanged(float angle, SpenObjectBase object);

        void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);

        void onVisibleUpdated(ArrayList<SpenObjectBase> objectList, boolean visible, boolean drawImmediately);

        void onRequestCoordinateInfo(CoordinateInfo info);

        void onRequestScroll(float deltaX, float deltaY);

        Bitmap onRequestBackground();

        Drawable onRequestHoveringImage();

        int onRequestPixel(int x, int y);
    }

    // Where the page shows on the screen: its frame, pan and zoom.
    public static class CoordinateInfo {
        public RectF frameRect = new RectF();
        public PointF pan = new PointF();
        public float zoomRatio = 1;
    }

    // The control's paints by index.
    public static class ControlPaint {
        private final SparseArray<Paint> mPaints = new SparseArray<>();

        public Paint getPaint(int index) {
            if (mPaints.get(index) == null) {
                mPaints.put(index, new Paint(Paint.ANTI_ALIAS_FLAG));
            }
            return mPaints.get(index);
        }
    }

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    public ActionListener getListener() {
        return mListener;
    }

    public void setObject(SpenObjectBase object) {
        mObjectList.clear();
        mObjectList.add(object);
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return mObjectList;
    }

    public void setObjectBase(SpenObjectBase object) {
        mObjectBase = object;
    }

    public SpenObjectBase getObjectBase() {
        return mObjectBase != null || mObjectList.isEmpty() ? mObjectBase : mObjectList.get(0);
    }

    public RectF getRect() {
        return getObjectBase() == null ? null : getObjectBase().getRect();
    }

    public CoordinateInfo getCoodinateInfo() {
        CoordinateInfo info = new CoordinateInfo();
        if (mListener != null) {
            mListener.onRequestCoordinateInfo(info);
        }
        return info;
    }

    public void resetCoordinateInfo() {
    }

    // page rect to screen rect
    public void relativeCoordinate(RectF dst, RectF src, CoordinateInfo info) {
        dst.set((src.left - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (src.top - info.pan.y) * info.zoomRatio + info.frameRect.top,
                (src.right - info.pan.x) * info.zoomRatio + info.frameRect.left,
                (src.bottom - info.pan.y) * info.zoomRatio + info.frameRect.top);
    }

    // screen rect to page rect
    public void absoluteCoordinate(RectF dst, RectF src, CoordinateInfo info) {
        dst.set((src.left - info.frameRect.left) / info.zoomRatio + info.pan.x,
                (src.top - info.frameRect.top) / info.zoomRatio + info.pan.y,
                (src.right - info.frameRect.left) / info.zoomRatio + info.pan.x,
                (src.bottom - info.frameRect.top) / info.zoomRatio + info.pan.y);
    }

    // no touch is being handled
    public int getTouchState() {
        return -1;
    }

    // the point turned by degree around (cx, cy)
    public PointF rotatePoint(float cx, float cy, float degree, PointF point) {
        double r = Math.toRadians(degree);
        float dx = point.x - cx;
        float dy = point.y - cy;
        return new PointF((float) (cx + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (cy + dx * Math.sin(r) + dy * Math.cos(r)));
    }

    public int getPixel(int x, int y) {
        return mListener == null ? 0 : mListener.onRequestPixel(x, y);
    }

    public ControlPaint getControlPaint() {
        return mControlPaint;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setRotateAngle(int angle) {
        mRotateAngle = angle;
    }

    public void setContextMenu(ArrayList<SpenContextMenuItemInfo> menu) {
        mContextMenu = menu;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setDrawHighlight(boolean enabled) {
        mDrawHighlight = enabled;
    }

    public void setSmartGuideEnabled(boolean enabled) {
        mSmartGuideEnabled = enabled;
    }

    public void setDimEnabled(boolean enabled) {
        mDimEnabled = enabled;
    }

    public void setObjectOutlineEnabled(boolean enabled) {
        mObjectOutlineEnabled = enabled;
    }

    public boolean isObjectOutlineEnabled() {
        return mObjectOutlineEnabled;
    }

    public void fit() {
        invalidate();
    }

    public void fit(SpenObjectBase object, RectF rect) {
        invalidate();
    }

    protected void onZoom() {
        fit();
    }

    protected void onObjectChanged() {
        invalidate();
    }

    protected void onObjectChanged(SpenObjectBase object) {
        invalidate();
    }

    public void onCanvasHoverEnter() {
    }

    protected void drawDimmingWindow(Canvas canvas) {
    }

    public void drawHighlightStroke(Canvas canvas, SpenObjectStroke stroke) {
    }

    protected void handleTouchUpEvent(ControlTouchManager.TouchZone zone, PointF point) {
    }

    public boolean isClosed() {
        return mClosed;
    }

    public void close() {
        mClosed = true;
        if (mListener != null) {
            mListener.onClosed(mObjectList);
        }
    }
}
