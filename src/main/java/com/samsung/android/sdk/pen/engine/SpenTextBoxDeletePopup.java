/*
 * Shows a small upper-case delete label over a layout; touching it reports a stored character
 * range to a listener and hides the label. The constructor builds the label and adds it, hidden,
 * to the parent. show places it left of a text rectangle, keeps it inside the parent, and hides it
 * again after 4 seconds unless it is shown again. Callers set the start and end indices before the
 * touch, since the touch reports whatever values are stored at that moment.
 */
package com.samsung.android.sdk.pen.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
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

class SpenTextBoxDeletePopup {
    private Context mContext = null;
    private TextView mDeleteTextPopup = null;
    private ViewGroup mParentLayout = null;
    /**
     * The character range reported on touch, kept exactly as given, with no check that start comes
     * before end.
     */
    private int mStartIndexInput = 0;
    private int mEndIndexInput = 0;
    /**
     * Created in init with new Handler(), so it posts to the Looper of the constructing thread,
     * which must therefore have one (normally the UI thread).
     */
    private Handler mDeletePopupHandler = null;

    private DeletePopupListener mDeletePopupListener = null;

    public interface DeletePopupListener {
        /**
         * Called when a user touches the delete popup menu.
         */
        void onDeleteLastSpeechInput(int startIndex, int endIndex);
    }

    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Constructor
     * 
     * @param context Application's context.
     * @param parentLayout The layout to put textbox layout on.
     */
    public SpenTextBoxDeletePopup(Context context, ViewGroup parentLayout) {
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
     * A null rectangle is treated as an empty one at the origin, which puts the popup at the
     * parent's top-left corner after clamping.
     */
    public void show(RectF textRect) {
        if ( null == textRect ) {
            textRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        }

        TextView deletePopup = mDeleteTextPopup;
        // Assumes the popup still carries the RelativeLayout.LayoutParams set in init.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deletePopup.getLayoutParams();
        // Places the popup 40 dp left of the text. At density 2 that is 80 px, so a left edge of
        // 30 gives -50, which the check below raises to 0.
        params.leftMargin = (int) textRect.left - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
        params.topMargin = (int) textRect.top;

        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        } else {
            // The right and bottom clamps use the popup's current width and height, which a View
            // reports as 0 before it has been laid out.
            if (params.leftMargin + deletePopup.getWidth() > mParentLayout.getWidth()) {
                params.leftMargin = mParentLayout.getWidth() - deletePopup.getWidth();
            }
        }

        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else {
            if (params.topMargin + deletePopup.getHeight() > mParentLayout.getHeight()) {
                params.topMargin = mParentLayout.getHeight() - deletePopup.getHeight();
            }
        }

        deletePopup.setLayoutParams(params);
        deletePopup.setVisibility(View.VISIBLE);
        deletePopup.bringToFront();
        // Removing the pending hide first makes each show restart the 4000 ms timer, rather than
        // letting an earlier timer hide the popup too soon.
        mDeletePopupHandler.removeCallbacks(hideDeletePopupRunable);
        mDeletePopupHandler.postDelayed(hideDeletePopupRunable, 4000);
    }

    public void hide() {
        if (mDeleteTextPopup != null) {
            mDeleteTextPopup.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the position of first character about texts to input paragraph.
     * 
     * @param startIndexInput The position of first character.
     */
    public void setStartIndexInput(int startIndexInput) {
        mStartIndexInput = startIndexInput;
    }

    public int getStartIndexInput() {
        return mStartIndexInput;
    }

    public void setEndIndexInput(int endIndexInput) {
        mEndIndexInput = endIndexInput;
    }

    /**
     * Returns the position of last character about texts to input paragraph.
     */
    public int getEndIndexInput() {
        return mEndIndexInput;
    }

    private void init() {
        RelativeLayout.LayoutParams params = null;
        TextView deleteTextPopup = null;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params = new RelativeLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85,  dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, dm));

        deleteTextPopup = new TextView(mContext);
        deleteTextPopup.setLayoutParams(params);
        deleteTextPopup.setGravity(Gravity.CENTER);
        deleteTextPopup.setBackgroundColor(0xffdcdcdc);
        deleteTextPopup.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        deleteTextPopup.setTypeface(null, Typeface.BOLD);
        // Uses the localized string when there is one and falls back to the English word; either
        // way it is shown in upper case.
        String capsText = SpenControlUtil.getMultiLanguage(mContext, "pen_string_delete_preset");
        if (capsText == null) {
            capsText = "Delete";
        }
        capsText = capsText.toUpperCase();
        deleteTextPopup.setText(capsText);
        deleteTextPopup.setTextColor(Color.BLACK);

        setDeletePopupBackground(deleteTextPopup);

        // The view is added once, here, and afterwards only switched between VISIBLE and GONE.
        mParentLayout.addView(deleteTextPopup);
        deleteTextPopup.setVisibility(View.GONE);

        deleteTextPopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN triggers the delete and is consumed; other actions return
                // false. The listener is optional, but the popup hides either way.
                if ( MotionEvent.ACTION_DOWN == event.getAction() ) {
                    if ( null != mDeletePopupListener ) {
                        mDeletePopupListener.onDeleteLastSpeechInput(mStartIndexInput, mEndIndexInput);
                    }
                    hide();
                    return true;
                }
                return false;
            }
        });

        mDeleteTextPopup = deleteTextPopup;
        mDeletePopupHandler = new Handler();
    }

    /**
     * Builds a two-layer background in which the darker back layer shows around the lighter front
     * layer. It forms a border of 1 dp at the sides, 0.5 dp on top and 2 dp at the bottom.
     */
    private void setDeletePopupBackground(TextView deleteTextPopup) {
        Drawable drawables[] = new Drawable[2];
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        GradientDrawable backStroke = new GradientDrawable();
        backStroke.setColor(0xffcacccd);
        drawables[0] = backStroke;

        GradientDrawable rectStroke = new GradientDrawable();
        rectStroke.setColor(0xffdcdcdc);
        drawables[1] = rectStroke;

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(1,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  1,  dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  0.5F,  dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  1,  dm),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  2,  dm));
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (SDK_VERSION < 16) {
            deleteTextPopup.setBackgroundDrawable(layerDrawable);
        } else {
            deleteTextPopup.setBackground(layerDrawable);
        }
    }

    private final Runnable hideDeletePopupRunable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
