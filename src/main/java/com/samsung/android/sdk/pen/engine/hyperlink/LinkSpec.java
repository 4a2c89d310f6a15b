/*
 * One found link: its start and end offsets in the scanned text and its hypertext type.
 */
package com.samsung.android.sdk.pen.engine.hyperlink;

class LinkSpec {
     int   start;
     int   end;
     int   type;
}
