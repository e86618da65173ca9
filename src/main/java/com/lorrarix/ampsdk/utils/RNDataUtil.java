/*
 * Converts values in both directions between the React Native bridge and plain Java through
 * reflection. Js2Java reads a ReadableMap or ReadableArray and, depending on the target class,
 * builds an array, List, Set, Map, JSONObject or JSONArray, or a bean filled through its setters
 * and public fields; the Js2Java_* helpers call back into Js2Java for nested values. Java2Js goes
 * the other way, turning beans, collections, arrays, maps and JSON into WritableMap and
 * WritableArray through Java2Js_Put and Java2Js_Push, which recurse through Java2Js. The expanding
 * set passed down through every Java2Js call is the only state the calls share. Most conversion
 * errors are printed and skipped, so callers get partial results rather than exceptions.
 */
package com.lorrarix.ampsdk.utils;

import android.graphics.Bitmap;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RN数据转换
 */
public class RNDataUtil {

    /**
     * Builds an array of cls's component type with data's length and converts each element through
     * Js2Java; for example, String[] from ["a","b"] gives {"a","b"}. Element failures are not
     * caught here and reach the caller.
     */
    protected static Object Js2Java_Array(Class<?> cls, ReadableArray data) {//数组
        Object array = Array.newInstance(cls.getComponentType(), data.size());
        for (int i = 0; i < data.size(); i++) {
            Array.set(array, i, Js2Java(cls.getComponentType(), Js2Java_Get(data, i)));
        }
        return array;
    }

    /**
     * The index-th type argument that cls gives its collection type: through the first generic
     * interface cls itself declares, or else its generic superclass. A raw class such as List or
     * ArrayList gives Object.
     */
    protected static Class<?> Js2Java_TypeArgument(Class<?> cls, int index) {
        Type[] interfaces = cls.getGenericInterfaces();
        Type type = interfaces.length > 0 ? interfaces[0] : cls.getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            // index must be below that type's argument count, or ArrayIndexOutOfBoundsException
            // propagates. A type variable or wildcard argument is not a Class and falls through to
            // Object.
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[index];
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }

