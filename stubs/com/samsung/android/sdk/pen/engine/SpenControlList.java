// Stand-in for the pen SDK's control for a selected list of objects.
package com.samsung.android.sdk.pen.engine;

import android.content.Context;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenPageDoc;

import java.util.ArrayList;

public class SpenControlList extends SpenControlBase {
    public SpenControlList(Context context, SpenPageDoc pageDoc) {
        super(context, pageDoc);
    }

    public void setObject(ArrayList<SpenObjectBase> objects) {
        mObjectList.clear();
        mObjectList.addAll(objects);
    }
}
