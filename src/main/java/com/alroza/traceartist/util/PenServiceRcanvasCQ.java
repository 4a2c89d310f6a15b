/*
 * Ties the quick sketch screen's CanvasView to the image view behind it, and manages the bitmaps
 * shown in both. A background bitmap is kept as given, and the one it replaces is recycled. A
 * foreground bitmap is copied before the canvas view draws it, and the canvas view's earlier
 * bitmap is recycled. clearCanvas recycles that bitmap before CanvasView.clear drops its reference
 * to it.
 */
package com.alroza.traceartist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.alroza.tracedrawingLite.QuickCanvas;
import com.alroza.tracedrawingLite.R;

/**
 * The raw canvas of the quick sketch screen: the drawing view over its background image view.
 */
public class PenServiceRcanvasCQ {
    public CanvasView rawCanvasView;
    public ImageView bgView;
    Bitmap currentBG, currentFG;

    public PenServiceRcanvasCQ(QuickCanvas parentActivity, Context mContext) {
        rawCanvasView = (CanvasView) parentActivity.findViewById(R.id.customCanvasView);
        rawCanvasView.setAlpha(0.99f); // making it above bgIV
        bgView = parentActivity.findViewById(R.id.customCanvasBGView);
        // CanvasView.fill draws this view under the strokes before reading pixels, so a flood
        // stops at the picture's edges as well as at drawn lines.
        rawCanvasView.setBackgroundView(bgView);
    }

    public void clearCanvas(){
        recycleBitmap(rawCanvasView.bitmap);
        rawCanvasView.clear();
    }

    public void setModeBackToPen(){
        rawCanvasView.setModeToDraw();
    }

    public void setBackgroundImage(Bitmap bitmap){
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The drawable is detached first, so the view never holds the bitmap that is recycled on
        // the next line.
        bgView.setImageDrawable(null);
        recycleBitmap(currentBG);
        currentBG = bitmap;
        bgView.setImageBitmap(currentBG);
    }

    public void setForegroundImage(Bitmap bitmap){
        recycleBitmap(rawCanvasView.bitmap);
        // The mutable copy leaves the caller's bitmap untouched. The copy is what the next
        // setForegroundImage or clearCanvas recycles.
        currentFG = bitmap.copy(bitmap.getConfig(), true);
        rawCanvasView.drawBitmap(currentFG);
    }

    public Bitmap getForegroundImage(){
        // A new bitmap holding the base bitmap and the steps still in the history. The background
        // image is not included.
        return rawCanvasView.getBitmap();
    }

    public void recycleBitmap(Bitmap bitmap){
        if (bitmap!=null) { //may be null before the first assignment
            bitmap.recycle();
        }
    }
}
