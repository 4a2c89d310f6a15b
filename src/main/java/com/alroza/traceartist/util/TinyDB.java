/*
 * Wraps the default SharedPreferences in typed getters and setters. A missing key reads as 0, an
 * empty string or false. Lists and objects are stored as Gson JSON text under a key and parsed
 * back with the same type. Images are written as PNG files under Tools.getExternalFolder and read
 * back with BitmapFactory. Writes use apply(), so later reads in the same process see a new value
 * at once, while the disk write happens later.
 */
package com.alroza.traceartist.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Stored settings on SharedPreferences, and images as PNG files under the app's external folder.
 */
public class TinyDB {

    private SharedPreferences preferences;
    private Context context;

    public TinyDB(Context appContext) {
        context = appContext;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns the stored image at the given path, or null when there is none.
     */
    public Bitmap getImage(String path) {
        if (path == null) return null;
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Saves the bitmap as "<external folder>/<theFolder>/<theImageName>" and returns that path,
     * or null when it could not be written.
     */
    public String putImage(String theFolder, String theImageName, Bitmap theBitmap) {
        File folder = new File(Tools.getExternalFolder(context), theFolder);
        // A failed mkdirs is only logged. The write then fails, and putImage returns null.
        if (!folder.exists() && !folder.mkdirs()) Log.e("TinyDB", "Error creating directory " + folder);
        String fullPath = new File(folder, theImageName).getPath();
        // For example, theFolder "test" and theImageName "red.png" give "<external
        // folder>/test/red.png".
        return putImageWithFullPath(fullPath, theBitmap) ? fullPath : null;
    }

    public boolean putImageWithFullPath(String fullPath, Bitmap theBitmap) {
        if (fullPath == null || theBitmap == null) return false;
        // The stream is closed whether compress succeeds or throws. The quality value has no
        // effect for PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(fullPath)) {
            return theBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteImage(String path) {
        // Returns false for a null path, for a missing file and for a failed delete alike.
        return path != null && new File(path).delete();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public ArrayList<Integer> getListInt(String key) {
        // When the stored text parses to null, an empty list is returned, so callers can add to
        // the result straight away.
        ArrayList<Integer> list = new Gson().fromJson(getString(key), new TypeToken<ArrayList<Integer>>(){}.getType());
        return list != null ? list : new ArrayList<Integer>();
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public <T> T getObject(String key, Class<T> classOfT) {
        // Returns whatever Gson yields for the stored text. Unlike the list getters, there is no
        // fallback when that is null.
        return new Gson().fromJson(getString(key), classOfT);
    }

    public ArrayList<Frame> getListFrames(String key) {
        ArrayList<Frame> frames = new Gson().fromJson(getString(key), new TypeToken<ArrayList<Frame>>(){}.getType());
        return frames != null ? frames : new ArrayList<Frame>();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putListInt(String key, ArrayList<Integer> intList) {
        putObject(key, intList);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putObject(String key, Object obj) {
        // putListInt and putListFrames both store through here. The list getters rebuild the
        // element types with a TypeToken.
        putString(key, new Gson().toJson(obj));
    }

    public void putListFrames(String key, ArrayList<Frame> frames) {
        putObject(key, frames);
    }
}
