// Stand-in for the platform library's hover-popup interface.
package com.samsung.android.spen.libinterface;

public interface HoverPopupWindowInterface {
}
