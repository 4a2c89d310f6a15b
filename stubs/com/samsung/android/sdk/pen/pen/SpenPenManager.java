// Stand-in for the pen SDK's pen manager: lists the preload pens of this SDK (no pen plugins); a pen needs the native engine, so none is created.
package com.samsung.android.sdk.pen.pen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SpenPenManager {
    private static final String[] PRELOAD_PENS = {"AirBrushPen", "BrushPen", "ChineseBrushBig", "Crayon", "Crayon2",
            "FountainPen", "Marker2", "MontblancCalligraphyPen", "MontblancFountainPen", "ObliquePen", "OilBrush",
            "OilBrush2", "OilBrush3", "PaletteBrush", "PatternPen", "Pencil2", "Pencil3", "WaterColorBrush"};

    private InstallListener mListener;

    public interface InstallListener {
        void onInstalled(String packageName);

        void onUninstalled(String packageName);
    }

    public SpenPenManager(Context context) {
    }

    public void setListener(InstallListener listener) {
        mListener = listener;
    }

    public List<SpenPenInfo> getPenInfoList() {
        List<SpenPenInfo> list = new ArrayList<SpenPenInfo>();
        for (String name : PRELOAD_PENS) {
            SpenPenInfo info = new SpenPenInfo();
            info.className = "com.samsung.android.sdk.pen.pen.preload." + name;
            list.add(info);
        }
        return list;
    }

    public SpenPen createPen(SpenPenInfo penInfo) {
        return null;
    }

    public void destroyPen(SpenPen pen) {
    }

    public void close() {
        mListener = null;
    }
}
