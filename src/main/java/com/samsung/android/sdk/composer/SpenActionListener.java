/*
 * Callback base for composer actions such as text changes, zoom, committed input content,
 * handwriting recognition and mode changes; every method is a no-op or returns false, so a
 * subclass overrides only the events it handles.
 */
package com.samsung.android.sdk.composer;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.samsung.android.sdk.composer.document.SpenContentHandWriting;

public abstract class SpenActionListener {

    public void onTextChanged() {
    }

    public boolean onVisibleImageSheet(boolean visible) {
        return false;
    }

    public void zoomIn() {
    }

    public void zoomOut() {
    }

    public void onCommitContent(InputContentInfoCompat contentInfo) {
    }

    public void onTextRecognition(SpenContentHandWriting handWriting) {
    }

    public boolean onPerformContextMenuAction(int menuItem) {
        return false;
    }

    public void onModeChanged(int mode) {
    }
}
