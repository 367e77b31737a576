/*
 * Gson adapter for a SparseArray of LinkedLists. Each integer key becomes a string key whose value
 * is a JSON array of elements converted with valueClass. Reading rebuilds a LinkedList for every
 * key.
 */
package com.zenbefen.android.json.adapter;

import android.util.SparseArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.Map;

/**
 * Writes a SparseArray of lists of valueClass as a JSON object {"key": [value, ...], ...} and
 * reads it back into LinkedLists.
 */
public class SparseArrayListAdapter<T> implements JsonSerializer<SparseArray<LinkedList<T>>>, JsonDeserializer<SparseArray<LinkedList<T>>> {

    /**
     * Element class for each list item, needed because the generic type is erased.
     */
    private final Class<T> valueClass;

    public SparseArrayListAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public JsonElement serialize(SparseArray<LinkedList<T>> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < src.size(); i++) {
            JsonArray array = new JsonArray();
            LinkedList<T> list = src.valueAt(i);
            // A null list is written as [], so reading it back gives an empty list, not null.
            if (list != null) {
                for (T value : list) {
                    array.add(context.serialize(value, valueClass));
                }
            }
            object.add(String.valueOf(src.keyAt(i)), array);
        }
        return object;
    }

    @Override
    public SparseArray<LinkedList<T>> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SparseArray<LinkedList<T>> result = new SparseArray<>();
        // Input that is not a JSON object yields an empty result.
        if (json == null || !json.isJsonObject()) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            int key;
            try {
                // The key is parsed before any items are read, so a bad key such as "a" fails
                // before its list is built.
                key = Integer.parseInt(entry.getKey());
            } catch (NumberFormatException e) {
                throw new JsonParseException("not an int key: " + entry.getKey(), e);
            }
            LinkedList<T> list = new LinkedList<>();
            JsonElement element = entry.getValue();
            // A value that is not an array, such as {"2": 5}, still stores key 2, with an empty
            // list.
            if (element != null && element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    T value = context.deserialize(item, valueClass);
                    list.add(value);
                }
            }
            // Every key read gets a non-null list.
            result.put(key, list);
        }
        return result;
    }
}
