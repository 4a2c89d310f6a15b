/*
 * Shows the brush pen selector in one of two modes: a single pen item, or a list of pen types with
 * a small settings icon placed over the current pen. After construction, setLayout builds the
 * children for the chosen mode, and setPenInfo then updates what is shown. List mode builds its
 * list from the plugin manager, so setPlugInManager has to come first. Clicks on the item, the
 * list or the settings icon all go to one OnPenClickListener. The icon is repositioned after size,
 * rotation and pen changes, and setFocus links keyboard focus across the list's children.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.spen.R;

class SpenBrushPenTypeLayout extends RelativeLayout {
    private static final String TAG = "SpenBrushPenTypeLayout";
    
    public static final int LAYOUT_TYPE_ITEM = 1;
    public static final int LAYOUT_TYPE_LIST = 2;
    /**
     * Initial mode set by construct; until setLayout is called with ITEM or LIST, setPenInfo,
     * setNextFocusId and setFocus's item branch do nothing.
     */
    private static final int LAYOUT_TYPE_NONE = 0;
    
    private int mLayoutType;
    private Context mPenContext;
    private SpenBrushPenTypeListView mPenTypeListView;
    private SpenPenPluginManager mPenPluginManager;
    private SpenBrushPenView mMenuPenView;
    private LinearLayout mPenTypeItemView;
    private OnPenClickListener mPenClickListener;
    /**
     * Name of the pen last passed to setPenInfo. It is used to place the settings icon and is what
     * an icon click reports, so it stays null until setPenInfo runs.
     */
    private String mCurrentPen;
    private View mSettingIconView;
    /**
     * Forwards list clicks to mPenClickListener. The field is read at click time, so the outer
     * listener may be set before or after setLayout.
     */
    private SpenBrushPenTypeListView.OnPenClickListener mOnPenClickListener =
            new SpenBrushPenTypeListView.OnPenClickListener() {
        @Override
        public void onPenClicked(String penName, boolean longClicked) {
            Log.d(TAG, "onPenClicked() " + penName + " isSelected=" + longClicked);
            if (mPenClickListener != null) {
                mPenClickListener.onPenClicked(penName, longClicked);
            }
        }
    };

    public SpenBrushPenTypeLayout(Context context) {
        super(context);
        construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        construct(context);
    }

    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs,  
            int defStyle) {
        super(context, attrs, defStyle);
        construct(context);
    }
    
    public SpenBrushPenTypeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        construct(context);
    }
    
    /**
     * Shared by all constructors: resets the mode and references, then inflates the base layout
     * directly into this view.
     */
    private void construct(Context context) {
        this.mPenContext = context;
        this.mLayoutType = LAYOUT_TYPE_NONE;
        this.mPenTypeListView = null;
        this.mPenPluginManager = null;
        this.mMenuPenView = null;
        this.mPenTypeItemView = null;
        this.mCurrentPen = null;
        this.mPenClickListener = null;
        View.inflate(getContext(), R.layout.drawing_brush_pen_type_layout, this);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i(TAG, "onSizeChanged");
        if (mPenTypeListView != null) {
            setSettingIconPosition(mPenTypeListView.getPenIndex(mCurrentPen), mPenTypeListView.getPenListSize());
        }
    }
    
    /**
     * Closes the child pen views, drops listeners and references, and clears the context, which
     * setPenTypeList would otherwise pass to a new list.
     */
    public void close() {
        if (mPenTypeListView != null) {
            mPenTypeListView.setOnClickListener(null);
            mPenTypeListView.close();
            mPenTypeListView = null;
        }
        
        if (mMenuPenView != null) {
            mMenuPenView.close();
            mMenuPenView = null;
        }
        
        if (mPenTypeItemView != null) {
            mPenTypeItemView.setBackground(null);
            mPenTypeItemView.setOnClickListener(null);
            mPenTypeItemView.setOnHoverListener(null);
            mPenTypeItemView.setOnFocusChangeListener(null);
            mPenTypeItemView = null;
        }
        mCurrentPen = null;
        mPenContext = null;
    }
    
    
    @Override
    public void setRotationX(float rotation) {
        Log.i(TAG, "setRotationX " + rotation);
        super.setRotationX(rotation);
        if (mPenTypeListView != null) {
            setSettingIconPosition(mPenTypeListView.getPenIndex(mCurrentPen), mPenTypeListView.getPenListSize());
        }
    }
    
    /**
     * Stores the mode and builds that mode's children. Other values are stored but build nothing,
     * which leaves the mode-dependent methods on their non-item paths.
     */
    void setLayout(int layoutType) {
        this.mLayoutType = layoutType;
        
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            setPenTypeItem();
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            setPenTypeList();
        }
    }
    
    void setPlugInManager(SpenPenPluginManager penPluginManager) {
        mPenPluginManager = penPluginManager;
    }
    
    /**
     * Inserts the inflated item at index 0, so views from the base layout draw above it.
     */
    private void setPenTypeItem() {
        mPenTypeItemView = (LinearLayout) inflate(getContext(), R.layout.drawing_brush_pen_item_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        addView(mPenTypeItemView, 0, layoutParams);
        
        mMenuPenView = (SpenBrushPenView) mPenTypeItemView.findViewById(R.id.menu_pen1);
        mMenuPenView.setFocusable(false);
        mMenuPenView.enablePenMask(true);
        Resources res = getResources();
        mMenuPenView.setFixedContentDescription(res.getString(R.string.pen_string_brush_settings));

        mPenTypeItemView.setBackground(SpenSettingUtil.setRippleSelected(getContext(),
                R.drawable.drawing_ripple_rect_pressed));
        mPenTypeItemView.setFocusable(true);
        // Default forward focus target; setNextFocusId and setFocus replace it later.
        mPenTypeItemView.setNextFocusForwardId(R.id.brush_color_1_1_1);
        mPenTypeItemView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pen name is read from the pen view's tag, and a click with no tag reports
                // nothing.
                if (mPenClickListener != null && mMenuPenView.getTag() != null) {
                    mPenClickListener.onPenClicked(mMenuPenView.getTag().toString(), true);
                }
            }
        });
        mPenTypeItemView.setOnHoverListener(new OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Hovering moves focus to the item so hover and focus highlight agree; returning
                // false leaves the event for other handlers.
                v.requestFocus();
                return false;
            }
        });
    }
    
    /**
     * Builds the list with mPenContext and mPenPluginManager, so setPlugInManager must come before
     * setLayout with LIST, and close must not have run.
     */
    private void setPenTypeList() {
        mPenTypeListView = new SpenBrushPenTypeListView(mPenContext, mPenPluginManager);
        mPenTypeListView.enableMenuMode(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mPenTypeListView, 0, layoutParams);
        mPenTypeListView.addOnPenClickListener(mOnPenClickListener);
        
        // Added after the list so it draws on top. It gets default layout params here, and
        // setSettingIconPosition later sets its size, rules and margins.
        mSettingIconView = new View(getContext());
        mSettingIconView.setBackgroundResource(com.samsung.android.spen.R.drawable.note_brush_ic_setting);
        mSettingIconView.setContentDescription("Pen Setting");
        mSettingIconView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d(TAG, "mSettingIconClicked() for " + mCurrentPen);
                if (mPenClickListener != null) {
                    // Reports mCurrentPen with true, so a click before setPenInfo reports null.
                    mPenClickListener.onPenClicked(mCurrentPen, true);
                }
            }
        });
        addView(mSettingIconView);
    }
    
    void setPenInfo(SpenSettingPenInfo penInfo) {
        Log.d(TAG, "setPenInfo() info.name=" + penInfo.name + " info.color=" + penInfo.color);
        setPenInfo(penInfo.name, penInfo.color);
    }
    
    /**
     * mCurrentPen is updated first in both modes, even when the item branch then returns early for
     * a name the plugin manager does not know. Item mode also needs mPenPluginManager to be set.
     */
    void setPenInfo(String penName, int penColor) {
        mCurrentPen = penName;
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            int pluginIndex = mPenPluginManager.getPenPluginIndexByPenName(penName);
            if (pluginIndex < 0) {
                return;
            }
            
            SpenPenPluginInfo pluginInfo = mPenPluginManager.getPenPluginInfoList().get(pluginIndex);
            if (pluginInfo != null && mMenuPenView != null) {
                mMenuPenView.setPenInfo(pluginInfo, mPenPluginManager);
                // Re-enables the mask that setEraserMode turns off.
                mMenuPenView.enablePenMask(true);
            }
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            if (mPenTypeListView != null ) {
                // Selects the pen in the list, moves the icon over it, and shows the icon again
                // after setEraserMode hid it.
                mPenTypeListView.setPenType(penName, penColor);
                setSettingIconPosition(mPenTypeListView.getPenIndex(mCurrentPen), 
                        mPenTypeListView.getPenListSize());
                mSettingIconView.setVisibility(VISIBLE);
            }
        }
    }
    
    /**
     * Item mode turns off the pen mask. Any other mode hides the icon and unselects the current
     * pen, which needs the list view to exist.
     */
    void setEraserMode() {
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            mMenuPenView.enablePenMask(false);
        } else {
            if(mSettingIconView != null)
                mSettingIconView.setVisibility(GONE);
            mPenTypeListView.setUnselected(mCurrentPen);
        }
    }
    
    void setOnPenClickListener(OnPenClickListener listener) {
        mPenClickListener = listener;
    }
    
    void setNextFocusId(int nextFocusId) {
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            if (mPenTypeItemView != null) {
                mPenTypeItemView.setNextFocusForwardId(nextFocusId);
            }
        } else if (mLayoutType == LAYOUT_TYPE_LIST) {
            if (mPenTypeListView != null) {
                // Only the list's last child is changed, so the list needs at least one child.
                View lastView = mPenTypeListView.getChildAt(mPenTypeListView.getChildCount() - 1);
                lastView.setNextFocusForwardId(nextFocusId);
            }
        }
    }

    View getFirstFocusView() {
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            return mPenTypeItemView;
        }
        View firstView = null;
        if (mPenTypeListView != null) {
            firstView = mPenTypeListView.getChildAt(0);
        }
        return firstView;
    }

    int getFirstFocusId() {
        if(mLayoutType == LAYOUT_TYPE_ITEM) {
            return R.id.pen_item_layout;
        }
        // In list mode this is a fixed constant, unlike getLastFocusId, which reads the last
        // child's id.
        return 1000;
    }

    View getLastFocusView() {
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            return mPenTypeItemView;
        }
        View lastView = null;
        if (mPenTypeListView != null) {
            lastView = mPenTypeListView.getChildAt(mPenTypeListView.getChildCount() - 1);
        }
        return lastView;
    }

    int getLastFocusId() {
        if(mLayoutType == LAYOUT_TYPE_ITEM) {
            return R.id.pen_item_layout;
        }
        // Stays -1 when no list view exists.
        int LastFocusId = -1;
        if(mPenTypeListView != null) {
            View lastView = mPenTypeListView.getChildAt(mPenTypeListView.getChildCount() - 1);
            LastFocusId = lastView.getId();
        }
        return LastFocusId;
    }

    /**
     * For every direction, -1 means focus stays on the view itself. Item mode sets all five
     * targets on the single item; list mode builds a chain across the list's children.
     */
    protected void setFocus(int orientation, int nextFocusId, int leftFocusId, int upFocusId, int rightFocusId, int downFocusId) {
        Log.d(TAG, "setFocus() orientation="+orientation + " nextFocusId="+nextFocusId + " ["+leftFocusId+", "+upFocusId+", "+rightFocusId+", "+downFocusId+"]");
        if (mLayoutType == LAYOUT_TYPE_ITEM) {
            if (mPenTypeItemView != null) {
                int penItemViewId = mPenTypeItemView.getId();
                mPenTypeItemView.setNextFocusForwardId(nextFocusId == -1 ? penItemViewId : nextFocusId);
                mPenTypeItemView.setNextFocusLeftId(leftFocusId == -1 ? penItemViewId : leftFocusId);
                mPenTypeItemView.setNextFocusRightId(rightFocusId == -1 ? penItemViewId : rightFocusId);
                mPenTypeItemView.setNextFocusUpId(upFocusId == -1 ? penItemViewId : upFocusId);
                mPenTypeItemView.setNextFocusDownId(downFocusId == -1 ? penItemViewId : downFocusId);
            }
        } else {
            if (mPenTypeListView == null || mPenTypeListView.getChildCount() <= 0) {
                return;
            }
            View startView = null;
            View targetView = null;
            View nextView;
            int targetViewId;
            int childCount = mPenTypeListView.getChildCount();
            int i;
            
            // Portrait walks the children first to last. Each child's forward target is the next
            // child, and the last child's is nextFocusId, used as given even when it is -1. Up
            // always points to the child itself.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                for (i = 0; i < childCount; i++) {
                    if (targetView == null) {
                        targetView = mPenTypeListView.getChildAt(i);
                    }
                    if (i < childCount - 1) {
                        nextView = mPenTypeListView.getChildAt(i + 1);
                        targetViewId = nextView.getId();
                    } else {
                        targetViewId = nextFocusId;
                        nextView = null;
                    }
                    targetView.setNextFocusForwardId(targetViewId);
                    targetView.setNextFocusDownId(downFocusId == -1 ? targetView.getId() : downFocusId);
                    targetView.setNextFocusUpId(targetView.getId());
                    // With three children A, B and C in LTR: A's left is leftFocusId (or A itself
                    // when -1), A's right is B, B's left is A, B's right is C, C's left is B, and
                    // C's right is nextFocusId.
                    if(mPenContext.getResources().getConfiguration().getLayoutDirection()
                                == View.LAYOUT_DIRECTION_LTR) {

                        targetView.setNextFocusLeftId(startView  != null ? startView.getId()
                                : leftFocusId == -1 ? targetView.getId() : leftFocusId);
                        targetView.setNextFocusRightId(targetViewId);
                    } else {
                        // In RTL each child's left is set one step later, when its next child is
                        // reached. The first child's right falls back to rightFocusId, and the
                        // last child's left is leftFocusId.
                        if (startView != null) {
                            startView.setNextFocusLeftId(targetView.getId());
                            targetView.setNextFocusRightId(startView.getId());
                        } else {
                            targetView.setNextFocusRightId(rightFocusId == -1 ? targetView.getId() : rightFocusId);
                        }
                        
                        if (i == childCount - 1) {
                            targetView.setNextFocusLeftId(leftFocusId == -1 ? targetView.getId() : leftFocusId);
                        }
                    }
                    startView = targetView;
                    targetView = nextView;
                }
            } else {
                // Other orientations walk from the last child back to the first. With A, B and C:
                // C's up is upFocusId (or C), C's down is B, B's up is C, B's down is A, and A's
                // up is B. A's forward is nextFocusId and its down is downFocusId, each falling
                // back to A itself when -1.
                for (i = childCount; i > 0; i--) {
                    if (targetView == null) {
                        targetView = mPenTypeListView.getChildAt(i - 1);
                    }
                    if (i > 1) {
                        nextView = mPenTypeListView.getChildAt(i - 2);
                        targetViewId = nextView.getId();
                    } else {
                        targetViewId = nextFocusId == -1 ? targetView.getId() : nextFocusId;
                        nextView = null;
                    }
                    targetView.setNextFocusForwardId(targetViewId);
                    targetView.setNextFocusUpId(startView  != null ? startView.getId()
                            : upFocusId == -1 ? targetView.getId() : upFocusId);
                    targetView.setNextFocusDownId(i > 1 ? targetViewId
                            : downFocusId == -1 ? targetView.getId() : downFocusId);
                    // Left and right leave the list on every child, falling back to the child
                    // itself when -1.
                    targetView.setNextFocusLeftId(leftFocusId == -1 ? targetView.getId() : leftFocusId);
                    targetView.setNextFocusRightId(rightFocusId == -1 ? targetView.getId() : rightFocusId);
                    startView = targetView;
                    targetView = nextView;
                }
            }
        }
    }
    
    /**
     * Does nothing until the icon has been added by setPenTypeList and has layout params. Rules
     * and margins are cleared first, so each call starts fresh rather than piling onto earlier
     * calls.
     */
    private void setSettingIconPosition(int penIndex, int penListSize) { 
        if(mSettingIconView != null && mSettingIconView.getLayoutParams() != null) {
            LayoutParams rParams = (LayoutParams) mSettingIconView.getLayoutParams();
            float ratio = 0.0f;
            
            rParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            rParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            rParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            rParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParams.setMargins(0, 0, 0, 0);
            rParams.setMarginStart(0);
            rParams.setMarginEnd(0);
            
            // Despite the names, minSize holds the longer side and minSizeMeasured the shorter
            // one.
            int minSize = (getWidth() > getHeight()) ? getWidth() : getHeight();
            int minSizeMeasured = (getWidth() > getHeight()) ? getHeight() : getWidth();
            float penWidth;
            // Height ratio = 0.915 / 6
            ratio = 0.1525f;
            rParams.width = (int) (minSizeMeasured * ratio);
            rParams.height = rParams.width;

            Log.i(TAG, "setSettingIconPosition SettingIcon size: " + getWidth() + "   " + getHeight() + "   " + 
                    rParams.width + "   " + rParams.height);
            
            // Each pen gets an equal slot along the longer side. For a 1200x200 layout with 6 pens
            // the slot is 200, and the icon starts at (int)(200 * 0.1525) = 30.
            penWidth = minSize / (float)penListSize;
            
            // Half of the slot left over beside the pen button. With a 120px button width this is
            // (200 - 120) / 2 = 40, so the 30px icon fits and keeps its size; a bigger icon would
            // shrink to this gap.
            float divideWidthIntoPen = (penWidth - getResources().getDimension(R.dimen.drawing_brush_type_button_width)) / 2;
            float originalWidth = penWidth * penIndex;
            float iconWidth = divideWidthIntoPen;
            
            if(rParams.width < divideWidthIntoPen) {
                iconWidth = rParams.width;
            }

            rParams.width = (int) iconWidth;
            rParams.height = rParams.width;

            // Rules and margins are only set when the layout is wider than tall; otherwise the
            // icon keeps its new size with no alignment rules.
            if(getMeasuredWidth() > getMeasuredHeight()) {
                rParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                int inset_size = 0;
                originalWidth += divideWidthIntoPen;
                // For pen index 2 in the example: 2 * 200 + 40 = 440, plus 120 gives a start
                // margin of 560, which places the icon just past the button inside that pen's
                // slot.
                rParams.setMarginStart(
                        (int) Math.ceil(originalWidth + 
                                getResources().getDimension(R.dimen.drawing_brush_type_button_width)));
                // Integer division: it gives 2 at 160 dpi and 0 at any density above 320 dpi.
                inset_size = 320 / getResources().getDisplayMetrics().densityDpi;
                rParams.bottomMargin = inset_size;
                if((int)getRotationX() != 0) {
                    // When the layout is rotated about X, the margin becomes the gap start minus
                    // the icon width; in the example this is ceil(440 - 30) = 410.
                    rParams.setMarginStart((int) Math.ceil(originalWidth - iconWidth));
                }
            }
            
            mSettingIconView.setLayoutParams(rParams);
            Log.i(TAG, "setSettingIconPosition rParams: width " + rParams.width + "  height " + rParams.height +
                    " margin start: " + rParams.getMarginStart() + " margin end: " + rParams.getMarginEnd() +
                    " margin top: " + rParams.topMargin + " margin bot: " + rParams.bottomMargin);
            
            // Posted to the calling thread's looper so the layout request runs after the current
            // pass, for example when called from onSizeChanged.
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    mSettingIconView.requestLayout();
                }
            });
            
        }
    }
    
    interface OnPenClickListener {
        /**
         * Item and settings-icon clicks always pass true, while list clicks pass on the list's own
         * flag.
         */
        public void onPenClicked(String penName, boolean isClicked);
    }
}
