/*
 * Helpers that move values between SDK objects and org.json: writing a single value or a list
 * under a key, and reading a JSON array back as strings.
 */
package com.zaldetra.funnysdk.utils;

import com.zaldetra.funnysdk.message.Jsonable;
import com.zaldetra.funnysdk.message.Stringable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONUtils {
    @SuppressWarnings("unchecked")
    public static <T> void put(JSONObject obj, String key, T value)
            throws JSONException {
        // A null value leaves the object untouched, so any existing mapping for the key survives.
        if (value == null) {
            return;
        }

        if (value instanceof Jsonable) {
            value = (T) ((Jsonable) value).toJsonObject();
        } else if (value instanceof Stringable) {
            // Stringable values are written by their lowercased name; for example, a name NATIVE
            // becomes native.
            value = (T) ((Stringable) value).name().toLowerCase();
        }
        obj.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public static <T> void putArray(JSONObject obj, String key, List<T> contents)
            throws JSONException {
        if (contents == null) {
            return;
        }

        JSONArray array = new JSONArray();
        for (T item : contents) {
            // Only Jsonable items are converted. Other items, Stringable ones included, go into
            // the array as they are, and an empty list still writes an empty array.
            if (item instanceof Jsonable) {
                item = (T) ((Jsonable) item).toJsonObject();
            }
            array.put(item);
        }
        obj.put(key, array);
    }

    public static List<String> toStringList(JSONArray jsonArray)
            throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }
}
