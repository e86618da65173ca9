/*
 * Robolectric tests that drive the map module through ReactHost the way JS would: each test
 * renders a map view, calls module methods by name and checks the map SDK objects, the handler
 * strings and the events JS receives. Answers arrive in the list that host.call returns, and
 * answer and searchCode wait for its first entry. Objects handed to JS are looked up again in
 * RNUtil.objMap by their handler string. The module finds its map through the static
 * AMapViewManager.s_mapView, so tests that render or release views change what later calls use.
 */
package com.lorrarix.ampsdk.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.lorrarix.ampsdk.manager.AMapViewManager;
import com.lorrarix.ampsdk.test.CircleManager;
import com.lorrarix.ampsdk.test.CircleView;
import com.lorrarix.ampsdk.utils.RNUtil;
import com.lorrarix.example.ReactHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AMapModuleTest {

    /**
     * The name the module is registered under in ReactHost; every call goes through it.
     */
    private static final String MAP = "TowWheelerAMapModule";
    private ReactHost host;
    private AMap map;

    @Before
    public void renderMap() throws Exception {
        host = new ReactHost(line -> { });
        host.render("TowWheelerAMapView", new JSONObject());
        map = AMapViewManager.s_mapView.getMap();
    }

    private static JSONObject point(double latitude, double longitude) throws Exception {
        return new JSONObject().put("latitude", latitude).put("longitude", longitude);
    }

    private static JSONObject color(int a, int r, int g, int b) throws Exception {
        return new JSONObject().put("a", a).put("r", r).put("g", g).put("b", b);
    }

    /**
     * Waits up to 20 s for the method's first answer and returns its first argument; a method that
     * never answers fails the test with its name.
     */
    private Object answer(String method, Object... args) throws Throwable {
        List<Object[]> invoked = host.call(MAP, method, args);
        assertTrue(method, host.waitFor(20000, () -> !invoked.isEmpty()));
        return invoked.get(0)[0];
    }

    @Test
    public void initAndControls() throws Throwable {
        // init answers with a JSON status string, and both the zoom controls and the location
        // button are off afterwards.
        assertEquals("{\"status\":\"success\"}", answer("init"));
        assertFalse(map.getUiSettings().isZoomControlsEnabled());
        assertFalse(map.getUiSettings().isMyLocationButtonEnabled());
        // These setters answer nothing, and their effect is visible as soon as the call returns.
        host.call(MAP, "setZoomControlsEnabled", true);
        host.call(MAP, "setMyLocationButtonEnabled", true);
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        assertTrue(map.getUiSettings().isMyLocationButtonEnabled());
    }

    @Test
    public void initWaitsForAViewCreatedAsItLocks() throws Exception {
        // With no view left, init can succeed only through the view rendered while S_FLAG is held,
        // and it must answer success exactly once.
        AMapViewManager.s_mapView = null;
        assertEquals(List.of("{\"status\":\"success\"}"),
                host.initWhileRendering(MAP, AMapViewManager.S_FLAG, "TowWheelerAMapView"));
    }

    @Test
    public void markers() throws Throwable {
        // The arguments are position, title, snippet and an empty icon string; the answer is the
        // string Marker followed by the marker's hash code.
        String handler = (String) answer("addMarker", point(39.9, 116.4), "title", "snippet", "");
        Marker marker = (Marker) RNUtil.objMap.get(handler);
        assertEquals("Marker" + marker.hashCode(), handler);
        assertEquals(new LatLng(39.9, 116.4), marker.getPosition());
        assertEquals("title", marker.getTitle());
        // An unknown handler is ignored, and the marker stays on the map.
        host.call(MAP, "removeMarker", "Marker0");
        assertFalse(marker.isRemoved());
        host.call(MAP, "removeMarker", handler);
        assertTrue(marker.isRemoved());
        assertFalse(RNUtil.objMap.containsKey(handler));
    }

    @Test
    public void circles() throws Throwable {
        // The arguments are centre, radius, fill colour, stroke colour and stroke width; the
        // colours are {a, r, g, b} maps.
        String handler = (String) answer("drawCircle", point(39.9, 116.4), 500, color(128, 255, 0, 0), color(255, 0, 0, 255), 2);
        Circle circle = (Circle) RNUtil.objMap.get(handler);
        assertEquals(new LatLng(39.9, 116.4), circle.getCenter());
        assertEquals(500, circle.getRadius(), 0);
        // a 128, r 255, g 0, b 0 packs to 0x80FF0000, and the opaque blue stroke packs to
        // 0xFF0000FF.
        assertEquals(0x80FF0000, circle.getFillColor());
        assertEquals(0xFF0000FF, circle.getStrokeColor());
        host.call(MAP, "removeCircle", handler);
        assertFalse(RNUtil.objMap.containsKey(handler));
    }

    @Test
    public void lines() throws Throwable {
        JSONArray points = new JSONArray().put(point(39.9, 116.4)).put(point(40, 116.5));
        // The arguments are the points, the width and the colour; opaque green packs to
        // 0xFF00FF00.
        String handler = (String) answer("drawLine", points, 6, color(255, 0, 255, 0));
        Polyline polyline = (Polyline) RNUtil.objMap.get(handler);
        assertEquals(List.of(new LatLng(39.9, 116.4), new LatLng(40, 116.5)), polyline.getPoints());
        assertEquals(6, polyline.getWidth(), 0);
        assertEquals(0xFF00FF00, polyline.getColor());
        host.call(MAP, "removeLine", handler);
        assertFalse(RNUtil.objMap.containsKey(handler));
    }

    @Test
    public void clearAndCamera() throws Throwable {
        // The map's render thread, which applies these, does not run here.
        answer("addMarker", point(39.9, 116.4), "title", "snippet", "");
        // There are no assertions: the test passes if none of these calls throws.
        host.call(MAP, "moveCamera", point(31.2, 121.5));
        host.call(MAP, "setAMapZoomSize", 15);
        host.call(MAP, "setLocationIcon", "location.png");
        host.call(MAP, "clearAllView");
    }

    @Test
    public void viewStack() throws Throwable {
        View first = AMapViewManager.s_mapView;
        // A second render becomes the current view, and releaseCurrentView brings back the one
        // before it, so views are kept as a stack.
        host.render("TowWheelerAMapView", new JSONObject());
        assertNotEquals(first, AMapViewManager.s_mapView);
        host.call(MAP, "releaseCurrentView");
        assertSame(first, AMapViewManager.s_mapView);
    }

    @Test
    public void markerClickListener() throws Throwable {
        // Each listener name is added only once; adding it again answers false.
        assertEquals(true, answer("addListener", "onMarkerClick"));
        assertEquals(false, answer("addListener", "onMarkerClick"));
        Marker marker = (Marker) RNUtil.objMap.get(answer("addMarker", point(39.9, 116.4), "title", "snippet", ""));
        // Calls the module's listener directly, as the map would on a tap.
        AMap.OnMarkerClickListener listener = ((AMapModule) host.modules.get(MAP)).markerClickListener;
        // With the listener on, the click is consumed and JS gets the marker as a map, with its
        // title under Title.
        assertTrue(listener.onMarkerClick(marker));
        ReadableArray args = (ReadableArray) host.events("onMarkerClick").get(0);
        assertEquals("title", args.getMap(0).getString("Title"));
        assertEquals(true, answer("removeListener", "onMarkerClick"));
        // After removal the click is not consumed and no event is sent, so the count stays at 1.
        assertFalse(listener.onMarkerClick(marker));
        assertEquals(1, host.events("onMarkerClick").size());
    }

    @Test
    public void geoFences() throws Throwable {
        // The arguments are centre, radius, custom id and a final flag; the answer is the success
        // name, code 0 and the custom id.
        List<Object[]> created = host.call(MAP, "createGeoFenceForDPoint", point(39.9, 116.4), 1000, "home", 1);
        assertTrue(host.waitFor(20000, () -> !created.isEmpty()));
        assertArrayEquals(new Object[]{"crateGeoFenceSuccess", 0, "home"}, created.get(0));
        // Events for this listener are sent under Geo_Fence_Wheel followed by the given suffix.
        host.call(MAP, "addGeoFenceListener", "A");
        // A connectivity broadcast goes first; the single event counted below shows that it adds
        // no fence event.
        host.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkType", 1));
        GeoFence fence = new GeoFence();
        fence.setFenceId("fence1");
        // The fence broadcast carries the event code, custom id, fence id and fence, and they
        // reach JS in that order, with the fence as a map holding FenceId.
        host.context.sendBroadcast(new Intent(AMapModule.GEOFENCE_BROADCAST_ACTION).putExtra("event", 1)
                .putExtra("customId", "home").putExtra("fenceid", "fence1").putExtra("fence", fence));
        assertTrue(host.waitFor(5000, () -> !host.events("Geo_Fence_WheelA").isEmpty()));
        assertEquals(1, host.events("Geo_Fence_WheelA").size());
        ReadableArray args = (ReadableArray) host.events("Geo_Fence_WheelA").get(0);
        assertEquals(1, args.getDouble(0), 0);
        assertEquals("home", args.getString(1));
        assertEquals("fence1", args.getString(2));
        assertEquals("fence1", args.getMap(3).getString("FenceId"));
        // geoFenceClient is private, so reflection reads it to check that the fence was added and
        // that removeAllGeoFence empties it.
        Field clientField = AMapModule.class.getDeclaredField("geoFenceClient");
        clientField.setAccessible(true);
        GeoFenceClient client = (GeoFenceClient) clientField.get(host.modules.get(MAP));
        assertEquals(1, client.getAllGeoFence().size());
        host.call(MAP, "removeAllGeoFence");
        // Removal is not finished when the call returns, hence the wait.
        assertTrue(host.waitFor(5000, () -> client.getAllGeoFence().isEmpty()));
    }

    @Test
    public void convertCoordinate() throws Throwable {
        ReadableMap converted = (ReadableMap) answer("convertCoordinate", point(39.9, 116.4), "GPS");
        // A GPS point moves by more than 1e-6 but less than 0.01 degrees of latitude.
        assertNotEquals(39.9, converted.getDouble("Latitude"), 1e-6);
        assertEquals(39.9, converted.getDouble("Latitude"), 0.01);
        // An unknown type has given no answer by the time the call returns.
        assertTrue(host.call(MAP, "convertCoordinate", point(39.9, 116.4), "NOT_A_TYPE").isEmpty());
    }

    @Test
    public void searchesAnswerWithTheNetworkError() throws Throwable {
        JSONObject from = point(39.9, 116.4);
        JSONObject to = point(39.95, 116.45);
        // Every search here answers with an error code: searchPOI with exactly 1806, the others
        // with anything but 1000, and the fence searches with anything but the 0 that a successful
        // create gives in geoFences.
        assertEquals(1806, searchCode("searchPOI", "coffee", "", "Beijing", 116.4, 39.9, 1000, 1, 10, true));
        assertNotEquals(1000, searchCode("weatherSearchQuery", "Beijing", 1));
        assertNotEquals(1000, searchCode("calculateWalkRoute", from, to, 1));
        assertNotEquals(1000, searchCode("calculateWalkRoute", from, to, 2));
        assertNotEquals(1000, searchCode("calculateRouteDistance", new JSONArray().put(from), to, 1));
        assertNotEquals(0, searchCode("crateGeoFenceForKeyword", "school", "", "Beijing", 10, "k", 1));
        assertNotEquals(0, searchCode("crateGeoFenceForKeyWordAndPoint", "school", "", from, 1000, 10, "k", 1));
    }

    /**
     * Live threads with the location client's thread name; startLocation compares them before and
     * after its calls.
     */
    private static Set<Thread> locationThreads() {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(thread -> !thread.getName().equals("amapLocManagerThread"));
        return threads;
    }

    @Test
    public void startLocation() throws Throwable {
        // No location source answers here: the client starts and JS gets no event yet. A new
        // request under the same name releases the client of the one before.
        Set<Thread> before = locationThreads();
        host.call(MAP, "startLocation", false, "onLocation");
        host.call(MAP, "startLocation", false, "onLocation");
        // Waits until exactly one new thread remains, which requires the first request's client to
        // have been released.
        assertTrue(host.waitFor(5000, () -> {
            Set<Thread> started = locationThreads();
            started.removeAll(before);
            return started.size() == 1;
        }));
        // Only checks that a call with the flag set does not throw.
        host.call(MAP, "startLocation", true, "onLocation");
    }

    /**
     * Waits up to 30 s, longer than answer does, then reads the code: from position 1 for the
     * crate methods, whose answer starts with a name, and otherwise from the last argument.
     */
    private int searchCode(String method, Object... args) throws Throwable {
        List<Object[]> invoked = host.call(MAP, method, args);
        assertTrue(method, host.waitFor(30000, () -> !invoked.isEmpty()));
        Object[] values = invoked.get(0);
        return ((Number) values[method.startsWith("crate") ? 1 : values.length - 1]).intValue();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleView() throws Exception {
        // NATIVE graphics mode makes draw produce real pixels for getPixel to read.
        View view = host.render("MCircle", new JSONObject().put("color", Color.BLUE).put("radius", 10));
        // The radius prop is in dp, so at density 1 the circle has a 10 px radius around (10, 10):
        // (18, 10) lies inside it and (22, 10) outside.
        float radius = 10 * host.activity.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel((int) radius, (int) radius));
        assertEquals(Color.BLUE, bitmap.getPixel((int) (2 * radius) - 2, (int) radius));
        assertEquals(0, bitmap.getPixel((int) (2 * radius) + 2, (int) radius));
        // Props JS removes come as null: the default colour, then no circle.
        CircleManager manager = new CircleManager();
        manager.setColor((CircleView) view, null);
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        assertEquals(0xAA000000, bitmap.getPixel((int) radius, (int) radius));
        manager.setRadius((CircleView) view, null);
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel((int) radius, (int) radius));
    }
}
