/*
 * Shows a popup list of font sizes anchored to a view. Each row displays its entry as an integer,
 * and the current size is tinted in a caller-supplied color. The constructor places a ListView
 * without dividers in a FrameLayout, binds the inner adapter and sizes the window. show() sets the
 * selected index that getView reads, then opens the window. Both the list's item click and, below
 * KITKAT, a per-row click listener notify the listener and then dismiss, and dismiss runs close()
 * to release the views and empty the item list.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

class SPenDropdownFontSize extends SPenDropdownView implements AdapterView.OnItemClickListener{
    public interface SizeDropdownSelectListner {
        void onSelectItem(int position);
    }

    private View root;
    private final int LIST_ITEM_HEIGHT;
    private final float FONT_SIZE;
    private FrameLayout mDropdownLayout = null;
    private ListView mListView = null;
    private ArrayList<String> mItemList = null;
    private ArrayAdapter<String> mAdapter = null;
    private SizeDropdownSelectListner mListener = null;
    /**
     * Default highlight color in ARGB, replaced by the constructor argument.
     */
    private int SELECTED_ICON_COLOR = 0xfffe4702;
    /**
     * -1 means no row is tinted; show() overwrites it on every call.
     */
    private int mSelectedIndex = -1;
    protected static final String mDefaultPath = "";
    private static final String mDropdownNormalPath = "";
    private static final String mDropdownPressPath = "tw_spinner_list_pressed_holo_light";
    private static final String mDropdownFocusPath = "tw_spinner_list_focused_holo_light";
    /**
     * Used only for rows wired below KITKAT. It parses the position from the view's tag, set in
     * getView, notifies the listener and dismisses. A tag that does not parse is logged and the
     * popup stays open.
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
    public SPenDropdownFontSize(View anchor, ArrayList<String> itemNameList, int width, int height,
                Rect anchorMargin, int selectedIconColor) {
        super(anchor, width, height, anchorMargin);

        mItemList = itemNameList;

        // The row height reuses the alignment list's item-height resource, so size rows match
        // alignment rows. FONT_SIZE also serves as padding in the adapter.
        LIST_ITEM_HEIGHT = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_item_height");
        FONT_SIZE =mUtilLayout.getDimensionPixelSize("text_dropdown_font_size");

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


        // The adapter is built with simple_list_item_1, but both view methods below inflate
        // simple_spinner_item whenever they have no view to reuse.
        mAdapter =
                new ListAdapter
                        (mContext, android.R.layout.simple_list_item_1, mItemList);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
        window.setWidth(width);
        window.setHeight(height);

    }

    /**
     * Returns at once once close() has nulled mItemList. The index is stored before the scroll
     * check, so an unknown size clears the highlight. For example, with items ["10","12","14"] and
     * item "14", position 2 is tinted and scrolled to.
     */
    public void show(View anchorView, String item) {
        if (mItemList == null) {
            return;
        }

        int index = mItemList.indexOf(item);
        mSelectedIndex = index;

        if (index != -1) {
            mListView.setSelection(index);
        }

        // set layout size
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show(anchorView);
    }

    /**
     * Configuration changes close and release the popup instead of resizing it.
     */
    public void changeOrientation(Configuration config){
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
     * Clears the view, adapter, listener and accessibility manager references, then empties the
     * list passed to the constructor, since the same reference is held here.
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

    public void setOnItemSelectListner(SizeDropdownSelectListner listener) {
        mListener = listener;
    }

    /**
     * Keeps the list it was built with, so both view methods read entries from the list that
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
         * ArrayAdapter calls this for spinner-style drop-downs; a ListView draws rows through
         * getView instead. Rows built here get no tag, no selected tint and left padding only.
         */
        @Override
        public View getDropDownView(int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                view = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView textView = null;
            textView = view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                // Every entry must parse as a decimal int, because nothing here catches
                // NumberFormatException. Reformatting with %d drops leading zeros, so "08" is
                // shown as "8".
                textView.setText(String.format("%d", Integer.parseInt(this.items.get(position))));
                textView.setTextColor(Color.BLACK);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FONT_SIZE);
                textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                textView.setPadding((int)FONT_SIZE, 0, 0, 0);
                textView.setMinimumHeight(LIST_ITEM_HEIGHT);

            }
            if (mSdkVersion == Build.VERSION_CODES.KITKAT &&
                    (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                view.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
            }
            return view;
        }

        /**
         * Builds each visible row. It stores the position as the tag for mOnItemClickListener, and
         * tints the row whose position equals mSelectedIndex while all others stay black.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = LayoutInflater.from(context);
                view = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            TextView textView = null;
            textView = view.findViewById(android.R.id.text1);
            if (textView != null) {
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setText(String.format("%d", Integer.parseInt(this.items.get(position))));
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
                // Only below KITKAT does the text view take taps itself. On newer SDKs, selection
                // arrives through the list's onItemClick.
                if(mSdkVersion < Build.VERSION_CODES.KITKAT) {
                    textView.setOnClickListener(mOnItemClickListener);
                }

            }
            // Only on KITKAT, and only while accessibility is off or no manager is set, the
            // background is replaced with a pressed/focused selector.
            if (mSdkVersion == Build.VERSION_CODES.KITKAT &&
                    (mAccessibilityManager == null || !mAccessibilityManager.isEnabled())) {
                view.setBackground(mUtilImage.setDrawableSelectImg(mDefaultPath, mDropdownPressPath, mDropdownFocusPath));
            }
            return view;
        }
    }
}
