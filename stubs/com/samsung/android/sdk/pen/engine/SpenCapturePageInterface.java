// Stand-in for the pen SDK's page capture interface.
package com.samsung.android.sdk.pen.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.samsung.android.sdk.pen.document.SpenPageDoc;

public interface SpenCapturePageInterface {
    class DisplayInfo {
        public int width;
        public int height;
        public float density;
    }

    Bitmap capturePage(float ratio);

    Bitmap captureRect(RectF rect);

    String captureRect(RectF rect, String filepath);

    void close();

    void compressPage(String filepath, float ratio);

    boolean isHyperTextViewEnabled();

    boolean isThumbnailEnabled();

    void setHyperTextViewEnabled(boolean isHyperLinkEnable);

    void setPageDoc(SpenPageDoc pageDoc);

    void setPageDocWithoutRedraw(SpenPageDoc pageDoc);

    void setThumbnailEnabled(boolean thumbBufferEnable);
}
