// Stand-in for the pen SDK's painting document (layers drawn by the native engine; none is made here).
package com.samsung.android.sdk.pen.document;

public class SpenPaintingDoc {
    public static class HistoryUpdateInfo {
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getBackgroundColor() {
        return 0;
    }

    public boolean hasBackgroundImage() {
        return false;
    }

    public int getLayerCount() {
        return 0;
    }

    public boolean isLayerChanged() {
        return false;
    }
}
