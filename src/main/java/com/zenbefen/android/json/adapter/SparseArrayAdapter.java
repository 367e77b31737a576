/*
 * Gson serializer and deserializer for SparseArray, registered with the class of its values.
 * Integer keys become JSON object keys, which must be strings, and are parsed back on read. For
 * example, key 3 holding a value becomes {"3": <value>}.
 */
package com.zenbefen.android.json.adapter;

import android.util.SparseArray;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Writes a SparseArray of valueClass as a JSON object {"key": value, ...} and reads it back.
 */
public class SparseArrayAdapter<T> implements JsonSerializer<SparseArray<T>>, JsonDeserializer<SparseArray<T>> {

    /**
     * Generic types are erased at runtime, so each value is handed to Gson with this class.
     */
    private final Class<T> valueClass;

    public SparseArrayAdapter(Class<T> valueClass) {
        this.valueClass = valueClass;
    }

    @Override
    public JsonElement serialize(SparseArray<T> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < src.size(); i++) {
            // keyAt walks keys in ascending order, so the JSON keys appear sorted.
            object.add(String.valueOf(src.keyAt(i)), context.serialize(src.valueAt(i), valueClass));
        }
        return object;
    }

    @Override
    public SparseArray<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SparseArray<T> result = new SparseArray<>();
        // JSON null, an array or a primitive reads as an empty SparseArray instead of failing.
        if (json == null || !json.isJsonObject()) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            try {
                // A key like "7" gives 7. A key like "x" is rethrown as a JsonParseException that
                // names it. Errors from the value pass through unchanged.
                int key = Integer.parseInt(entry.getKey());
                T value = context.deserialize(entry.getValue(), valueClass);
                result.put(key, value);
            } catch (NumberFormatException e) {
                throw new JsonParseException("not an int key: " + entry.getKey(), e);
            }
        }
        return result;
    }
}
