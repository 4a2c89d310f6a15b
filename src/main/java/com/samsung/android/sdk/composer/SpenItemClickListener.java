/*
 * Concrete click callback class for hypertext, titles, action links, empty areas, categories and
 * content items, all with empty handlers.
 */
package com.samsung.android.sdk.composer;

import com.samsung.android.sdk.composer.document.SpenContentBase;
import com.samsung.android.sdk.composer.document.SpenContentText;

public class SpenItemClickListener {
    /**
     * Codes 0 to 5 name hypertext kinds, with 0 for none; overrides can compare the int type
     * argument of the hypertext callbacks with them.
     */
    public static final int HYPERTEXT_TYPE_NONE = 0;
    public static final int HYPERTEXT_TYPE_URL = 1;
    public static final int HYPERTEXT_TYPE_EMAIL = 2;
    public static final int HYPERTEXT_TYPE_PHONE = 3;
    public static final int HYPERTEXT_TYPE_ADDRESS = 4;
    public static final int HYPERTEXT_TYPE_DATETIME = 5;

    public void onHyperTextClicked(String input, int type, int position) {
    }

    public void onTitleClicked(SpenContentText input) {
    }

    public void onHyperActionLinkClicked(String input, int type) {
    }

    public void onEmptyAreaClicked() {
    }

    public void onCategoryClicked() {
    }

    public void onClicked(SpenContentBase input) {
    }
}
