// Stand-in for the pen SDK's zoom pad drawing area (its pen rendering is native): it keeps the pad's bitmap and settings and reports each input event to its listener.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;

import java.util.ArrayList;

public class SpenNotePadDrawing extends View {
    public interface ActionListener {
        void onUpdate(MotionEvent event);
    }

    public final View mPadMovingView;
    private ActionListener mActionListener;
    private Bitmap mBitmap;
    private ArrayList<Bitmap> mLayer;
    private Bitmap mReferenceBitmap;
    private SpenSettingPenInfo mPenSettingInfo;
    private SpenSettingEraserInfo mEraserSettingInfo;
    private SpenSettingRemoverInfo mRemoverSettingInfo;
    private boolean mBeautifyPen;
    private boolean mMagicPen;
    private boolean mMarkerPen;
    private boolean mStrokeState;
    private boolean mArabic;
    private float mBoxHeight;
    private int mStrokeWidth;

    public SpenNotePadDrawing(Context context, float onePT) {
        super(context);
        mPadMovingView = new View(context);
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    public void createBitmap(int width, int height) {
        mBitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setLayer(ArrayList<Bitmap> layer) {
        mLayer = layer;
    }

    public void setReferenceBitmap(Bitmap bitmap, RectF rect) {
        mReferenceBitmap = bitmap;
    }

    public void setPenSettingInfo(SpenSettingPenInfo info) {
        mPenSettingInfo = info;
    }

    public String getPenName() {
        return mPenSettingInfo == null ? null : mPenSettingInfo.name;
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        mEraserSettingInfo = info;
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverSettingInfo = info;
    }

    public void setBeautifyPen(boolean beautify) {
        mBeautifyPen = beautify;
    }

    public boolean getBeautifyPen() {
        return mBeautifyPen;
    }

    public void setMagicPen(boolean magic) {
        mMagicPen = magic;
    }

    public boolean getMagicPen() {
        return mMagicPen;
    }

    public void setMarkerPen(boolean marker) {
        mMarkerPen = marker;
    }

    public boolean getMarkerPen() {
        return mMarkerPen;
    }

    public void setStrokeState(boolean state) {
        mStrokeState = state;
    }

    public boolean getStrokeState() {
        return mStrokeState;
    }

    public void setArabic(boolean arabic) {
        mArabic = arabic;
    }

    public void setBoxHeight(float height) {
        mBoxHeight = height;
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
    }

    public void onTouchInput(MotionEvent event) {
        if (mActionListener != null) {
            mActionListener.onUpdate(event);
        }
    }

    public void onTouchEraser(MotionEvent event) {
    }

    public void onTouchRemover(MotionEvent event) {
    }

    public void offset(float dx, float dy) {
    }

    public void setPanAndZoom(float x, float y, float ratio) {
    }

    public void setScreenStart(int x, int y) {
    }

    public void updatePadLayer(int width, int height) {
    }

    public void updateFrameBuffer(boolean clear, RectF rect) {
        invalidate();
    }

    public void updateRect(RectF rect) {
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    public void close() {
        mBitmap = null;
        mLayer = null;
    }
}
