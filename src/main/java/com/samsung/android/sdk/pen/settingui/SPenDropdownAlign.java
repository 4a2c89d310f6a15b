/*
 * Builds a single-column popup grid of alignment options anchored to a view, using the window,
 * context and layout helpers of the base dropdown class. The constructor wraps a centered GridView
 * in a RelativeLayout, attaches an adapter built from the icon path and top margin, and sizes the
 * window. show() then scrolls to the current item and opens the window. A click reports the row
 * position to the listener and dismisses, and every dismiss also runs close(), which releases the
 * views, adapter and item list, so an instance can be shown only until it is first dismissed.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class SPenDropdownAlign extends SPenDropdownView implements AdapterView.OnItemClickListener {

    public interface TextDropdownSelectListner {
        void onSelectItem(int position);
    }
    private View root;
    private GridView mGridView = null;
    private ArrayList<String> mItemList = null;
    private SpenDropdownAlignListAdapter mTextAlignImageAdapter = null;
    private TextDropdownSelectListner mListener = null;
    /**
     * Set before the constructor body runs, so the grid's layout params below can use it.
     */
    private int LIST_WIDTH = mUtilLayout.getDimensionPixelSize("text_dropdown_align_list_width");

    public SPenDropdownAlign(View anchor, ArrayList<String> itemNameList, int width, int height,
                             String popupIconImgPath, Rect anchorMargin, int anchorTopMargin) {
        super(anchor, width, height, anchorMargin);

        // The caller's list is kept by reference, not copied, so the clear() in close() empties
        // the caller's list as well.
        mItemList = itemNameList;
        RelativeLayout dropdownLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dropdownLayout.setLayoutParams(layoutParams);
        //Grid view
        mGridView = new GridView(mContext);
        // The grid is pinned to LIST_WIDTH and centered horizontally in the wrapping layout, with
        // one column so each option takes a full row.
        RelativeLayout.LayoutParams gridViewLayoutParams =
                new RelativeLayout.LayoutParams(LIST_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
        gridViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mGridView.setLayoutParams(gridViewLayoutParams);
        mGridView.setNumColumns(1);
        //Grid add
        dropdownLayout.addView(mGridView);
        root = dropdownLayout;
        setContentView(dropdownLayout);
        
        // The item list is not given to the adapter; mItemList is used only to find the position
        // to scroll to in show().
        mTextAlignImageAdapter = new SpenDropdownAlignListAdapter(mContext, "",
                popupIconImgPath, anchorTopMargin);

        mGridView.setAdapter(mTextAlignImageAdapter);
        mGridView.setOnItemClickListener(this);
        
        window.setWidth(width);
        window.setHeight(height);
    }

    /**
     * Returns at once after close() has nulled mItemList. A found item scrolls the grid to its
     * row, and an unknown item (indexOf gives -1) leaves the scroll position unchanged.
     */
    public void show(View anchorView, String item) {
        if (mItemList == null) {
            return;
        }
        int index = mItemList.indexOf(item);

        if (index != -1) {
            mGridView.setSelection(index);
        }
        //set layout size
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.show(anchorView);
    }

    /**
     * A configuration change closes the popup and releases it rather than relaying out; a new
     * instance is needed to show it again.
     */
    public void changeOrientation(Configuration config){
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before dismiss(), while the views still exist.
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
     * Drops the view references, empties and drops the item list, and closes the adapter before
     * the base class cleanup. Later calls to show() return early because mItemList is null.
     */
    @Override
    protected void close(){
        root = null;

        mGridView = null;
        mListener = null;
        if(mItemList != null) {
            mItemList.clear();
            mItemList = null;
        }
        if(mTextAlignImageAdapter != null) {
            mTextAlignImageAdapter.close();
            mTextAlignImageAdapter = null;
        }
        super.close();
    }

    public void setOnItemSelectListner(TextDropdownSelectListner listener) {
        mListener = listener;
    }
}
