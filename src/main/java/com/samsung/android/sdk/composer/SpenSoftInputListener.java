/*
 * Concrete soft-input callback class whose onShowInput hook, taking a show flag, is empty.
 */
package com.samsung.android.sdk.composer;

public class SpenSoftInputListener {
    public void onShowInput(boolean showInput) {
    }
}
