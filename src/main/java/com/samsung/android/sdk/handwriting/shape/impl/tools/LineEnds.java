/*
 * A plain enum of three constants with no fields or methods.
 */
package com.samsung.android.sdk.handwriting.shape.impl.tools;

public enum LineEnds {
    LineStart,
    LineEnd,
    LineBoth
}
