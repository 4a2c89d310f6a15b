/*
 * Shows a tappable icon beside a set of page objects and highlights those objects, turning a tap
 * on the icon into a selection or hyperlink callback. setObject wraps the objects in an inner
 * ObjectGroup that acts as one object for the base control. setActionLinkInfo then picks the icon
 * drawables. onDraw lazily builds two cached bitmaps, the stroke highlight and the icon, and
 * places the icon next to the rightmost object. Zoom, size, dim, outline, object changes and close
 * discard both caches so the next draw rebuilds them. setObject must run before zoom, size-change,
 * draw or touch-up handling, since those read the group without a null check.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.util.SpenControlUtil;
import com.samsung.android.spen.R;
import com.samsung.android.spr.drawable.Spr;

import java.util.ArrayList;

/**
 * The SpenActionLink class shows an action link icon over the linked objects and reports clicks on it.
 */


public class SpenActionLink extends SpenControlBase
{
    /**
     * Log tag used by every Log call in this control.
     */
    private static final String TAG = "SpenActionLink";
    
    /** @hide */
    public static final int LINK_TYPE_CALCULATOR = 1;
    /** @hide */
    public static final int LINK_TYPE_CALL = 2;
    /** @hide */
    public static final int LINK_TYPE_MSG = 3;
    /** @hide */
    public static final int LINK_TYPE_SHAPE = 4;
    /** @hide */
    public static final int LINK_TYPE_WEB = 5;

    /**
     * Used to load drawables in setActionLinkInfo; close sets it to null.
     */
    private Context mContext;
    /**
     * Group wrapper built by setObject; it stays null until then, and most overrides dereference
     * it directly.
     */
    private ObjectGroup mObject;
    /**
     * Cached highlight of the linked strokes, sized to the group's drawn rect in view coordinates;
     * rebuilt on the next draw after recycleDrawingBitmap.
     */
    private Bitmap mDrawingBitmap;
    /**
     * Cached icon image, background plus type icon, square of the density-scaled icon size;
     * recycled together with mDrawingBitmap.
     */
    private Bitmap mIconBitmap;
    /**
     * Only written by setGroup and read by isGroup.
     */
    private boolean mIsGrouped;
    /**
     * Receives the link id when the icon of a shape-type link is tapped.
     */
    private SelectListener mSelectListener;
    /**
     * Foreground icon for the current link type, chosen in setActionLinkInfo; it stays null for
     * types outside 1..5 unless an earlier call set it.
     */
    private Drawable mActionLinkIconDrawable;
    /**
     * Background drawn under the type icon, loaded from the first entry of ResourceID.
     */
    private Drawable mBgDrawable;
    /**
     * Icon bounds in view coordinates, recomputed on every draw and used by onTouchEvent for hit
     * testing, so a tap is tested against the last drawn position.
     */
    private RectF mIconRect;
    /**
     * One of the LINK_TYPE_* values, or 0 before setActionLinkInfo; it selects the icon placement
     * and the callback used on tap.
     */
    private int mActionLinkType;
    /**
     * Passed unchanged to onHyperTextClicked when a non-shape icon is tapped.
     */
    private String mActionLinkText;
    /**
     * Passed unchanged as the third argument of onHyperTextClicked.
     */
    private int mDatetime;
    /**
     * Receives hyperlink clicks for every link type except shape.
     */
    private SpenActionLinkListener mActionLinkListener;
    /**
     * Taken once from the context in the constructor; both its density and densityDpi scale the
     * icon size and gaps.
     */
    private final DisplayMetrics mLocalDisplayMetrics;
    /**
     * Starts at -1 until setActionLinkInfo assigns it; reported through SelectListener.onSelect.
     */
    private int mActionLinkId;
    
    /**
     * Icon edge length in density-independent units; multiplied by density and rounded up, e.g. 29
     * at density 3.0 gives 87 px.
     */
    private int ICON_SIZE = 29;

    /**
     * @hide
     */
    public interface SelectListener {
        /**
         * Called when click action link icon to check the action link is selected.
         *
         * @param linkId The id of action link.
         */
        void onSelect(int linkId);
    }

    /**
     * Resource index mapping table for drawable
     */

    private static int[] ResourceID = {
            R.drawable.note_handwriting_actionlink_ic_bg,
            R.drawable.note_handwriting_actionlink_ic_calculator,
            R.drawable.note_handwriting_actionlink_ic_call,
            R.drawable.note_handwriting_actionlink_ic_msg,
            R.drawable.note_handwriting_actionlink_ic_shape,
            R.drawable.note_handwriting_actionlink_ic_web
    };
    
    /**
     * A constructor to create the SpenActionLink of the control.
     *
     * @param context A context of SDK application or a package context of HWPenSDK.
     * @param pageDoc A pageDoc is a document level information to set values to the SpenActionLink.
     */
    
    public SpenActionLink(Context context, SpenPageDoc pageDoc) 
    {
        // The base control receives the page document; everything else starts empty until
        // setObject and setActionLinkInfo are called.
        super(context, pageDoc);
        mObject = null;
        mContext = context;
        mDrawingBitmap = null;
        mIconBitmap = null;
        mIsGrouped = false;
        mSelectListener = null;
        mActionLinkType = 0;
        mActionLinkText = "";
        mDatetime = 0;
        mActionLinkId = -1;
        // Captured here, so density changes after construction are not seen by the icon sizing.
        mLocalDisplayMetrics = context.getResources().getDisplayMetrics();
        mIconRect = new RectF();
        // The link control only highlights and reacts to taps, so smart guides are turned off.
        setSmartGuideEnabled(false);
    }

    /**
     * Sets ArrayList instance of object information.
     */

