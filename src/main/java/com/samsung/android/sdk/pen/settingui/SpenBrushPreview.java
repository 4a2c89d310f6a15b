/*
 * Renders a sample stroke for the selected pen plugin so a settings screen can show how the
 * current size, colour, alpha and advanced setting will look. Setters only store values. onLayout
 * caches the view bounds and builds a horizontal line of points with falling pressure, and
 * onSizeChanged reallocates the offscreen bitmap. onDraw needs setPenPlugin and setPenType called
 * first. It looks up the plugin by pen name, configures it, feeds it synthetic MotionEvents whose
 * sequence depends on the pen name, and then copies the bitmap to the canvas. close releases the
 * buffers and marks the view closed by nulling mContext.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenPenInterface;
import com.samsung.android.spen.R;

import java.util.ArrayList;

class SpenBrushPreview extends View {

    private static final String TAG = "SpenBrushPreview";

    /**
     * Both counts are static and not final, so every instance shares them. mPoints holds
     * interleaved x,y pairs, so its length is 2 * INIT_NUM_POINTS.
     */
    private static int INIT_NUM_POINTS = 20;
    private static int NUM_POINTS = INIT_NUM_POINTS;
    private float[] mPoints;
    /**
     * Holds one more point than mPoints; makePoints places that extra point just past the line's
     * end.
     */
    private float[] mOilBrush2Points;
    /**
     * Built lazily in onDraw for the WaterColorBrush path; its length depends on the stroke width,
     * so it is rebuilt when the width changes.
     */
    private float[] mWaterColorPoints;

    private SpenPenPluginManager mPenPluginManager;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList;

    /**
     * One pressure per point in mPoints, filled by makePoints from 0.7 downward.
     */
    private float[] mPressures;

    private Context mContext;
    private Bitmap mBitmap;
    private Paint mBitmapPaint;
    private RectF mRect;

    /**
     * Set by setStrokeSize and cleared once the watercolor points are rebuilt.
     */
    private boolean mStrokeWidthChanged = false;
    private float mStrokeWidth = 20;
    private int mColor = Color.BLACK;
    private String mPenType;
    private String mAdvancedSetting;
    private boolean mIsEraserEnabled = false;
    /**
     * Bounds cached by onLayout; makePoints and the watercolor path use only bottom minus top, to
     * centre the stroke vertically.
     */
    private int mleft = 0;
    private int mright = 0;
    private int mtop = 0;
    private int mbottom = 0;

    /**
     * Static, and overwritten from a dimension resource in construct, so the value is shared by
     * all instances and setScale scales the latest one.
     */
    private static int PREVIEW_STROKE_PADDING = 35;
    private int mPreviewStrokePadding = PREVIEW_STROKE_PADDING;

    /**
     * Number of valid x,y pairs in mWaterColorPoints; onDraw iterates over this count, not the
     * array length.
     */
    private int mWaterColorPointCount = 20;

    /**
     * Shorter side of the display in pixels, fixed at construction. It is used both as the
     * plugin's screen resolution and to convert the plugin's maximum size to pixels.
     */
    private int mCanvasWidth;

    /**
     * With INIT_NUM_POINTS at 20 this is 21.
     */
    private static int OILBRUSH2_NUM_POINTS = INIT_NUM_POINTS + 1;

    /**
     * Width threshold below which setScale treats the screen as a phone.
     */
    private static final int TABLET_MIN_DP = 457;

    /**
     * The plugin's maximum size is relative to a 360-unit-wide screen. With a canvas width of 1080
     * and a maximum of 72, onDraw computes 72 * 1080 / 360 = 216 pixels.
     */
    private static final float SCREEN_UNIT = 360.0f;
    /**
     * Light gray background shown behind colours that SpenSettingUtil.isAdaptiveColor accepts.
     */
    private static final int ADAPTIVE_BG = 0xFFEFEFEF;


    public SpenBrushPreview(Context context) {
        super(context);
        construct(context);
    }

    public SpenBrushPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenBrushPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }

    /**
     * Picks the shorter display side whatever the orientation: both 1080x2340 and 2340x1080 give
     * 1080.
     */
    public void construct(Context context) {

        mContext = context;
        mPoints = new float[INIT_NUM_POINTS * 2];
        mPressures = new float[INIT_NUM_POINTS];
        mOilBrush2Points = new float[OILBRUSH2_NUM_POINTS * 2];
        mRect = new RectF();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        if (dm.widthPixels < dm.heightPixels) {
            mCanvasWidth = dm.widthPixels;
        } else {
            mCanvasWidth = dm.heightPixels;
        }

        // Writing the static field changes the default padding for every instance, not just this
        // one.
        PREVIEW_STROKE_PADDING = Math.round(getDimensionPixelSize(R.dimen.brush_pen_preview_padding));
        mPreviewStrokePadding = PREVIEW_STROKE_PADDING;
    }

    /**
     * A null mContext marks the view as closed, so a second call returns at once and onLayout
     * stops rebuilding points.
     */
    public void close() {

        if (mContext == null) {
            return;
        }

        mPoints = null;
        mPressures = null;
        mWaterColorPoints = null;
        mOilBrush2Points = null;
        mPenType = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mRect = null;
        mBitmapPaint = null;
        mContext = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (mContext == null) {
            return;
        }

        // Points are rebuilt only when the bounds actually change; unchanged layouts keep the
        // previous arrays.
        if (changed) {
            mleft = left;
            mtop = top;
            mright = right;
            mbottom = bottom;
            makePoints();
        }
    }

    /**
     * Recomputes the stroke points from the current width; onDraw calls it on every frame.
     */
    private void checkResolution() {
        makePoints();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // A zero width or height keeps the previous bitmap rather than allocating an empty one. A
        // valid size recycles the old bitmap before replacing it.
        if (w > 0 && h > 0) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // An index of -1 means no plugin is registered under mPenType, so nothing is drawn and the
        // background stays as it is.
        int index = mPenPluginManager.getPenPluginIndexByPenName(mPenType);
        if (index == -1) {
            return;
        }
        SpenPenInterface penInterface = mPenPluginInfoList.get(index).getPenPluginObject();

        // The plugin object is loaded on demand; after loading, the entry is read again, and
        // drawing is skipped if it is still missing.
        if (penInterface == null) {
            mPenPluginManager.loadPenPlugin(mContext, mPenType);
            penInterface = mPenPluginInfoList.get(index).getPenPluginObject();
            if (penInterface == null) {
                return;
            }
        }
        // The plugin draws into the preview's own bitmap; the bitmap is detached again after the
        // stroke.
        penInterface.setBitmap(mBitmap);
        // attribute 4: pen supports advanced settings
        if (penInterface.getPenAttribute(4)) {
            if (mAdvancedSetting != null)
                penInterface.setAdvancedSetting(mAdvancedSetting);
        }

        // Shrinks the stroke so the largest possible size fits within 95% of the view height. For
        // example, a maximum of 100 with a canvas width of 1080 gives maxSize 300; a height of 200
        // gives a limit of 190, a scale of about 0.633, and a width of 20 becomes about 12.7.
        float scale = 1;
        float maxSize = (float)(penInterface.getMaxSettingValue() * mCanvasWidth)/SCREEN_UNIT;
        float limitSize = (float)this.getHeight() * 0.95f;
        if (maxSize > limitSize)
            scale = limitSize/maxSize;

        float strokeWidth = mStrokeWidth*scale;
        Log.d(TAG, "stroke scale : " + scale  +  ", " + maxSize  + ", " + limitSize);
        penInterface.setSize(strokeWidth);
        penInterface.setScreenResolution(mCanvasWidth, mCanvasWidth);
        penInterface.setColor(mColor);

        // An enabled eraser is switched off on the plugin for the preview so it lays down ink; it
        // is switched back on after drawing.
        if (mIsEraserEnabled) {
            if (penInterface.isEraserEnabled()) {
                penInterface.setEraserEnabled(false);
            }
        }

        MotionEvent e = null;

        // Clearing first keeps earlier strokes from piling up, since onDraw redraws the whole
        // stroke each time.
        mBitmap.eraseColor(Color.TRANSPARENT);
        checkResolution();

        // For pen names containing OilBrush3, a batched down event is drawn first. The loop
        // rebuilds the move event on each pass and draws only once after it, so the plugin gets a
        // single move at index NUM_POINTS - 2. The up event comes (NUM_POINTS - 1) * 20 = 380 ms
        // after down.
        if (mPenType.contains("OilBrush3")) {
            long time = System.currentTimeMillis();
            e = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_DOWN,
                    mPoints[0] + 0, mPoints[1], mPressures[0], strokeWidth, 0, 0.0f, 0.0f, 0, 0);
            e.addBatch(time, mPoints[0] + 0, mPoints[1], mPressures[0], strokeWidth, 0);
            penInterface.draw(e, mRect);
            e.recycle();

            e = MotionEvent.obtain(time, time,
                    MotionEvent.ACTION_MOVE,
                    mPoints[0], mPoints[1], mPressures[0], strokeWidth, 0, 0.0f, 0.0f, 0, 0);

            for (int i = 1; i < NUM_POINTS - 1; i++) {
                e.recycle();
                e = MotionEvent.obtain(time, time,
                        MotionEvent.ACTION_MOVE, mPoints[i * 2], mPoints[i * 2 + 1],
                        mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                e.addBatch(time, mPoints[i * 2],
                        mPoints[i * 2 + 1],
                        mPressures[i], strokeWidth, 0);
            }

            penInterface.draw(e, mRect);
            e.recycle();

            long upTime = time + (NUM_POINTS - 1) * 20L;
            e = MotionEvent.obtain(time, upTime,
                    MotionEvent.ACTION_UP, mPoints[(NUM_POINTS - 1) * 2] - 0,
                    mPoints[(NUM_POINTS - 1) * 2 + 1], mPressures[NUM_POINTS - 1], strokeWidth, 0, 0.0f, 0.0f,
                    0, 0);
            e.addBatch(upTime, mPoints[(NUM_POINTS - 1) * 2] - 0,
                    mPoints[(NUM_POINTS - 1) * 2 + 1], mPressures[NUM_POINTS - 1],
                    strokeWidth,
                    0);
            penInterface.draw(e, mRect);
            e.recycle();

        } else if (mPenType.contains("BrushPen")) {
            long time = 0;
            long downtime = 0;
            for (int i = 0; i < NUM_POINTS; i++) {
                if (i == 0) {
                    downtime = System.currentTimeMillis();
                    e = MotionEvent.obtain(downtime, downtime,
                            MotionEvent.ACTION_DOWN, mPoints[i * 2] + 0, mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);

                    MotionEvent e2 =  SpenSettingUtil.createEvent(e, -1.570f, 0.0f);
                    e.recycle();
                    penInterface.draw(e2, mRect);
                    e2.recycle();
                } else {
                    if (i == NUM_POINTS - 1) {
                        time += (NUM_POINTS - i);
                        e = MotionEvent.obtain(downtime, downtime + time,
                                MotionEvent.ACTION_UP, mPoints[i * 2] - 0, mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);

                        MotionEvent e2 =  SpenSettingUtil.createEvent(e, -1.570f, 0.0f);
                        e.recycle();
                        penInterface.draw(e2, mRect);
                        e2.recycle();
                    } else {
                        time += (NUM_POINTS - i);
                        e = MotionEvent.obtain(downtime, downtime + time,
                                MotionEvent.ACTION_MOVE, mPoints[i * 2], mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);

                        MotionEvent e2 =  SpenSettingUtil.createEvent(e, -1.570f, 0.0f);
                        e.recycle();
                        penInterface.draw(e2, mRect);
                        e2.recycle();
                    }
                }
            }
        } else if (mPenType.contains("WaterColorBrush")) {
            if (mStrokeWidthChanged || mWaterColorPoints == null) {
                // The padding is twice the stroke padding plus the margin, and it is taken from
                // both ends.
                int padding = mPreviewStrokePadding*2 +
                        getResources().getDimensionPixelSize(R.dimen.drawing_brush_preview_margin);
                int width = mright - mleft - padding*2;
                int height = mbottom - mtop;
                float startPointX = padding;
                float startPointY = height / 2.0f;
                float endPointY = height / 2.0f;
                float endPointX = width + startPointX;
                float interval = width / 4.0f;

                Path path = new Path();
                path.moveTo(startPointX, startPointY);
                path.cubicTo(startPointX + interval, startPointY,
                        startPointX + interval * 3, startPointY,
                        endPointX, endPointY);

                PathMeasure pathMeasure = new PathMeasure(path, false);
                // Uses ten points per stroke width of path length: a 600-pixel path at width 20
                // gives 300 points, so thinner strokes get denser points.
                int pointCount = (int) ((pathMeasure.getLength() / strokeWidth) * 10.0f);
                mWaterColorPointCount = pointCount;
                mWaterColorPoints = new float[pointCount * 2];
                // The last slot is set to the exact end point, because the sampling loop stops
                // before it.
                mWaterColorPoints[(pointCount - 1) * 2] = endPointX;
                mWaterColorPoints[(pointCount - 1) * 2 + 1] = endPointY;

                for(int i=0; i<pointCount-1; i++){
                    float[] pos = {0.0f,0.0f};
                    // Samples at fraction i / pointCount, so the sampled points reach only
                    // (pointCount - 2) / pointCount of the length before the explicit end point.
                    pathMeasure.getPosTan(pathMeasure.getLength() * (1.0f / pointCount * i), pos, null);
                    mWaterColorPoints[i*2] = pos[0];
                    mWaterColorPoints[i*2+1] = pos[1];
                }

                mStrokeWidthChanged = false;
            }
            // Watercolor events use a constant pressure of 0.5 instead of mPressures, and are
            // spaced 20 ms apart.
            long time = 0;
            for (int i = 0; i < mWaterColorPointCount; i++) {
                if (i == 0) {
                    time = System.currentTimeMillis();
                    e = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_DOWN,
                            mWaterColorPoints[i * 2] + 0,
                            mWaterColorPoints[i * 2 + 1], 0.5f, strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                    e.addBatch(time, mWaterColorPoints[i * 2] + 0,
                            mWaterColorPoints[i * 2 + 1], 0.5f, strokeWidth, 0);
                    penInterface.draw(e, mRect);
                    e.recycle();
                } else {
                    if (i == mWaterColorPointCount - 1) {
                        e = MotionEvent.obtain(time, time + i * 20,
                                MotionEvent.ACTION_UP,
                                mWaterColorPoints[i * 2] - 0,
                                mWaterColorPoints[i * 2 + 1], 0.5f, strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                        e.addBatch(time + i * 20, mWaterColorPoints[i * 2] - 0,
                                mWaterColorPoints[i * 2 + 1], 0.5f, strokeWidth, 0);
                        penInterface.draw(e, mRect);
                        e.recycle();
                    } else {
                        e = MotionEvent.obtain(time, time + i * 20,
                                MotionEvent.ACTION_MOVE,
                                mWaterColorPoints[i * 2],
                                mWaterColorPoints[i * 2 + 1], 0.5f, strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                        e.addBatch(time + i * 20, mWaterColorPoints[i * 2],
                                mWaterColorPoints[i * 2 + 1], 0.5f, strokeWidth, 0);
                        penInterface.draw(e, mRect);
                        e.recycle();
                    }
                }
            }
        } else {
            // For all other pens, the down event carries no batch entry, while move and up events
            // add one at the same time, which is 20 ms per point after down.
            long time = 0;
            for (int i = 0; i < NUM_POINTS; i++) {
                if (i == 0) {
                    time = System.currentTimeMillis();
                    e = MotionEvent.obtain(time, time,
                            MotionEvent.ACTION_DOWN,
                            mPoints[i * 2] + 0, mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                    penInterface.draw(e, mRect);
                    e.recycle();
                } else {
                    if (i == NUM_POINTS - 1) {
                        e = MotionEvent.obtain(time, time + i * 20,
                                MotionEvent.ACTION_UP, mPoints[i * 2] - 0,
                                mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                        e.addBatch(time + i * 20, mPoints[i * 2] - 0,
                                mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0);
                        penInterface.draw(e, mRect);
                        e.recycle();
                    } else {
                        e = MotionEvent.obtain(time, time + i * 20,
                                MotionEvent.ACTION_MOVE, mPoints[i * 2],
                                mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0, 0.0f, 0.0f, 0, 0);
                        e.addBatch(time + i * 20, mPoints[i * 2],
                                mPoints[i * 2 + 1], mPressures[i], strokeWidth, 0);
                        penInterface.draw(e, mRect);
                        e.recycle();
                    }
                }
            }
        }
        // Detaches the bitmap so the plugin does not keep drawing into the preview's buffer.
        penInterface.setBitmap(null);

        if (mIsEraserEnabled) {
            penInterface.setEraserEnabled(true);
        }

        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);

        // Restores the unscaled size on the plugin object, which may be shared outside this
        // preview, whenever the fit-to-height scaling changed it.
        if (scale != 1.0f) {
            penInterface.setSize(mStrokeWidth);
        }
    }

    /**
     * Only stores the value and marks the watercolor points as stale; the next onDraw rebuilds
     * them.
     */
    public void setStrokeSize(float size) {
        mStrokeWidth = size;
        mStrokeWidthChanged = true;
    }

    /**
     * Replaces only the top byte: a colour of 0xFF123456 with alpha 0x80 becomes 0x80123456.
     */
    public void setStrokeAlpha(int alpha) {
        mColor = (mColor & 0x00FFFFFF); // erase alpha
        mColor = (alpha << 24) | mColor;
    }

    /**
     * Replaces the full ARGB value, including alpha, and updates the background for adaptive
     * colours.
     */
    public void setStrokeColor(int color) {
        mColor = color;
        setAdaptiveColor();
    }

    public void setPenType(String type) {
        mPenType = type;
    }

    public void setStrokeAdvancedSetting(String advancedSetting) {
        mAdvancedSetting = advancedSetting;
    }

    public void setEraserEnabled(boolean isEnabled) {
        mIsEraserEnabled = isEnabled;
    }

    /**
     * Caches the plugin list, because onDraw indexes it with positions returned by
     * getPenPluginIndexByPenName.
     */
    public void setPenPlugin(SpenPenPluginManager penPluginManager) {
        mPenPluginManager = penPluginManager;
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    /**
     * Widths below 457 get 1.7 times the padding, truncated: a padding of 35 becomes 59. Otherwise
     * the shared default is used unchanged.
     */
    public void setScale(float tri) {
        float scale = 1;        
        if (tri < TABLET_MIN_DP) // check phone scale. 457dp
            scale = 1.7f;
        
        mPreviewStrokePadding = (int) (scale * PREVIEW_STROKE_PADDING);
    }


    /**
     * The horizontal inset is 2.5 times the stroke padding plus the margin. The span is divided by
     * NUM_POINTS although only NUM_POINTS - 1 gaps precede the end point. With a width of 1000 and
     * an inset of 100, the gap is 40, points 0 to 18 fall at 100 to 820, and the last point sits
     * at 900.
     */
    private void makePoints() {
        int paddingX = (int)(mPreviewStrokePadding*2.5f) + getResources().getDimensionPixelSize(R.dimen.drawing_brush_preview_margin);
        float gapX = (float) (this.getWidth() - paddingX * 2) / (NUM_POINTS);
        int height = mbottom - mtop;
        float startPointX = (float) paddingX;
        float startPointY = (float) height / 2.0f;
        float endPointY = (float) height / 2.0f;
        float endPointX = (this.getWidth() - paddingX * 2) + startPointX;

        mPoints[(NUM_POINTS - 1) * 2] = endPointX;
        mPoints[(NUM_POINTS - 1) * 2 + 1] = endPointY;

        mOilBrush2Points[(NUM_POINTS - 1) * 2] = endPointX;
        mOilBrush2Points[(NUM_POINTS - 1) * 2 + 1] = endPointY;

        for (int i = 0; i < NUM_POINTS - 1; i++) {
            mPoints[i * 2] = startPointX + (i * gapX);
            mPoints[i * 2 + 1] = startPointY;

            mOilBrush2Points[i * 2] = startPointX + (i * gapX);
            mOilBrush2Points[i * 2 + 1] = startPointY;
        }

        // Index NUM_POINTS is the extra slot in mOilBrush2Points, placed 12 pixels right of and 7
        // pixels above the end point.
        mOilBrush2Points[NUM_POINTS * 2] = endPointX + 12.0f;
        mOilBrush2Points[NUM_POINTS * 2 + 1] = endPointY - 7.0f;

        // Pressure falls linearly by 0.3 / NUM_POINTS = 0.015 per point, from 0.7 at the start to
        // 0.415 at index 19.
        mPressures[0] = 0.7f;
        float pressureGap = 0.3f / NUM_POINTS;

        for (int i = 1; i < NUM_POINTS; i++) {
            mPressures[i] = mPressures[i - 1] - pressureGap;
        }
    }

    private float getDimensionPixelSize(int id) {
        return mContext.getResources().getDimensionPixelSize(id);
    }

    /**
     * Switches between the light gray and a transparent background, depending on whether the
     * current colour is adaptive.
     */
    private void setAdaptiveColor() {
        if (SpenSettingUtil.isAdaptiveColor(mColor)) {
            setBackgroundColor(ADAPTIVE_BG);
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
