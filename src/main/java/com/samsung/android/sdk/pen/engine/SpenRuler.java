/*
 * Draws a ruler image in a movable, rotatable box and drives it with finger touches. setScreenSize
 * first centers the box, and mRect plus mRotate (degrees about the box center) are the shared
 * state read by every geometry method. On touch, onTouchEvent picks one of three actions:
 * translate the box, take the angle from two fingers, or take it from one finger held near either
 * end. onDraw rotates the canvas about the center, draws the image and posts an update message
 * whose handler invalidates again, so frames repeat while the ruler is shown. getProjectionInfo
 * projects a touch onto the ruler's rotated top edge.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EdgeEffect;

import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * mRect is the unrotated box in screen pixels; the touch handlers keep mRotate in whole degrees in
 * [0, 360), and positive values turn the ruler clockwise on screen.
 */
class SpenRuler extends View {
    /**
     * Width of the zone at each end of the box, measured in the ruler's unrotated frame, where a
     * single finger rotates instead of moving.
     */
    private static final int EDGE_ROTATE_REGION_WIDTH = 200;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * setScreenSize centers the box using the halves of these sizes, 150 and 800, written as
     * literals.
     */
    private static final int RULER_HEIGHT = 300;
    private static final int RULER_WIDTH = 1600;
    private static final String TAG = "SpenRuler";
    /**
     * Values of mTouchActionType, chosen on ACTION_DOWN, ACTION_POINTER_DOWN or ACTION_POINTER_UP
     * and consumed on ACTION_MOVE.
     */
    private static final int TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE = 3;
    private static final int TOUCH_ACTION_TYPE_MOVE = 1;
    private static final int TOUCH_ACTION_TYPE_NORMAL = 0;
    private static final int TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE = 4;
    private static final int TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE = 2;
    /**
     * Rotated top-left (A) and top-right (B) corners, seeded by setScreenSize for the unrotated
     * box and recomputed by getProjectionInfo.
     */
    private double mAX;
    private double mAY;
    private double mBX;
    private double mBY;
    private Drawable mBgImage;
    /**
     * Box center, cached by getProjectionInfo.
     */
    private double mCX = 0.0d;
    private double mCY = 0.0d;
    private float mDeltaX;
    private float mDeltaY;
    private SPenUtilImage mDrawableImg;
    private boolean mEnable;
    private int mFrameStartX;
    private int mFrameStartY;
    private UpdateHandler mHandler;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Length of edge AB, which equals the box width because rotation preserves length.
     */
    private double mLength;
    private float mMaxDeltaX;
    private float mMaxDeltaY;
    private Paint mPaint;
    private int mRatioBitmapH;
    private int mRatioBitmapW;
    private Rect mRect;
    private float mRotate;
    private int mRtoCvsItstFrmHeight;
    private int mRtoCvsItstFrmWidth;
    private int mScreenH;
    private int mScreenW;
    private boolean mShow = false;
    /**
     * Point pair whose direction gives the rotation angle; the 1 pair is the end toward the
     * ruler's left, the 2 pair the end toward its right.
     */
    private int prevX1 = 0;
    private int prevX2 = 0;
    private int prevY1 = 0;
    private int prevY2 = 0;
    /**
     * Id of the pointer whose motion drives moving and single-finger rotation; -1 while no gesture
     * is active.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private int mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
    /**
     * Maps a tool type to an action code; init stores 5 mapped to 1 and setToolTypeAction adds or
     * replaces entries.
     */
    private SparseIntArray mToolAndActionMap;

    /**
     * Bound to the looper of the thread that builds the view; message 1 requests a redraw and
     * message 0 fades the view out.
     */
    private class UpdateHandler extends Handler {
        public static final int DISMISS = 0;
        public static final int UPDATE = 1;
        private WeakReference<SpenRuler> mView;

