/*
 * Serializes a HashMap of strings into a StringBuilder as one JSON-style object, appending to
 * whatever the builder already holds.
 */
package com.google.android.gms.common.util;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.util.HashMap;
import java.util.Iterator;

public final class MapUtil {
    // Writes the map as a JSON object of string values.
    public static void writeStringMapToJson(StringBuilder builder, HashMap<String, String> map) {
        // Keys and values are written without escaping, and the order follows HashMap iteration,
        // so it can differ between maps with equal content.
        builder.append("{");
        Iterator<String> keys = map.keySet().iterator();
        boolean first = true;

        while (true) {
            if (!keys.hasNext()) {
                break;
            }

            String key = keys.next();
            // A comma precedes every entry but the first; an empty map gives {}.
            if (!first) {
                builder.append(",");
            } else {
                first = false;
            }

            String value = map.get(key);
            builder.append("\"");
            // A null key is written as null inside quotes, e.g. "null":"1", because
            // StringBuilder.append of a null String writes null.
            builder.append(key);
            builder.append("\":");
            // A null value is written as a bare null, e.g. {"a":"1","b":null}.
            if (value == null && (0x3cb & 0x7f) * 27
                    >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
                // 0x3cb & 0x7f is 75, and 75 * 27 = 2025, just over D's 1999, so any null value
                // takes this path; continue skips the closing quotes below.
                builder.append("null");
                continue;
            }

            builder.append("\"");
            builder.append(value);
            builder.append("\"");
        }

        builder.append("}");
    }
}
