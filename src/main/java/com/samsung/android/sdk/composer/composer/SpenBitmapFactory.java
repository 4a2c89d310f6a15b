/*
 * Decodes an image file into an ARGB_8888 bitmap and returns null when decoding fails.
 */
package com.samsung.android.sdk.composer.composer;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.util.Log;

class SpenBitmapFactory {
    private static final String TAG = "SpenBitmapFactory";

    private static Bitmap decodeFile(String pathName){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        if (bitmap == null) {
            Log.d(TAG, "bitmap is null. path:" +  pathName);
            return null;
        }
        // inPreferredConfig is only a hint, so the decoder can still return another config. The
        // copy converts the bitmap, and the original is recycled to free its pixels right away.
        if (bitmap.getConfig() != Config.ARGB_8888) {
            Bitmap argbBitmap = bitmap.copy(Config.ARGB_8888, false);
            bitmap.recycle();
            return argbBitmap;
        }
	return bitmap;
    }

}
