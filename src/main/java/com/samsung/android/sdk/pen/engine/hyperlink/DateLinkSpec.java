/*
 * Mutable start, end and type triple with package-visible fields, shaped like LinkSpec.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

class DateLinkSpec {
     int   mStart;
     int   mEnd;
     int   mType;
}
