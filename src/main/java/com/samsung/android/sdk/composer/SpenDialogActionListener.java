/*
 * Concrete class of callbacks asking the host to show dialogs, one of them carrying the content
 * whose removal is confirmed; every method is empty.
 */
package com.samsung.android.sdk.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;

public class SpenDialogActionListener {
    public void onRequestShowDeviceNotSupportedDialog() {
    }

    public void onRequestShowCancelVoiceDialog() {
    }

    public void onRequestShowRemoveRecordingVoiceDialog() {
    }

    public void onRequestShowConfirmRemoveDialog(SpenContentBase content) {
    }

    public void onRequestShowNotEnoughSpaceDialog() {
    }
}
