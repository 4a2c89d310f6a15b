/*
 * Holds three int fields: mType, mStart and mEnd.
 */
package com.samsung.android.sdk.composer.util;

class DateLinkSpec {

    int mType;
    int mStart;
    int mEnd;
}