        public UpdateHandler(SpenRuler v) {
            this.mView = new WeakReference<>(v);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WeakReference<SpenRuler> weakReference = this.mView;
            if (weakReference != null) {
                SpenRuler v = weakReference.get();
                int what = msg.what;
                // Message codes other than 0 and 1 are ignored.
                if (what != 0) {
                    if (what == 1) {
                        v.invalidate();
                        return;
                    }
                    return;
                }
                // Without fillAfter the view returns to full opacity when the 200 ms fade ends, so
                // clearing mShow in the end callback is what keeps the ruler hidden; it also stops
                // onDraw from posting further redraws.
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(200);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override // android.view.animation.Animation.AnimationListener
                    public void onAnimationEnd(Animation animation) {
                        Log.d(SpenRuler.TAG, "onAnimationEnd");
                        SpenRuler.this.mShow = false;
                    }
                });
                v.startAnimation(alphaAnim);
            }
        }
    }

    /**
     * Each constructor creates the tool map before init, because init writes an entry into it.
     */
    public SpenRuler(Context context) {
        super(context);
        this.mToolAndActionMap = new SparseIntArray(10);
        init(context);
    }

    public SpenRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mToolAndActionMap = new SparseIntArray(10);
        init(context);
    }

    public SpenRuler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mToolAndActionMap = new SparseIntArray(10);
        init(context);
    }

    private void init(Context context) {
        Log.d(TAG, " !!! !!! init() Called");
        // The ruler starts disabled but shown, so it is drawn as soon as setScreenSize gives the
        // box a size, with no rotation.
        this.mEnable = false;
        this.mShow = true;
        this.mRect = new Rect();
        this.mRotate = 0.0f;
        Paint paint = new Paint();
        this.mPaint = paint;
        paint.setColor(-2136890459);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        this.mDrawableImg = new SPenUtilImage(context, "", 1.0f);
        // onDraw skips drawing when this drawable is null.
        this.mBgImage = this.mDrawableImg.setDrawableImg("tool_ruler");
        this.mHandler = new UpdateHandler(this);
        this.mToolAndActionMap.put(5, 1);
    }

    /**
     * Drops the rectangle, paint, tool map and image helper; onDraw and onTouchEvent read mRect,
     * so the view must not be drawn or touched after this.
     */
    public void close() {
        this.mRect = null;
        this.mPaint = null;
        SparseIntArray sparseIntArray = this.mToolAndActionMap;
        if (sparseIntArray != null) {
            sparseIntArray.clear();
            this.mToolAndActionMap = null;
        }
        SPenUtilImage sPenUtilImage = this.mDrawableImg;
        if (sPenUtilImage != null) {
            sPenUtilImage.close();
            this.mDrawableImg = null;
        }
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        PointF point;
        // Only finger touches (tool type 1) landing inside the rotated box are consumed; others
        // return false so they reach views below. The hit test uses the first pointer's position
        // for every action, including moves and ups.
        if (event.getToolType(0) != 1) {
            return false;
        }
        int action = event.getAction();
        if (!isPointinRuler((int) event.getX(), (int) event.getY())) {
            return false;
        }
        // Masked codes: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up.
        int actionMasked = action & 255;
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                // Up or cancel ends the gesture, so moves before the next down change nothing.
                this.mActivePointerId = -1;
                this.mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
            } else if (actionMasked != 2) {
                if (actionMasked == 5) {
                    // The second byte of the action holds the index of the pointer that changed.
                    int pointerId = event.getPointerId((action & 65280) >> 8);
                    int pointerX = 0;
                    int pointerY = 0;
                    // When the new pointer's id equals the active one, the coordinates stay 0,0
                    // and that point is hit-tested instead.
                    if (pointerId != this.mActivePointerId) {
                        pointerX = (int) event.getX(event.findPointerIndex(pointerId));
                        pointerY = (int) event.getY(event.findPointerIndex(pointerId));
                    }
                    // A second finger outside the box is consumed but leaves the current action
                    // unchanged.
                    if (!isPointinRuler(pointerX, pointerY)) {
                        return true;
                    }
                    this.mTouchActionType = TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE;
                } else if (actionMasked == 6) {
                    // If the active finger lifts, tracking passes to the other of indices 0 and 1;
                    // otherwise the active pointer is re-read. Either way the last touch is
                    // reseeded, so the next move delta starts from the finger that stays rather
                    // than jumping between fingers. The gesture then falls back to moving.
                    int pointerIndex = (action & 65280) >> 8;
                    int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == this.mActivePointerId) {
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        this.mLastTouchX = event.getX(newPointerIndex);
                        this.mLastTouchY = event.getY(newPointerIndex);
                        this.mActivePointerId = event.getPointerId(newPointerIndex);
                    } else {
                        int activeIndex = event.findPointerIndex(this.mActivePointerId);
                        this.mLastTouchX = event.getX(activeIndex);
                        this.mLastTouchY = event.getY(activeIndex);
                    }
                    this.mTouchActionType = TOUCH_ACTION_TYPE_MOVE;
                }
            } else {
                int touchActionType = this.mTouchActionType;
                // Translates the box by the finger delta in screen space; each delta is truncated
                // to int while the last touch keeps the float position. Example: last x 100.0 and
                // new x 103.7 add 3 to left and right.
                if (touchActionType == TOUCH_ACTION_TYPE_MOVE) {
                    int activePointerIndex = event.findPointerIndex(this.mActivePointerId);
                    float x = event.getX(activePointerIndex);
                    float y = event.getY(activePointerIndex);
                    float deltaX = x - this.mLastTouchX;
                    float deltaY = y - this.mLastTouchY;
                    Rect rect = this.mRect;
                    rect.left = rect.left + (int) deltaX;
                    Rect rect2 = this.mRect;
                    rect2.top = rect2.top + (int) deltaY;
                    Rect rect3 = this.mRect;
                    rect3.right = rect3.right + (int) deltaX;
                    Rect rect4 = this.mRect;
                    rect4.bottom = rect4.bottom + (int) deltaY;
                    this.mLastTouchX = x;
                    this.mLastTouchY = y;
                } else if (touchActionType == TOUCH_ACTION_TYPE_TWO_FINGER_ROTATE) {
                    // findRotatePoint fails unless exactly two pointers are down, which drops the
                    // gesture to no action until the next down.
                    if (!findRotatePoint(event)) {
                        this.mTouchActionType = TOUCH_ACTION_TYPE_NORMAL;
                    } else {
                        // Angle of the vector from the ruler-left finger to the ruler-right
                        // finger, cut to whole degrees and moved into [0, 360). Example: left
                        // finger (100,100) and right finger (200,0) give atan2(-100, 100) = -45,
                        // stored as 315.
                        float degreeY = this.prevY2 - this.prevY1;
                        float degreeX = this.prevX2 - this.prevX1;
                        float rotDegrees = (int) Math.toDegrees(Math.atan2(degreeY, degreeX));
                        Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE - " + rotDegrees);
                        if (rotDegrees < 0.0f) {
                            rotDegrees += 360.0f;
                            Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE EEEE - " + rotDegrees);
                        }
                        Log.e(TAG, " !!! !!! onTouchEvent() - KEYACTION - ROTATE - " + rotDegrees);
                        this.mRotate = rotDegrees;
                    }
                } else if (touchActionType == TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE) {
                    // Vector from the finger to the box center, so the left end follows the
                    // finger. Example: center (1280,800) and finger (400,800) give 0 degrees; a
                    // finger straight above the center gives 90.
                    int activePointerIndex2 = event.findPointerIndex(this.mActivePointerId);
                    this.prevX1 = (int) event.getX(activePointerIndex2);
                    this.prevY1 = (int) event.getY(activePointerIndex2);
                    Log.e(TAG, " !!! !!! edge 111111111  00 r1 " + this.mRotate);
                    Log.e(TAG, " !!! !!! edge 111111111  00 " + getRotatePoint(this.mRect.right, (this.mRect.top + this.mRect.bottom) / 2, this.mRotate, (float) this.mRect.centerX(), (float) this.mRect.centerY()));
                    this.prevX2 = this.mRect.centerX();
                    this.prevY2 = this.mRect.centerY();
                    float degreeY2 = this.prevY2 - this.prevY1;
                    float degreeX2 = this.prevX2 - this.prevX1;
                    float rotDegrees2 = (int) Math.toDegrees(Math.atan2(degreeY2, degreeX2));
                    if (rotDegrees2 < 0.0f) {
                        rotDegrees2 += 360.0f;
                    }
                    this.mRotate = rotDegrees2;
                } else if (touchActionType == TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE) {
                    // Vector from the box center to the finger. Example: center (1280,800) and
                    // finger (1280,1200) give atan2(400, 0) = 90, turning the right end downward.
                    int activePointerIndex3 = event.findPointerIndex(this.mActivePointerId);
                    this.prevX1 = this.mRect.centerX();
                    this.prevY1 = this.mRect.centerY();
                    Log.e(TAG, " !!! !!! edge 111111111  00 r1 " + this.mRotate);
                    Log.e(TAG, " !!! !!! edge 111111111  00 " + getRotatePoint(this.mRect.right, (this.mRect.top + this.mRect.bottom) / 2, this.mRotate, (float) this.mRect.centerX(), (float) this.mRect.centerY()));
                    this.prevX2 = (int) event.getX(activePointerIndex3);
                    this.prevY2 = (int) event.getY(activePointerIndex3);
                    float degreeY3 = this.prevY2 - this.prevY1;
                    float degreeX3 = this.prevX2 - this.prevX1;
                    float rotDegrees3 = (int) Math.toDegrees(Math.atan2(degreeY3, degreeX3));
                    if (rotDegrees3 < 0.0f) {
                        rotDegrees3 += 360.0f;
                    }
                    this.mRotate = rotDegrees3;
                }
            }
        } else {
            float x2 = event.getX();
            float y2 = event.getY();
            // A down maps the touch into the unrotated frame and chooses by its x. Example: for a
            // box spanning 480 to 2080, x 600 lies in the left zone (480 to 680), x 1900 in the
            // right zone (1880 to 2080), and x 1000 moves the ruler.
            if (this.mRotate != 0.0f) {
                point = getRotatePoint(x2, y2, this.mRotate, (float) this.mRect.centerX(), (float) this.mRect.centerY());
            } else {
                point = new PointF(x2, y2);
            }
            if (this.mRect.left <= point.x && ((float) (this.mRect.left + EDGE_ROTATE_REGION_WIDTH)) >= point.x) {
                this.mTouchActionType = TOUCH_ACTION_TYPE_LEFT_EDGE_ROTATE;
            } else if (((float) (this.mRect.right - EDGE_ROTATE_REGION_WIDTH)) > point.x || this.mRect.right < point.x) {
                this.mTouchActionType = TOUCH_ACTION_TYPE_MOVE;
            } else {
                this.mTouchActionType = TOUCH_ACTION_TYPE_RIGHT_EDGE_ROTATE;
            }
            // Seeds the first move delta and follows the first pointer.
            this.mLastTouchX = x2;
            this.mLastTouchY = y2;
            this.mActivePointerId = event.getPointerId(0);
        }
        return true;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Save and restore share the same mRotate test, and nothing changes mRotate between them,
        // so they stay paired.
        if (this.mRotate != 0.0f) {
            canvas.save();
            // The pivot is the box center, the same one the hit test and getRotatePoint use.
            canvas.rotate(this.mRotate, (this.mRect.left + this.mRect.right) / 2.0f, (this.mRect.top + this.mRect.bottom) / 2.0f);
        }
        boolean needUpdate = false;
        Drawable drawable = this.mBgImage;
        if (drawable != null && this.mShow) {
            drawable.setBounds(this.mRect.left, this.mRect.top, this.mRect.right, this.mRect.bottom);
            this.mBgImage.draw(canvas);
            needUpdate = true;
        }
        if (this.mRotate != 0.0f) {
            canvas.restore();
        }
        // While the image is drawn, every frame posts message 1, whose handler invalidates again;
        // this repeats until a fade clears mShow.
        if (needUpdate) {
            this.mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Result of getProjectionInfo: the foot of the perpendicular from the touch to line AB, and
     * that perpendicular's length in pixels.
     */
    public static class ProjectionInfo {
        float distance;
        float x;
        float y;
    }

    public ProjectionInfo getProjectionInfo(MotionEvent event) {
        float Px = event.getX();
        float Py = event.getY();
        // Rotates the top corners by +mRotate about the center, the same turn the canvas applies,
        // to get A and B. The box must be non-empty, because mLength is the divisor below.
        double s2 = Math.sin(Math.toRadians((double) this.mRotate));
        double c2 = Math.cos(Math.toRadians((double) this.mRotate));
        this.mCX = (this.mRect.right + this.mRect.left) / 2.0f;
        this.mCY = (this.mRect.bottom + this.mRect.top) / 2.0f;
        this.mAX = (((((double) this.mRect.left) - this.mCX) * c2) - ((((double) this.mRect.top) - this.mCY) * s2)) + this.mCX;
        this.mAY = (((((double) this.mRect.left) - this.mCX) * s2) + ((((double) this.mRect.top) - this.mCY) * c2)) + this.mCY;
        this.mBX = (((((double) this.mRect.right) - this.mCX) * c2) - ((((double) this.mRect.top) - this.mCY) * s2)) + this.mCX;
        this.mBY = (((((double) this.mRect.right) - this.mCX) * s2) + ((((double) this.mRect.top) - this.mCY) * c2)) + this.mCY;
        double edgeX = this.mBX - this.mAX;
        double edgeY = this.mBY - this.mAY;
        this.mLength = Math.sqrt((edgeX * edgeX) + (edgeY * edgeY));
        // unit vector along the top edge of the ruler
        double dirX = edgeX / this.mLength;
        double dirY = edgeY / this.mLength;
        double relX = ((double) Px) - this.mAX;
        double relY = ((double) Py) - this.mAY;
        // rhs is the signed distance from A along the edge and is not clamped, so the foot may lie
        // beyond A or B; the distance is the absolute 2D cross product. Example: no rotation, box
        // (480,650,2080,950) and touch (1000,700) give rhs 520, distance 50 and foot (1000,650).
        double rhs = (relX * dirX) + (relY * dirY);
        ProjectionInfo info = new ProjectionInfo();
        info.distance = (float) Math.abs(((-dirY) * relX) + (relY * dirX));
        info.x = (float) (this.mAX + (rhs * dirX));
        info.y = (float) (this.mAY + (rhs * dirY));
        return info;
    }

    /**
     * Rotates the point by -mRotate about the center, undoing the drawn turn, then tests the
     * unrotated box; offsets are truncated to int, and Rect.contains excludes the right and bottom
     * edges.
     */
    private boolean isPointinRuler(int px, int py) {
        double s2 = Math.sin(Math.toRadians((double) (-this.mRotate)));
        double c2 = Math.cos(Math.toRadians((double) (-this.mRotate)));
        int centerX = this.mRect.centerX();
        int centerY = this.mRect.centerY();
        int rX = px - centerX;
        int rY = py - centerY;
        return this.mRect.contains((int) ((((double) rX) * c2) - (((double) rY) * s2)) + centerX, ((int) ((((double) rX) * s2) + (((double) rY) * c2))) + centerY);
    }

    /**
     * Same inverse rotation, returning the point in the ruler's frame; each rotated offset is cut
     * to a whole number before the center is added back.
     */
    private PointF getRotatePoint(float px, float py, float degree, float cx, float cy) {
        double s2 = Math.sin(Math.toRadians((double) (-degree)));
        double c2 = Math.cos(Math.toRadians((double) (-degree)));
        double rX = (double) (px - cx);
        double rY = (double) (py - cy);
        return new PointF(((int) ((rX * c2) - (rY * s2))) + cx, ((int) ((rX * s2) + (rY * c2))) + cy);
    }

    /**
     * Orders the two pointers by their x in the ruler's unrotated frame, so the 1 pair is always
     * the ruler-left finger. That ties the angle to the ruler's direction rather than to pointer
     * order, which would flip it by 180 degrees when the fingers are listed the other way round.
     * On a tie, pointer 1 becomes the 1 pair.
     */
    private boolean findRotatePoint(MotionEvent event) {
        if (event.getPointerCount() != 2) {
            return false;
        }
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        double s2 = Math.sin(Math.toRadians((double) (-this.mRotate)));
        double c2 = Math.cos(Math.toRadians((double) (-this.mRotate)));
        int centerX = this.mRect.centerX();
        int centerY = this.mRect.centerY();
        double rX1 = (double) (x1 - ((float) centerX));
        double rY1 = (double) (y1 - ((float) centerY));
        double rX2 = (double) (x2 - ((float) centerX));
        double rY2 = (double) (y2 - ((float) centerY));
        if (((rX1 * c2) - (rY1 * s2)) + ((double) centerX) < ((rX2 * c2) - (rY2 * s2)) + ((double) centerX)) {
            this.prevX1 = (int) x1;
            this.prevY1 = (int) y1;
            this.prevX2 = (int) x2;
            this.prevY2 = (int) y2;
        } else {
            this.prevX1 = (int) x2;
            this.prevY1 = (int) y2;
            this.prevX2 = (int) x1;
            this.prevY2 = (int) y1;
        }
        return true;
    }

    private enum DirectionLR {
        NONE,
        LEFT,
        RIGHT
    }

    private enum DirectionTB {
        NONE,
        TOP,
        BOTTOM
    }

    /**
     * Wraps a platform EdgeEffect together with an enable flag that starts false.
     */
    private class EdgeEffect2 {
        public EdgeEffect effect;
        public boolean enable;

        public EdgeEffect2(Context context) {
            this.effect = new EdgeEffect(context);
            this.enable = false;
            // Reads EdgeEffect's private mPaint field by reflection to set SRC_OVER blending; if
            // the lookup or access fails, the stack trace is printed and the effect keeps its
            // default paint.
            try {
                Class<?> EdgeEffectClass = Class.forName("android.widget.EdgeEffect");
                Field field = EdgeEffectClass.getDeclaredField("mPaint");
                field.setAccessible(true);
                ((Paint) field.get(this.effect)).setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears only the effect reference; the enable flag is left as it is.
         */
        public void close() {
            this.effect = null;
        }
    }

    /**
     * Adds the horizontal side and starting x; close only clears the effect.
     */
    private class EdgeEffectLR extends EdgeEffect2 {
        public DirectionLR direction = DirectionLR.NONE;
        public float startX = 0.0f;

        public EdgeEffectLR(Context context) {
            super(context);
        }

        @Override
        public void close() {
            super.close();
        }
    }

    /**
     * Adds the vertical side and starting y; close only clears the effect.
     */
    private class EdgeEffectTB extends EdgeEffect2 {
        public DirectionTB direction = DirectionTB.NONE;
        public float startY = 0.0f;

        public EdgeEffectTB(Context context) {
            super(context);
        }

        @Override
        public void close() {
            super.close();
        }
    }

    public void setScreenSize(int width, int height) {
        this.mScreenW = width;
        this.mScreenH = height;
        // Centers a 1600x300 box only while the box is still all zero, so later size calls keep a
        // box the user has moved. Example: a 2560x1600 screen gives (480,650,2080,950), with A and
        // B at the top corners and length 1600.
        if (this.mRect.left == 0 && this.mRect.top == 0 && this.mRect.right == 0 && this.mRect.bottom == 0) {
            this.mRect.set((this.mScreenW / 2) - 800, (this.mScreenH / 2) - 150, (this.mScreenW / 2) + 800, (this.mScreenH / 2) + 150);
            this.mAX = (double) this.mRect.left;
            this.mAY = (double) this.mRect.top;
            this.mBX = (double) this.mRect.right;
            this.mBY = (double) this.mRect.top;
            this.mLength = this.mBX - this.mAX;
        }
    }

    /**
     * Only stores the sizes; no method here recomputes geometry from them.
     */
    public void setRatioBitmapSize(int width, int height) {
        this.mRatioBitmapW = width;
        this.mRatioBitmapH = height;
    }

    public void setScreenInfo(int frameWidth, int frameHeight, int startX, int startY) {
        Log.d(TAG, "setScreenInfo mRtoCvsItstFrmWidth=" + frameWidth + ", mRtoCvsItstFrmHeight=" + frameHeight + ", startX=" + startX + ", startY=" + startY);
        // Records the frame size and origin after logging them; nothing else changes.
        this.mRtoCvsItstFrmWidth = frameWidth;
        this.mRtoCvsItstFrmHeight = frameHeight;
        this.mFrameStartX = startX;
        this.mFrameStartY = startY;
    }

    public void enableRuler(boolean enable) {
        // This flag is read back only through isEnable; drawing and touch handling here do not
        // check it.
        this.mEnable = enable;
    }

    public boolean isEnable() {
        return this.mEnable;
    }

    /**
     * True from init until a dismiss fade ends.
     */
    public boolean isWorking() {
        return this.mShow;
    }

    public void onTouch(MotionEvent event) {
        int eAction = event.getAction() & 255;
        int type = event.getToolType(0);
        event.getX();
        event.getY();
        if (type == 1 && this.mToolAndActionMap.get(type) != 1) {
            this.mToolAndActionMap.get(5);
        }
        // Requests a redraw on every call; no field changes.
        invalidate();
    }

    /**
     * SparseIntArray.put replaces any earlier action for the same tool type.
     */
    public void setToolTypeAction(int toolType, int action) {
        this.mToolAndActionMap.put(toolType, action);
    }
}
