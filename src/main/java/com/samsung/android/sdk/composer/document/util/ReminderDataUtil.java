/*
 * Holds a reminder's identifier and time as public mutable fields.
 */
package com.samsung.android.sdk.composer.document.util;

public class ReminderDataUtil {

    public String reminderUuid = null;
    public long time = 0;
}
