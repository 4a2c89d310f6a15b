// Stand-in for the pen SDK's colour spoid panel: an exit button on the canvas layout, showing the colour set.
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class SpenColorSpoidLayout extends LinearLayout {
    interface ActionListener {
        void onHandlerTapped();

        void onSpoidClosed();
    }

    ImageButton mColorSpoidExitBtn;
    private ActionListener mListener;

    SpenColorSpoidLayout(Context context, RelativeLayout canvasLayout, int x, int y) {
        super(context);
        mColorSpoidExitBtn = new ImageButton(context);
        addView(mColorSpoidExitBtn);
        setPosition(x, y);
        setVisibility(GONE);
        canvasLayout.addView(this);
    }

    void setSpoidListener(ActionListener listener) {
        mListener = listener;
    }

    void setColorSpoidColor(int color) {
        setBackgroundColor(color);
    }

    void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    int getPositionX() {
        return (int) getX();
    }

    int getPositionY() {
        return (int) getY();
    }

    // The panel keeps its place on the canvas when the screen turns
    void setRotation() {
    }

    int getColorSpoidSettingVisible() {
        return getVisibility();
    }

    void show() {
        setVisibility(VISIBLE);
    }

    void hide() {
        setVisibility(GONE);
        if (mListener != null) {
            mListener.onSpoidClosed();
        }
    }

    void close() {
        mListener = null;
        if (getParent() != null) {
            ((RelativeLayout) getParent()).removeView(this);
        }
    }
}
