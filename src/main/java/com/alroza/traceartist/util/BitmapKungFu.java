/*
 * Produces rounded, bordered or padded copies of bitmaps, and rewrites stored images in place
 * through TinyDB. Each drawing method creates a new ARGB_8888 bitmap, paints onto it through a
 * Canvas, then recycles the input, so callers must use only the returned bitmap afterwards.
 */
package com.alroza.traceartist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapKungFu {

    Context context;
    TinyDB tinydb;

    public BitmapKungFu(Context context) {
        this.context = context;
        tinydb = new TinyDB(context);
    }


    /**
     * The rounded rectangle is drawn first as an opaque mask; SRC_IN then keeps source pixels only
     * where that mask has alpha, leaving the clipped corners transparent.
     */
    protected Bitmap getRoundedBitmap(Bitmap bitmap, int cornerRadius) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        //bitmap must be with ARGB not with RGB

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);


        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Draws a rounded border around a bitmap and returns the enlarged bitmap
     */
    protected Bitmap addBorderToRoundedBitmap(Bitmap bitmap, int cornerRadius,
                                              int borderWidth, int color) {


        // The stroke is centred on a rectangle inset by borderWidth, so doubling its width puts
        // its outer edge exactly at the bitmap edge; for a 100x100 input and width 5 the output is
        // 110x110, the rectangle spans 5 to 105, and the image drawn at 5 covers the stroke's
        // inner half.
        int totalBorderSize = borderWidth * 2;
        int offset = borderWidth;


        Bitmap bitmapWithBorder = Bitmap.createBitmap(
                bitmap.getWidth() + totalBorderSize, bitmap.getHeight()
                        + totalBorderSize, Bitmap.Config.ARGB_8888);

        // Bitmap must be ARGB not with RGB

        Canvas canvas = new Canvas(bitmapWithBorder);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(totalBorderSize);
        paint.setAntiAlias(true);
        Rect rect = new Rect(offset, offset,
                bitmapWithBorder.getWidth() - offset,
                bitmapWithBorder.getHeight() - offset);
        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        canvas.drawBitmap(bitmap, offset, offset, null);
        bitmap.recycle();
        return bitmapWithBorder;


    }


    /**
     * Loads the image, centres it on a larger black square and writes the result back over the
     * same path; both bitmaps are recycled afterwards, so neither may be used again.
     */
    public void addCustomBorderTOImage(String path) {

        Bitmap sourceBitmap = tinydb.getImage(path);

        int lenghtOfBackground = getLenghtOfBackground(sourceBitmap);

        Bitmap bitmapWithBorder = Bitmap.createBitmap(
                lenghtOfBackground, lenghtOfBackground, Bitmap.Config.ARGB_8888);


        bitmapWithBorder.eraseColor(Color.BLACK);

        Canvas canvas = new Canvas(bitmapWithBorder);
        // The square is at least as large as either side, so both offsets are never negative;
        // integer division can leave one pixel more margin on one side.
        canvas.drawBitmap(sourceBitmap,
                (bitmapWithBorder.getWidth() - sourceBitmap.getWidth()) / 2,
                (bitmapWithBorder.getHeight() - sourceBitmap.getHeight()) / 2, null);


        // override the original Image
        tinydb.putImageWithFullPath(path, bitmapWithBorder);
        recycleBitmap(bitmapWithBorder);
        recycleBitmap(sourceBitmap);


    }

    public int getLenghtOfBackground(Bitmap sourceBitmap) {
        // Multiplying before dividing keeps integer division from losing the ratio; a longer side
        // of 382 gives 382*1072/764 = 536.
        return (int) (getLongerSide(sourceBitmap) * 1072 / 764);
    }

    public int getLongerSide(Dimension dimension) {
        return (dimension.width > dimension.height) ? dimension.width : dimension.height;
    }

    public int getLongerSide(Bitmap bitmap) {
        return (bitmap.getWidth() > bitmap.getHeight()) ? bitmap.getWidth() : bitmap.getHeight();
    }

    public int getShorterSide(Bitmap bitmap) {
        return (bitmap.getWidth() < bitmap.getHeight()) ? bitmap.getWidth() : bitmap.getHeight();
    }

    public void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null)
            bitmap.recycle();
    }


}
