/*
 * Thin static wrappers over RNDataUtil that give each Java-to-JS conversion a fresh HashSet, as
 * Java2Js requires, and cast results to the expected bridge or Java type.
 */
package com.lorrarix.ampsdk.utils;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class RNUtil {
    public static Map objMap = new HashMap();

    public static WritableMap Object2WritableMap(Object data) {
        // The cast only holds when data converts to a map, such as a bean, Map or JSONObject; a
        // List gives a WritableArray and the cast fails.
        return (WritableMap) RNDataUtil.Java2Js(data, new HashSet<>());
    }

    public static <T> T ReadableMap2Obj(ReadableMap map, Class<T> cls) {
        return (T) RNDataUtil.Js2Java(cls, map);
    }

    public static WritableArray Array2WritableArray(Object[] array) {
        return (WritableArray) RNDataUtil.Java2Js(array, new HashSet<>());
    }

    public static <E> List<E> ReadableArray2Array(ReadableArray array, Class<E> cls) {
        // An empty E[] supplies the array class, so Js2Java builds an E[], which is then copied
        // into a modifiable ArrayList.
        return new ArrayList<>(Arrays.asList((E[]) RNDataUtil.Js2Java(Array.newInstance(cls, 0).getClass(), array)));
    }

    //解决循环引用问题
    public static Object Java2Js(Object data) {
        return RNDataUtil.Java2Js(data, new HashSet<>());
    }
}
