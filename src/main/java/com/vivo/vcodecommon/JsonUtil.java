/*
 * Converts between JSON text, org.json objects and plain Java objects by reflection over each
 * class's declared fields. Serializing starts at toJson or toJsonObj. Each value is sorted into
 * boxed primitives and strings, collections (getColData), maps (setMapValue) or other objects, and
 * the last kind recurses into toJsonObj. Deserializing starts at fromJson, which creates the
 * target with its no-argument constructor and fills each field whose key, from getKey, is present
 * in the JSON. Scalars go through setField, and collection elements and map values go through the
 * two getField overloads. Most parse and field errors are logged and yield null or a skipped field
 * instead of propagating, and the shared state is the tag plus the two immutable primitive/wrapper
 * tables built once in the static block.
 */
package com.vivo.vcodecommon;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = RuleUtil.genTag(JsonUtil.class);
    /**
     * Maps each primitive class, void included, to its wrapper class; filled in the static block
     * and consulted by isPrimitive.
     */
    private static final Map<Class<?>, Class<?>> PRIMITIVE_TO_WRAPPER_TYPE;
    /**
     * Inverse of the primitive table, keyed by wrapper class; consulted by isWrap.
     */
    private static final Map<Class<?>, Class<?>> WRAPPER_TO_PRIMITIVE_TYPE;

    /**
     * Parses the text and delegates to the JSONObject overload. Malformed text is logged, the text
     * itself at debug level, and null is returned instead of a partly built object.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            return fromJson(jsonObject, clazz);
        } catch (JSONException e) {
            LogUtil.e(TAG, clazz.getName() + " json failed", e);
            LogUtil.d(TAG, "error is " + json);
        }
        return null;
    }

    /**
     * Flattens one level of a JSON object into strings. getString coerces scalars to text, so
     * {"a":1} yields a -> "1". Key order is not kept because the result is a HashMap, and a parse
     * failure returns null, not an empty map.
     */
    public static Map<String, String> fromMap(String json) {
        Map<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            map = new HashMap<String, String>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "error is " + json);
            return null;
        }
        return map;
    }

    /**
     * Boxed primitives and strings go into the array as they are; nested collections and maps
     * become arrays and objects; every other element is serialized field by field through
     * toJsonObj.
     */
    private static JSONArray getColData(Object value) {
        // The unchecked cast relies on callers passing only values whose class passed
        // isCollection. Each item's runtime class, not the declared element type, picks its
        // branch, so a null item fails at getClass.
        Collection<Object> col = (Collection<Object>) value;
        JSONArray colArray = new JSONArray();
        for (Object item : col) {
            Class<?> childItemType = getRawType(item.getClass());
            if (isBasicType(childItemType) || isString(childItemType)) {
                colArray.put(item);
            } else if (isCollection(childItemType)) {
                colArray.put(getColData(item));
            } else if (isMap(childItemType)) {
                JSONObject mapObj = new JSONObject();
                // A map that fails partway is logged and still appended, holding whatever entries
                // were written before the failure.
                try {
                    setMapValue((Map) item, mapObj);
                } catch (JSONException e) {
                    LogUtil.e(TAG, childItemType.getName(), e);
                }
                colArray.put(mapObj);
            } else {
                colArray.put(toJsonObj(item));
            }
        }
        return colArray;
    }

    /**
     * Reads one value under key, converting by the requested type. Short and byte come back as
     * Integer, and float as Double, so callers receive the widened box. For a map field, fieldType
     * is the map class itself. The method then takes the declared value type argument (index 1,
     * e.g. Integer in Map<String, Integer>) and calls itself with it, so the value is read with
     * getInt. Any other type returns the raw org.json value, and a JSONException is logged and
     * returns null, which fromJson's map loop drops.
     */
    private static Object getField(Field field, Class fieldType, JSONObject jsonObj, String key) {
        try {
            if (fieldType == boolean.class || fieldType == Boolean.class) {
                return jsonObj.getBoolean(key);
            } else if (fieldType == short.class || fieldType == Short.class
                    || fieldType == byte.class || fieldType == Byte.class
                    || fieldType == int.class || fieldType == Integer.class) {
                return jsonObj.getInt(key);
            } else if (fieldType == long.class || fieldType == Long.class) {
                return jsonObj.getLong(key);
            } else if (fieldType == float.class || fieldType == Float.class
                    || fieldType == double.class || fieldType == Double.class) {
                return jsonObj.getDouble(key);
            } else if (fieldType == String.class) {
                return jsonObj.getString(key);
            } else {
                Type fieldGenericType = field.getGenericType();
                if (fieldGenericType instanceof ParameterizedType && JsonUtil.isMap(fieldType)) {
                    ParameterizedType type = (ParameterizedType) fieldGenericType;
                    if (type != null) {
                        Type[] actualTypes = type.getActualTypeArguments();
                        if (actualTypes != null && actualTypes.length > 1) {
                            Type valueType = actualTypes[1];
                            Class valueClass = (Class) valueType;
                            return getField(field, valueClass, jsonObj, key);
                        }
                    }
                }
                return jsonObj.get(key);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, StringUtil.concat(field.getName(), " error"), e);
        }
        return null;
    }

    private static String getKey(Field field) {
        JSONField jsonField = field.getAnnotation(JSONField.class);
        String name = null;
        if (jsonField != null) {
            name = jsonField.name();
        }
        return TextUtils.isEmpty(name) ? field.getName() : name;
    }

    /**
     * Reduces a reflective Type to a Class. Every call in this class passes a Class (from getClass
     * or Field.getType), so the first branch is the one these callers take.
     */
    private static Class<?> getRawType(Type type) {
        if (type instanceof Class<?>) {
            // type is a normal class.
            return (Class<?>) type;

        } else if (type instanceof ParameterizedType) {

            ParameterizedType parameterizedType = (ParameterizedType) type;

            Type rawType = parameterizedType.getRawType();
            if (rawType instanceof Class) {
                throw new IllegalArgumentException(
                        StringUtil.concat(type.getClass().getName(), " is class "));
            }
            return (Class<?>) rawType;
        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            // A zero-length array is created only to obtain its class. For T[] the component
            // resolves to Object, so the result is Object[].class.
            return Array.newInstance(getRawType(componentType), 0).getClass();
        } else if (type instanceof TypeVariable) {
            // We could use the variable's bounds, but that won't work if there are multiple. having a raw
            // type that's more general than necessary is okay.
            return Object.class;
        } else if (type instanceof WildcardType) {
            // Only the first upper bound is used: ? extends Number gives Number, and an unbounded
            // ? gives Object.
            return getRawType(((WildcardType) type).getUpperBounds()[0]);
        } else {
            String className = type == null ? "null" : type.getClass().getName();
            throw new IllegalArgumentException(
                    "Expected a Class, ParameterizedType, or "
                            + "GenericArrayType, but <"
                            + type
                            + "> is of type "
                            + className);
        }
    }

    /**
     * True for the eight primitives, void, and their wrappers, exactly the entries registered in
     * the static block.
     */
    private static boolean isBasicType(Class<?> clazz) {
        return isPrimitive(clazz) || isWrap(clazz);
    }

    public static boolean isCollection(Class<?> clazz) {
        return Collection.class.isAssignableFrom(clazz);
    }

    public static boolean isMap(Class<?> clazz) {
        return Map.class.isAssignableFrom(clazz);
    }

    public static boolean isPrimitive(Class<?> clazz) {
        return PRIMITIVE_TO_WRAPPER_TYPE.containsKey(clazz);
    }

    public static boolean isString(Class<?> clazz) {
        // String is final, so this matches String alone.
        return String.class.isAssignableFrom(clazz);
    }

    public static boolean isWrap(Class<?> clazz) {
        return WRAPPER_TO_PRIMITIVE_TYPE.containsKey(clazz);
    }

    /**
     * Class.newInstance needs an accessible no-argument constructor and propagates anything that
     * constructor throws. fromJson turns every such failure into a null result.
     */
    private static <T> T newInstance(Class<T> clazz) throws Exception {
        return clazz.newInstance();
    }

    /**
     * Writes one scalar or string field from jsonObject[key], narrowing with plain Java casts. A
     * short field given 70000 stores 70000 - 65536 = 4464, and a byte field given 200 stores -56.
     * A failed read or write is logged and leaves the field at its current value.
     */
    private static void setField(Field field, Class fieldType, Object obj, String key,
            JSONObject jsonObject) {
        try {
            // Boolean fields fall through to field.set with the raw org.json value.
            if (fieldType == int.class || fieldType == Integer.class) {
                field.set(obj, jsonObject.getInt(key));
            } else if (fieldType == long.class || fieldType == Long.class) {
                field.set(obj, jsonObject.getLong(key));
            } else if (fieldType == float.class || fieldType == Float.class) {
                field.set(obj, (float) jsonObject.getDouble(key));
            } else if (fieldType == double.class || fieldType == Double.class) {
                field.set(obj, jsonObject.getDouble(key));
            } else if (fieldType == short.class || fieldType == Short.class) {
                field.set(obj, (short) jsonObject.getInt(key));
            } else if (fieldType == byte.class || fieldType == Byte.class) {
                field.set(obj, (byte) jsonObject.getInt(key));
            } else if (fieldType == char.class || fieldType == Character.class) {
                // A char field takes the first character of the string, so "xyz" stores 'x'.
                String text = jsonObject.getString(key);
                // An empty string leaves the char field untouched instead of failing at charAt(0).
                if (!text.isEmpty()) {
                    field.set(obj, text.charAt(0));
                }
            } else if (fieldType == String.class) {
                field.set(obj, jsonObject.getString(key));
            } else {
                // Types with no explicit branch, Boolean among them, receive the org.json value as
                // is, and field.set unboxes it when the types match.
                field.set(obj, jsonObject.get(key));
            }
        } catch (IllegalAccessException | JSONException e) {
            LogUtil.e(TAG, StringUtil.concat(field.getName(), " error"), e);
        }
    }

    /**
     * Copies entries into mapObj, branching on each value's runtime class exactly as getColData
     * does for items. A nested map gets its own JSONObject filled recursively. Null or empty maps
     * add nothing.
     */
    private static void setMapValue(Map map, JSONObject mapObj) throws JSONException {
        if (map == null || map.size() == 0) {
            return;
        }
        for (Object entry : map.entrySet()) {
            Object eachKey = ((Map.Entry) entry).getKey();
            Object eachValue = ((Map.Entry) entry).getValue();
            if (eachKey == null || eachValue == null) {
                // Entries with a null key or a null value are left out of the JSON entirely.
                continue;
            }
            Class<?> valueItemType = getRawType(eachValue.getClass());
            if (isBasicType(valueItemType) || isString(valueItemType)) {
                // Keys are cast to String, so only string-keyed maps can be written. Basic and
                // string values are put unchanged.
                mapObj.put((String) eachKey, eachValue);
            } else if (isCollection(valueItemType)) {
                mapObj.put((String) eachKey, getColData(eachValue));
            } else if (isMap(valueItemType)) {
                JSONObject childObj = new JSONObject();
                setMapValue((Map) eachValue, childObj);
                mapObj.put((String) eachKey, childObj);
            } else {
                mapObj.put((String) eachKey, toJsonObj(eachValue));
            }
        }
    }

    /**
     * Registers one pair in both directions so the two tables stay exact inverses of each other.
     */
    private static void add(final Map<Class<?>, Class<?>> forward,
            final Map<Class<?>, Class<?>> backward, final Class<?> key, final Class<?> value) {
        forward.put(key, value);
        backward.put(value, key);
    }

    /**
     * Entry point for serializing any value to text. Null returns null, and a collection or map
     * becomes a JSON array or object.
     */
    public static String toJson(Object data) {
        if (data == null) {
            return null;
        }
        Class<?> fieldType = getRawType(data.getClass());
        if (isBasicType(fieldType) || isString(fieldType)) {
            // Scalars and strings are returned as their plain text, not as JSON literals:
            // toJson(5) gives "5", and toJson("hi") gives hi without quotes.
            return String.valueOf(data);
        }
        try {
            if (isCollection(fieldType)) {
                return getColData(data).toString();
            } else if (isMap(fieldType)) {
                Map<String, Object> map = (Map<String, Object>) data;
                JSONObject mapJsonObj = new JSONObject();
                setMapValue(map, mapJsonObj);
                return mapJsonObj.toString();
            }
        } catch (JSONException e) {
            // If writing a map throws, the error is logged and control falls through to toJsonObj,
            // which serializes the map object's own declared fields.
            LogUtil.e(TAG, data.getClass().getName(), e);
        }
        return toJsonObj(data).toString();
    }

    /**
     * Builds a JSONObject from data's declared fields, which by Java reflection excludes inherited
     * fields. Each field is keyed by getKey and converted by its declared type. Nested plain
     * objects recurse into this method, and a field that fails is logged and left out.
     */
    public static JSONObject toJsonObj(Object data) {
        Class clazz = data.getClass();
        Field[] fields = clazz.getDeclaredFields();
        JSONObject jsonObject = new JSONObject();
        for (Field field : fields) {
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Needed so private fields can be read by field.get.
                field.setAccessible(true);
                Class<?> fieldType = getRawType(field.getType());
                String key = getKey(field);
                Object value = field.get(data);
                // Null fields are omitted, so the key is absent rather than written as JSON null.
                if (value == null) {
                    continue;
                }
                if (isBasicType(fieldType)) {
                    jsonObject.put(key, value);
                } else if (isString(fieldType)) {
                    jsonObject.put(key, value);
                } else if (isCollection(fieldType)) {
                    jsonObject.put(key, getColData(value));
                } else if (isMap(fieldType)) {
                    Map<String, Object> map = (Map<String, Object>) value;
                    JSONObject mapJsonObj = new JSONObject();
                    setMapValue(map, mapJsonObj);
                    jsonObject.put(key, mapJsonObj);
                } else {
                    jsonObject.put(key, toJsonObj(value));
                }
            } catch (JSONException | IllegalAccessException e) {
                LogUtil.e(TAG, StringUtil.concat(field.getName(),
                        " or " + data.getClass().getName()), e);
            }
        }
        return jsonObject;
    }

    /**
     * Produces a flat string map from data's declared instance fields, keyed by getKey. Null
     * fields are skipped and null data throws at once. Scalars and strings become their
     * String.valueOf text, and collections, maps and other objects become JSON text.
     */
    public static Map<String, String> toMap(Object data) {
        Objects.requireNonNull(data, "The obj is null,please check");
        Class clazz = data.getClass();
        Field[] fields = clazz.getDeclaredFields();
        Map<String, String> map = new HashMap<String, String>();
        for (Field field : fields) {
            try {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> fieldType = getRawType(field.getType());
                field.setAccessible(true);
                Object value = field.get(data);
                if (value == null) {
                    continue;
                }
                String key = getKey(field);
                if (isBasicType(fieldType)) {
                    map.put(key, String.valueOf(value));
                } else if (isString(fieldType)) {
                    map.put(key, String.valueOf(value));
                } else if (isCollection(fieldType)) {
                    // Collections and maps here go through org.json's own constructors, not
                    // through getColData or setMapValue.
                    map.put(key, new JSONArray((Collection) value).toString());
                } else if (isMap(fieldType)) {
                    map.put(key, new JSONObject((Map) value).toString());
                } else {
                    // A nested object is stored as the JSON text produced by toJson.
                    map.put(key, toJson(value));
                }
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, StringUtil.concat(field.getName(),
                        " or " + data.getClass().getName()), e);
            }
        }
        return map;
    }

    /**
     * Creates clazz with its no-argument constructor and fills each declared field found in the
     * JSON under getKey. Scalars and strings go through setField. Collections are read element by
     * element through the array getField overload, and maps entry by entry through the object
     * overload. Nested objects recurse through the String overload. Returns null only when
     * construction fails; field errors are logged and leave that field at its default.
     */
    public static <T> T fromJson(JSONObject jsonObject, Class<T> clazz) {
        T obj;
        try {
            obj = newInstance(clazz);
        } catch (Exception e) {
            LogUtil.e(TAG, clazz.getName() + " new failed", e);
            return null;
        }
        Class childClz = obj.getClass();
        Field[] fields = childClz.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String key = getKey(field);
                // A missing key keeps whatever value the constructor gave the field.
                if (!jsonObject.has(key)) {
                    continue;
                }
                try {
                    Object fieldObj = jsonObject.get(key);
                    // An explicit JSON null is treated like a missing key, so the field keeps its
                    // constructor value.
                    if (fieldObj == null || JSONObject.NULL.equals(fieldObj)) {
                        continue;
                    }
                    Class<?> fieldType = getRawType(field.getType());
                    if (isBasicType(fieldType) || isString(fieldType)) {
                        setField(field, fieldType, obj, key, jsonObject);
                    } else if (isCollection(fieldType)) {
                        // Collection fields are filled with an ArrayList, a LinkedHashSet or a
                        // LinkedList, whichever the declared Collection type accepts.
                        JSONArray array = jsonObject.getJSONArray(key);
                        // For example, List<String> gets an ArrayList, Set<String> a
                        // LinkedHashSet, and Deque<String> matches neither test and gets the
                        // LinkedList.
                        Collection list = fieldType.isAssignableFrom(ArrayList.class)
                                ? new ArrayList() : fieldType.isAssignableFrom(LinkedHashSet.class)
                                ? new LinkedHashSet() : new LinkedList();
                        for (int i = 0; i < array.length(); i++) {
                            // The collection class is passed as fieldType, so getField falls to
                            // its generic branch and resolves the element type argument before
                            // reading index i.
                            Object value = getField(field, fieldType, array, i);
                            list.add(value);
                        }
                        field.set(obj, list);
                    } else if (isMap(fieldType)) {
                        JSONObject mapJson = (JSONObject) fieldObj;
                        Map map = new HashMap();
                        Iterator<String> iterator = mapJson.keys();
                        while (iterator.hasNext()) {
                            String eachKey = iterator.next();
                            // Values that could not be read come back null and are left out of the
                            // map.
                            Object eachValue = getField(field, fieldType, mapJson, eachKey);
                            if (eachValue != null) {
                                map.put(eachKey, eachValue);
                            }
                        }
                        field.set(obj, map);
                    } else {
                        JSONObject dataDict = jsonObject.getJSONObject(key);
                        // The nested object is turned back into text and parsed again by the
                        // String overload of fromJson. A nested failure sets the field to null.
                        field.set(obj, fromJson(dataDict.toString(), fieldType));
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, StringUtil.concat(field.getName(), " or " + key), e);
                }
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, field.getName(), e);
            }
        }
        return obj;
    }

    /**
     * Array counterpart of the map-value reader: the same widening applies, so short and byte
     * elements come back as Integer and float elements as Double. For a parameterized collection
     * field it uses type argument 0, e.g. String in List<String>, and calls itself with that
     * class. A JSONException is logged and gives null, which fromJson adds to the collection as a
     * null element.
     */
    private static Object getField(Field field, Class fieldType, JSONArray jsonArray, int index) {
        try {
            if (fieldType == boolean.class || fieldType == Boolean.class) {
                return jsonArray.getBoolean(index);
            } else if (fieldType == short.class || fieldType == Short.class
                    || fieldType == byte.class || fieldType == Byte.class
                    || fieldType == int.class || fieldType == Integer.class) {
                return jsonArray.getInt(index);
            } else if (fieldType == long.class || fieldType == Long.class) {
                return jsonArray.getLong(index);
            } else if (fieldType == float.class || fieldType == Float.class
                    || fieldType == double.class || fieldType == Double.class) {
                return jsonArray.getDouble(index);
            } else if (fieldType == String.class) {
                return jsonArray.getString(index);
            } else {
                Type fieldGenericType = field.getGenericType();
                if (fieldGenericType instanceof ParameterizedType && JsonUtil.isCollection(
                        fieldType)) {
                    ParameterizedType type = (ParameterizedType) fieldGenericType;
                    if (type != null) {
                        Type[] actualTypes = type.getActualTypeArguments();
                        if (actualTypes != null && actualTypes.length > 0) {
                            Type valueType = actualTypes[0];
                            Class valueClass = (Class) valueType;
                            return getField(field, valueClass, jsonArray, index);
                        }
                    }
                }
                // Reached for element classes that are neither scalars nor String: the element at
                // index must be a JSON object, and it is built into fieldType by fromJson.
                return fromJson(jsonArray.getJSONObject(index), fieldType);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, StringUtil.concat(field.getName(), " error"), e);
        }
        return null;
    }

    static {
        // Builds the nine primitive/wrapper pairs once, when the class loads. Both maps are then
        // wrapped unmodifiable, so isPrimitive and isWrap read fixed tables.
        Map<Class<?>, Class<?>> primitiveToWrapper = new HashMap<Class<?>, Class<?>>(16);
        Map<Class<?>, Class<?>> wrapperToPrimitive = new HashMap<Class<?>, Class<?>>(16);
        add(primitiveToWrapper, wrapperToPrimitive, boolean.class, Boolean.class);
        add(primitiveToWrapper, wrapperToPrimitive, byte.class, Byte.class);
        add(primitiveToWrapper, wrapperToPrimitive, char.class, Character.class);
        add(primitiveToWrapper, wrapperToPrimitive, double.class, Double.class);
        add(primitiveToWrapper, wrapperToPrimitive, float.class, Float.class);
        add(primitiveToWrapper, wrapperToPrimitive, int.class, Integer.class);
        add(primitiveToWrapper, wrapperToPrimitive, long.class, Long.class);
        add(primitiveToWrapper, wrapperToPrimitive, short.class, Short.class);
        add(primitiveToWrapper, wrapperToPrimitive, void.class, Void.class);
        PRIMITIVE_TO_WRAPPER_TYPE
                = Collections.unmodifiableMap(primitiveToWrapper);
        WRAPPER_TO_PRIMITIVE_TYPE
                = Collections.unmodifiableMap(wrapperToPrimitive);
    }
}
