// Stand-in for the signature engine's reader of a model's text form.
package com.samsung.recognitionengine;

public class UserModelStringReader {
    public UserModelStringReader(String model) {
    }
}
