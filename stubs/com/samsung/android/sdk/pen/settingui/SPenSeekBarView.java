// Stand-in for the pen SDK's pen size / opacity seek bar: a plain seek bar (0..99) that reports to its listener.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.util.SpenUtilImageLoader;

class SPenSeekBarView extends LinearLayout {
    interface SPenSeekBarChangeListner {
        void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser, int drawablePosition);

        void onStartTrackingTouch(SeekBar seekBar, int progress);

        void onStopTrackingTouch(SeekBar seekBar, int progress);

        void onSizeButtonPressed(SeekBar seekBar);

        void onUpdate(boolean isNeedLazy, int progress);
    }

    private static final float SCREEN_UNIT = 360.0f;
    private final SeekBar mSeekBar;
    private final int mType;
    private SPenSeekBarChangeListner mListener;

    // type -1 is the size bar, 0 the opacity bar
    SPenSeekBarView(Context context, float ratio, SpenUtilImageLoader imageLoader, int type, boolean useColor) {
        super(context);
        mType = type;
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(99);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onProgressChanged(seekBar, progress, fromUser, 0);
                    mListener.onUpdate(fromUser, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStartTrackingTouch(seekBar, seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onStopTrackingTouch(seekBar, seekBar.getProgress());
                }
            }
        });
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Size as a step between the pen's min and max on a canvas of that width, or the colour's alpha
    void setPenInfo(SpenSettingPenInfo penInfo, float maxSize, float minSize, int canvasWidth) {
        if (mType == -1) {
            mSeekBar.setProgress(Math.round((penInfo.size * SCREEN_UNIT / canvasWidth - minSize) / (maxSize - minSize) * 100));
        } else {
            mSeekBar.setProgress(Math.round(((penInfo.color >>> 24) * 99) / 255.0f));
        }
    }

    void setColor(int color) {
        mSeekBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    void setSPenSeekBarChangeListener(SPenSeekBarChangeListner listener) {
        mListener = listener;
    }

    void close() {
        mListener = null;
    }
}
