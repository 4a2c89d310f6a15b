// Stand-in for the platform library's input-method wrapper; no accessory keyboard is attached here.
package com.samsung.android.spen.libwrapper;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.samsung.android.spen.libwrapper.utils.PlatformException;

public class InputMethodManagerWrapper {
    public static InputMethodManagerWrapper create(Context context, InputMethodManager imm) throws PlatformException {
        return new InputMethodManagerWrapper();
    }

    public boolean isAccessoryKeyboardState() {
        return false;
    }
}
