// Stand-in for Firebase Realtime Database (not served here): the mapping between stored values and
// the app's own classes, following Firebase's rules. A bean is stored as its properties: public
// getters (getXxx, and isXxx for booleans, both named xxx) and public fields (under their own
// names). Reading fills a new instance (no-argument constructor, so Kotlin defaults stay where a
// value is missing) through setters or the fields; numbers convert as Firebase converts them.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Mapper {
    private Mapper() {
    }

    static Map<String, Object> properties(Object bean) {
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            // No annotations are read, so @Exclude and @PropertyName have no effect in this stub,
            // unlike Firebase, which skips or renames those properties.
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getName();
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class) continue;
                Class<?> type = m.getReturnType();
                String property = null;
                if (name.startsWith("get") && name.length() > 3 && type != void.class) {
                    property = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
                    property = name.substring(2);
                }
                if (property != null) out.put(decapitalize(property), m.invoke(bean));
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) out.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + bean.getClass().getName() + ": " + e);
        }
        return out;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** Maps become LinkedHashMaps in key order, or Lists when their keys are dense integers. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object k : map.keySet()) {
            Integer i = Store.intKey((String) k);
            if (i == null || i < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, i);
        }
        if (max < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(plain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
        return out;
    }

    static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> c = type instanceof ParameterizedType
                ? (Class<?>) ((ParameterizedType) type).getRawType() : (Class<?>) type;
        if (c == Object.class) return plain(node);
        if (c == String.class) {
            if (node instanceof String) return node;
        } else if (c == Boolean.class || c == boolean.class) {
            if (node instanceof Boolean) return node;
        } else if (c == Long.class || c == long.class) {
            if (node instanceof Long) return node;
            if (node instanceof Double && Math.abs((Double) node) <= Long.MAX_VALUE) return ((Double) node).longValue();
        } else if (c == Integer.class || c == int.class) {
            if (node instanceof Number && Math.abs(((Number) node).doubleValue()) <= Integer.MAX_VALUE) {
                return ((Number) node).intValue();
            }
        } else if (c == Double.class || c == double.class) {
            if (node instanceof Number) return ((Number) node).doubleValue();
        } else if (c == Float.class || c == float.class) {
            if (node instanceof Number) return ((Number) node).floatValue();
        } else if (c.isEnum()) {
            // A name with no matching constant makes Enum.valueOf throw IllegalArgumentException,
            // unlike Firebase, which reports it as a DatabaseException.
            if (node instanceof String) return enumValue(c, (String) node);
        } else if (List.class.isAssignableFrom(c) || c == Collection.class) {
            Object items = plain(node);
            if (items instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) items) out.add(convert(o, typeArgument(type, 0)));
                return out;
            }
        } else if (Map.class.isAssignableFrom(c)) {
            if (node instanceof Map) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                    out.put((String) e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
                }
                return out;
            }
        } else if (node instanceof Map) {
            return bean((Map<?, ?>) node, c);
        }
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + c.getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class c, String name) {
        return Enum.valueOf(c, name);
    }

    private static Type typeArgument(Type type, int i) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }

    private static Object bean(Map<?, ?> map, Class<?> c) {
        try {
            Object bean;
            try {
                // Firebase throws a DatabaseException for a class without a no-argument
                // constructor; this stub falls back to Gson instead, so such a class still reads.
                Constructor<?> k = c.getDeclaredConstructor();
                k.setAccessible(true);
                bean = k.newInstance();
            } catch (NoSuchMethodException e) {
                // No defaults to keep (e.g. a Kotlin class whose parameters lack defaults): Gson
                // makes the instance and the stored values are set below.
                bean = new Gson().fromJson("{}", c);
            }
            for (Map.Entry<?, ?> e : map.entrySet()) set(bean, c, (String) e.getKey(), e.getValue());
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to make " + c.getName() + ": " + e);
        }
    }

    /** Through setXxx, else the field xxx (or isXxx, a Kotlin boolean property); unknown keys are skipped. */
    private static void set(Object bean, Class<?> c, String key, Object node) throws ReflectiveOperationException {
        String cap = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method m : c.getMethods()) {
            if (m.getName().equals("set" + cap) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                m.invoke(bean, convert(node, m.getGenericParameterTypes()[0]));
                return;
            }
        }
        // A key with no setter or field is dropped silently in this stub, while Firebase also
        // drops it but logs a warning.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && (f.getName().equals(key) || f.getName().equals("is" + cap))) {
                    Object value = convert(node, f.getGenericType());
                    if (value == null && f.getType().isPrimitive()) return;
                    f.setAccessible(true);
                    f.set(bean, value);
                    return;
                }
            }
        }
    }
}
