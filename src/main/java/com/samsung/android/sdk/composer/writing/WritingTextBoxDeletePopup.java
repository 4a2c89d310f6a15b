/*
 * Manages a single "Delete" label for removing the last speech input. The label is created once in
 * the constructor, added hidden to the parent layout, and reused for every show. show() places it
 * beside a rectangle, keeps it inside the parent, and schedules an automatic hide after 4 seconds.
 * Touching it reports the stored start and end indices to the listener and hides it, so callers
 * must set both indices before the user can tap.
 */
package com.samsung.android.sdk.composer.writing;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.sdk.pen.util.SpenControlUtil;

class WritingTextBoxDeletePopup {
    /**
     * Read once when the class loads and used to choose the background setter for the platform.
     */
    private static final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;

    /**
     * Range passed unchanged to onDeleteLastSpeechInput on tap. It is never checked here, so the
     * caller owns its meaning and validity.
     */
    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;

    /**
     * Created in init() with the no-argument constructor, so it binds to the constructing thread's
     * Looper, and that thread must have one.
     */
    private Handler mDeletePopupHandler = null;

    private DeletePopupListener mDeletePopupListener = null;

    public interface DeletePopupListener {
        void onDeleteLastSpeechInput(int startIndex, int endIndex);
    }

    public WritingTextBoxDeletePopup(Context context, ViewGroup parentLayout) {
        mContext = context;
        mParentLayout = parentLayout;

        init();
    }

    public void setListener(DeletePopupListener listener) {
        mDeletePopupListener = listener;
    }

    public TextView getDeleteTextPopupView() {
        return mDeleteTextPopup;
    }

    /**
     * The left edge is moved 40 dp left of the rectangle. For example, left 100 px at density 2
     * gives 100 - 80 = 20. A null rectangle is treated as the origin.
     */
    public void show(RectF objectRect) {
        if (objectRect == null) {
            objectRect = new RectF(0, 0, 0, 0);
        }
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mDeleteTextPopup.getLayoutParams();

        layoutParams.leftMargin =
                ((int) objectRect.left) - ((int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources()
                                .getDisplayMetrics()));
        layoutParams.topMargin = (int) objectRect.top;

        // Clamps each axis separately: a negative margin becomes 0, and an overflow past the
        // parent is pulled back so the far edge touches the parent's edge.
        if (layoutParams.leftMargin < 0) {
            layoutParams.leftMargin = 0;
        } else if ((layoutParams.leftMargin + mDeleteTextPopup.getWidth()) > mParentLayout
                .getWidth()) {
            layoutParams.leftMargin = mParentLayout.getWidth() - mDeleteTextPopup.getWidth();
        }

        if (layoutParams.topMargin < 0) {
            layoutParams.topMargin = 0;
        } else if ((layoutParams.topMargin + mDeleteTextPopup.getHeight()) > mParentLayout
                .getHeight()) {
            layoutParams.topMargin = mParentLayout.getHeight() - mDeleteTextPopup.getHeight();
        }

        mDeleteTextPopup.setLayoutParams(layoutParams);
        mDeleteTextPopup.setVisibility(View.VISIBLE);
        mDeleteTextPopup.bringToFront();

        // Cancelling before posting restarts the 4000 ms timer on each show, so repeated shows
        // extend the time on screen instead of queuing several hides.
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000);
    }

    public void hide() {
        if (mDeleteTextPopup != null) {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    public void setStartIndexInput(int startIndexInput) {
        mStartIndexInput = startIndexInput;
    }

    public int getStartIndexInput() {
        return mStartIndexInput;
    }

    public void setEndIndexInput(int endIndexInput) {
        mEndIndexInput = endIndexInput;
    }

    public int getEndIndexInput() {
        return mEndIndexInput;
    }

    private void init() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        // The label is a fixed 85 by 35 dp, converted to pixels with the current display density.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,
                                displayMetrics),
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                                displayMetrics));

        TextView textPopup = new TextView(mContext);
        textPopup.setLayoutParams(layoutParams);
        textPopup.setGravity(Gravity.CENTER);
        textPopup.setBackgroundColor(0xFFDCDCDC);
        textPopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textPopup.setTypeface(null, Typeface.BOLD);
        String deleteText = SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        // Falls back to an English label when the localized lookup returns null. The text is then
        // upper-cased with the default locale.
        if (deleteText == null) {
            deleteText = "Delete";
        }
        textPopup.setText(deleteText.toUpperCase());
        textPopup.setTextColor(0xFF000000);
        setDeletePopupBackground(textPopup);
        // Added to the parent right away but kept GONE until show(), so it takes no space and gets
        // no touches while hidden.
        mParentLayout.addView(textPopup);
        textPopup.setVisibility(View.GONE);

        textPopup.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The delete fires on ACTION_DOWN, not on release. Other actions return false and
                // are not consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mDeletePopupListener != null) {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput,
                                mEndIndexInput);
                    }
                    hide();
                    return true;
                }
                return false;
            }

        });
        mDeleteTextPopup = textPopup;

        mDeletePopupHandler = new Handler();
    }

    /**
     * Replaces the flat color set in init() with two layers. The darker layer shows as a border
     * because the lighter layer is inset 1 dp left, 0.5 dp top, 1 dp right and 2 dp bottom, which
     * makes the bottom edge the thickest.
     */
    private void setDeletePopupBackground(TextView deletePopupTextView) {
        GradientDrawable backgroundDr = null;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFCACCCD);
        backgroundDr = background;

        background = new GradientDrawable();
        background.setColor(0xFFDCDCDC);
        Drawable[] drawables = {backgroundDr, background};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(
                1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics));

        // setBackground only exists from API 16, so older platforms use setBackgroundDrawable
        // instead.
        if (SDK_VERSION < 16) {
            deletePopupTextView.setBackgroundDrawable(layerDrawable);
        } else {
            deletePopupTextView.setBackground(layerDrawable);
        }
    }

    /**
     * Posted by show() and cancelled by the next show(). Tapping hides the label but leaves this
     * runnable pending, where it hides the label again.
     */
    private final Runnable hideDeletePopupRunable = new Runnable() {

        @Override
        public void run() {
            hide();
        }

    };

}
