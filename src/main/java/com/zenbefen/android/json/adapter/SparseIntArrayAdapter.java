/*
 * Gson adapter that writes a SparseIntArray as a JSON object of stringified keys and int values,
 * and parses it back. Any entry that cannot be read fails the whole read.
 */
package com.zenbefen.android.json.adapter;

import android.util.SparseIntArray;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Writes a SparseIntArray as a JSON object {"key": value, ...} and reads it back.
 */
public class SparseIntArrayAdapter implements JsonSerializer<SparseIntArray>, JsonDeserializer<SparseIntArray> {

    @Override
    public JsonElement serialize(SparseIntArray src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < src.size(); i++) {
            // Values are written as JSON numbers, keys in ascending order.
            object.add(String.valueOf(src.keyAt(i)), new JsonPrimitive(src.valueAt(i)));
        }
        return object;
    }

    @Override
    public SparseIntArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        SparseIntArray result = new SparseIntArray();
        // Null or non-object JSON reads as an empty SparseIntArray.
        if (json == null || !json.isJsonObject()) {
            return result;
        }
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            try {
                // getAsInt truncates decimals, so {"4": 2.9} stores 2. A bad key, non-numeric
                // text, or an object or array value throws one of the caught exceptions, which
                // become a JsonParseException naming the key.
                result.put(Integer.parseInt(entry.getKey()), entry.getValue().getAsInt());
            } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
                throw new JsonParseException("bad entry: " + entry.getKey(), e);
            }
        }
        return result;
    }
}