    public void setObject(ArrayList<SpenObjectBase> objectList) {
        // A null list leaves any previously set group and its state untouched.
        if(objectList == null) {
            return;
        }

        // A new group wrapper is created on each call, so no cached union rect, delta point,
        // rotation or resize option carries over.
        mObject = new ObjectGroup();
        // The group keeps the caller's list reference, so getObject and getObjectList hand back
        // that same list.
        mObject.setObjectList(objectList);

        // Combines the options of all objects: rotatable stays true only if every object is
        // rotatable, and resize becomes 2 if any object reports option 2.
        int size = objectList.size();
        boolean rotatable = true;
        int resize = 1;
        for(int i = 0; i < size; i++) {
            SpenObjectBase object = objectList.get(i);
            if(object.getResizeOption() == 2) {
                resize = 2;
            }

            if(object.isRotatable() == false) {
                rotatable = false;
            }

            // Once both values have reached their most restrictive setting, later objects cannot
            // change the result, so the scan stops early.
            if((resize == 2)
                    && (rotatable == false)) {
                break;
            }
        }
        mObject.setRotatable(rotatable);
        // The group's option is only raised to 2; otherwise the group's own default is left in
        // place, and ObjectGroup.getResizeOption reports 1 in that case.
        if(resize == 2) {
            mObject.setResizeOption(2);
        }

        // The rotation is reset before the group is handed to the base control as its object.
        setRotateAngle(0);
        setObjectBase(mObject);
    }

    /**
     * Sets Action Link information to this hyper text control.
     *
     * @param linkId link id of the Action Link
     * @param linkType type of the Action Link
     * @param linkText text of the Action Link. can be web url or phone number
     * @param timeStamp time stamp. Note create time
     */

    /** @hide */
    public void setActionLinkInfo(int linkId, int linkType, String linkText, int timeStamp)
    {
        // Stores the link data and loads drawables; the cached icon bitmap is not recycled here,
        // so a previously drawn icon stays until the caches are cleared.
        Log.d(TAG, "setActionLinkInfo- type:" + linkType + ", text:" + linkText + ", datetime:" + timeStamp);
        mActionLinkType = linkType;
        mActionLinkText = linkText;
        mDatetime = timeStamp;
        mActionLinkId = linkId;

        // ResourceID is indexed directly by type, so types 1..5 map to entries 1..5; any other
        // type matches no case and keeps the previous icon drawable.
        switch(mActionLinkType) {
            case LINK_TYPE_CALCULATOR:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[mActionLinkType], null);
                break;

            case LINK_TYPE_CALL:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[mActionLinkType], null);
                break;

