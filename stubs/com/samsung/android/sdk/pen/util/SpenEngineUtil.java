// Stand-in for the pen SDK's engine helpers: page/screen coordinate maps, and device checks that find no camera policy, link preview or hover preview here.
package com.samsung.android.sdk.pen.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectShape;

public class SpenEngineUtil {
    // the pen's own actions, beyond MotionEvent's; no pen device reports them here
    public static final int ACTION_PEN_DOWN = 101;
    public static final int ACTION_PEN_UP = 102;
    public static final int ACTION_PEN_MOVE = 103;
    public static final int ACTION_PEN_CANCEL = 104;

    // page rect to screen rect, for a page panned by (deltaX, deltaY) and zoomed by ratio
    public static void relativeCoordinate(RectF dst, RectF src, float deltaX, float deltaY, float ratio) {
        dst.set((src.left - deltaX) * ratio, (src.top - deltaY) * ratio, (src.right - deltaX) * ratio,
                (src.bottom - deltaY) * ratio);
    }

    // screen rect to page rect
    public static void absoluteCoordinate(RectF dst, RectF src, float deltaX, float deltaY, float ratio) {
        dst.set(src.left / ratio + deltaX, src.top / ratio + deltaY, src.right / ratio + deltaX,
                src.bottom / ratio + deltaY);
    }

    public static void absoluteCoordinate(Rect dst, int left, int top, int right, int bottom, float deltaX,
            float deltaY, float ratio) {
        dst.set((int) (left / ratio + deltaX), (int) (top / ratio + deltaY), (int) (right / ratio + deltaX),
                (int) (bottom / ratio + deltaY));
    }

    public static void ExtendRectFromRectF(Rect dst, RectF src) {
        src.roundOut(dst);
    }

    public static void joinRect(RectF dst, RectF src) {
        dst.union(src);
    }

    public static void getTextRegionRect(SpenObjectShape shape, RectF rect) {
        rect.set(shape.getRect());
    }

    // text layout is the native engine's part
    public static void applyTextSetting(SpenObjectShape shape, SpenSettingTextInfo info) {
    }

    // a size level counts in dp
    public static float convertSizeLevelToSize(Context context, String penName, int level) {
        return level * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean checkMDMCameraLock(Context context) {
        return false;
    }

    public static boolean isCameraInUse() {
        return false;
    }

    public static boolean isLinkPreviewEnabled(Context context, int toolType) {
        return false;
    }

    public static void showHermes(Context context, String text, Rect rect) {
    }

    public static void dismissHermes(Context context) {
    }
}
