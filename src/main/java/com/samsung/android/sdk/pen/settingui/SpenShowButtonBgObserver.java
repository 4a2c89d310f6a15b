/*
 * Keeps button backgrounds in step with the system setting show_button_background. The constructor
 * reads the setting once, and only when it is on does it create four parallel lists and register
 * for changes. addButtonBackground records a view with its image path and on/off ripple colors and
 * applies the background at once. onChange reapplies every recorded entry when the setting
 * changes. close unbinds the recorded views and unregisters, and nulls the lists, so it must come
 * last.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.samsung.android.sdk.pen.util.SPenUtilImage;

import java.util.ArrayList;

class SpenShowButtonBgObserver extends ContentObserver {
    private static final int mSdkVersion = Build.VERSION.SDK_INT;
    /**
     * Value read at construction. It decides whether the lists and the resolver exist at all, so
     * it stays false, and nothing is registered, if the setting is off then.
     */
    private boolean SHOW_BTN_BG = false;
    private ContentResolver mContentResolver = null;
    private ArrayList<String> mImagePathList = null;
    private final SPenUtilImage mImageUtil;
    private ArrayList<Integer> mOffColorList = null;
    private ArrayList<Integer> mOnColorList = null;
    private ArrayList<View> mViewList = null;

    public SpenShowButtonBgObserver(Context context, SPenUtilImage sPenUtilImage) {
        super(new Handler());
        this.mImageUtil = sPenUtilImage;
        if (mSdkVersion >= 21) {
            try {
                // A NoClassDefFoundError from the settings lookup is logged and the feature stays
                // off.
                this.SHOW_BTN_BG = Settings.System.getInt(context.getContentResolver(), "show_button_background", 0) != 0;
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        }
        if (!this.SHOW_BTN_BG) {
            return;
        }
        this.mViewList = new ArrayList<>();
        this.mImagePathList = new ArrayList<>();
        this.mOnColorList = new ArrayList<>();
        this.mOffColorList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        this.mContentResolver = contentResolver;
        contentResolver.registerContentObserver(Settings.System.getUriFor("show_button_background"), false, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (this.mViewList != null) {
            // The four lists grow together in addButtonBackground, so entry i of each belongs to
            // the same view.
            for (int i = 0; i < this.mViewList.size(); i++) {
                setButtonBackground(this.mViewList.get(i), this.mImagePathList.get(i), this.mOnColorList.get(i).intValue(), this.mOffColorList.get(i).intValue());
            }
        }
    }

    /**
     * Needs both the construction-time flag and the current setting. On gives a ripple in onColor
     * over the image from imagePath; off gives a plain ripple in offColor with no content. When
     * the flag is false the resolver is null, but the && stops before it is read.
     */
    public void setButtonBackground(View view, String imagePath, int onColor, int offColor) {
        if (mSdkVersion > 19) {
            if (this.SHOW_BTN_BG && Settings.System.getInt(this.mContentResolver, "show_button_background", 0) > 0) {
                view.setBackground(new RippleDrawable(this.mImageUtil.getColorStateList(onColor), this.mImageUtil.setDrawableImg(imagePath), null));
            } else {
                view.setBackground(new RippleDrawable(this.mImageUtil.getColorStateList(offColor), null, null));
            }
        }
    }

    /**
     * Records the view only when the flag is on, so that later setting changes reach it; the
     * background is applied either way.
     */
    public void addButtonBackground(View view, String imagePath, int onColor, int offColor) {
        if (this.SHOW_BTN_BG) {
            this.mViewList.add(view);
            this.mImagePathList.add(imagePath);
            this.mOnColorList.add(Integer.valueOf(onColor));
            this.mOffColorList.add(Integer.valueOf(offColor));
        }
        setButtonBackground(view, imagePath, onColor, offColor);
    }

    public void close() {
        if (this.SHOW_BTN_BG) {
            for (int i = 0; i < this.mViewList.size(); i++) {
                View view = this.mViewList.get(i);
                this.mImageUtil.unbindDrawables(view);
            }
            this.mViewList.clear();
            this.mImagePathList.clear();
            this.mOnColorList.clear();
            this.mOffColorList.clear();
            this.mViewList = null;
            this.mImagePathList = null;
            this.mOnColorList = null;
            this.mOffColorList = null;
            this.mContentResolver.unregisterContentObserver(this);
            this.mContentResolver = null;
        }
    }
}
