// Stands in for the colour picker dialog (com.android.colorpicker), with the app's row of pen widths.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    public interface OnWidthSelectedListener {
        void onWidthSelected(int width);
    }

    public static final int SIZE_LARGE = 1;
    // widths offered, in the units of the stored "penWidthPref"
    private static final int[] WIDTHS = {10, 20, 40, 60, 80};

    private int mTitleResId;
    private int[] mColors;
    private int mSelectedColor;
    private int mColumns;
    private int mSize;
    private ColorPickerSwatch.OnColorSelectedListener mListener;
    private OnWidthSelectedListener mWidthListener;

    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        mTitleResId = titleResId;
        mColors = colors;
        mSelectedColor = selectedColor;
        mColumns = columns;
        mSize = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    public void setOnWidthSelectedListener(OnWidthSelectedListener listener) {
        mWidthListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The bundle is not read, unlike the library's dialog, which saves and restores its
        // colours across recreation.
        float density = getActivity().getResources().getDisplayMetrics().density;
        int side = (int) ((mSize == SIZE_LARGE ? 64 : 48) * density);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(mColumns);
        for (int color : mColors) {
            ColorPickerSwatch swatch = new ColorPickerSwatch(getActivity(), color, color == mSelectedColor, this);
            grid.addView(swatch, new GridLayout.LayoutParams(new LinearLayout.LayoutParams(side, side)));
        }
        // The row of width buttons has no counterpart in the library's colour picker, which offers
        // only colour swatches.
        LinearLayout widths = new LinearLayout(getActivity());
        for (final int width : WIDTHS) {
            Button b = new Button(getActivity());
            b.setText(String.valueOf(width));
            b.setOnClickListener(v -> {
                if (mWidthListener != null) mWidthListener.onWidthSelected(width);
            });
            widths.addView(b);
        }
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(grid);
        content.addView(widths);
        return new AlertDialog.Builder(getActivity()).setTitle(mTitleResId).setView(content).create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) mListener.onColorSelected(color);
        mSelectedColor = color;
        dismiss();
    }
}
