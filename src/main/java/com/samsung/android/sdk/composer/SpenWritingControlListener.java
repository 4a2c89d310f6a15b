/*
 * Callback base class for writing-control events, registered through
 * SpenWritingControl.setWritingControlListener, which hands it to the writing manager as its
 * action listener. Every method is an empty default, and each boolean hook returns false, so a
 * subclass overrides only the events it handles.
 */
package com.samsung.android.sdk.composer;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;

public abstract class SpenWritingControlListener {

    public void onTextSpanChanged(SpenSettingTextInfo textInfo) {
    }

    public void onCreateContextMenu(ContextMenu menu) {
    }

    public boolean onShowClipboard(boolean clipboard) {
        return false;
    }

    public boolean onShowSoftInput(boolean softInput) {
        return false;
    }

    public boolean onPerformContextMenuAction(int menuId) {
        return false;
    }

    public void onDrawing(int mode) {
    }

    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    public void onControlFocusChanged(boolean focused) {
    }

    public void onTextBoxFocusChanged(boolean focused) {
    }

    public void onShowCalculationPopup(int viewTag, String data) {
    }

    public boolean onPreCreateActionMode() {
        return false;
    }

    /**
     * The actionMode argument is typed as a plain Object, so an override must cast it before using
     * it; onActionItemClicked receives it the same way.
     */
    public boolean onCreateActionMode(Object actionMode, Menu menu) {
        return false;
    }

    public boolean onActionItemClicked(Object actionMode, MenuItem item) {
        return false;
    }

    public void onMoreButtonDown(String inputMethodId) {
    }

}
