// Stand-in for the pen SDK's context menu item (only collected into lists here).
package com.samsung.android.sdk.pen.engine;

public class SpenContextMenuItemInfo {
}
