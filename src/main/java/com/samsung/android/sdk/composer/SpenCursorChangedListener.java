/*
 * Cursor change callback base with one empty onChanged hook for subclasses.
 */
package com.samsung.android.sdk.composer;

public abstract class SpenCursorChangedListener {
    public void onChanged() {
    }
}
