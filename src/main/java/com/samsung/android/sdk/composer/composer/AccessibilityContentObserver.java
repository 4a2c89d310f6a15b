/*
 * Reacts to changes in the two secure settings that say whether accessibility is on and which
 * accessibility services are enabled, leaving the reaction to subclasses through onChange. A
 * caller must pass a resolver to register before any change arrives, and unregister drops both
 * subscriptions in one call.
 */
package com.samsung.android.sdk.composer.composer;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

abstract class AccessibilityContentObserver extends ContentObserver {

    public AccessibilityContentObserver(Handler handler) {
        super(handler);
    }

    public void register(ContentResolver contentResolver) {
        // Passing false means only changes to these exact URIs reach onChange, not changes to URIs
        // below them.
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(
                Settings.Secure.ACCESSIBILITY_ENABLED), false, this);
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), false, this);
    }

    public void unregister(ContentResolver contentResolver) {
        contentResolver.unregisterContentObserver(this);
    }

    abstract public void onChange(boolean selfChange, Uri uri);
}
