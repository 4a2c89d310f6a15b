// Stands in for the Firebase client's DataSnapshot: one node of the local JSON tree, mapped to the app's classes with Gson.
package com.firebase.client;

import com.google.gson.JsonElement;

import java.lang.reflect.ParameterizedType;

public class DataSnapshot {

    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node;
    }

    public <T> T getValue(Class<T> valueType) {
        return Firebase.GSON.fromJson(node, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return Firebase.GSON.fromJson(node, ((ParameterizedType) t.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }
}
