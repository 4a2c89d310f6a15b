// Stand-in for the platform library's exception.
package com.samsung.android.spen.libwrapper.utils;

public class PlatformException extends Exception {
}
