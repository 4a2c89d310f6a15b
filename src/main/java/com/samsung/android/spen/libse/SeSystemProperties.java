/*
 * Implements the system-properties lookup so that it ignores the key and always returns null.
 */
package com.samsung.android.spen.libse;

import com.samsung.android.spen.libinterface.SystemPropertiesInterface;

public class SeSystemProperties implements SystemPropertiesInterface {

	@Override
	public String get(String key) throws Exception {
		return null;
	}

}
