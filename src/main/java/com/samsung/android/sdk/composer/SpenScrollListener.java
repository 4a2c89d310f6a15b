/*
 * Scroll callback base; onScrollChanged receives an offset and returns false unless overridden.
 */
package com.samsung.android.sdk.composer;

public abstract class SpenScrollListener {
    public boolean onScrollChanged(int offset) {
        return false;
    }
}
