// Stands in for the colour picker's swatch (com.android.colorpicker): one colour that reports a tap.
package com.android.colorpicker;

import android.content.Context;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final OnColorSelectedListener mListener;

    /**
     * Dims unselected swatches instead of showing the library's check mark.
     */
    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mListener = listener;
        setBackgroundColor(color);
        // the selected colour is shown raised
        setAlpha(checked ? 1f : 0.8f);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) mListener.onColorSelected(mColor);
    }
}
