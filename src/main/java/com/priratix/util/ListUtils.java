/*
 * Formats lists and maps as bracketed, comma-separated text for logging. A null collection becomes
 * the text null instead of throwing.
 */
package com.priratix.util;

import java.util.List;
import java.util.Map;

/**
 * Renders lists and maps as text for logging.
 */
public class ListUtils {

    /**
     * @return the items as "[a, b]", or "null" for no list
     */
    public static String asString(List<?> list) {
        if (list == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // String.valueOf turns a null element into null instead of throwing, e.g. a list
            // holding 1 and null gives [1, null]. An empty list gives [].
            builder.append(String.valueOf(list.get(i)));
        }
        return builder.append("]").toString();
    }

    /**
     * @return the entries as "{key=value, key=value}", or "null" for no map
     */
    public static String mapToString(Map<?, ?> map) {
        if (map == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        // Entries follow the map's own iteration order, so a HashMap gives no fixed order. An
        // empty map gives {}.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (!first) {
                builder.append(", ");
            }
            first = false;
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.append("}").toString();
    }
}
