/*
 * Context menu and action mode callback base; the creation and click hooks return false by
 * default, and the action mode is passed as a plain Object.
 */
package com.samsung.android.sdk.composer;

import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

public abstract class SpenContextMenuListener {
    public void onCreateContextMenu(ContextMenu menu) {
    }

    public boolean onCreateActionMode(Object actionMode, Menu menu) {
        return false;
    }

    public boolean onActionItemClicked(Object actionMode, MenuItem menuItem) {
        return false;
    }
}
