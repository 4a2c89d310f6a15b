/*
 * Holds three int fields: type, start and end.
 */
package com.samsung.android.sdk.composer.util;

class LinkSpec {

    int type;
    int start;
    int end;
}