            case LINK_TYPE_MSG:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[mActionLinkType], null);
                break;

            case LINK_TYPE_SHAPE:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[mActionLinkType], null);
                break;

            case LINK_TYPE_WEB:
                mActionLinkIconDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[mActionLinkType], null);
                break;
        }

        // Set bg icon
        mBgDrawable = Spr.getDrawable(mContext.getResources(), ResourceID[0], null);
    }

    /** @hide */
    public int getmActionLinkId() {
        // Returns the id given to setActionLinkInfo, or -1 if it was never called.
        return mActionLinkId;
    }

    /**
     * @hide
     */
    public void setActionLinkListener(SpenActionLinkListener actionLinkListner) {
        // Replaces any earlier listener; null disables hyperlink callbacks.
        mActionLinkListener = actionLinkListner;
    }

    /**
     * @hide
     */
    public void setActionLinkSelectListener(SelectListener selectListener) {
        // Replaces any earlier listener; null makes taps on a shape icon do nothing.
        mSelectListener = selectListener;
    }

    /**
     * Returns the same list passed to setObject, or null if no group exists yet.
     */
    public ArrayList<SpenObjectBase> getObject() {
        ArrayList<SpenObjectBase> objectList = null;
        
        if(mObject != null) {
            objectList = mObject.getObjectList();
        }
        
        return objectList;
    }

    @Override
    public RectF getRect() {
        // With a group, converts the group's absolute rect into view coordinates after refreshing
        // the coordinate info; without one, defers to the base control.
        RectF rect = null;
        
        if(mObject != null) {
            rect = mObject.getRect();
            
            RectF ret = new RectF();
            resetCoordinateInfo();
            relativeCoordinate(ret, rect, getCoodinateInfo());
            
            rect = ret;
        } else {
            rect = super.getRect();
        }
        
        return rect;
    }
    
    @Override
    protected void onZoom() {
        // Rebuilds the union rect for the new zoom from the first object's current rect plus the
        // stored zoom-independent offset and size. Example: delta x 20 and bound width 100 at zoom
        // 3 with the first object centered at 400 gives cx 460 and a rect from 310 to 610.
        if(mObject.mObjectList != null && mObject.mObjectList.size() > 0) {
            RectF rect = mObject.mObjectList.get(0).getRect();
            
            RectF ret = new RectF();
            relativeCoordinate(ret, rect, getCoodinateInfo());

            float cx = ret.centerX() + (mObject.getDeltaPoint().x * getCoodinateInfo().zoomRatio);
            float cy = ret.centerY() + (mObject.getDeltaPoint().y * getCoodinateInfo().zoomRatio);
            float left = cx - (mObject.getBoundRectWidth() / 2f * getCoodinateInfo().zoomRatio);
            float rightBound = left + (mObject.getBoundRectWidth() * getCoodinateInfo().zoomRatio);
            float top = cy - (mObject.getBoundRectHeight() / 2f * getCoodinateInfo().zoomRatio);
            float bottomBound = top + (mObject.getBoundRectHeight() * getCoodinateInfo().zoomRatio);
            
            mObject.mUnionRect.set(left, top, rightBound, bottomBound);
            // The highlight and icon bitmaps were rendered at the old zoom, so they are discarded
            // before fit and redraw.
            recycleDrawingBitmap();
            fit();
            
            invalidate();
        }
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Same rebuild as onZoom, except the bitmaps are dropped first and the coordinate info is
        // reset after the base resize so the rect uses the new view size.
        if(mObject.mObjectList != null && mObject.mObjectList.size() > 0) {
            recycleDrawingBitmap();
            super.onSizeChanged(width, height, oldWidth, oldHeight);
            resetCoordinateInfo();
            RectF rect = mObject.mObjectList.get(0).getRect();
    
            RectF ret = new RectF();
            relativeCoordinate(ret, rect, getCoodinateInfo());
            
            float cx = ret.centerX() + (mObject.getDeltaPoint().x * getCoodinateInfo().zoomRatio);
            float cy = ret.centerY() + (mObject.getDeltaPoint().y * getCoodinateInfo().zoomRatio);
            float left = cx - (mObject.getBoundRectWidth() / 2f * getCoodinateInfo().zoomRatio);
            float rightBound = left + (mObject.getBoundRectWidth() * getCoodinateInfo().zoomRatio);
            float top = cy - (mObject.getBoundRectHeight() / 2f * getCoodinateInfo().zoomRatio);
            float bottomBound = top + (mObject.getBoundRectHeight() * getCoodinateInfo().zoomRatio);
            
            mObject.mUnionRect.set(left, top, rightBound, bottomBound);
            
            fit();
        }
    }
    
    @Override
    protected void onObjectChanged() {
        // Any object change makes the cached highlight stale, so it is dropped before the base
        // handling.
        recycleDrawingBitmap();
        super.onObjectChanged();
    }
    
    @Override
    protected void onObjectChanged(SpenObjectBase objectBase) {
        // Reports the whole linked list rather than the single changed object.
        if(getListener() != null) {
            getListener().onObjectChanged(mObject.getObjectList());
        }
    }
    
    private void drawHighlightLine(Canvas c, SpenObjectBase lineBase)
    {
        if(isObjectOutlineEnabled() == false) {
            return;
        }

        final Path path = SpenControlUtil.getLinePath(lineBase);
        if(path == null) {
            return;
        }

        // get line points(canvas)
        PathMeasure pm = new PathMeasure(path, false);
        float[] posArray = {0f, 0f};
        final int len = (int) pm.getLength();
        if(len == 0) {
            return;
        }
        pm.getPosTan(0, posArray, null);
        pm.getPosTan(len, posArray, null);
        
        PointF[] point = new PointF[len];
        for(int n = 0; n < len; n++) {
            pm.getPosTan(n, posArray, null);
            point[n] = new PointF();
            point[n].x = posArray[0];
            point[n].y = posArray[1];
        }
        
        CoordinateInfo coordinate = getCoodinateInfo();
        final float lineWidth = SpenControlUtil.getLineWidth(lineBase);

        Paint highlightPaint= getControlPaint().getPaint(6);
        highlightPaint.setStrokeWidth((int)(lineWidth * coordinate.zoomRatio));
        Paint highlightBorderPaint = getControlPaint().getPaint(15);
        highlightBorderPaint.setStrokeWidth((lineWidth * coordinate.zoomRatio) / 4f);
        
        Path drawPath = new Path();
        
        for(int n = 0; n < len; n++) {
            point[n].x = ((point[n].x - getCoodinateInfo().pan.x) * coordinate.zoomRatio) + coordinate.frameRect.left;
            point[n].y = ((point[n].y - coordinate.pan.y) * coordinate.zoomRatio) + coordinate.frameRect.top;
        }
        
        drawPath.setLastPoint(point[0].x, point[0].y);
        for(int i = 0; i < len; i++) {
            drawPath.lineTo(point[i].x, point[i].y);
        }
        
        c.drawPath(drawPath, highlightPaint);
        c.drawPath(drawPath, highlightBorderPaint);
    }

    /**
     * Only objects of type 1 are cast to strokes and highlighted; every other type is skipped, so
     * a list without strokes gives an empty highlight bitmap.
     */
    private void drawListHighlight(Canvas c) {
        ArrayList<SpenObjectBase> objects = mObject.getObjectList();

        for(SpenObjectBase obj : objects) {
            switch(obj.getType()) {
                case 1:
                    drawHighlightStroke(c, (SpenObjectStroke) obj);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void setDimEnabled(boolean enabled) {
        // The cached bitmaps are dropped so the next draw reflects the new dim setting.
        super.setDimEnabled(enabled);
        recycleDrawingBitmap();
    }
    
    @Override
    public void setObjectOutlineEnabled(boolean enable) {
        // Dropped before the setting changes so the next draw renders with the new outline state.
        recycleDrawingBitmap();
        super.setObjectOutlineEnabled(enable);
    }

    @Override
    public  boolean onTouchEvent(MotionEvent event)
    {
        // Ignored events and events after close are not consumed.
        if(event == null) {
            return false;
        }

        if (isClosed()) {
            return false;
        }

        // A second pointer closes the control and consumes the event.
        if(event.getPointerCount() > 1) {
            close();
            return true;
        }

        switch(event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Keeps the parent from taking over the gesture while the tap is evaluated.
            getParent().requestDisallowInterceptTouchEvent(true);
            float x = (float)event.getX();
            float y = (float)event.getY();
            
            // Hit test against the icon bounds from the last draw; a down outside them closes the
            // control.
            RectF precision_Rect = new RectF();
            precision_Rect.left = mIconRect.left;
            precision_Rect.top = mIconRect.top;
            precision_Rect.right = mIconRect.right;
            precision_Rect.bottom = mIconRect.bottom;

            if(precision_Rect.contains(x, y)) {
                Log.d(TAG, "Action Link icon clicked");
                // Shape links report only their id; every other type goes to the hyperlink
                // listener when one is set.
                if(mActionLinkType == LINK_TYPE_SHAPE) {
                    if(mSelectListener != null) {
                        mSelectListener.onSelect(mActionLinkId);
                    }
                } else if(mActionLinkListener != null) {
                        // Maps the link type to the code passed to the listener: calculator 6,
                        // call 3, message 7, web 1, and 0 for any other type.
                        int hyperText = 0;
                        switch (mActionLinkType) {
                            case LINK_TYPE_CALCULATOR:
                                hyperText = 6;
                                break;
                            case LINK_TYPE_CALL:
                                hyperText = 3;
                                break;
                            case LINK_TYPE_MSG:
                                hyperText = 7;
                                break;
                            case LINK_TYPE_WEB:
                                hyperText = 1;
                                break;
                            default:
                                break;
                        }

                        mActionLinkListener.onHyperTextClicked(mActionLinkText, hyperText, mDatetime);
                        // Only this branch returns the base handler's result; every other path
                        // returns false.
                        return super.onTouchEvent(event);
                }
            } else {
                close();
            }
            break;

        case MotionEvent.ACTION_UP:
            // Any finger lift closes the control.
            close();
            break;

        case MotionEvent.ACTION_MOVE:
            break;
        
        default:
            break;
        }

        return false;
    }
    @Override
    public boolean onHoverEvent(MotionEvent event)
    {
        // Hover events are never consumed by this control.
        return false;
    }
    
    @Override
    protected void drawDimmingWindow(Canvas canvas) {

    }

    @Override
    public void onDraw(Canvas c) {
        // Style 3 suppresses all drawing; mObject must be set before a draw reaches the lines
        // below.
        if (c == null || getStyle() == 3) {
            return;
        }

        RectF rect = new RectF();
        // make highlight bitmap of the linked objects
        relativeCoordinate(rect, mObject.getDrawnRect(), getCoodinateInfo());
        Log.d(TAG, "drawListHighlight dstRect:" + rect.toString());
        if(mDrawingBitmap == null) {
            // Sized to the group's drawn rect in view coordinates, truncated to whole pixels; it
            // is built once and reused until recycleDrawingBitmap clears it.
            mDrawingBitmap = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
            
            if(mDrawingBitmap == null) {
                Log.e(TAG, "Fail to create bitmap");
                return;
            }
            
            Canvas canvas = new Canvas(mDrawingBitmap);
            
            canvas.save();
            // Shifts drawing so the group's top-left corner lands on the bitmap origin, e.g. a
            // rect starting at (120, 80) draws its content at (0, 0).
            canvas.translate(-rect.left, -rect.top);
            drawListHighlight(canvas);
            
            canvas.restore();
        }
        // The bitmap is stretched back into the same view rect it was sized from.
        c.drawBitmap(mDrawingBitmap, null, rect, new Paint());

        // draw action link icon
        int iconSize = (int) Math.ceil(ICON_SIZE * mLocalDisplayMetrics.density);

        if(mIconBitmap == null) {
            mIconBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            if(mIconBitmap == null) {
                Log.e(TAG, "Fail to create icon bitmap");
                return;
            }

            // The background is drawn first, so the type icon sits on top of it. The drawables are
            // drawn to fill the icon bitmap.
            Canvas IconCanvas = new Canvas(mIconBitmap);
            if(mBgDrawable != null) {
                mBgDrawable.setBounds(0, 0, iconSize, iconSize);
                mBgDrawable.draw(IconCanvas);
            }

            if(mActionLinkIconDrawable != null) {
                mActionLinkIconDrawable.setBounds(0, 0, iconSize, iconSize);
                mActionLinkIconDrawable.draw(IconCanvas);
            }
        }
        // The position is recomputed every draw, so panning or moved objects relocate the icon
        // without rebuilding its bitmap.
        setActionLinkInconRect();
        c.drawBitmap(mIconBitmap, null, mIconRect, new Paint());
    }

    /**
     * Picks the object whose drawn rect has the largest right edge, and a later object wins a tie
     * because the test is >=. The search starts from an empty rect at the origin, so if every
     * right edge is negative the result is that empty rect, converted to view coordinates.
     */
    private RectF getActionLinkPosition() {
        ArrayList<SpenObjectBase> list = mObject.getObjectList();
        RectF maxRect = new RectF();
        RectF relativeRect = new RectF();

        for(SpenObjectBase obj : list) {
            RectF rect = obj.getDrawnRect();

            if(rect.right >= maxRect.right) {
                maxRect.left = rect.left;
                maxRect.top = rect.top;
                maxRect.right = rect.right;
                maxRect.bottom = rect.bottom;
            }
        }

        relativeCoordinate(relativeRect, maxRect, getCoodinateInfo());
        return relativeRect;
    }

    /**
     * Places the icon above the rightmost object. Shape links align it to the object's right edge
     * and let it drop gapActionLinkPixel below the object's top. Other links align it to the left
     * edge and end it gapPixel above the top. At 480 dpi the gaps are 6 and 12 px.
     */
    private void setActionLinkInconRect() {
        RectF maxRect = getActionLinkPosition();
        RectF frameRect = getCoodinateInfo().frameRect;

        final int iconSize = (int) Math.ceil(ICON_SIZE * mLocalDisplayMetrics.density);
        final float gapPixel = (mLocalDisplayMetrics.densityDpi / 160f) * 2;
        final float gapActionLinkPixel = (mLocalDisplayMetrics.densityDpi / 160f) * 4;

        if(mActionLinkType == LINK_TYPE_SHAPE) {
            mIconRect.right = maxRect.right;
            mIconRect.bottom = maxRect.top + gapActionLinkPixel;
            mIconRect.top = mIconRect.bottom - iconSize;
            mIconRect.left = mIconRect.right - iconSize;
        } else {
            mIconRect.left = maxRect.left;
            mIconRect.bottom = maxRect.top - gapPixel;
            mIconRect.top = mIconRect.bottom - iconSize;
            mIconRect.right = mIconRect.left + iconSize;
        }

        // Keeps the icon inside the frame: with a frame top of 0, 6 px gap and 87 px icon, an icon
        // whose top would be -53 moves to span 6..93.
        if(mIconRect.top < (frameRect.top + gapPixel)) {
            mIconRect.top = frameRect.top + gapPixel;
            mIconRect.bottom = mIconRect.top + iconSize;
        }
        // Only the top and right edges are clamped; the icon may still extend past the left or
        // bottom of the frame.
        if(mIconRect.right > frameRect.right) {
            mIconRect.right = frameRect.right;
            mIconRect.left = mIconRect.right - iconSize;
        }
    }

    /**
     * @deprecated
     */
    @Deprecated
    public void setGroup(boolean isGrouped)
    {
        // Only stores the flag for isGroup.
        mIsGrouped = isGrouped;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public boolean isGroup()
    {
        return mIsGrouped;
    }
    
    @Override
    public ArrayList<SpenObjectBase> getObjectList() {
        // Returns the group's list directly, the same reference given to setObject, or null before
        // setObject.
        if(mObject != null) {
            return mObject.mObjectList;
        } else {
            return null;
        }
    }
    
    /** @hide */
    @Override
    public void close() {
        // Releases both bitmaps and drops the context, listeners and drawables before the base
        // close; using setActionLinkInfo afterwards would find the context null.
        recycleDrawingBitmap();
        mContext = null;
        mActionLinkListener = null;
        mSelectListener = null;
        mBgDrawable = null;
        mActionLinkIconDrawable = null;
        super.close();
    }
    
    @Override
    public void fit() {
        // Fits each object in turn, then the group through the base fit. A null object or null
        // rect means the object was removed, so the control closes itself and stops without
        // calling the base fit.
        if(mObject != null) {
            int size = mObject.getObjectList().size();
            ArrayList<SpenObjectBase> objectList = mObject.getObjectList();
            for(int i = 0; i < size; i++) {
                SpenObjectBase obj = objectList.get(i);
                if(obj == null || obj.getRect() == null) {
                    Log.d(TAG, "fit() : Already deleted object (getRect() is null)");
                    this.close();
                    return;
                }
                this.fit(obj, obj.getRect());
            }
            super.fit();
        }
    }

    /**
     * Converts the rect to view coordinates, then rotates its four corners about its center and
     * returns their bounding box. A rotation below 0.001 counts as none. A 100x50 rect turned a
     * quarter turn yields a 50x100 box about the same center.
     */
    protected RectF getBoundBoxObject(RectF oRect, float rotation) {
        RectF rect = new RectF();
        relativeCoordinate(rect, oRect, getCoodinateInfo());

        if(Math.abs(rotation) < 0.001f) {
            return rect;
        }

        final float cx = rect.centerX();
        final float cy = rect.centerY();

        PointF[] newRect = new PointF[4];
        newRect[0] = rotatePoint(cx, cy, rotation, new PointF(rect.left, rect.top));
        newRect[1] = rotatePoint(cx, cy, rotation, new PointF(rect.right, rect.top));
        newRect[2] = rotatePoint(cx, cy, rotation, new PointF(rect.left, rect.bottom));
        newRect[3] = rotatePoint(cx, cy, rotation, new PointF(rect.right, rect.bottom));

        float left = newRect[0].x;
        float top = newRect[0].y;
        float rightBound = newRect[0].x;
        float bottomBound = newRect[0].y;
        for(int i = 1; i < 4; i++) {
            if(left >= newRect[i].x) {
                left = newRect[i].x;
            }

            if(rightBound <= newRect[i].x) {
                rightBound = newRect[i].x;
            }

            if(top >= newRect[i].y) {
                top = newRect[i].y;
            }

            if(bottomBound <= newRect[i].y) {
                bottomBound = newRect[i].y;
            }
        }
        rect.set(left, top, rightBound, bottomBound);
        return rect;
    }

    /**
     * Both caches are cleared together; onDraw recreates whichever one is null.
     */
    protected void recycleDrawingBitmap() {
        if(mDrawingBitmap != null) {
            mDrawingBitmap.recycle();
            mDrawingBitmap = null;
        }
        if(mIconBitmap != null) {
            mIconBitmap.recycle();
            mIconBitmap = null;
        }
    }
    
    @Override
    protected void handleTouchUpEvent(ControlTouchManager.TouchZone zone, PointF point) {
        // After the base handling, the touch-up zone type is passed on with the linked objects so
        // they can react as well.
        super.handleTouchUpEvent(zone, point);
        SpenControlUtil.handleTouchUpEvent(mObject.getObjectList(), zone.getType());
    }

    /**
     * Group Object information.
     */
    private class ObjectGroup extends SpenObjectBase { 
        
        /**
         * Angle last applied through setRotation; getRect rebuilds the union rect only while this
         * is near zero.
         */
        private float mRotation = 0f;
        /**
         * Union width and height divided by the zoom ratio, so onZoom and onSizeChanged can
         * rescale the union rect to any zoom.
         */
        private float mBoundRectWidth = 0f;
        private float mBoundRectHeight = 0f;
        /**
         * The caller's list, stored by reference; most overrides below iterate it without a null
         * check.
         */
        private ArrayList<SpenObjectBase> mObjectList = null;
        /**
         * Union of the children's bounding boxes in view coordinates; getRect converts it back to
         * absolute coordinates.
         */
        private RectF mUnionRect = null;
        private final PointF mDeltaPoint = new PointF(); // Changed value by zoom or sizeChanged.
        
        /**
         * @hide
         */
        public ObjectGroup() {
            // The group reports type 4 both here and through getType.
            super(4);
        }

        /**
         * @hide
         */
        public void setObjectList(ArrayList<SpenObjectBase> objectList) {
            mObjectList = objectList;
        }

        /**
         * Gets a list of all object information.
         *
         * @return ArrayList of all object information.
         * @see SpenObjectBase
         */
        public ArrayList<SpenObjectBase> getObjectList() 
        {
            return mObjectList;
        }
        
        /** @hide */
        public PointF getDeltaPoint() {
            return mDeltaPoint;
        }
        
        /** @hide */
        public float getBoundRectWidth() {
            return mBoundRectWidth;
        }
        
        /** @hide */
        public float getBoundRectHeight() {
            return mBoundRectHeight;
        }
        
        @Override
        public int getType() {
            return 4;
        }

        @Override
        public boolean isMovable() {
            // True only if every child is movable; an empty list counts as movable.
            for(SpenObjectBase object : mObjectList) {
                if(object.isMovable() == false) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Movability is derived from the children, so setting it on the group has no effect.
         */
        @Override
        public void setMovable(boolean movable) {

        }

        /**
         * The group always reports visible and selectable and ignores setters for both.
         */
        @Override
        public void setVisibility(boolean visible) {

        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isSelectable() {
            return true;
        }

        @Override
        public void setSelectable(boolean selectable) {

        }

        @Override
        public RectF getDrawnRect() {
            // Starts from an empty rect so the first non-empty child rect becomes the union; an
            // empty list yields an empty rect.
            RectF rect = new RectF();
            
            for(SpenObjectBase object : mObjectList) {
                rect.union(object.getDrawnRect());
            }
            
            return rect;
        }

        @Override
        public float getRotation() {
            return mRotation;
        }

        @Override
        public void setRotatable(boolean rotatable) {
            super.setRotatable(rotatable);
        }
        
        @Override
        public boolean isRotatable() {
            // True only if every child is rotatable, regardless of the flag stored through
            // setRotatable.
            int size = mObjectList.size();
            for(int i = 0; i < size; i++) {
                if(mObjectList.get(i).isRotatable() == false) {
                    return false;
                }
            }
            return true;
        }
        
        @Override
        public void setResizeOption(int option) {
            super.setResizeOption(option);
        }

        @Override
        public int getResizeOption() {
            // Returns 2 if the group itself or any child uses option 2, otherwise 1.
            if(super.getResizeOption() == 2) {
                return 2;
            }
            int size = mObjectList.size();
            for(int i = 0; i < size; i++) {
                if(mObjectList.get(i).getResizeOption() == 2) {
                    return 2;
                }
            }
            return 1;
        }
        
        @Override
        public RectF getRect() {
            // rebuild the union rect when it is missing or the control is idle and unrotated
            if(mUnionRect == null
                    || (getTouchState() == -1
                    && Math.abs(mRotation - 0f) < 0.0001f)) {
                // Each child contributes its rotated bounding box, so tilted children are fully
                // enclosed; children with a null rect are skipped.
                mUnionRect = new RectF();
                
                int size = mObjectList.size();
                for(int i = 0; i < size; i++) {
                    RectF rect = mObjectList.get(i).getRect();
                    float rotate = mObjectList.get(i).getRotation();
                    if(rect != null) {
                        mUnionRect.union(getBoundBoxObject(rect, rotate));
                    }
                }
    
                // The offset between the union's center and the first child's center, and the
                // union size, are stored divided by zoom. Example: union center x 300, first child
                // center x 260 at zoom 2 gives a delta x of 20.
                RectF rect = mObjectList.get(0).getRect();
                RectF ret = new RectF();
                relativeCoordinate(ret, rect, getCoodinateInfo());
                
                mDeltaPoint.x = mUnionRect.centerX() - ret.centerX();
                mDeltaPoint.y = mUnionRect.centerY() - ret.centerY();
                mDeltaPoint.x = mDeltaPoint.x / getCoodinateInfo().zoomRatio;
                mDeltaPoint.y = mDeltaPoint.y / getCoodinateInfo().zoomRatio;
                
                mBoundRectWidth = mUnionRect.width();
                mBoundRectHeight = mUnionRect.height();
                mBoundRectWidth = mBoundRectWidth / getCoodinateInfo().zoomRatio;
                mBoundRectHeight = mBoundRectHeight / getCoodinateInfo().zoomRatio;
            }
            
            RectF absoluteRect = new RectF();
            absoluteCoordinate(absoluteRect, mUnionRect, getCoodinateInfo());

            return absoluteRect;
        }

        @Override
        public void setRect(RectF newRect, boolean applyToChild) {
            // A zero-width or zero-height target is ignored, which also keeps the scale ratios
            // below well defined.
            if(newRect.right == newRect.left || newRect.bottom == newRect.top) {
                return;
            }
            
            // Both rects are compared in view coordinates, so the coordinate info is refreshed
            // first.
            resetCoordinateInfo();
            
            RectF oldRect = getRect();
            RectF oldRectTemp = new RectF();
            relativeCoordinate(oldRectTemp, oldRect, getCoodinateInfo());
            oldRect = oldRectTemp;
            RectF newRectTemp = new RectF(newRect.left, newRect.top, newRect.right, newRect.bottom);
            RectF newRelativeRect = new RectF();
            relativeCoordinate(newRelativeRect, newRectTemp, getCoodinateInfo());
            newRect = newRelativeRect;

            // A target within 0.0001 of the current rect on every edge is a no-op.
            if((Math.abs(newRect.left - oldRect.left) < 0.0001f) &&
                    (Math.abs(newRect.top - oldRect.top) < 0.0001f) &&
                    (Math.abs(newRect.right - oldRect.right) < 0.0001f) &&
                    (Math.abs(newRect.bottom - oldRect.bottom) < 0.0001f)) {
                return;
            }
            
            // Width or height changes force the stored offset and bound size to be recomputed
            // after the move.
            boolean reMeasure = false;
            if((Math.abs(newRect.width() - oldRect.width()) > 0.0001f)||
                    (Math.abs(newRect.height() - oldRect.height()) > 0.0001f)) {
                reMeasure = true;
            }

            int flipH = 0;
            int flipV = 0;

            // Flip
            if(newRect.left > newRect.right) {
                float temp = newRect.left;
                newRect.left = newRect.right;
                newRect.right = temp;
                flipH = 1;
            }
            
            if(newRect.top > newRect.bottom) {
                float temp = newRect.top;
                newRect.top = newRect.bottom;
                newRect.bottom = temp;
                flipV = 1;
            }

            if(oldRect.left == newRect.left &&
                    oldRect.top == newRect.top &&
                    oldRect.right == newRect.right &&
                    oldRect.bottom == newRect.bottom &&
                    flipH == 0 &&
                    flipV == 0) {
                return;
            }
            
            // With applyToChild false the group repositions each child itself; with true only the
            // union rect is updated here.
            if(applyToChild == false) {
                // Scale factors from old to new group size; they stay 0 if the old size is zero on
                // that axis.
                float ratioH = 0;
                if(oldRect.right != oldRect.left) {
                    ratioH = (newRect.right - newRect.left) / (oldRect.right - oldRect.left);
                }
                float ratioV = 0;
                if(oldRect.bottom != oldRect.top) {
                    ratioV = (newRect.bottom - newRect.top) / (oldRect.bottom - oldRect.top);
                }
                //group object set rect
                RectF childRect = new RectF();
                final int sizeH = mObjectList.size();
                
                for(int i = 0; i < sizeH; i++) {
                    SpenObjectBase child = mObjectList.get(i);
                    RectF rect = child.getRect();
                    RectF relativeRect = new RectF();
                    relativeCoordinate(relativeRect, rect, getCoodinateInfo());
                    childRect.left = relativeRect.left;
                    childRect.right = relativeRect.right;
                    childRect.top = relativeRect.top;
                    childRect.bottom = relativeRect.bottom;

                    float left = oldRect.left;
                    float top = oldRect.top;
                    float leftTemp = childRect.left;
                    float topTemp = childRect.top;
                    float width = childRect.right - childRect.left;
                    float height = childRect.bottom - childRect.top;

                    // Scales each child's offset inside the group, and its size unless its resize
                    // option is 2. Example: old 0..100, new 0..200, so ratioH is 2, and a child at
                    // 50..70 becomes 100..140.
                    leftTemp = ((leftTemp - left) * ratioH);
                    topTemp = ((topTemp - top) * ratioV);
                    if(child.getResizeOption() != 2) {
                        width = width * ratioH;
                        height = height * ratioV;
                    }

                    // Mirrors the child's offset inside the new rect: for the example above with
                    // flipH, 200 - 0 - 100 - 40 gives 60, so the child spans 60..100 before its
                    // edges are swapped.
                    if(flipH == 1) {
                        leftTemp = newRect.right - newRect.left - leftTemp - width;
                    }

                    if(flipV == 1) {
                        topTemp = newRect.bottom - newRect.top - topTemp - height;
                    }

                    // Set actual value for setting child object.
                    childRect.left = leftTemp + newRect.left;
                    childRect.top = topTemp + newRect.top;
                    childRect.right = childRect.left + width;
                    childRect.bottom = childRect.top + height;

                    // Swapping the child's edges back passes the flip on to the child's own
                    // setRect.
                    if(flipV == 1) {
                        float bottomTemp = childRect.bottom;
                        childRect.bottom = childRect.top;
                        childRect.top = bottomTemp;
                    }

                    if(flipH == 1) {
                        float rightTemp = childRect.right;
                        childRect.right = childRect.left;
                        childRect.left = rightTemp;
                    }
                    
                    RectF absolute = new RectF();
                    absoluteCoordinate(absolute, childRect, getCoodinateInfo());
                    
                    // Children of types 8, 7, 2 and 3 have connection mode turned off while any
                    // child is moved. It is turned back on only after every child has moved, so
                    // connected items are not adjusted mid-update.
                    if(child.getType() == 8
                            || child.getType() == 7
                            || child.getType() == 2
                            || child.getType() == 3) {
                        SpenControlUtil.setConnectionMode(child, false);
                    }
                    child.setRect(absolute, false);
                }

                // reset connect mode for X, Y, W, H modify on setRectAfter
                for(int i = 0; i < sizeH; i++) {
                    SpenObjectBase child = mObjectList.get(i);
                    if(child.getType() == 8
                            || child.getType() == 7
                            || child.getType() == 2
                            || child.getType() == 3) {
                        SpenControlUtil.setConnectionMode(child, true);
                    }
                }
            }
            
            // The union takes the normalized target, and the base object records it as well.
            mUnionRect.set(newRect);
            
            if(reMeasure) {
                RectF rect = mObjectList.get(0).getRect();
                RectF ret = new RectF();
                relativeCoordinate(ret, rect, getCoodinateInfo());
                
                mDeltaPoint.x = mUnionRect.centerX() - ret.centerX();
                mDeltaPoint.y = mUnionRect.centerY() - ret.centerY();
                
                mDeltaPoint.x = mDeltaPoint.x / getCoodinateInfo().zoomRatio;
                mDeltaPoint.y = mDeltaPoint.y / getCoodinateInfo().zoomRatio;
                mBoundRectWidth = mUnionRect.width(); 
                mBoundRectHeight = mUnionRect.height(); 
                mBoundRectWidth = mBoundRectWidth / getCoodinateInfo().zoomRatio;
                mBoundRectHeight = mBoundRectHeight / getCoodinateInfo().zoomRatio;
            }
            
            super.setRect(mUnionRect, false);
        }
        
        @Override
        public void setRotation(float angle) {
            float angleDelta = 0;
            // An empty list or a change below 0.0001 leaves the group and mRotation unchanged.
            if(mObjectList.size() > 0) {

                angleDelta = angle - mRotation;
                if(Math.abs(angleDelta) < 0.0001f) {
                    return;
                }
                
                resetCoordinateInfo();
                
                RectF oldRect = new RectF();
                RectF newRect = new RectF();
                RectF tempRect = new RectF();
                
                // Children orbit the union rect's center: each child's center is rotated by the
                // delta, the child is shifted by the resulting offset, and the delta is added to
                // its own rotation.
                float left = mUnionRect.centerX();
                float top = mUnionRect.centerY();

                for(SpenObjectBase object : mObjectList) {
                    float rotation = object.getRotation() + angleDelta;
                    RectF rect = object.getRect();
                    
                    relativeCoordinate(oldRect, rect, getCoodinateInfo());
                    PointF center = new PointF(oldRect.centerX(), oldRect.centerY());
                    
                    PointF rotatePoint = rotatePoint(left, top, angleDelta, 
                            new PointF(center.x, center.y));
                    float dx = rotatePoint.x - oldRect.centerX();
                    float dy = rotatePoint.y - oldRect.centerY();
                    tempRect.set(oldRect.left + dx, oldRect.top + dy, oldRect.right + dx, oldRect.bottom + dy);
                    
                    absoluteCoordinate(newRect, tempRect, getCoodinateInfo());
                    if(object.getType() == 8
                            || object.getType() == 7
                            || object.getType() == 2
                            || object.getType() == 3) {
                        // Connection mode is suspended here and restored only after all children
                        // have been moved, as in setRect.
                        SpenControlUtil.setConnectionMode(object, false);
                    }
                    object.setRect(newRect, false);
                    object.setRotation(rotation);

                }

                // reset connect mode for X, Y, W, H modify on setRectAfter
                for(SpenObjectBase object : mObjectList) {
                    if(object.getType() == 8
                            || object.getType() == 7
                            || object.getType() == 2
                            || object.getType() == 3) {
                        SpenControlUtil.setConnectionMode(object, true);
                    }
                }

                // The union rect itself is not moved here; only the offset from the first child
                // and the zoom-independent size are refreshed.
                mRotation = angle;
                
                RectF rect = mObjectList.get(0).getRect();
                RectF ret = new RectF();
                relativeCoordinate(ret, rect, getCoodinateInfo());
                
                mDeltaPoint.x = mUnionRect.centerX() - ret.centerX();
                mDeltaPoint.y = mUnionRect.centerY() - ret.centerY();
                
                mDeltaPoint.x = mDeltaPoint.x / getCoodinateInfo().zoomRatio;
                mDeltaPoint.y = mDeltaPoint.y / getCoodinateInfo().zoomRatio;
                
                mBoundRectWidth = mUnionRect.width();
                mBoundRectHeight = mUnionRect.height();
                mBoundRectWidth = mBoundRectWidth / getCoodinateInfo().zoomRatio;
                mBoundRectHeight = mBoundRectHeight / getCoodinateInfo().zoomRatio;
            }
        }

        @Override
        public float getMinWidth() {
            // Returns the largest minimum width among visible children, e.g. 10, 30 and 20 give
            // 30; with no visible child it returns 0.
            float minWidth = 0;
            
            for(SpenObjectBase object : mObjectList) {
                if(object.isVisible()) {
                    float width = object.getMinWidth();
                    if(minWidth == 0 || minWidth < width) {
                        minWidth = width;
                    }
                }
            }
            
            return minWidth;
        }

        @Override
        public float getMinHeight() {
            // Same rule as getMinWidth: the largest minimum height among visible children, or 0.
            float minHeight = 0;
            
            for(SpenObjectBase object : mObjectList) {
                if(object.isVisible()) {
                    float height = object.getMinHeight();
                    if(minHeight == 0 || minHeight < height) {
                        minHeight = height;
                    }
                }
            }
            
            return minHeight;
        }

        @Override
        public float getMaxWidth() {
            // Returns the smallest maximum width among visible children, capped at 100000 when
            // none is visible or all allow more.
            float maxWidth = 100000;
            
            for(SpenObjectBase object : mObjectList) {
                if(object.isVisible()) {
                    float width = object.getMaxWidth();
                    if(maxWidth > width) {
                        maxWidth = width;
                    }
                }
            }
            
            return maxWidth;
        }

        @Override
        public float getMaxHeight() {
            // Same rule as getMaxWidth, applied to heights.
            float maxHeight = 100000;
            
            for(SpenObjectBase object : mObjectList) {
                if(object.isVisible()) {
                    float height = object.getMaxHeight();
                    if(maxHeight > height) {
                        maxHeight = height;
                    }
                }
            }
            
            return maxHeight;
        }

        @Override
        public int hashCode() {
            // Every group hashes to -1, while equals below matches only the same instance, which
            // keeps the two consistent.
            return -1;
        }

        @Override
        public boolean equals(Object o) {
            if(this == o){
                return true;
            }else{
                return false;
            }
        }

        @Override
        public int getRuntimeHandle() {
            // The group has no runtime handle of its own and reports -1.
            return -1;
        }

        @Override
        public void copy(SpenObjectBase object) {
        }

        @Override
        public void setSorPackageLink(String bindData) {
        }

        @Override
        public String getSorPackageLink() {
            return null;
        }

        @Override
        public void setSorInfo(String sorInfo) {
        }

        @Override
        public String getSorInfo() {
            return null;
        }

        @Override
        public void setSorDataInt(String tag, int value) {
        }

        @Override
        public int getSorDataInt(String tag) {
            return -1;
        }

        @Override
        public boolean hasSorDataInt(String tag) {
            return false;
        }

        @Override
        public void removeSorDataInt(String tag) {
        }

        @Override
        public void setSorDataString(String tag, String value) {
        }

        @Override
        public String getSorDataString(String tag) {
            return null;
        }

        @Override
        public boolean hasSorDataString(String tag) {
            return false;
        }

        @Override
        public void removeSorDataString(String tag) {
        }

        @Override
        public void setExtraDataInt(String tag, int value) {
        }

        @Override
        public int getExtraDataInt(String tag) {
            return -1;
        }

        @Override
        public boolean hasExtraDataInt(String tag) {
            return false;
        }

        @Override
        public void removeExtraDataInt(String tag) {
        }

        @Override
        public void setExtraDataStringArray(String tag, String[] value) {
        }

        @Override
        public String[] getExtraDataStringArray(String tag) {
            return null;
        }

        @Override
        public boolean hasExtraDataStringArray(String tag) {
            return false;
        }

        @Override
        public void removeExtraDataStringArray(String tag) {
        }

        @Override
        public void setExtraDataByteArray(String tag, byte[] value) {
        }

        @Override
        public byte[] getExtraDataByteArray(String tag) {
            return null;
        }

        @Override
        public boolean hasExtraDataByteArray(String tag) {
            return false;
        }

        @Override
        public void removeExtraDataByteArray(String tag) {
        }

        @Override
        public void setExtraDataString(String tag, String value) {
        }

        @Override
        public String getExtraDataString(String tag) {
            return null;
        }

        @Override
        public boolean hasExtraDataString(String tag) {
            return false;
        }

        @Override
        public void removeExtraDataString(String tag) {
        }

        @Override
        public boolean isOutOfViewEnabled() {
            return true;
        }
        
        @Override
        public void setOutOfViewEnabled(boolean enabled) {
            
        }

        @Override
        public void setRecorded(boolean recorded) {
            
        }
    
        @Override
        public boolean isRecorded() {
            return false;
        }
    
        @Override
        public boolean isChanged() {
            return true;
        }
    
        @Override
        public void clearChangedFlag() {
            
        }
        
    }
}
