/*
 * Tests conversion between JS bridge values and Java objects in both directions. ReactHost turns
 * JSON into readable maps and arrays, and turns writable values back into JSON for comparison.
 * Bean covers setters, a public field, a nested bean, arrays, lists and maps. The checks show how
 * keys are matched, how numbers are narrowed, how containers are written and how an object
 * containing itself is cut off.
 */
package com.lorrarix.ampsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.amap.api.location.DPoint;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.lorrarix.example.ReactHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RNDataUtilTest {

    /**
     * Values are written only through setters or the public tag field, and the test reads them
     * back directly because it can reach the private fields.
     */
    public static class Bean {
        /**
         * Public with no setter: conversion assigns it directly, and Object2WritableMap writes it
         * under its own name.
         */
        public String tag = "t";
        private int count;
        private long big;
        private float ratio;
        private double value;
        private byte small;
        private String label;
        private Bean child;
        private String[] names;
        private List<String> tags;
        private Map<String, Object> extra;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setBig(long big) {
            this.big = big;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public void setSmall(byte small) {
            this.small = small;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Bean getChild() {
            return child;
        }

        public void setChild(Bean child) {
            this.child = child;
        }

        public void setNames(String[] names) {
            this.names = names;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public void setExtra(Map<String, Object> extra) {
            this.extra = extra;
        }
    }

    /**
     * An empty map subclass, showing that Js2Java fills a Map type with the entries instead of
     * setting properties.
     */
    public static class Labels extends HashMap<String, String> {
    }

    @Test
    public void jsMapIntoABeanThroughItsSetters() throws Exception {
        // COUNT reaches setCount, so keys match setters regardless of case; JS numbers arrive as
        // doubles and are narrowed to each setter's type.
        Bean bean = RNUtil.ReadableMap2Obj(ReactHost.toMap(new JSONObject("{\"COUNT\":3,\"big\":3.9,\"ratio\":0.5,"
                + "\"value\":2.25,\"small\":300,\"label\":5,\"child\":{\"count\":7},\"names\":[\"a\",\"b\"],"
                + "\"tag\":\"x\",\"tags\":[\"c\"],\"extra\":{\"k\":\"v\",\"n\":{\"m\":1}}}")), Bean.class);
        assertEquals(3, bean.count);
        // 3.9 narrows to 3 for the long.
        assertEquals(3L, bean.big);
        assertEquals(0.5f, bean.ratio, 0);
        assertEquals(2.25, bean.value, 0);
        // 300 narrows to a byte as 300 - 256 = 44.
        assertEquals(44, bean.small);
        // The number 5 arrives as the double 5.0, and a String setter receives its text.
        assertEquals("5.0", bean.label);
        assertEquals(7, bean.child.count);
        assertArrayEquals(new String[]{"a", "b"}, bean.names);
        assertEquals("x", bean.tag);
        assertEquals(List.of("c"), bean.tags);
        assertEquals("v", bean.extra.get("k"));
        // A map nested inside a Map-typed value stays a JSONObject, with its number kept as a
        // double.
        assertEquals(1.0, ((JSONObject) bean.extra.get("n")).get("m"));
        Labels labels = (Labels) RNDataUtil.Js2Java(Labels.class, ReactHost.toMap(new JSONObject("{\"a\":\"b\"}")));
        assertEquals(Map.of("a", "b"), labels);
    }

    @Test
    public void beanToJsByPublicFieldsAndGetters() {
        Bean bean = new Bean();
        bean.setCount(4);
        WritableMap js = RNUtil.Object2WritableMap(bean);
        assertEquals("t", js.getString("tag"));
        // Getter values are keyed by the getter name without get, so getCount gives Count, and a
        // null child becomes a JS null.
        assertEquals(4, js.getInt("Count"));
        assertEquals(ReadableType.Null, js.getType("Child"));
    }

    @Test
    public void containersToJs() throws Exception {
        // LinkedHashMap keeps the insertion order that the expected JSON string depends on.
        Map<Object, Object> data = new LinkedHashMap<>();
        data.put("ints", new int[]{1, 2});
        data.put("list", List.of("a"));
        data.put("set", Set.of(true));
        data.put("chars", new char[]{'h', 'i'});
        data.put(7, 5L);
        data.put("json", new JSONObject("{\"k\":[1,{\"c\":\"d\"},null],\"n\":null}"));
        data.put("own", (RNData2Js) () -> "mine");
        data.put("callbacks", List.of((Callback) args -> { }));
        // char[] becomes a string, the Integer key 7 becomes "7", JSON nulls stay null, an
        // RNData2Js gives its own value and a Callback becomes null.
        assertEquals("{\"ints\":[1,2],\"list\":[\"a\"],\"set\":[true],\"chars\":\"hi\",\"7\":5,"
                + "\"json\":{\"k\":[1,{\"c\":\"d\"},null],\"n\":null},\"own\":\"mine\",\"callbacks\":[null]}",
                ReactHost.json(RNUtil.Object2WritableMap(data)));
    }

    @Test
    public void anObjectInsideItselfIsItsMarker() {
        Bean node = new Bean();
        // A bean that is its own child is written once; the inner Child holds the marker string
        // Child followed by its hash code instead of recursing.
        node.setChild(node);
        assertEquals("Child" + node.hashCode(), RNUtil.Object2WritableMap(node).getMap("Child").getString("Child"));
        Bean first = new Bean();
        Bean second = new Bean();
        // Two siblings sharing one node each get it in full, so a marker replaces only an object
        // met again inside itself.
        first.setChild(node);
        second.setChild(node);
        WritableArray both = (WritableArray) RNUtil.Java2Js(List.of(first, second));
        assertEquals(ReadableType.Map, both.getMap(1).getType("Child"));
    }

    @Test
    public void arraysBothWays() throws Exception {
        // Null elements stay null in the array.
        assertEquals("[1,\"a\",null]", ReactHost.json(RNUtil.Array2WritableArray(new Object[]{1, "a", null})));
        // Each map in the array becomes one DPoint.
        List<DPoint> points = RNUtil.ReadableArray2Array(ReactHost.toArray(
                new JSONArray("[{\"latitude\":39.9,\"longitude\":116.4},{\"latitude\":40,\"longitude\":116.5}]")), DPoint.class);
        assertEquals(2, points.size());
        assertEquals(39.9, points.get(0).getLatitude(), 0);
        assertEquals(116.5, points.get(1).getLongitude(), 0);
    }
}
