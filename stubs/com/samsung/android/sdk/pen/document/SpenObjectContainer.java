// Stand-in for the pen SDK's container object: a group of page objects.
package com.samsung.android.sdk.pen.document;

import java.util.ArrayList;

public class SpenObjectContainer extends SpenObjectBase {
    private final ArrayList<SpenObjectBase> mObjects = new ArrayList<>();

    public SpenObjectContainer() {
        super(4);
    }

    public void appendObject(SpenObjectBase object) {
        mObjects.add(object);
    }

    public ArrayList<SpenObjectBase> getObjectList() {
        return mObjects;
    }

    public SpenObjectBase getObject(int index) {
        return mObjects.get(index);
    }
}
