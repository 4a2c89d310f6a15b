/*
 * Draws overscroll glow effects on the four sides of a frame region and drives them from scroll
 * positions and from touch or hover input that a host passes in. The host calls setScreenInfo to
 * place and size the frame, setDeltaValue to report the current scroll offset and its maximum, and
 * onTouch, onHover or onEdgeEffectStart to forward input. These calls update the shared direction
 * and delta fields, then pull or release the EdgeEffect objects. Any change that leaves an effect
 * animating posts an invalidate, and onDraw rotates the canvas so each effect renders along its
 * own edge. A listener is told when the bottom glow starts.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import java.lang.reflect.Field;

public class SpenScrollBar extends View {
  /**
   * Which end of one axis the current scroll offset is at; NONE means somewhere between the ends.
   */
  private enum Direction {
    NONE, LEFT, RIGHT, TOP, BOTTOM
  }
  /**
   * Pairs an EdgeEffect with the coordinate where the current pull began, so the pull distance is
   * measured from that point rather than from the touch-down point.
   */
  private static class ScrollEdgeEffect {
    public float start;
    public EdgeEffect effect;

    ScrollEdgeEffect(Context context) {
      effect = new EdgeEffect(context);
      start  = 0;
      // Uses reflection on private fields of the platform EdgeEffect to switch its paint to
      // SRC_OVER blending and to set its mIsDeviceDefault flag. If a field is absent on this
      // platform, the exception is swallowed and the effect keeps its default look.
      try {
        Class<?>  effectClass = Class.forName("android.widget.EdgeEffect");
        Field     madeDevField = effectClass.getDeclaredField("mPaint");
        madeDevField.setAccessible(true);
        Paint p = (Paint)madeDevField.get(effect);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        madeDevField = effectClass.getDeclaredField("mIsDeviceDefault");
        madeDevField.setAccessible(true);
        madeDevField.setBoolean(effect, true);
      } catch (ClassNotFoundException     | NoSuchFieldException
            | IllegalAccessException      | IllegalArgumentException e) {
      }
    }
  }

  private static final String           TAG               = "SpenScrollBar";
  private static final int              SCROLL_BAR_THICK  = 10;
  private static final int              SCROLL_BAR_MARGIN = 10;
  private static final int              SCROLL_OFFSET     = 20;
  /**
   * A maximum delta at or below this counts as having no scrollable range on that axis, so that
   * axis pulls no effect.
   */
  private static final float            MIN_DELTA         = 0.001f;

  /**
   * Frame size, set by setScreenInfo. It is used for the effect sizes and as the divisor that
   * turns a pixel drag into a pull fraction.
   */
  private int                           mRtoCvsItstFrmWidth;
  private int                           mRtoCvsItstFrmHeight;
  /**
   * Top-left corner of the frame in view coordinates; onDraw translates to corners derived from
   * it.
   */
  private int                           mFrameStartX;
  private int                           mFrameStartY;

  private ScrollEdgeEffect              mEdgeTop;
  private ScrollEdgeEffect              mEdgeBottom;
  private ScrollEdgeEffect              mEdgeLeft;
  private ScrollEdgeEffect              mEdgeRight;
  /**
   * The edge reached on each axis by the last update. Both are reset to NONE on down, up and
   * cancel.
   */
  public  Direction                        directionLR;
  public  Direction                        directionTB;
  /**
   * Current scroll offset and its maximum per axis, as last reported by setDeltaValue.
   */
  private float                         mDeltaX;
  private float                         mDeltaY;
  private float                         mMaxDeltaX;
  private float                         mMaxDeltaY;
  /**
   * Uptime of the last ACTION_DOWN, used to stop pulling once a gesture has run for more than 150
   * ms.
   */
  private long                          mDownTime;
  /**
   * True while the path travelled since down is shorter than the touch slop, so small jitters do
   * not pull the effects.
   */
  private boolean                       mIsSkipTouch;

  /**
   * Polyline of touch points since down; its measured length is compared against the slop.
   */
  private Path                          mTouchPath;
  private PathMeasure                   mTouchMeasure;
  /**
   * Holds the scaled touch slop in pixels exactly as ViewConfiguration returns it, and is compared
   * directly with the path length.
   */
  private int                           mTouchSlopSquare;
  private SpenScrollBarEdgeEffectListener mListener           = null;
  private boolean                       mIsHovering           = false;

  public SpenScrollBar(Context context) {
    super(context);
    init(context);
  }

  public SpenScrollBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SpenScrollBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void setEdgeEffectListener(SpenScrollBarEdgeEffectListener listener) {
    mListener = listener;
  }

  /**
   * Shared by every constructor. It creates the four effects before any public method dereferences
   * them.
   */
  private void init(Context context) {
    mEdgeTop      = new ScrollEdgeEffect(context);
    mEdgeBottom   = new ScrollEdgeEffect(context);
    mEdgeLeft     = new ScrollEdgeEffect(context);
    mEdgeRight    = new ScrollEdgeEffect(context);
    directionLR   = Direction.NONE;
    directionTB   = Direction.NONE;
    mDeltaY       = 0;
    mListener     = null;
    mTouchPath    = new Path();
    mTouchMeasure = new PathMeasure();
    mTouchSlopSquare = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Returns without drawing if any effect is missing.
    if (mEdgeTop == null || mEdgeBottom == null || mEdgeLeft == null || mEdgeRight == null) {
      return;
    }

    // Each effect draws from the canvas origin along the x axis. The canvas is therefore moved to
    // a frame corner and rotated so that x runs along the edge. Here it is the bottom-left corner
    // turned 270 degrees, so x runs upward. draw returns true while the animation continues, which
    // schedules another frame, and restoreToCount undoes the transform before the next edge.
    if (!mEdgeLeft.effect.isFinished()) {
      int restoreCount = canvas.save();
      canvas.translate(mFrameStartX, mFrameStartY + mRtoCvsItstFrmHeight);
      canvas.rotate(270);
      if (mEdgeLeft.effect.draw(canvas)) {
        drawPost();
      }
      canvas.restoreToCount(restoreCount);
    }
    if (!mEdgeRight.effect.isFinished()) {
      int restoreCount = canvas.save();
      // Right edge: origin at top-right, turned 90 degrees so x runs downward and the glow spreads
      // left into the frame.
      canvas.translate(mFrameStartX + mRtoCvsItstFrmWidth, mFrameStartY);
      canvas.rotate(90);
      if (mEdgeRight.effect.draw(canvas)) {
        drawPost();
      }
      canvas.restoreToCount(restoreCount);
    }

    if (!mEdgeTop.effect.isFinished()) {
      int restoreCount = canvas.save();
      canvas.translate(mFrameStartX, mFrameStartY);
      canvas.rotate(0);
      if (mEdgeTop.effect.draw(canvas)) {
        drawPost();
      }
      canvas.restoreToCount(restoreCount);
    }
    if (!mEdgeBottom.effect.isFinished()) {
      int restoreCount = canvas.save();
      // Bottom edge: origin at bottom-right, turned 180 degrees so x runs leftward and the glow
      // spreads upward.
      canvas.translate(mFrameStartX + mRtoCvsItstFrmWidth, mFrameStartY + mRtoCvsItstFrmHeight);
      canvas.rotate(180);
      if (mEdgeBottom.effect.draw(canvas)) {
        drawPost();
      }
      canvas.restoreToCount(restoreCount);
    }
  }

  /**
   * Stores the scroll state. While a hover is in progress, it also turns reaching the top or
   * bottom into a vertical glow; the horizontal values are only stored here.
   */
  public void setDeltaValue(float deltaX, float deltaY, float maxDeltaX, float maxDeltaY) {
    Log.d(TAG, "setDeltaValue deltaX=" + deltaX + ", deltaY=" + deltaY
        + " maxDeltaX=" + maxDeltaX + ", maxDeltaY=" + maxDeltaY);
    mDeltaX     = deltaX;
    mDeltaY     = deltaY;
    mMaxDeltaX  = maxDeltaX;
    mMaxDeltaY  = maxDeltaY;

    if (mIsHovering && (mMaxDeltaY > MIN_DELTA)) {
      // Top is an offset of exactly 0, and bottom is an offset equal to the floor of the maximum.
      // For example, a max of 120.7 puts the bottom at 120.0, while an offset of 120.5 gives NONE.
      if (mDeltaY == 0) {
        directionTB = Direction.TOP;
      } else if (mDeltaY == Math.floor(mMaxDeltaY)) {
        directionTB = Direction.BOTTOM;
      } else {
        directionTB = Direction.NONE;
      }

      switch(directionTB) {
      case TOP :
        // Passes the whole frame height as the pull amount, a value far larger than the fractions
        // onTouch passes.
        mEdgeTop.effect.onPull(mRtoCvsItstFrmHeight);
        break;
      case BOTTOM:
        // The listener fires only when the bottom glow goes from finished to active, not on each
        // repeated report at the bottom.
        if (mEdgeBottom.effect.isFinished()) {
          if (mListener != null) {
            mListener.onBottomEdgeEffectStarted();
          }
        }
        mEdgeBottom.effect.onPull(mRtoCvsItstFrmHeight);
        break;
      // Leaving either end releases both vertical glows so they fade out.
      case NONE :
        if (!mEdgeTop.effect.isFinished()) {
          mEdgeTop.effect.onRelease();
        }
        if (!mEdgeBottom.effect.isFinished()) {
          mEdgeBottom.effect.onRelease();
        }
        break;
      default :
        break;
      }
      if ((!mEdgeTop.effect.isFinished()) || (!mEdgeBottom.effect.isFinished())) {
        drawPost();
      }
    }
  }

  public void setScreenInfo(int width, int height, int startX, int startY) {
    Log.d(TAG, "setScreenInfo width=" + width + ", height=" + height + ", startX=" + startX + ", startY=" + startY);
    mRtoCvsItstFrmWidth   = width;
    mRtoCvsItstFrmHeight  = height;
    mFrameStartX  = startX;
    mFrameStartY  = startY;

    // Left and right effects are drawn rotated, so their width is the frame height and their
    // height is the frame width; top and bottom take the frame size as is.
    mEdgeLeft.effect.setSize(mRtoCvsItstFrmHeight, mRtoCvsItstFrmWidth);
    mEdgeRight.effect.setSize(mRtoCvsItstFrmHeight, mRtoCvsItstFrmWidth);
    mEdgeTop.effect.setSize(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
    mEdgeBottom.effect.setSize(mRtoCvsItstFrmWidth, mRtoCvsItstFrmHeight);
  }

  public void onEdgeEffectStart(int dir) {
    Log.d(TAG, "onEdgeEffectStart dir=" + dir);
    // dir 0 pulls the top and dir 1 the bottom; any other value only repaints a glow that is still
    // active. Releasing before pulling restarts the glow from a fresh state. Unlike setDeltaValue,
    // the listener fires on every bottom call.
    if (dir == 0) {
      /* Top Edge */
      if (!mEdgeTop.effect.isFinished()) {
        mEdgeTop.effect.onRelease();
      }
      mEdgeTop.effect.onPull(mRtoCvsItstFrmHeight);
    } else if (dir == 1){
      /* Bottom Edge */
      if (mListener != null) {
        mListener.onBottomEdgeEffectStarted();
      }
      if (!mEdgeBottom.effect.isFinished()) {
        mEdgeBottom.effect.onRelease();
      }
      mEdgeBottom.effect.onPull(mRtoCvsItstFrmHeight);
    }
    if ((!mEdgeTop.effect.isFinished()) || (!mEdgeBottom.effect.isFinished())) {
      drawPost();
    }
  }

  public void onTouch(MotionEvent event) {
    final int action = event.getAction() & MotionEvent.ACTION_MASK;
    float cur_x;
    float cur_y;

    cur_x = event.getX();
    cur_y = event.getY();

    if (action == MotionEvent.ACTION_DOWN) {
      mDownTime     = SystemClock.uptimeMillis();
      mIsSkipTouch  = false;
      mTouchPath.reset();
      mTouchPath.moveTo(event.getX(), event.getY());
    } else if (action == MotionEvent.ACTION_MOVE) {
      // Measured from the last ACTION_DOWN. Once past 150 ms, every later move in that gesture
      // ends here, so only quick drags pull.
      long moveTime = SystemClock.uptimeMillis() - mDownTime;
      if (moveTime > 150) { // a long-running move releases all edge effects
        if (!mEdgeTop.effect.isFinished()) {
          mEdgeTop.effect.onRelease();
          drawPost();
        }
        if (!mEdgeBottom.effect.isFinished()) {
          mEdgeBottom.effect.onRelease();
          drawPost();
        }
        if (!mEdgeLeft.effect.isFinished()) {
          mEdgeLeft.effect.onRelease();
          drawPost();
        }
        if (!mEdgeRight.effect.isFinished()) {
          mEdgeRight.effect.onRelease();
          drawPost();
        }
        return;
      }

      mTouchPath.lineTo(event.getX(), event.getY());
      mTouchMeasure.setPath(mTouchPath, false);

      // Length accumulates over every move point, so back-and-forth motion also counts toward the
      // slop.
      if (mTouchMeasure.getLength() >= mTouchSlopSquare) {
        mIsSkipTouch = false;
      } else {
        mIsSkipTouch = true;
      }
    }

    // Until the slop is passed, moves stop here; a down always continues because the flag was just
    // cleared.
    if (mIsSkipTouch) {
      return;
    }

    switch (action) {
    case MotionEvent.ACTION_MOVE:
      /* Only for moving case, cause the action type is not
       * 'end' (up, cancel). On this case, the edge effect
       * is kept in pushing status.*/
      if (mMaxDeltaX > MIN_DELTA) {
        // Horizontal pull is divided by the frame width. For example, anchor 300, cur_x 400 and
        // width 1000 give the left effect a pull of 0.1.
        int height = mRtoCvsItstFrmWidth;
        // While the offset is mid-range, the anchor moves with each event, so the pull is measured
        // from where the edge was first reached.
        if (directionLR == Direction.NONE) {
          mEdgeLeft.start = cur_x;
          mEdgeRight.start = cur_x;
        }

        // The comparisons use <= 0 and >= floor(max), so an offset past either end still counts as
        // at the edge.
        if (mDeltaX <= 0) {
          directionLR = Direction.LEFT;
        } else if (mDeltaX >= Math.floor(mMaxDeltaX)) {
          directionLR = Direction.RIGHT;
        } else {
          directionLR = Direction.NONE;
        }

        switch (directionLR) {
        case LEFT:
          mEdgeLeft.effect.onPull((cur_x - mEdgeLeft.start) / height);
          break;
        case RIGHT:
          // Start minus current, so dragging leftward from the anchor gives a positive pull on the
          // right effect.
          mEdgeRight.effect.onPull((mEdgeRight.start - cur_x) / height);
          break;
        case NONE:
        default:
          /* When user reaches End or Start point, pull function should not be
           * called */
          break;
        }
      }

      if (mMaxDeltaY > MIN_DELTA) {
        // Vertical pull is divided by the frame height. For example, anchor 500, cur_y 440 and
        // height 1200 give the bottom effect a pull of 0.05.
        int width = mRtoCvsItstFrmHeight;
        if (directionTB == Direction.NONE) {
          mEdgeTop.start = cur_y;
          mEdgeBottom.start = cur_y;
        }

        if (mDeltaY <= 0) {
          directionTB = Direction.TOP;
        } else if (mDeltaY >= Math.floor(mMaxDeltaY)) {
          directionTB = Direction.BOTTOM;
        } else {
          directionTB = Direction.NONE;
        }

        switch (directionTB) {
        case TOP:
          mEdgeTop.effect.onPull((cur_y - mEdgeTop.start) / width);
          break;
        case BOTTOM:
          // As in setDeltaValue, the listener fires only on the transition from finished to
          // active.
          if (mEdgeBottom.effect.isFinished()) {
            if (mListener != null) {
              mListener.onBottomEdgeEffectStarted();
            }
          }
          mEdgeBottom.effect.onPull((mEdgeBottom.start - cur_y) / width);
          break;
        case NONE:
        default:
          /* When user reaches End or Start point, pull function should not be
           * called */
          break;
        }
      }
      break;
    case MotionEvent.ACTION_UP: /* Up and Cancel case should be same,
                               * It is only special event. */
    case MotionEvent.ACTION_CANCEL:
    // A new gesture clears the direction state and fades any glow left over from the previous one.
    case MotionEvent.ACTION_DOWN: /* The user does not drag at all case. */
      directionLR = Direction.NONE;
      directionTB = Direction.NONE;

      if (!mEdgeTop.effect.isFinished()) {
        mEdgeTop.effect.onRelease();
        drawPost();
      }

      if (!mEdgeBottom.effect.isFinished()) {
        mEdgeBottom.effect.onRelease();
        drawPost();
      }
      if (!mEdgeLeft.effect.isFinished()) {
        mEdgeLeft.effect.onRelease();
        drawPost();
      }
      if (!mEdgeRight.effect.isFinished()) {
        mEdgeRight.effect.onRelease();
        drawPost();
      }
      break;
    default:
      break;
    }

    // Keeps an active vertical glow repainting after this event; horizontal glows repaint through
    // the return value of draw in onDraw.
    if ((!mEdgeTop.effect.isFinished()) || (!mEdgeBottom.effect.isFinished())) {
      drawPost();
    }
  }

  /**
   * Schedules a redraw and can be called off the UI thread; on Jelly Bean and later it is timed to
   * the next animation frame.
   */
  private void drawPost() {
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      postInvalidateOnAnimation();
    } else {
      postInvalidate();
    }
  }

  /**
   * Enter and exit clear the flag, and any other hover action, such as a move, sets it. As a
   * result, setDeltaValue only pulls while the pointer is hovering inside.
   */
  public void onHover(MotionEvent e) {
    int  action = e.getActionMasked();

    switch (action) {
    case MotionEvent.ACTION_HOVER_ENTER :
    case MotionEvent.ACTION_HOVER_EXIT :
      mIsHovering   = false;
      break;
    default :
      mIsHovering   = true;
      break;
    }
  }

  public void close() {
  }
}
