/*
 * Converts the minimum and maximum size settings of pen plugins into pixel sizes for the current
 * display. The constructor gets the pen plugin list through the plugin manager and stores the
 * shorter display side as the canvas size. Each getter finds a pen by name, loads its plugin on
 * first use, and scales the plugin's setting value by that canvas size. close unloads the loaded
 * plugins and drops the list, so the getters return -1 after it.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.DisplayMetrics;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;

import java.util.ArrayList;
import java.util.Iterator;

public class SpenSettingPenSizeManager {
    private static final float SCREEN_UNIT = 360.0f;
    private static final int SCREEN_WIDTH_WQHD = 1440;
    private SpenPluginManager mPluginManager = null;
    private int mPenPluginCount = 0;
    private SpenPenPluginManager mPenPluginManager = null;
    private ArrayList<SpenPenPluginInfo> mPenPluginInfoList = null;
    private Context mContext = null;
    /**
     * Shorter display side in pixels, set in the constructor; it stays 1440 only when no display
     * metrics are available.
     */
    private int mCanvasSize = SCREEN_WIDTH_WQHD;
    private DisplayMetrics localDisplayMetrics;

    public SpenSettingPenSizeManager(Context context) {
        this.mContext = context;
        this.mPluginManager = SpenPluginManager.getInstance(context);
        if (this.mPluginManager != null) {
            this.mPenPluginManager = new SpenPenPluginManager(this.mPluginManager);
            this.mPenPluginCount = this.mPenPluginManager.getPenCount();
            this.mPenPluginInfoList = this.mPenPluginManager.getPenPluginInfoList();
        }
        this.localDisplayMetrics = context.getResources().getDisplayMetrics();
        if (this.localDisplayMetrics != null) {
            // Using the shorter side gives the same sizes in portrait and landscape; a 1080x2340
            // display and a 2340x1080 display both give 1080.
            if (this.localDisplayMetrics.widthPixels < this.localDisplayMetrics.heightPixels) {
                this.mCanvasSize = this.localDisplayMetrics.widthPixels;
            } else {
                this.mCanvasSize = this.localDisplayMetrics.heightPixels;
            }
        } else {
            this.mCanvasSize = SCREEN_WIDTH_WQHD;
        }
    }

    public float getMinimumPenSize(String penName) {
        int index = 0;
        if (penName == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penName' is null.");
        } else if (this.mPenPluginInfoList == null || this.mPenPluginInfoList.size() == 0 || (index = this.mPenPluginManager.getPenPluginIndexByPenName(penName)) < 0 || penName == null) {
            return -1.0f;
        } else {
            if (this.mPenPluginInfoList.get(index).getPenPluginObject() == null) {
                // The plugin is loaded lazily and checked again, because loading can leave the
                // object null.
                this.mPenPluginManager.loadPenPlugin(this.mContext, penName);
                if (this.mPenPluginInfoList.get(index).getPenPluginObject() == null) {
                    return -1.0f;
                }
            }
            // Setting values are defined for a 360-unit screen; scale to the shorter display side.
            return (this.mPenPluginInfoList.get(index).getPenPluginObject().getMinSettingValue() * ((float) this.mCanvasSize)) / 360.0f;
        }
    }

    /**
     * Mirrors getMinimumPenSize, with the same exception and -1 cases, but uses the plugin's
     * maximum setting value.
     */
    public float getMaximumPenSize(String penName) {
        int index = 0;
        if (penName == null) {
            throw new IllegalArgumentException("E_INVALID_ARG : parameter 'penName' is null.");
        } else if (this.mPenPluginInfoList == null || this.mPenPluginInfoList.size() == 0 || (index = this.mPenPluginManager.getPenPluginIndexByPenName(penName)) < 0 || penName == null) {
            return -1.0f;
        } else {
            if (this.mPenPluginInfoList.get(index).getPenPluginObject() == null) {
                this.mPenPluginManager.loadPenPlugin(this.mContext, penName);
                if (this.mPenPluginInfoList.get(index).getPenPluginObject() == null) {
                    return -1.0f;
                }
            }
            // For example, a maximum setting of 50 on a 1440-pixel canvas gives 50 * 1440 / 360 =
            // 200.
            return (this.mPenPluginInfoList.get(index).getPenPluginObject().getMaxSettingValue() * ((float) this.mCanvasSize)) / 360.0f;
        }
    }

    public void close() {
        if (!(this.mPenPluginInfoList == null || this.mPluginManager == null)) {
            // Loops over the pen count recorded at construction, clearing each loaded plugin's
            // bitmap before unloading it.
            for (int i = 0; i < this.mPenPluginCount; i++) {
                if (this.mPenPluginInfoList.get(i).getPenPluginObject() != null) {
                    this.mPenPluginInfoList.get(i).getPenPluginObject().setBitmap(null);
                    this.mPluginManager.unloadPlugin(this.mPenPluginInfoList.get(i).getPenPluginObject());
                }
            }
        }
        // Setting the list to null makes a second close call do nothing.
        if (this.mPenPluginInfoList != null) {
            Iterator<SpenPenPluginInfo> it = this.mPenPluginInfoList.iterator();
            while (it.hasNext()) {
                it.next().close();
            }
            this.mPenPluginInfoList.clear();
            this.mPenPluginInfoList = null;
        }
    }
}
