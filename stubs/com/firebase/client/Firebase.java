// Stands in for the Firebase client: the database tree is one local JSON file (system property "firebase.db", default firebase-db.json in the working dir).
package com.firebase.client;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class Firebase {

    static final Gson GSON = new Gson();
    private final String url;
    private final List<String> path = new ArrayList<>();

    public Firebase(String url) {
        this.url = url;
        for (String name : url.replaceFirst("^[a-z]+://[^/]*", "").split("/"))
            if (!name.isEmpty()) path.add(name);
    }

    public Firebase child(String pathString) {
        return new Firebase(url + "/" + pathString);
    }

    /**
     * Rewrites the whole local JSON file at once under a class-wide lock and throws
     * RuntimeException if the write fails. The Firebase client instead applies the change locally
     * and syncs it to the server in the background.
     */
    public void setValue(Object value) {
        synchronized (Firebase.class) {
            JsonObject holder = new JsonObject();
            holder.add("", readTree());
            JsonObject node = holder;
            String key = "";
            for (String name : path) {
                JsonElement next = node.get(key);
                if (next == null || !next.isJsonObject()) node.add(key, next = new JsonObject());
                node = next.getAsJsonObject();
                key = name;
            }
            node.add(key, GSON.toJsonTree(value));
            try (Writer out = new FileWriter(file())) {
                GSON.toJson(holder.get(""), out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Reads the node when the main thread gets to it and hands it to the listener there. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JsonElement node;
                synchronized (Firebase.class) {
                    node = readTree();
                    for (String name : path)
                        node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(name) : null;
                }
                listener.onDataChange(new DataSnapshot(node));
            }
        });
    }

    private static File file() {
        return new File(System.getProperty("firebase.db", "firebase-db.json"));
    }

    private static JsonElement readTree() {
        try (Reader in = new FileReader(file())) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            return new JsonObject();
        }
    }
}
