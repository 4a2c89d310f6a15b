// Stand-in for the pen SDK's stroke frame tool (cutting a picture out by a drawn frame; camera and cut-out are native): it keeps the frame container it is given.
package com.samsung.android.sdk.pen.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.samsung.android.sdk.pen.document.SpenObjectContainer;

public class SpenStrokeFrame {
    private SpenObjectContainer mContainer;
    private SpenStrokeFrameListener mListener;

    public void take(Activity activity, Bitmap view, Bitmap background, int width, int height, int type,
            SpenObjectContainer container, SpenStrokeFrameListener listener, PointF pan, float ratio,
            PointF frameStart, ViewGroup parent) {
        mContainer = container;
        mListener = listener;
    }

    public void retake(Activity activity, Bitmap view, Bitmap background, int width, int height, int type,
            SpenObjectContainer container, SpenStrokeFrameListener listener, PointF pan, float ratio,
            PointF frameStart, ViewGroup parent) {
        take(activity, view, background, width, height, type, container, listener, pan, ratio, frameStart, parent);
    }

    // stops the tool and hands back its frame
    public SpenObjectContainer cancel() {
        SpenObjectContainer container = mContainer;
        mContainer = null;
        mListener = null;
        return container;
    }
}
