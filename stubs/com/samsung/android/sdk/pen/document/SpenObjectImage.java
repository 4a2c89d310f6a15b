// Stand-in for the pen SDK's image object: keeps its own copy of the bitmap.
package com.samsung.android.sdk.pen.document;

import android.graphics.Bitmap;

public class SpenObjectImage extends SpenObjectBase {
    Bitmap mImage;

    public SpenObjectImage() {
        super(3);
    }

    public void setImage(Bitmap image) {
        mImage = image.copy(Bitmap.Config.ARGB_8888, false);
    }

    public Bitmap getImage() {
        return mImage;
    }
}
