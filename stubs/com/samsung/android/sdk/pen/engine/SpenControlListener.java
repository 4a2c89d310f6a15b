// Stand-in for the pen SDK's listener for object controls.
package com.samsung.android.sdk.pen.engine;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

public interface SpenControlListener {
    boolean onCreated(ArrayList<SpenObjectBase> objectList, ArrayList<Rect> rectList,
            ArrayList<SpenContextMenuItemInfo> menuList, ArrayList<Integer> styleList, int pressType, PointF point);

    void onClosed(ArrayList<SpenObjectBase> objectList);

    void onObjectChanged(ArrayList<SpenObjectBase> objectList);

    void onRectChanged(RectF rect, SpenObjectBase object);

    void onRotationChanged(float angle, SpenObjectBase object);

    void onMenuSelected(ArrayList<SpenObjectBase> objectList, int itemId);
}
