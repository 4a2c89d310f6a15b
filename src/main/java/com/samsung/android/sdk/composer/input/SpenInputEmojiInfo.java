/*
 * Holds a category ID together with an emoticon code string, readable through getters and never
 * changed after construction.
 */
package com.samsung.android.sdk.composer.input;

class SpenInputEmojiInfo {
    private int mCategoryID;
    private String mEmoticonCode;

    public SpenInputEmojiInfo(int categoryId, String emoticonCode) {
        mCategoryID = categoryId;
        mEmoticonCode = emoticonCode;
    }

    public int getCategoryID() { return mCategoryID; }
    public String getEmoticonCode() { return mEmoticonCode; }
}
