/*
 * Converts joda DateTime values for Gson, both as holders for the two adapters. Serializing writes
 * the DateTime's ISO 8601 text; deserializing accepts either that text or a JSON number taken as
 * milliseconds since the epoch, and turns any value it cannot read into a JsonParseException.
 */
package com.priratix.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * Gson adapters for joda DateTime: written as an ISO 8601 string, read from such a string or from
 * milliseconds since the epoch.
 */
public class GsonAdapters {

    public static class DateTimeSerializer implements JsonSerializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // joda's toString gives the full ISO 8601 form with its offset, which DateTime.parse
            // reads back.
            return new JsonPrimitive(src.toString());
        }
    }

    public static class DateTimeDeserializer implements JsonDeserializer<DateTime> {
        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            try {
                JsonPrimitive primitive = json.getAsJsonPrimitive();
                if (primitive.isNumber()) {
                    // A number is read as epoch milliseconds, so 0 gives the instant
                    // 1970-01-01T00:00:00Z, shown in the default time zone.
                    return new DateTime(primitive.getAsLong());
                }
                return DateTime.parse(primitive.getAsString());
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new JsonParseException("Not a date: " + json, e);
            }
        }
    }
}
