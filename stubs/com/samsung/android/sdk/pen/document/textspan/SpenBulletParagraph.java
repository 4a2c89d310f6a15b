// Stand-in for the pen SDK's paragraph bullet: a bullet type over a range of paragraphs.
package com.samsung.android.sdk.pen.document.textspan;

public class SpenBulletParagraph extends SpenTextParagraphBase {
    private int mBulletType;

    public SpenBulletParagraph() {
        super(5);
    }

    public void setBulletType(int type) {
        mBulletType = type;
    }

    public int getBulletType() {
        return mBulletType;
    }
}
