/*
 * Supplies a fixed four-entry grid of text-alignment icons, each item an ImageView whose drawable
 * and accessibility text come from two parallel name arrays indexed by position. The constructor
 * resolves sizes through the layout helper and stores the current alignment name and tint color.
 * getView then tints only the icon whose image name equals that alignment. close() nulls the
 * helpers, so getView must not be called after it.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.samsung.android.sdk.pen.util.SPenUtilImage;
import com.samsung.android.sdk.pen.util.SPenUtilText;
import com.samsung.android.sdk.pen.util.SpenUtilLayout;

class SpenDropdownAlignListAdapter extends BaseAdapter {
    private Context mContext;
    private SpenUtilLayout mUtilLayout;
    private SPenUtilImage mUtilImage;
    private SPenUtilText mUtilText;
    /**
     * Read once when the class loads. getView compares it with KITKAT to decide whether to attach
     * its own click listener.
     */
    protected static int mSdkVersion = Build.VERSION.SDK_INT;
    private final String mAlign;
    private static final String mDefaultPath = "";
    /**
     * The initial value is always replaced in the constructor by the selectedColor argument.
     */
    private int SELECTED_ICON_COLOR = 0xFFFE4702;

    /**
     * Set once in the constructor. IMAGE_WIDTH comes from an integer resource and is passed as
     * both width and height of each drawable; the other fields are pixel sizes.
     */
    private int IMAGE_WIDTH;
    private int LIST_ITEM_HEIGHT;
    private int IMAGE_PADDING_LEFT;
    private int IMAGE_PADDING_TOP;
    private int IMAGE_PADDING_RIGHT;
    private int IMAGE_PADDING_BOTTOM;

    /**
     * Index i here and in description describe the same item, so both arrays must keep the same
     * length and order. getCount uses this array's length.
     */
    private final String[] imagePath = {
            "text_setting_align_left",
            "text_setting_align_center",
            "text_setting_align_right",
            "text_setting_align_allcenter"
    };

    private final String[] description = {
            "pen_string_align_left",
            "pen_string_align_center",
            "pen_string_align_right",
            "pen_string_align_justify"
    };

    /**
     * path is handed to the image helper. align is compared with imagePath entries, so it must
     * equal one of those names for any icon to appear selected.
     */
    public SpenDropdownAlignListAdapter(Context context, String path, String align, int selectedColor) {
        mContext = context;
        mAlign = align;
        mUtilLayout = new SpenUtilLayout(mContext);
        mUtilImage = new SPenUtilImage(mContext, path, 1.0f);
        mUtilText = new SPenUtilText(mContext);

        IMAGE_WIDTH = mUtilLayout.getInteger("text_dropdown_align_image_width");
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        IMAGE_PADDING_LEFT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_left");
        IMAGE_PADDING_TOP = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_top");
        IMAGE_PADDING_RIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_right");
        IMAGE_PADDING_BOTTOM = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_padding_bottom");
        SELECTED_ICON_COLOR = selectedColor;
    }

    public int getCount() {
        return imagePath.length;
    }

    /**
     * Items carry no data object or id; callers identify a choice by position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        ImageView imageView;

        // A recycled view is reused only if it is an ImageView. Its layout, scale type and padding
        // were set when it was created, so only content and tint are refreshed below.
        if (convertView != null && convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LIST_ITEM_HEIGHT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(IMAGE_PADDING_LEFT, IMAGE_PADDING_TOP, IMAGE_PADDING_RIGHT, IMAGE_PADDING_BOTTOM);
            imageView.setMinimumHeight(LIST_ITEM_HEIGHT);
        }

        // Drawable and description are reset on every call because a recycled view may last have
        // shown another position.
        imageView.setImageDrawable(mUtilImage.setDrawableImg(mDefaultPath + imagePath[position], IMAGE_WIDTH, IMAGE_WIDTH));
        imageView.setContentDescription(mUtilText.setString(description[position]));

        // Below KITKAT, taps are forwarded to the parent as item clicks, which casts parent to
        // GridView. For example, tapping position 2 calls performItemClick(view, 2, 0).
        if (mSdkVersion < Build.VERSION_CODES.KITKAT) {
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((GridView) parent).performItemClick(view, position, 0);
                }
            });
        }

        // The else branch clears the filter so a recycled, previously tinted view does not stay
        // tinted at an unselected position.
        if (imagePath[position].equals(mAlign)) {
            imageView.setColorFilter(SELECTED_ICON_COLOR, PorterDuff.Mode.SRC_ATOP); // selected
        } else {
            imageView.setColorFilter(null); // normal
        }

        return imageView;
    }

    public void close() {
        mContext = null;
        mUtilLayout = null;
        mUtilText = null;
        mUtilImage = null;
    }
}
