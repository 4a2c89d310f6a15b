/*
 * Swaps the stylus hover pointer icon over one view for a caller-supplied drawable. The
 * constructor obtains a platform pointer-icon wrapper, and `setPointerIcon` either installs a
 * hover listener on the view or removes it. When a listener is installed, the icon is set to the
 * drawable on hover enter and back to the platform default on hover exit. If the wrapper could not
 * be created, every later `setPointerIcon` call does nothing.
 */
package com.samsung.android.sdk.pen.pointericon;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.spen.libwrapper.PointerIconWrapper;
import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class SpenPointerIcon {

    private Context mContext;
    private View mView = null;
    private Drawable mDrawable = null;

    private PointerIconWrapper mPointerIconWrapper = null;

    public SpenPointerIcon(Context context, View view) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        if (view == null) {
            throw new IllegalArgumentException("view is null.");
        }
        this.mContext = context;
        this.mView = view;

        // A `PlatformException` here is only printed, so `mPointerIconWrapper` stays null and
        // `setPointerIcon` returns early from then on.
        try {
            mPointerIconWrapper = PointerIconWrapper.create(context);
        } catch (PlatformException e) {
            e.printStackTrace();
        }
    }

    public void setPointerIcon(Drawable drawable) {
        if (mPointerIconWrapper == null) {
            return;
        }

        if (mView == null) {
            throw new IllegalArgumentException("view is null.");
        }

        // A null drawable detaches the hover listener and restores the default icon at once, so
        // the custom icon stops appearing on later hovers.
        if (drawable == null) {
            mDrawable = null;
            mView.setOnHoverListener(null);

            try {
                mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, PointerIconWrapper.HOVERING_SPENICON_DEFAULT);
            } catch (PlatformException e) {
                e.printStackTrace();
            }
            return;
        }

        // The listener reads `mDrawable` at each hover event rather than capturing the argument,
        // so the stored field decides which icon is shown on the next hover enter.
        mDrawable = drawable;
        mView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        try {
                            // The hotspot is passed as (0, 0), the drawable's top-left corner.
                            mPointerIconWrapper.setHoveringSpenIcon(mView, mDrawable, new Point(0, 0));
                        } catch (PlatformException e) {
                            e.printStackTrace();
                        }

                        // Returning false leaves the hover event unconsumed, so the view's own
                        // hover handling still runs.
                        return false;

                    case MotionEvent.ACTION_HOVER_EXIT:
                        try {
                            mPointerIconWrapper.setHoveringSpenIcon(mContext, mView, PointerIconWrapper.HOVERING_SPENICON_DEFAULT);
                        } catch (PlatformException e) {
                            e.printStackTrace();
                        }

                        return false;
                }

                return false;
            }
        });
    }

}
