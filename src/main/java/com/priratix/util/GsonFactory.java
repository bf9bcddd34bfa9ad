package com.priratix.util;

import com.priratix.serialization.GsonAdapters;

public class GsonFactory {

    private static com.google.gson.GsonBuilder newGsonBuilder() {
        return new com.google.gson.GsonBuilder();
    }

    public static com.google.gson.Gson createGson() {
        return newGsonBuilder().create();
    }

    public static com.google.gson.Gson createDateGson() {
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        return newGsonBuilder()
                .registerTypeAdapter(org.joda.time.DateTime.class, new GsonAdapters.DateTimeSerializer())
                .registerTypeAdapter(org.joda.time.DateTime.class, new GsonAdapters.DateTimeDeserializer())
                .setDateFormat(dateFormat)
                .create();
    }
}
