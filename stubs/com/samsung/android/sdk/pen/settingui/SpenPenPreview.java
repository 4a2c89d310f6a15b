// Stand-in for the pen SDK's size-button pen preview: the brush preview, keeping the extra stroke settings.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.AttributeSet;

class SpenPenPreview extends SpenBrushPreview {
    private float mOriginalStrokeSize;
    private int mStrokePointNum;
    private int mStrokeEndMargin;

    public SpenPenPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setOriginalStrokeSize(float size) {
        mOriginalStrokeSize = size;
    }

    void setStrokePointNum(int num) {
        mStrokePointNum = num;
    }

    void setStrokeEndMargin(int margin) {
        mStrokeEndMargin = margin;
    }
}
