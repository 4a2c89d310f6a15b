/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public class RecognitionEngine {

}
