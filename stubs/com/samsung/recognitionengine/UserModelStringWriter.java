// Stand-in for the signature engine's writer of a model's text form.
package com.samsung.recognitionengine;

public class UserModelStringWriter {
    public String getString() {
        return "";
    }
}
