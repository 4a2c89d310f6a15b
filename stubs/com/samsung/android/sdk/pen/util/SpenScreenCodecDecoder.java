// Stand-in for the pen SDK's image decoder: decodes with the stock decoders.
package com.samsung.android.sdk.pen.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class SpenScreenCodecDecoder {
    public static Drawable getDrawable(Resources res, int id) {
        return res.getDrawable(id, null);
    }

    public static Bitmap decodeStream(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }
}
