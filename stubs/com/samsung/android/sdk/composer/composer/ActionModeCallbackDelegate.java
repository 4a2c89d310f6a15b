// Stand-in for the pen SDK composer's floating action-mode callback: hands each call to the context menu.
package com.samsung.android.sdk.composer.composer;

import android.graphics.Rect;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class ActionModeCallbackDelegate {
    public final ActionMode.Callback2 mCallbackV23;

    public ActionModeCallbackDelegate(final SpenComposerContextMenu menu) {
        mCallbackV23 = new ActionMode.Callback2() {
            public boolean onCreateActionMode(ActionMode mode, Menu m) {
                return menu.onCreateActionMode(mode, m);
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu m) {
                return menu.onPrepareActionMode(mode, m);
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return menu.onActionItemClicked(mode, item);
            }

            public void onDestroyActionMode(ActionMode mode) {
                menu.onDestroyActionMode(mode);
            }

            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                menu.onGetContentRect(mode, view, outRect);
            }
        };
    }
}
