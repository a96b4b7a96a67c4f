/*
 * Wraps Gson parsing with a date pattern into one call that returns an Object for the caller to
 * cast.
 */
package com.belrimex.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CommonUtils {

    /**
     * Parses json into type, reading dates with datePattern. Returns null for malformed json.
     */
    public static Object fromJson(String json, Type type, String datePattern) {
        try {
            // A fresh Gson is built on each call so every call can use its own date pattern.
            return new GsonBuilder().setDateFormat(datePattern).create().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
