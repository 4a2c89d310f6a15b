// Stand-in for the pen SDK's text selection context menu (only passed to a text box here).
package com.samsung.android.sdk.pen.engine;

public class SpenContextMenu {
}
