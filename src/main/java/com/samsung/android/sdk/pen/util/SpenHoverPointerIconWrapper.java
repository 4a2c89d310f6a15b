/*
 * Sets the S Pen hover pointer icon through PointerIconWrapper, which is created only on devices
 * that report the hovering UI feature; without it, most methods return at once. The custom icon
 * either comes from a given Drawable or is drawn lazily by SpenToolTip from the stored pen name,
 * colour and size, with a hotspot chosen by setPenHoverPoint. Changing the drawable or hotspot, or
 * entering hover, restarts a 30 ms timer on SetUpdateHandle, and onHoverEvent applies the custom
 * icon only after that timer has set mIsUpdated; hover exit removes it. As a Handler and Runnable,
 * the class also posts itself to switch between the MORE and DEFAULT system icons.
 */
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.spen.libwrapper.PointerIconWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class SpenHoverPointerIconWrapper extends Handler implements Runnable{

    public static final int HOVERING_SPENICON_CUSTOM = PointerIconWrapper.HOVERING_SPENICON_CUSTOM;
    public static final int HOVERING_SPENICON_DEFAULT = PointerIconWrapper.HOVERING_SPENICON_DEFAULT;
    public static final int HOVERING_SPENICON_CURSOR = PointerIconWrapper.HOVERING_SPENICON_CURSOR;
    public static final int HOVERING_SPENICON_MORE = PointerIconWrapper.HOVERING_SPENICON_MORE;

    private Drawable mHoverDrawable = null;
    private Point mHoverPoint = null;
    private Context mContext;
    private View mView;
    private boolean mIsSpenIconMore = false;
    /**
     * Static, and recorded each time setHoveringSpenIcon(int) succeeds.
     */
    private static int mIconType = HOVERING_SPENICON_DEFAULT;
    /**
     * Set by the delayed message and cleared whenever the custom icon is applied or removed; it
     * gates onHoverEvent.
     */
    private boolean mIsUpdated = false;

    private SpenToolTip mToolTip = null;
    private String mPenName = null;
    private int mPenColor = 0;
    private float mPenSize = 0;

    private PointerIconWrapper mPointerIconWrapper = null;

    public SpenHoverPointerIconWrapper(Context context, View view){
        mContext = context;
        mView = view;
        PackageManager packageManager = context.getPackageManager();
        // Without the feature, mPointerIconWrapper stays null; a PlatformException during creation
        // has the same effect.
        if (packageManager != null && packageManager.hasSystemFeature("com.sec.feature.hovering_ui")) {
            try {
                mPointerIconWrapper = PointerIconWrapper.create(mContext);
            } catch (PlatformException e) {
                e.printStackTrace();
            }
        }
    }

    public void close(){
        mContext = null;
        mView = null;
    }

    public void setPointerDrawable(Drawable hoverDrawable){
        if (mPointerIconWrapper == null){
            return;
        }
        // A null drawable also drops the tooltip, so afterwards getPointerDrawable returns null
        // instead of redrawing.
        if (hoverDrawable == null){
            mToolTip = null;
        }
        mHoverDrawable = hoverDrawable;
        mSetUpdateHander.removeMessages(0);
        mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
    }

    public void setPointerDrawable(SpenToolTip toolTip, String penName, int penColor, float penSize){
        // Clearing the fixed drawable makes the next use redraw the icon from the tooltip with
        // these values.
        mHoverDrawable = null;
        mToolTip = toolTip;
        mPenName = penName;
        mPenColor = penColor;
        mPenSize = penSize;
        mSetUpdateHander.removeMessages(0);
        mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
    }

    private void createPointDrawable() {
        // Needs mToolTip to be non-null; both callers check this first.
        mHoverDrawable = mToolTip.getDrawableImage(mPenName, mPenColor, mPenSize);
    }

    public Drawable getPointerDrawable(){
        if (mHoverDrawable == null && mToolTip != null) {
            createPointDrawable();
        }
        return mHoverDrawable;
    }

    public void setCustomHoveringSpenIcon(){
        if (mPointerIconWrapper == null){
            return;
        }
        // Cancelling the pending timer and clearing the flag stops later hover moves from
        // reapplying the icon until a new timer fires.
        mSetUpdateHander.removeMessages(0);
        mIsUpdated = false;
        // Nothing is shown until setPenHoverPoint has created the hotspot.
        if (mHoverPoint == null) {
            return;
        }

        if (mHoverDrawable == null) {
            if (mToolTip == null) {
                return;
            }
            createPointDrawable();
        }
        try {
            mPointerIconWrapper.setHoveringSpenIcon(mView, mHoverDrawable, mHoverPoint);
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    public void setCustomHoveringSpenIcon(Drawable hoverDrawable, Point point, int hoverType){
        if (mPointerIconWrapper == null){
            return;
        }
        try {
            mPointerIconWrapper.setHoveringSpenIcon(mView, hoverDrawable, point, hoverType);
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    public void setCustomHoveringSpenIcon(Drawable hoverDrawable, Point point){
        if(mPointerIconWrapper == null){
            return;
        }
        try{
            mPointerIconWrapper.setHoveringSpenIcon(mView, hoverDrawable, point);
        } catch(PlatformException e){
            e.printStackTrace();
        }
    }

    public void setHoveringSpenIcon(int hoveringAreaType, int iconType){
        if (mPointerIconWrapper == null){
            return;
        }
        try {
            mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, hoveringAreaType, iconType);
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    public void setHoveringSpenIcon(int type){
        if (mPointerIconWrapper == null){
            return;
        }
        try {
            mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, type);
            // Recorded only after the platform call returns without an exception, so run()
            // compares against the last type actually applied.
            mIconType = type;
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    public boolean removeHoveringIcon(){
        // Returns false when no custom drawable is held, even if a tooltip is set.
        if (mPointerIconWrapper == null || mHoverDrawable == null){
            return false;
        }
        mSetUpdateHander.removeMessages(0);
        mIsUpdated = false;
        try {
            // Resets the system icon type before the custom icon is dropped; that call catches its
            // own exception.
            setHoveringSpenIcon(HOVERING_SPENICON_DEFAULT);
            mPointerIconWrapper.removeHoveringSpenCustomIcon();
            return true;
        } catch (PlatformException e) {
            e.printStackTrace();
            return false;
        }
    }

    private final int SET_UPDATE_DELAY = 30;
    /**
     * Created with the instance, so its messages run on the looper of the thread that constructs
     * this object.
     */
    private SetUpdateHandle mSetUpdateHander = new SetUpdateHandle();

    private class SetUpdateHandle extends Handler{
        @Override
        public void handleMessage(Message msg){
            mIsUpdated = true;
        }
    }

    public synchronized void setPenHoverPoint(String penName){
        if(mHoverPoint == null){
            mHoverPoint = new Point();
        }
        mSetUpdateHander.removeMessages(0);
        mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
        // Hotspot offsets: a null name or the eraser name gives (50,50); other pens give (50,100)
        // on SDK levels above 23 and (30,50) otherwise.
        if(penName == null){
            mHoverPoint.set(50,50);
        }
        else if(penName.compareTo("com.samsung.android.sdk.pen.pen.preload.Eraser") == 0){
            mHoverPoint.set(50,50);
        }else{
            if(Build.VERSION.SDK_INT > 23) {
                mHoverPoint.set(50,100);
            }
            else{
                mHoverPoint.set(30,50);
            }
        }
    }

    public static int getIconType(){
        return mIconType;
    }

    public void setSpenIconMore(boolean isMore) {
        if (mPointerIconWrapper == null){
            return;
        }

        mIsSpenIconMore = isMore;
        // Posted rather than run directly, so the icon switch happens on this handler's thread
        // after the current message finishes.
        post(this);
    }

    @Override
    public void run() {
        if (mPointerIconWrapper == null){
            return;
        }

        // Changes the icon only when needed: MORE is set if it is not already current, and DEFAULT
        // only replaces MORE, which leaves every other type untouched.
        if (mIsSpenIconMore) {
            int currentType = getIconType();
            if (currentType != HOVERING_SPENICON_MORE) {
                setHoveringSpenIcon(HOVERING_SPENICON_MORE);
            }
        } else {
            if (getIconType() == HOVERING_SPENICON_MORE) {
                setHoveringSpenIcon(HOVERING_SPENICON_DEFAULT);
            }
        }
    }

    public void onHoverEvent(MotionEvent event){
        // Hover enter restarts the delay, so the first moves after entry do not apply the icon;
        // other hover events apply it once the flag is set.
        if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
            mSetUpdateHander.removeMessages(0);
            mSetUpdateHander.sendEmptyMessageDelayed(0, SET_UPDATE_DELAY);
        }else if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
            removeHoveringIcon();
        }else if(mIsUpdated){
            setCustomHoveringSpenIcon();
        }
    }

}
