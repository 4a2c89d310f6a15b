// Stand-in for the platform library's system-properties interface.
package com.samsung.android.spen.libinterface;

public interface SystemPropertiesInterface {
    String get(String key) throws Exception;
}
