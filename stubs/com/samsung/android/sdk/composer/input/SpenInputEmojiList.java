// Stand-in for the pen SDK composer's emoji table: the Unicode emoticons block U+1F600..U+1F64F, one category.
package com.samsung.android.sdk.composer.input;

class SpenInputEmojiList {
    private static SpenInputEmojiInfo[] sEmoticonMap;

    static SpenInputEmojiInfo[] getEmoticonMap() {
        if (sEmoticonMap == null) {
            sEmoticonMap = new SpenInputEmojiInfo[0x50];
            for (int i = 0; i < sEmoticonMap.length; i++) {
                sEmoticonMap[i] = new SpenInputEmojiInfo(1, "0x" + Integer.toHexString(0x1F600 + i));
            }
        }
        return sEmoticonMap;
    }
}
