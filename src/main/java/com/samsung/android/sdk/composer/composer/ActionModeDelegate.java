/*
 * Wraps an ActionMode that may be absent, so callers can finish, invalidate, reposition or hide it
 * without their own null or API checks. The owner assigns mActionMode directly. Each method does
 * nothing when mActionMode is null or when the platform is older than API 23 (M).
 */
package com.samsung.android.sdk.composer.composer;

import android.os.Build;
import android.view.ActionMode;

class ActionModeDelegate {
    ActionMode mActionMode;

    void finish() {
        if (mActionMode == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActionMode.finish();
        }
    }

    void invalidate() {
        if (mActionMode == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActionMode.invalidate();
        }
    }

    void invalidateContentRect() {
        if (mActionMode == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActionMode.invalidateContentRect();
        }
    }

    void hide(int duration) {
        if (mActionMode == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mActionMode.hide(duration);
        }
    }
}
