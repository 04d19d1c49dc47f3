// Part of the Firestore stand-in: maps objects to stored fields and back through their bean
// accessors, as Firestore does (getN_calorie and setN_calorie are "n_calorie", isIs_premium is
// "is_premium", isSelected is "selected"), widening numbers, with lists, maps and dates.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps through public getters and setters only; unlike Firestore, public fields without accessors
 * are neither written nor read.
 */
final class Mapper {
    private Mapper() {
    }

    static Map<String, Object> toMap(Object data) {
        return (Map<String, Object>) encode(data);
    }

    static Object encode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) list.add(encode(o));
            return list;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), encode(v)));
            return map;
        }
        for (Method m : value.getClass().getMethods()) {
            String name = m.getName();
            boolean getter = (name.startsWith("get") && name.length() > 3 && !name.equals("getClass"))
                    || (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class);
            if (!getter || m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers())) continue;
            String property = propertyName(name);
            try {
                Object v = m.invoke(value);
                if (v == null && serverTimestamp(value.getClass(), property)) v = new Timestamp(new Date());
                map.put(property, encode(v));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** Strips get, set or is and lowers the leading capitals: getBMR is "bmr", getAge is "age". */
    private static String propertyName(String method) {
        char[] chars = method.substring(method.startsWith("is") ? 2 : 3).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    private static boolean serverTimestamp(Class<?> type, String property) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(property) && f.isAnnotationPresent(ServerTimestamp.class)) return true;
            }
        }
        return false;
    }

    static Object decode(Object value, Type type) {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : new Type[]{Object.class, Object.class};
        if (value == null || raw == Object.class) return value;
        // Any value is turned into its text here, where Firestore fails to map a non-string to a
        // String.
        if (raw == String.class) return value.toString();
        // intValue wraps a number outside the int range silently; Firestore throws instead.
        if (raw == Integer.class || raw == int.class) return ((Number) value).intValue();
        if (raw == Long.class || raw == long.class) return ((Number) value).longValue();
        if (raw == Double.class || raw == double.class) return ((Number) value).doubleValue();
        if (raw == Float.class || raw == float.class) return ((Number) value).floatValue();
        if (raw == Boolean.class || raw == boolean.class) return value;
        if (raw == Timestamp.class) return value;
        if (raw == Date.class) return ((Timestamp) value).toDate();
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(decode(o, args[0]));
            return list;
        }
        Map<String, Object> fields = (Map<String, Object>) value;
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            fields.forEach((k, v) -> map.put(k, decode(v, args[1])));
            return map;
        }
        try {
            Constructor<?> constructor = raw.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Method m : raw.getMethods()) {
                if (!m.getName().startsWith("set") || m.getParameterCount() != 1) continue;
                String property = propertyName(m.getName());
                Object v = fields.get(property);
                if (v == null && m.getParameterTypes()[0].isPrimitive()) continue;
                if (fields.containsKey(property)) m.invoke(bean, decode(v, m.getGenericParameterTypes()[0]));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not map to " + raw.getName(), e);
        }
    }
}
