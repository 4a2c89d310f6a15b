/*
 * Analytics callback base whose five onInsertLog overloads take a screen ID plus an optional event
 * ID and extras; all are empty until a subclass overrides them.
 */
package com.samsung.android.sdk.composer;

public abstract class SpenAnalyticsListener {
    public void onInsertLog(String screenID) {
    }

    public void onInsertLog(String screenID, String eventID) {
    }

    public void onInsertLog(String screenID, String eventID, String extra) {
    }

    public void onInsertLog(String screenID, String eventID, int extra_1) {
    }

    public void onInsertLog(String screenID, String eventID, String extra_1, int extra_2) {
    }
}
