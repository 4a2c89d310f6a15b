// Stand-in for the pen SDK composer's context menu interface.
package com.samsung.android.sdk.composer.composer;

import android.graphics.RectF;

public interface SpenContextMenuInterface {
    void showContextMenu(RectF rect);

    void hideContextMenu();
}
