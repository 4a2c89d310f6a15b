package com.samsung.android.sdk.pen.engine;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * The listener interface to send and receive requests over scroll between the panel inside the SDK and external simple view.
 */
public interface SpenTextScrollListener {
    /**
     * Called when the cursor rectangle of the text object is updated.
     *
     * @param cursorRect The location on external view
     */
    void onUpdateCursorRect(RectF cursorRect);

    /**
     * Called when scrolling information is requested.
     *
     * @param scrollInfo The scroll information
     */
    void onRequestScrollInfo(Point scrollInfo);
}
