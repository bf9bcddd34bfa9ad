/*
 * Builds Gson instances: a plain one, and one that handles Joda DateTime through the GsonAdapters
 * serializer and deserializer and formats dates with a fixed pattern. Each call creates a new
 * builder and a new Gson, so no instance is shared between callers.
 */
package com.priratix.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.priratix.serialization.GsonAdapters;

import org.joda.time.DateTime;

public class GsonFactory {

    private static GsonBuilder newGsonBuilder() {
        return new GsonBuilder();
    }

    public static Gson createGson() {
        return newGsonBuilder().create();
    }

    public static Gson createDateGson() {
        // The Z is quoted text, not a zone field, so the pattern itself does no conversion to UTC.
        // This pattern applies to java.util.Date values, while DateTime goes through the
        // registered adapters.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        return newGsonBuilder()
                .registerTypeAdapter(DateTime.class, new GsonAdapters.DateTimeSerializer())
                .registerTypeAdapter(DateTime.class, new GsonAdapters.DateTimeDeserializer())
                .setDateFormat(dateFormat)
                .create();
    }
}
