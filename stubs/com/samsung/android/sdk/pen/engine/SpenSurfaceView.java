// Stand-in for the pen SDK's canvas view (no native engine): shows the page, records and erases strokes, captures the view.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.SpenSettingViewInterface;
import com.samsung.android.sdk.pen.SpenSettingViewPenInterface;
import com.samsung.android.sdk.pen.SpenSettingViewRemoverInterface;
import com.samsung.android.sdk.pen.SpenSettingViewTextInterface;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectImage;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

public class SpenSurfaceView extends View implements SpenSettingViewInterface, SpenSettingViewPenInterface,
        SpenSettingViewRemoverInterface, SpenSettingViewTextInterface {
    private static final int ACTION_STROKE = 2;
    private static final int ACTION_REMOVER = 4;
    private static final int ACTION_COLOR_PICKER = 5;

    private final SparseIntArray mToolTypeActions = new SparseIntArray();
    private SpenSettingPenInfo mPenInfo = new SpenSettingPenInfo();
    private SpenBackgroundColorChangeListener mBackgroundColorChangeListener;
    private SpenSettingRemoverInfo mRemoverInfo = new SpenSettingRemoverInfo();
    private SpenSettingTextInfo mTextInfo = new SpenSettingTextInfo();
    private SpenColorPickerListener mColorPickerListener;
    private SpenTextChangeListener mTextChangeListener;
    private boolean mTextFocused;
    private boolean mToolTipEnabled;
    private SpenPageDoc mPageDoc;
    private float mZoom = 1;
    private final PointF mPan = new PointF();
    // the stroke being drawn, in page coordinates
    private final ArrayList<PointF> mPoints = new ArrayList<>();
    private final ArrayList<Float> mPressures = new ArrayList<>();
    private final ArrayList<Integer> mTimestamps = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpenSurfaceView(Context context) {
        super(context);
    }

    public void setToolTipEnabled(boolean enabled) {
        mToolTipEnabled = enabled;
    }

    @Override
    public void setToolTypeAction(int toolType, int action) {
        mToolTypeActions.put(toolType, action);
        setTextFocus(false);
    }

    @Override
    public int getToolTypeAction(int toolType) {
        return mToolTypeActions.get(toolType);
    }

    @Override
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        mPenInfo = info;
    }

    @Override
    public SpenSettingPenInfo getPenSettingInfo() {
        return mPenInfo;
    }

    @Override
    public void setBackgroundColorChangeListener(Object tag, SpenBackgroundColorChangeListener listener) {
        mBackgroundColorChangeListener = listener;
    }

    @Override
    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverInfo = info;
    }

    @Override
    public SpenSettingRemoverInfo getRemoverSettingInfo() {
        return mRemoverInfo;
    }

    @Override
    public void setTextSettingInfo(SpenSettingTextInfo info) {
        mTextInfo = info;
    }

    @Override
    public SpenSettingTextInfo getTextSettingInfo() {
        return mTextInfo;
    }

    public void setColorPickerListener(SpenColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    // Selecting, moving and resizing objects is the native engine's part: no control is ever open.
    public SpenControlBase getControl() {
        return null;
    }

    public void closeControl() {
        setTextFocus(false);
    }

    public void setTextChangeListener(SpenTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    // A selected text box has the focus until the control is closed or another action is picked.
    private void setTextFocus(boolean focused) {
        if (focused != mTextFocused && mTextChangeListener != null) mTextChangeListener.onFocusChanged(focused);
        mTextFocused = focused;
    }

    public void setPageDoc(SpenPageDoc pageDoc, boolean isCopyMode) {
        mPageDoc = pageDoc;
        invalidate();
    }

    public int getCanvasWidth() {
        return mPageDoc == null ? 0 : mPageDoc.getWidth();
    }

    public int getCanvasHeight() {
        return mPageDoc == null ? 0 : mPageDoc.getHeight();
    }

    public void setZoom(float x, float y, float ratio) {
        mPan.set(x, y);
        mZoom = ratio;
        invalidate();
    }

    public float getZoomRatio() {
        return mZoom;
    }

    public PointF getPan() {
        return new PointF(mPan.x, mPan.y);
    }

    public void update() {
        setTextFocus(mPageDoc != null && mPageDoc.getSelectedObjectCount() > 0
                && mPageDoc.getSelectedObject().get(0) instanceof SpenObjectTextBox);
        invalidate();
    }

    public void updateUndo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        invalidate();
    }

    public void updateRedo(SpenPageDoc.HistoryUpdateInfo[] infos) {
        invalidate();
    }

    public void close() {
        mPageDoc = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPageDoc == null) {
            return false;
        }
        int action = getToolTypeAction(event.getToolType(0));
        PointF point = new PointF(event.getX() / mZoom + mPan.x, event.getY() / mZoom + mPan.y);
        if (action == ACTION_REMOVER) {
            // remove each stroke that passes within the remover's size of the touch point
            for (SpenObjectBase object : mPageDoc.getObjectList()) {
                if (object instanceof SpenObjectStroke && touches((SpenObjectStroke) object, point)) {
                    mPageDoc.removeObject(object);
                }
            }
        } else if (action == ACTION_COLOR_PICKER && mColorPickerListener != null) {
            // the colour shown under the touch
            int x = (int) event.getX(), y = (int) event.getY();
            mColorPickerListener.onChanged(captureCurrentView(true).getPixel(x, y), x, y);
        } else if (action == ACTION_STROKE) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mPoints.clear();
                mPressures.clear();
                mTimestamps.clear();
            }
            mPoints.add(point);
            mPressures.add(event.getPressure());
            mTimestamps.add((int) event.getEventTime());
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float[] pressures = new float[mPoints.size()];
                int[] timestamps = new int[mPoints.size()];
                for (int i = 0; i < pressures.length; i++) {
                    pressures[i] = mPressures.get(i);
                    timestamps[i] = mTimestamps.get(i);
                }
                SpenObjectStroke stroke = new SpenObjectStroke(mPenInfo.name,
                        mPoints.toArray(new PointF[0]), pressures, timestamps);
                stroke.setColor(mPenInfo.color);
                stroke.setPenSize(mPenInfo.size);
                mPoints.clear();
                mPageDoc.appendObject(stroke);
            }
        }
        invalidate();
        return true;
    }

    private boolean touches(SpenObjectStroke stroke, PointF point) {
        float reach = stroke.getPenSize() / 2 + mRemoverInfo.size;
        for (PointF p : stroke.getPoints()) {
            if (PointF.length(p.x - point.x, p.y - point.y) <= reach) {
                return true;
            }
        }
        return false;
    }

    // The view as shown: background colour and image, image objects and strokes at the current zoom and pan.
    public Bitmap captureCurrentView(boolean fitToScreen) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : getCanvasWidth(),
                getHeight() > 0 ? getHeight() : getCanvasHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageDoc == null) {
            return;
        }
        canvas.save();
        canvas.scale(mZoom, mZoom);
        canvas.translate(-mPan.x, -mPan.y);
        RectF page = new RectF(0, 0, mPageDoc.getWidth(), mPageDoc.getHeight());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mPageDoc.getBackgroundColor());
        canvas.drawRect(page, mPaint);
        Bitmap background = mPageDoc.getBackgroundImage();
        if (background != null) {
            // mode 1 stretches the image over the page, other modes fit it in the middle
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, background.getWidth(), background.getHeight()), page,
                    mPageDoc.getBackgroundImageMode() == 1 ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(background, matrix, null);
        }
        for (SpenObjectBase object : mPageDoc.getObjectList()) {
            if (object instanceof SpenObjectImage) {
                canvas.drawBitmap(((SpenObjectImage) object).getImage(), null, object.getRect(), null);
            } else if (object instanceof SpenObjectStroke) {
                SpenObjectStroke stroke = (SpenObjectStroke) object;
                drawStroke(canvas, stroke.getPoints(), stroke.getColor(), stroke.getPenSize());
            }
        }
        drawStroke(canvas, mPoints.toArray(new PointF[0]), mPenInfo.color, mPenInfo.size);
        canvas.restore();
    }

    private void drawStroke(Canvas canvas, PointF[] points, int color, float size) {
        if (points.length == 0) {
            return;
        }
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (PointF p : points) {
            path.lineTo(p.x, p.y);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(size);
        mPaint.setColor(color);
        canvas.drawPath(path, mPaint);
    }

    public interface AutoRecognitionListener {
        void onRecognized(int type);
    }
}
