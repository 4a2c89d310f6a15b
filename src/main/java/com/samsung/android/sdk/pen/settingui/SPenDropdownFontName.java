/*
 * Shows a scrolling popup list of font names anchored to a view, with each row drawn in its own
 * typeface and the current font tinted in a caller-supplied color. The constructor puts a ListView
 * without dividers inside a FrameLayout, binds the inner ListAdapter to the name list and sizes
 * the window. show() records the selected index that getView reads, then opens the window. A
 * selection reaches the listener either through onItemClick or, on some SDK levels, through a
 * click listener set on each row's text; both paths dismiss, and dismiss runs close() to release
 * the views and the list.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.samsung.android.sdk.pen.util.SpenFont;
import com.samsung.android.spen.R;

import java.util.ArrayList;
import java.util.List;

class SPenDropdownFontName extends SPenDropdownView implements AdapterView.OnItemClickListener {

    public interface NameDropdownSelectListner {
        void onSelectItem(int position);
    }
    private View root = null;
    private final int LIST_ITEM_HEIGHT;
    private final float FONT_SIZE;
    private FrameLayout mDropdownLayout = null;
    private ListView mListView = null;
    private ArrayList<String> mItemList = null;
    private ArrayAdapter<String> mAdapter = null;
    private NameDropdownSelectListner mListener = null;
    /**
     * Position of the current font in mItemList, or -1 when show() did not find it. getView
     * compares each row position with it to pick the text color.
     */
    private int mSelectedIndex = -1;
    /**
     * Default highlight color in ARGB, replaced by the constructor argument.
     */
    private int SELECTED_ICON_COLOR = 0xfffe4702;
    protected static final String mDefaultPath = "";
    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";
    /**
     * Handles taps on row text views that carry their own click listener. The row position is read
     * back from the tag that getView stores, by parsing its string form. A tag that does not parse
     * is logged and the tap is ignored, so the popup stays open.
     */
    private final View.OnClickListener mOnItemClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getTag() != null){
                        try{
                            int position = Integer.parseInt(v.getTag().toString());

                            if (mListener != null) {
                                mListener.onSelectItem(position);
                            }
                            dismiss();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };


    // constructor
    public SPenDropdownFontName(View anchor, ArrayList<String> itemNameList, int width, int height, Rect anchorMargin,
               int selectedIconColor) {
        super(anchor, width, height, anchorMargin);

        mItemList = itemNameList;

        // Row minimum height and text size in pixels, read from dimension resources. FONT_SIZE
        // also serves as the left and right padding of each row in getView.
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        FONT_SIZE = mUtilLayout.getDimensionPixelSize("text_dropdown_font_size");

        SELECTED_ICON_COLOR = selectedIconColor;

        mDropdownLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDropdownLayout.setLayoutParams(layoutParams);

        mListView = new ListView(mContext);
        mListView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mDropdownLayout.addView(mListView);
        root = mDropdownLayout;
        setContentView(root);

        // The adapter gets the same row layout that getView inflates when it has no view to reuse.
        mAdapter = new ListAdapter
                (mContext, mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"), mItemList);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Removing the divider leaves spacing to each row's minimum height and padding.
        mListView.setDivider(null);
        
        window.setWidth(width);
        window.setHeight(height);
    }

    /**
     * The index is stored even when it is -1, so an unknown name highlights no row, while the list
     * scrolls only for a name it finds. For example, with items ["A","B","C"] and item "B",
     * position 1 is scrolled to and tinted.
     */
    public void show(View anchorView, String item) {
        if (mItemList == null) {
            return;
        }

        int index = mItemList.indexOf(item);

        if (index != -1) {
            mListView.setSelection(index);
        }
        mSelectedIndex = index;
        // set layout size
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show(anchorView);
    }

    /**
     * Configuration changes close and release the popup.
     */
    public void changeOrientation(Configuration newConfig) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            mListener.onSelectItem(position);
        }

        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        close();
    }

    /**
     * Along with the views and the listener, this clears the accessibility manager field. It also
     * empties the list passed to the constructor, because the same reference is held here.
     */
    @Override
    protected void close(){
        root = null;
        mAdapter = null;
        mDropdownLayout = null;
        mListView = null;
        mListener = null;
        mAccessibilityManager = null;

        if(mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        super.close();
    }

    public void setOnItemSelectListner(NameDropdownSelectListner listener) {
        mListener = listener;
    }

    /**
     * Holds its own reference to the list it was built with, so rows read the same list that
     * close() later clears.
     */
    private class ListAdapter extends ArrayAdapter<String> {
        Context context;
        List<String> items = new ArrayList<String>();

        public ListAdapter(Context context, int resourceId, List<String> list) {
            super(context, resourceId, list);
            this.items = list;
            this.context = context;
        }

        /**
         * Reuses convertView when one is given and otherwise inflates the row layout. The text
         * view becomes a single-line marquee that repeats without limit (-1) and is marked
         * selected so the marquee runs. Its tag is the position, which mOnItemClickListener reads
         * back. The typeface comes from SpenFont by the same position, so row i always uses
         * typeface i, which ties the list order to that index.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                view = vi.inflate(mUtilLayout.getLayoutID("setting_text_body_font_name_spinner_v50"), parent, false);
            }
            SpenMarqueeTextView textView = null;
            textView = view.findViewById(R.id.text1);
            if (textView != null) {
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                textView.setMarqueeRepeatLimit(-1);
                textView.setHorizontallyScrolling(true);
                textView.setSelected(true);
                textView.setText(this.items.get(position));
                textView.setTag(position);
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                textView.setPadding((int)FONT_SIZE, 0, (int)FONT_SIZE, 0);
                textView.setMinimumHeight(LIST_ITEM_HEIGHT);
                if (mSelectedIndex == position) {
                    textView.setTextColor(SELECTED_ICON_COLOR);
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                textView.setTypeface(SpenFont.getTypeFace(position));
                // Below KITKAT or at SDK 26, the text view gets its own click listener. As a
                // clickable child, it takes the tap, so selection goes through
                // mOnItemClickListener rather than through the list's onItemClick.
                if(mSdkVersion < Build.VERSION_CODES.KITKAT || mSdkVersion == 26) {
                    textView.setOnClickListener(mOnItemClickListener);
                }
            }
            // Only on KITKAT, and only while accessibility is off or no manager is set, the row
            // background is replaced with a pressed/focused selector built from the named
            // drawables.
            if (mSdkVersion == Build.VERSION_CODES.KITKAT &&
                    (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                view.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
            }
            return view;
        }
    }
}