    protected static List<?> Js2Java_List(Class<?> cls, ReadableArray data) {//list
        // The element class is read from the requested class before an interface is swapped for
        // ArrayList, so a plain List target yields Object elements, which Js2Java turns into JSON
        // containers.
        Class<?> genCls = Js2Java_TypeArgument(cls, 0);
        List<Object> list = null;
        // An interface cannot be instantiated, so ArrayList stands in; a concrete class needs a
        // public no-arg constructor, and if newInstance fails, null is returned.
        if (cls.isInterface()) {
            cls = ArrayList.class;
        }
        try {
            //noinspection unchecked
            list = (List<Object>) cls.newInstance();
            for (int i = 0; i < data.size(); i++) {
                // A failing element is printed and left out, so the list can be shorter than data.
                try {
                    list.add(Js2Java(genCls, Js2Java_Get(data, i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    protected static Set<?> Js2Java_Set(Class<?> cls, ReadableArray data) {//set
        Class<?> genCls = Js2Java_TypeArgument(cls, 0);
        Set<Object> set = null;
        // Set and Collection targets get HashSet, while SortedSet and NavigableSet get TreeSet,
        // because HashSet is not assignable to them.
        if (cls.isInterface()) {
            if (cls.isAssignableFrom(HashSet.class)) {
                cls = HashSet.class;
            } else if (cls.isAssignableFrom(TreeSet.class)) {
                cls = TreeSet.class;
            }
        }
        try {
            //noinspection unchecked
            set = (Set<Object>) cls.newInstance();
            for (int i = 0; i < data.size(); i++) {
                // As in Js2Java_List, a failing element is dropped, and duplicates collapse under
                // the set's own equality.
                try {
                    set.add(Js2Java(genCls, Js2Java_Get(data, i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }

    protected static JSONArray Js2Java_JsonArray(JSONArray json, ReadableArray data) {
        // Elements are appended to the given json, so a non-empty JSONArray keeps its earlier
        // entries; numbers arrive as Double.
        for (int i = 0; i < data.size(); i++) {
            json.put(Js2Java_Get4Json(Js2Java_Get(data, i)));
        }
        return json;
    }

    protected static Object Js2Java_Get(ReadableMap data, String key) {
        // Every number is read as Double, so 3 becomes 3.0. Nested arrays and maps come back as
        // bridge objects still to be converted, and Null gives null.
        switch (data.getType(key)) {
            case Boolean:
                return data.getBoolean(key);
            case String:
                return data.getString(key);
            case Number:
                return data.getDouble(key);
            case Array:
                return data.getArray(key);
            case Map:
                return data.getMap(key);
            default:
                return null;
        }
    }

    protected static Object Js2Java_Get(ReadableArray data, int i) {
        // The same mapping as the map overload, for the element at index i.
        switch (data.getType(i)) {
            case Boolean:
                return data.getBoolean(i);
            case String:
                return data.getString(i);
            case Number:
                return data.getDouble(i);
            case Array:
                return data.getArray(i);
            case Map:
                return data.getMap(i);
            default:
                return null;
        }
    }

    protected static Object Js2Java_Get4Json(Object data) {
        // Nested bridge containers become fresh JSONObject or JSONArray values, recursively;
        // scalars pass through unchanged.
        if (data instanceof ReadableMap) {
            return Js2Java_JsonObject(new JSONObject(), (ReadableMap) data);
        } else if (data instanceof ReadableArray) {
            return Js2Java_JsonArray(new JSONArray(), (ReadableArray) data);
        } else {
            return data;
        }
    }


    protected static JSONObject Js2Java_JsonObject(JSONObject json, ReadableMap data) {
        ReadableMapKeySetIterator it = data.keySetIterator();
        String key;
        while (it.hasNextKey()) {
            key = it.nextKey();
            try {
                // putOpt ignores a null value, so a JS null entry is left out of json instead of
                // being stored as JSONObject.NULL.
                json.putOpt(key, Js2Java_Get4Json(Js2Java_Get(data, key)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Key and value classes come from Js2Java_TypeArgument, so a raw Map has Object keys and
     * values.
     */
    @SuppressWarnings("unchecked")
    protected static Map<?, ?> Js2Java_Map(Class<?> cls, ReadableMap data) {
        try {
            Class<?> keyCls = Js2Java_TypeArgument(cls, 0);
            Class<?> valueCls = Js2Java_TypeArgument(cls, 1);
            if (cls.isInterface()) {
                if (cls.isAssignableFrom(HashMap.class)) {
                    cls = HashMap.class;
                } else if (cls.isAssignableFrom(TreeMap.class)) {
                    cls = TreeMap.class;
                }
            }

            // RN map keys are always strings, so they are converted through
            // keyCls.valueOf(String). A key class without it, such as String or Object, takes the
            // key as it is.
            Method valueOf = null;
            try {
                // getMethod sees only public methods, inherited ones included; with Integer keys,
                // Integer.valueOf turns "42" into 42.
                valueOf = keyCls.getMethod("valueOf", String.class);
            } catch (NoSuchMethodException e) {
                // No conversion.
            }
            if (valueOf != null) {
                int mod = valueOf.getModifiers();
                // A valueOf that is not static could not be invoked with the null receiver used
                // below, and a non-public one is not usable either.
                if (!Modifier.isStatic(mod) || !Modifier.isPublic(mod)) {
                    valueOf = null;
                }
            }

            Map<Object, Object> map = (Map<Object, Object>) cls.newInstance();
            ReadableMapKeySetIterator it = data.keySetIterator();
            String key;
            Object value;
            while (it.hasNextKey()) {
                key = it.nextKey();
                try {
                    // The value goes through Js2Java_Get4Json first, so a nested map or array
                    // reaches Js2Java as a JSONObject or JSONArray and stays that way unless
                    // valueCls is Object.
                    value = Js2Java(valueCls, Js2Java_Get4Json(Js2Java_Get(data, key)));
                    if (valueOf != null) {
                        // A key that valueOf rejects, such as "x" for Integer, throws; the catch
                        // below drops that entry.
                        map.put(valueOf.invoke(null, key), value);
                    } else if (keyCls.isAssignableFrom(String.class)) {
                        map.put(key, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when creating the map fails.
        return null;
    }

    /**
     * Reads data[key] in the form that fieldCls, a setter parameter or field type, expects. A
     * mismatch for Boolean, String, Map or Array values shows up as an exception from the caller's
     * invoke or set, which the caller prints.
     */
    protected static Object Js2Java_Convert(ReadableType rType, ReadableMap data, String key, Class<?> fieldCls, Object field) throws Exception {
        Object value;
        if (rType.equals(ReadableType.Null)) {
            value = null;
        } else if (rType.equals(ReadableType.Boolean)) {
            value = data.getBoolean(key);
        } else if (rType.equals(ReadableType.String)) {
            value = data.getString(key);
        } else if (rType.equals(ReadableType.Number)) {
            if (fieldCls.equals(byte.class) || fieldCls.equals(Byte.class)) {
                // byte and int go through getInt, and long through a truncating cast of the
                // double, so 2.9 becomes 2L.
                value = (byte) data.getInt(key);
            } else if (fieldCls.equals(int.class) || fieldCls.equals(Integer.class)) {
                value = data.getInt(key);
            } else if (fieldCls.equals(long.class) || fieldCls.equals(Long.class)) {
                value = (long) data.getDouble(key);
            } else if (fieldCls.equals(float.class) || fieldCls.equals(Float.class)) {
                value = (float) data.getDouble(key);
            } else if (fieldCls.equals(double.class) || fieldCls.equals(Double.class)) {
                value = data.getDouble(key);
            } else if (fieldCls.equals(String.class)) {
                // The String form comes from the double, so 5 becomes "5.0".
                value = String.valueOf(data.getDouble(key));
            } else {
                // Any other numeric target, such as short or Object, is refused, and the caller
                // prints the exception.
                throw new UnsupportedOperationException();
            }
        } else if (rType.equals(ReadableType.Map)) {
            // A Map target is filled as a map. Otherwise a nested map needs fieldCls to have a
            // public no-arg constructor.
            value = Map.class.isAssignableFrom(fieldCls) ? Js2Java_Map(fieldCls, data.getMap(key))
                    : Js2Java_Object(fieldCls.newInstance(), data.getMap(key));
        } else if (rType.equals(ReadableType.Array)) {
            // The array branches mirror Js2Java: Java array first, then List, then Set.
            if (fieldCls.isArray()) {
                value = Js2Java_Array(fieldCls, data.getArray(key));
            } else if (List.class.isAssignableFrom(fieldCls)) {
                value = Js2Java_List(fieldCls, data.getArray(key));
            } else if (Set.class.isAssignableFrom(fieldCls)) {
                value = Js2Java_Set(fieldCls, data.getArray(key));
            } else {
                throw new UnsupportedOperationException();
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return value;
    }

    /**
     * Returns the current value: from field when one is given, otherwise from a public no-arg
     * method named exactly "get"+key (case-sensitive), then from a public field named key. It
     * returns null when nothing matches or reading fails.
     */
    protected static Object Js2Java_Object_getOldValue(Method[] methods, Field[] fields, Field field, Object obj, String key) {
        // 获取原始值
        if (field != null) {
            try {
                return field.get(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (methods != null) {
                Class<?> rTypeCls;
                for (Method method : methods) {
                    rTypeCls = method.getReturnType();
                    if (Modifier.isPublic(method.getModifiers()) && rTypeCls != null && !rTypeCls.equals(Void.class)
                            && method.getParameterTypes().length == 0 && method.getName().equals("get" + key)) {
                        try {
                            return method.invoke(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After a getter that threw, the method search stops and the public fields
                        // are tried next.
                        break;
                    }
                }
            }
            if (fields != null) {
                for (Field f : fields) {
                    if (Modifier.isPublic(f.getModifiers()) && f.getName().equals(key)) {
                        try {
                            return f.get(obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        return null;
    }

    protected static Object Js2Java_Object(Object obj, ReadableMap data) {
        // A JSONObject target is filled by copying the entries instead of by reflection.
        if (obj instanceof JSONObject) {
            return Js2Java_JsonObject((JSONObject) obj, data);
        }

        Class<?> cls = obj.getClass();
        Method[] methods = cls.getMethods();
        Field[] fields = cls.getFields();
        Method method;
        Field field;
        ReadableMapKeySetIterator it = data.keySetIterator();
        String key;
        ReadableType rType;
        while (it.hasNextKey()) {
            key = it.nextKey();
            rType = data.getType(key);
            if (methods != null) {
                for (int i = 0; i < methods.length; i++) {
                    method = methods[i];
                    // Setters are matched ignoring case, so key "userName" matches setUsername or
                    // setUserName, whichever getMethods lists first; only one setter per key is
                    // called.
                    if (method.getParameterTypes().length == 1
                            && method.getName().toLowerCase().equals(("set" + key).toLowerCase())
                            ) {
                        method.setAccessible(true);
                        try {
                            method.invoke(obj, Js2Java_Convert(rType, data, key, method.getParameterTypes()[0], null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        method.setAccessible(false);
                        // Clearing key marks it as handled even when invoke threw, so a failed
                        // setter does not fall back to the field.
                        key = null;
                        break;
                    }
                }
            }
            // Reached only when no setter matched this key: a public field of that name takes it.
            if (key != null && fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    field = fields[i];
                    // Field names must match exactly. Every public field with that name is set,
                    // including a hidden superclass field of the same name.
                    if (Modifier.isPublic(field.getModifiers()) && field.getName().equals(key)) {
                        try {
                            field.set(obj, Js2Java_Convert(rType, data, key, field.getType(), null));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return obj;
    }

    public static Object Js2Java(Class<?> cls, Object data) {
        try {
            // Numbers arrive as Double and are returned as Double whatever cls asks for, because
            // no branch converts them.
            if (Object.class.equals(cls)) {
                // No class to fill, as for a raw collection's elements: maps and arrays become
                // JSONObject and JSONArray, as map values do.
                return Js2Java_Get4Json(data);
            } else if (data instanceof ReadableMap) {
                if (Map.class.isAssignableFrom(cls)) {
                    return Js2Java_Map(cls, (ReadableMap) data);
                } else {
                    // A bean target needs a public no-arg constructor; if it has none, the catch
                    // returns data unconverted.
                    return Js2Java_Object(cls.newInstance(), (ReadableMap) data);
                }
            } else if (data instanceof ReadableArray) {
                if (cls.isArray()) {
                    return Js2Java_Array(cls, (ReadableArray) data);
                } else if (List.class.isAssignableFrom(cls)) {
                    return Js2Java_List(cls, (ReadableArray) data);
                } else if (Set.class.isAssignableFrom(cls)) {
                    // An array given for any other class falls through and is returned as the
                    // ReadableArray itself.
                    return Js2Java_Set(cls, (ReadableArray) data);
                }
            } else if (data instanceof String) {
                if (cls.equals(byte[].class)) {
                    // Strings become UTF-8 bytes for byte[] or a char copy for char[]; for other
                    // targets they stay Strings.
                    return ((String) data).getBytes(StandardCharsets.UTF_8);
                } else if (cls.equals(char[].class)) {
                    char[] c = new char[((String) data).length()];
                    ((String) data).getChars(0, c.length, c, 0);
                    return c;
                }
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the raw input comes back, so callers may receive a ReadableMap or
        // ReadableArray.
        return data;
    }

    protected static void Java2Js_Put(WritableMap map, String key, Object data, Set<String> expanding) {
        // A Bitmap has no bridge form and is written as null.
        if (data == null || data instanceof Bitmap) {
            map.putNull(key);
        } else if (data instanceof Byte) {
            // Byte and Character go as ints, so 'A' becomes 65; Long goes as a double and is exact
            // only up to 2^53.
            map.putInt(key, (byte) data);
        } else if (data instanceof Character) {
            map.putInt(key, (char) data);
        } else if (data instanceof Integer) {
            map.putInt(key, (int) data);
        } else if (data instanceof Long) {
            map.putDouble(key, (long) data);
        } else if (data instanceof Float) {
            map.putDouble(key, (float) data);
        } else if (data instanceof Double) {
            map.putDouble(key, (double) data);
        } else if (data instanceof Boolean) {
            map.putBoolean(key, (boolean) data);
        } else if (data instanceof String) {
            map.putString(key, (String) data);
        } else if (data instanceof WritableMap) {
            map.putMap(key, (WritableMap) data);
        } else if (data instanceof WritableArray) {
            map.putArray(key, (WritableArray) data);
        } else {
            // The marker combines the key with the object's hashCode. An object being expanded
            // under this key further up is written as the marker string instead of being
            // expanded again, which stops cycles. Elsewhere, and under a different key, the same
            // object is expanded again.
            String objKey = key + data.hashCode();
            if (expanding.contains(objKey)) {
                LogUtils.d("objKey is exist = " + objKey);
                map.putString(key, objKey);
            } else {
                expanding.add(objKey);
                // Java2Js converts the object, and this method is called again to store the
                // result. A value Java2Js returns unchanged, such as a Callback under key "cb",
                // finds its own marker already present and is written as the string "cb" plus its
                // hashCode.
                Java2Js_Put(map, key, Java2Js(data, expanding), expanding);
                // Removing the marker after expansion lets sibling entries expand the same object
                // again.
                expanding.remove(objKey);
            }
        }
    }

    /**
     * Unlike Java2Js_Put, this records nothing in expanding, so array elements are expanded every
     * time they appear.
     */
    protected static void Java2Js_Push(WritableArray array, Object data, Set<String> expanding) {
        // null goes as pushNull, and Byte and Character go as ints, as in Java2Js_Put.
        if (data == null) {
            array.pushNull();
        } else if (data instanceof Byte) {
            array.pushInt((byte) data);
        } else if (data instanceof Character) {
            array.pushInt((char) data);
        } else if (data instanceof Integer) {
            array.pushInt((int) data);
        } else if (data instanceof Long) {
            array.pushDouble((long) data);
        } else if (data instanceof Float) {
            array.pushDouble((float) data);
        } else if (data instanceof Double) {
            array.pushDouble((double) data);
        } else if (data instanceof Boolean) {
            array.pushBoolean((boolean) data);
        } else if (data instanceof String) {
            array.pushString((String) data);
        } else if (data instanceof WritableMap) {
            array.pushMap((WritableMap) data);
        } else if (data instanceof WritableArray) {
            array.pushArray((WritableArray) data);
        } else {
            // A value that stays as it is, such as a Callback, has no JS form and goes as null.
            Object converted = Java2Js(data, expanding);
            if (converted == data) {
                array.pushNull();
            } else {
                Java2Js_Push(array, converted, expanding);
            }
        }
    }

    protected static void Java2Js_Object(WritableMap map, Object obj, Class<?> cls, Set<String> expanding) {
        // Only a bare Object instance reaches this, since Java2Js_Object always passes
        // obj.getClass(); it yields an empty map.
        if (cls.equals(Object.class)) {
            return;
        }
        Method[] methods = cls.getMethods();
        Field[] fields = cls.getFields();
        Method method;
        Class<?> rTypeCls;
        if (fields != null) {
            // Public fields are written first under their exact names; a getter that yields the
            // same key later replaces that entry.
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Java2Js_Put(map, field.getName(), field.get(obj), expanding);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                field.setAccessible(false);
            }
        }
        if (methods != null) {
            for (int i = 0; i < methods.length; i++) {
                method = methods[i];
                rTypeCls = method.getReturnType();
                method.setAccessible(true);
                // Any public no-arg method starting with "get" counts as a getter, except getClass
                // and getIntent. Its key drops the "get", so getName writes "Name" next to a field
                // "name".
                if (rTypeCls != null && !rTypeCls.equals(Void.class)
                        && method.getParameterTypes().length == 0
                        && (method.getName().startsWith("get") && !method.getName().equals("getClass") && !method.getName().equals("getIntent"))
                ) {
                    try {
                        Java2Js_Put(map, method.getName().substring(3), method.invoke(obj), expanding);
                    } catch (Exception e) {
                        // A getter that throws is logged and skipped, and the remaining properties
                        // are still written.
                        LogUtils.w("class name = " + obj.getClass().getName() + "method name = " + method.getName());
                        e.printStackTrace();
                    }
                }
                method.setAccessible(false);
            }
        }
    }

    protected static WritableMap Java2Js_Object(Object obj, Set<String> expanding) {
        // Wraps a bean's public fields and getters in a new WritableMap, using the overload above.
        WritableMap map = new WritableNativeMap();
        Class<?> cls = obj.getClass();
        Java2Js_Object(map, obj, cls, expanding);
        return map;
    }

    protected static WritableArray Java2Js_List(List<?> list, Set<String> expanding) {
        WritableArray array = new WritableNativeArray();
        // Elements are pushed in the list's iteration order, each converted through Java2Js_Push.
        for (Object o : list) {
            Java2Js_Push(array, o, expanding);
        }
        return array;
    }

    protected static WritableArray Java2Js_Set(Set<?> list, Set<String> expanding) {
        WritableArray array = new WritableNativeArray();
        // The order follows the set's iterator, which for a HashSet is not insertion order.
        for (Object o : list) {
            Java2Js_Push(array, o, expanding);
        }
        return array;
    }

    protected static Object Java2Js_Array(Object data, Set<String> expanding) {
        WritableArray array = new WritableNativeArray();
        Class<?> cls = data.getClass().getComponentType();
        // A char[] becomes one String, so {'h','i'} gives "hi", not an array.
        if (char.class.equals(cls)) {
            return new String((char[]) data);
        }
        for (int i = 0; i < Array.getLength(data); i++) {
            // Array.get boxes primitive elements, so int[]{1,2} pushes the ints 1 and 2.
            Java2Js_Push(array, Java2Js(Array.get(data, i), expanding), expanding);
        }
        return array;
    }

    protected static WritableMap Java2Js_Json(JSONObject json, Set<String> expanding) {
        WritableMap map = new WritableNativeMap();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            // JSONObject.NULL values become null through Java2Js and are then written with
            // putNull.
            Java2Js_Put(map, key, Java2Js(json.opt(key), expanding), expanding);
        }
        return map;
    }

    protected static WritableMap Java2Js_Map(Map<?, ?> data, Set<String> expanding) {
        WritableMap map = new WritableNativeMap();

        for (Object key : data.keySet()) {
            // Keys are turned into strings with String.valueOf, so the keys 1 and "1" both map to
            // "1", and the later one overwrites the earlier.
            Java2Js_Put(map, String.valueOf(key), Java2Js(data.get(key), expanding), expanding);
        }

        return map;
    }

    protected static WritableArray Java2Js_Json(JSONArray array, Set<String> expanding) {
        WritableArray warray = new WritableNativeArray();
        for (int i = 0; i < array.length(); i++) {
            // opt returns each element as it is stored, and Java2Js converts it before it is
            // pushed.
            Java2Js_Push(warray, Java2Js(array.opt(i), expanding), expanding);
        }
        return warray;
    }

    /**
     * expanding must be non-null and start empty for each top-level call. Markers left from another
     * call would turn objects into marker strings.
     */
    public static Object Java2Js(Object data, Set<String> expanding) {
        // JSONObject.NULL counts as null, so JSON nulls reach JS as null.
        if (data == null || data == JSONObject.NULL) {
            return null;
        } else if (data instanceof Byte
                || data instanceof Character
                || data instanceof Integer
                || data instanceof Long
                || data instanceof Float
                || data instanceof Double
                || data instanceof Boolean
                || data instanceof String
                || data instanceof WritableMap
                || data instanceof WritableArray
                || data instanceof Callback
        ) {
            // Values the bridge carries directly are returned as they are; a Callback is returned
            // too and ends up as null in arrays and as a marker string in maps.
            return data;
        } else if (data instanceof RNData2Js) {
            // An RNData2Js value supplies its own conversion, and expanding is not passed to it.
            return ((RNData2Js)data).Java2Js();
        } else if (data.getClass().isArray()) {
            return Java2Js_Array(data, expanding);
        } else if (List.class.isAssignableFrom(data.getClass())) {
            return Java2Js_List((List<?>) data, expanding);
        } else if (Set.class.isAssignableFrom(data.getClass())) {
            return Java2Js_Set((Set<?>) data, expanding);
        } else if (Map.class.isAssignableFrom(data.getClass())) {
            return Java2Js_Map((Map<?, ?>) data, expanding);
        } else if (data instanceof JSONObject) {
            return Java2Js_Json((JSONObject) data, expanding);
        } else if (data instanceof JSONArray) {
            return Java2Js_Json((JSONArray) data, expanding);
        } else {
            // Anything not matched above is treated as a bean and read through its public fields
            // and getters.
            return Java2Js_Object(data, expanding);
        }
    }
}
