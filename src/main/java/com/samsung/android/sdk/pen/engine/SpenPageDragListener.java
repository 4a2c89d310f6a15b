/*
 * Deprecated callback with a bare drag event plus release and finish events carrying an int.
 */
package com.samsung.android.sdk.pen.engine;

@Deprecated
public interface SpenPageDragListener {
   void onDrag();

   void onFinish(int value);

   void onRelease(int value);
}
