/*
 * Bundles an action link's id, the document objects it covers, its type, its text and an integer
 * time value.
 */
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.document.SpenObjectBase;

import java.util.ArrayList;

public class SpenActionLinkInfo {
    int mActionLinkType;
    String mActionLinkText;
    int mDatetime;
    int mId;
    /**
     * The constructor stores the caller's list reference itself, so later changes to that list
     * show here. The no-argument constructor leaves every field at zero or null.
     */
    private ArrayList<SpenObjectBase> mObjectList = null;

    public SpenActionLinkInfo() {
    }

    public SpenActionLinkInfo(int id, ArrayList<SpenObjectBase> objectList, int actionLinkType, String actionLinkText, int datetime) {
        this.mId = id;
        this.mObjectList = objectList;
        this.mActionLinkType = actionLinkType;
        this.mActionLinkText = actionLinkText;
        this.mDatetime = datetime;
    }
}
