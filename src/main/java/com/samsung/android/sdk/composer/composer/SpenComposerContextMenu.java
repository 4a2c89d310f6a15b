/*
 * Shows a floating context menu anchored to a content rectangle and hands menu creation and item
 * clicks to a ComposerContextMenuListener. showContextMenu starts a floating ActionMode on the
 * view, and its callbacks route back into this class. hideContextMenu finishes that mode, and the
 * withNative variant also tells the listener the menu was removed. mIsShowing guards hiding, and
 * mContentRect supplies the anchor whenever the framework asks for it. After close,
 * showContextMenu does nothing.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class SpenComposerContextMenu implements SpenContextMenuInterface {
    private static final String TAG = "SpenComposerContextMenu";
    /**
     * These type values are only stored and returned by setMenuType and getMenuType, which give
     * them no behavior.
     */
    public static final int MENU_TYPE_NONE = 0;
    public static final int MENU_TYPE_COMPOSER = 1;
    public static final int MENU_TYPE_HW_CONTROL = 2;
    public static final int MENU_TYPE_HW_TEXT = 3;
    private View mView;
    private RectF mContentRect;
    private boolean mIsShowing = false;
    private ComposerContextMenuListener mComposerContextMenuListener;
    ActionModeDelegate mTextActionMode;
    private int mMenuType = MENU_TYPE_NONE;

    public interface ComposerContextMenuListener {
        public boolean onCreateActionMode(Object mode, Menu menu);
        public boolean onActionItemClicked(Object mode, MenuItem item);
        public void onContextMenuDeleted();
    }

    public SpenComposerContextMenu(View view, ComposerContextMenuListener listener) {
        this.mView = view;
        mComposerContextMenuListener = listener;
    }

    public void close() {
        mView = null;
        mComposerContextMenuListener = null;
    }

    @Override
    public void showContextMenu(RectF rect) {
        Log.d(TAG, "showContextMenu() : " + rect);
        if(rect == null || mView == null) return;

        // Any menu already open is finished first, so only one action mode is live at a time.
        // mContentRect is assigned before startActionMode because onGetContentRect reads it to
        // place the menu.
        hideContextMenu();
        mContentRect = rect;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ActionModeCallbackDelegate delegate = new ActionModeCallbackDelegate(this);
            mTextActionMode = new ActionModeDelegate();
            mTextActionMode.mActionMode = mView.startActionMode(delegate.mCallbackV23, ActionMode.TYPE_FLOATING);
        }
        // This is set true even below API 23, where no action mode is started, so a later hide
        // still passes the mIsShowing guard and resets it.
        mIsShowing = true;
    }

    public void setMenuType(int type) {
        mMenuType = type;
    }

    public int getMenuType() {
        return mMenuType;
    }

    @Override
    public void hideContextMenu() {
        Log.d(TAG, "hideContextMenu()");
        hideContextMenu(false);
    }

    public void hideContextMenu(boolean withNative) {
        Log.d(TAG, "hideContextMenu withNative : " + withNative);
        // Repeat calls do nothing here, so onContextMenuDeleted fires at most once for each shown
        // menu.
        if(!mIsShowing) return;

        if(mTextActionMode != null) {
            mTextActionMode.finish();
            mTextActionMode = null;
        }
        if(withNative) {
            if(mComposerContextMenuListener != null) mComposerContextMenuListener.onContextMenuDeleted();
        }
        mIsShowing = false;
    }

    public boolean isShowing() {
        Log.d(TAG, "isShowing : " + mIsShowing);
        return mIsShowing;
    }

    public boolean onCreateActionMode(Object mode, Menu menu) {
        Log.d(TAG, "onCreateActionMode");

        if(mComposerContextMenuListener != null) {
            return mComposerContextMenuListener.onCreateActionMode(mode, menu);
        }
        return false;
    }

    public boolean onPrepareActionMode(Object mode, Menu menu) {
        Log.d(TAG, "onPrepareActionMode");
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    public boolean onActionItemClicked(Object mode, MenuItem item) {
        Log.d(TAG, "onActionItemClicked : " + item.getItemId());

        if(mComposerContextMenuListener != null) {
            return mComposerContextMenuListener.onActionItemClicked(mode, item);
        }
        return false;
    }

    public void onDestroyActionMode(Object mode) {
        Log.d(TAG, "onDestroyActionMode");
    }

    public void onGetContentRect(Object mode, View view, Rect outRect) {
        Log.d(TAG, "onGetContentRect : " + mContentRect);
        // The rectangle is rounded to whole pixels, so (10.4, 20.6, 100.5, 200.2) becomes (10, 21,
        // 101, 200).
        mContentRect.round(outRect);
    }

    public void setContentRect(RectF rect) {
        Log.d(TAG, "setContentRect : " + rect);
        mContentRect = rect;
        // This makes the live floating menu query onGetContentRect again, so it moves to the new
        // rectangle.
        if(mTextActionMode != null) mTextActionMode.invalidateContentRect();
    }

    public RectF getContentRect() {
        return mContentRect;
    }
}
