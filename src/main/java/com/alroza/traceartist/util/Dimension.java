/*
 * Holds a width and height and fits an image size into a bounding box while keeping its aspect
 * ratio. getScaledDimension does the arithmetic; the Bitmap helpers read a bitmap's size, pass it
 * through that method, and either return the fitted size or rescale the bitmap to it.
 */
package com.alroza.traceartist.util;

import android.graphics.Bitmap;

/**
 * Dimension class for storing width and height
 * Contains scaling methods
 */

public class Dimension {
    public int width, height;

    public Dimension() {
        this.width = 0;
        this.height = 0;
    }

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Chooses the branch by area: a larger image is only shrunk, a smaller or equal one is first
     * stretched to the bound width. In both, if the height then exceeds the bound, the height is
     * pinned and the width recomputed. Integer division truncates, and both image sides must be
     * nonzero because they divide. Example: 800x600 into 400x400 gives 400x300; 300x900 into
     * 400x400 keeps width 300, pins height to 400 and gives width 133.
     */
    public static Dimension getScaledDimension(Dimension imgSize, Dimension boundary) {

        int original_width = imgSize.width;
        int original_height = imgSize.height;
        int bound_width = boundary.width;
        int bound_height = boundary.height;
        int new_width = original_width;
        int new_height = original_height;

        if (original_width * original_height > bound_width * bound_height) {
            // shrink width to fit, keeping the aspect ratio
            if (original_width > bound_width) {
                new_width = bound_width;
                new_height = (new_width * original_height) / original_width;
            }
            // still too tall: fit the height instead
            if (new_height > bound_height) {
                new_height = bound_height;
                new_width = (new_height * original_width) / original_height;
            }
        } else {
            // smaller image: match the bound width, keeping the aspect ratio
            if (original_width != bound_width) {
                new_width = bound_width;
                // Example: 100x50 into 400x400 gives 400x200.
                new_height = (new_width * original_height) / original_width;
            }
            // still too tall: match the bound height instead
            if (new_height > bound_height) {
                new_height = bound_height;
                new_width = (new_height * original_width) / original_height;
            }
        }

        return new Dimension(new_width, new_height);
    }


    public static Bitmap resizeImageToFitCanvasRect(Bitmap bitmap, int maxRectWidth, int maxRectHeight) {
        Dimension originalBitmapDimension = new Dimension(bitmap.getWidth(), bitmap.getHeight());
        Dimension maxRectDimensions = new Dimension(maxRectWidth, maxRectHeight);
        Dimension newScaledDimens = Dimension.getScaledDimension(originalBitmapDimension, maxRectDimensions);
        // resizeBitmap takes height before width, so the fitted size is passed in that order.
        return resizeBitmap(bitmap, newScaledDimens.height, newScaledDimens.width);
    }

    public static Dimension getResizedImageToFitCanvasRectDimens(Bitmap bitmap, int maxRectWidth, int maxRectHeight) {
        Dimension originalBitmapDimension = new Dimension(bitmap.getWidth(), bitmap.getHeight());
        Dimension maxRectDimensions = new Dimension(maxRectWidth, maxRectHeight);
        return Dimension.getScaledDimension(originalBitmapDimension, maxRectDimensions);
    }

    /**
     * Scales with filter set to false, so no bilinear smoothing is applied.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }
}
