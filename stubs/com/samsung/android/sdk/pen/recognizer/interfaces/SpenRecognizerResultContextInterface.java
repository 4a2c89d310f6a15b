// Stand-in for the pen SDK's context recognizer result interface (an entity found in the strokes).
package com.samsung.android.sdk.pen.recognizer.interfaces;

import java.util.List;

public interface SpenRecognizerResultContextInterface extends SpenRecognizerResultInterface {
    // Numbered by the native engine; callers name no constant
    enum EntityType {
    }

    String getEntityString();

    EntityType getEntityType();

    List<Integer> getEntityStrokeList();
}
