/*
 * Image resize callback base with empty start and finish hooks.
 */
package com.samsung.android.sdk.composer;

public abstract class SpenImageResizeListener {
    public void start() {
    }

    public void finish() {
    }
}
