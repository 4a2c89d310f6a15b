/*
 * Long-press callback base with empty hooks for selection areas and empty text areas.
 */
package com.samsung.android.sdk.composer;

public abstract class SpenItemLongPressListener {
    public void onSelectionAreaLongPressed() {
    }

    public void onEmptyTextAreaLongPressed() {
    }
}
