/*
 * Reads JSON: getFieldValue pulls one top-level field, and fromJson creates a bean with its
 * no-argument constructor. fromJson then fills every public, non-static, non-final field whose
 * name has a non-null value in the object. value converts each JSON value to the field's type. It
 * calls back into fromJson for nested beans and into itself for list items.
 */
package com.sdk.tysdk.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers: one top-level field as text, and a reply object read into a bean's public fields
 * (by name; String, numbers, boolean, BigDecimal, lists and nested beans).
 */
public class JsonUtil {

    /** The field's value as text, "" when the text is not JSON or has no such field. */
    public static String getFieldValue(String json, String key) {
        try {
            // Non-string values come back as their JSON text, e.g. 5 as "5".
            return new JSONObject(json).optString(key, "");
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }

    public static <T> T fromJson(JSONObject o, Class<T> type) {
        if (o == null) {
            return null;
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Field f : type.getFields()) {
                // Fields whose key is missing or JSON null keep the value the constructor gave
                // them.
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || o.isNull(f.getName())) {
                    continue;
                }
                f.set(bean, value(o.get(f.getName()), f.getType(), f.getGenericType()));
            }
            return bean;
        } catch (ReflectiveOperationException | JSONException e) {
            // Reflection and JSON errors are rethrown unchecked with the type name and the
            // object's text.
            throw new IllegalArgumentException("cannot read " + type.getSimpleName() + " from " + o, e);
        }
    }

    private static Object value(Object v, Class<?> c, Type generic) throws JSONException {
        String s = String.valueOf(v);
        if (c == String.class) {
            return s;
        } else if (c == int.class || c == Integer.class) {
            // Text is parsed as a double, then truncated: "12.9" gives 12.
            return v instanceof Number ? ((Number) v).intValue() : (int) Double.parseDouble(s);
        } else if (c == long.class || c == Long.class) {
            return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(s);
        } else if (c == double.class || c == Double.class) {
            return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(s);
        } else if (c == float.class || c == Float.class) {
            return v instanceof Number ? ((Number) v).floatValue() : Float.parseFloat(s);
        } else if (c == boolean.class || c == Boolean.class) {
            // Text counts as true only for "1" or "true" in any case; anything else, such as
            // "yes", is false.
            return v instanceof Boolean ? v : "1".equals(s) || "true".equalsIgnoreCase(s);
        } else if (c == BigDecimal.class) {
            return new BigDecimal(s);
        } else if (List.class.isAssignableFrom(c)) {
            // The element type comes from the field's generic declaration, and each item is
            // converted by the same rules.
            Class<?> item = (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray a = (JSONArray) v;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                list.add(value(a.get(i), item, item));
            }
            return list;
        }
        // Every other type is taken as a nested bean, so v must be a JSON object here.
        return fromJson((JSONObject) v, c);
    }
}
