/*
 * Public mutable fields describing a recognizer, with no behavior or validation.
 */
package com.samsung.android.sdk.pen.recognizer;

public class SpenRecognizerInfo {
    public String name;
    public String className;
    public String iconImageUri;
    public boolean hasPrivateKey;
    public int version;
}
