package com.alroza.traceartist.util;

import android.content.Context;

import java.io.File;

public class Tools {

    /**
     * The app's folder on external storage, where its pictures and files are kept.
     */
    public static File getExternalFolder(Context context) {
        // Null when shared storage is unavailable. No storage permission is needed for this
        // folder.
        return context.getExternalFilesDir(null);
    }
}
