/*
 * Exercises the shared helpers under Robolectric, judged by what reaches JS: RNBridge and the two
 * packages' static senders record their events as JS calls on a ReactApplicationContext, and
 * emitted() turns those calls into "name payload" text for exact comparison. LogUtils is checked
 * through Robolectric's captured log and NaviPoiModel through its coordinate getters and setters.
 * Payloads are printed with ReactHost.json, so the expected strings follow its formatting: strings
 * quoted, null as null, maps as JSON objects.
 */
package com.lorrarix.ampsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.NaviLatLng;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorrarix.ampsdk.RNAmapPackage;
import com.lorrarix.ampsdk.model.NaviPoiModel;
import com.lorrarix.bike_sdk.BikeSdkPackage;
import com.lorrarix.example.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    /**
     * JUnit makes a new instance for every test, so each test starts with a fresh context and no
     * recorded JS calls.
     */
    private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    /**
     * Joins each recorded call as its event name and JSON payload, separated by "; ". An empty
     * string means nothing was sent.
     */
    private String emitted() {
        List<String> events = new ArrayList<>();
        for (Object[] call : context.getJSCalls()) {
            events.add(call[0] + " " + ReactHost.json(call[1]));
        }
        return String.join("; ", events);
    }

    @Test
    public void bridgeSendsNothingWithoutContextOrEventName() {
        // A null context or a null event name must send nothing, in both the parameter and
        // no-parameter forms.
        RNBridge.callFunctionWithParams(null, "e", 1);
        RNBridge.callFunctionWithParams(context, null, 1);
        RNBridge.callFunction(context, null);
        assertEquals("", emitted());
    }

    @Test
    public void bridgeArguments() {
        // With no params, callFunctionWithParams is expected to send a null payload, while
        // callFunction sends an empty array.
        RNBridge.callFunctionWithParams(context, "none");
        RNBridge.callFunction(context, "empty");
        RNBridge.callFunction(context, "empty");
        // Two empty-array events must carry distinct array objects, so no payload object is shared
        // between events.
        assertNotSame(context.getJSCalls().get(1)[1], context.getJSCalls().get(2)[1]);
        WritableNativeMap map = new WritableNativeMap();
        map.putString("k", "v");
        // A null argument stays null inside the array, and a WritableMap goes out as a nested JSON
        // object.
        RNBridge.callFunctionWithParams(context, "mixed", 1, null, "s", true, 2.5, map);
        RNBridge.callFunctionWithParamList(context, "list", List.of(1, "a"));
        assertEquals("none null; empty []; empty []; mixed [1,null,\"s\",true,2.5,{\"k\":\"v\"}]; list [1,\"a\"]", emitted());
    }

    @Test
    public void packageSendersWaitForTheirModules() throws Exception {
        RNAmapPackage mapPackage = new RNAmapPackage();
        BikeSdkPackage bikePackage = new BikeSdkPackage();
        // Before createNativeModules has run, every static sender is expected to return false and
        // emit nothing. The final expected string contains none of these early events.
        assertFalse(RNAmapPackage.SendEvent("map", "early"));
        assertFalse(RNAmapPackage.SendEventWithWritableMap("map", null));
        assertFalse(BikeSdkPackage.SendEvent("bike", "early"));
        assertFalse(BikeSdkPackage.SendEventWithWritableArray("bike", null));
        assertFalse(RNAmapPackage.SendEvent("mapArgs", 1, "a"));
        assertFalse(BikeSdkPackage.SendEvent("bike", 1, "a"));
        // Creating the modules gives each package's senders the context; only after this do they
        // return true.
        mapPackage.createNativeModules(context);
        bikePackage.createNativeModules(context);
        assertTrue(RNAmapPackage.SendEvent("map", "p"));
        assertTrue(RNAmapPackage.SendEvent("mapArgs", 1, "a"));
        assertTrue(BikeSdkPackage.SendEvent("bike", "p"));
        // A single argument is sent as itself ("p"), while several are sent as one array
        // ([1,"a"]).
        assertEquals("map \"p\"; mapArgs [1,\"a\"]; bike \"p\"", emitted());
    }

    /**
     * Keeps only lines whose tag starts with LogUtils.LOG_TAG and measures the text after the
     * first ") ", which is the message length minus that prefix. The log is then cleared, so the
     * next check sees only new lines.
     */
    private static List<Integer> loggedLengths() {
        List<Integer> lengths = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(LogUtils.LOG_TAG)) {
                lengths.add(item.msg.length() - item.msg.indexOf(") ") - 2);
            }
        }
        ShadowLog.clear();
        return lengths;
    }

    @Test
    public void logUtilsSplitsLongMessages() {
        ShadowLog.clear();
        // Expected split: 7000 characters become chunks of at most 3072, so 3072 + 3072 + 856 =
        // 7000.
        LogUtils.d("x".repeat(7000));
        assertEquals(List.of(3072, 3072, 856), loggedLengths());
        // An empty message still produces one line, with an empty body.
        LogUtils.e("tag", "");
        assertEquals(List.of(0), loggedLengths());
        LogUtils.enableLog(false);
        LogUtils.i("hidden");
        // Logging is switched back on before the assertion, so a failing assert cannot leave
        // logging off for later tests.
        LogUtils.enableLog(true);
        assertEquals(List.of(), loggedLengths());
    }

    @Test
    public void naviPoiCoordinates() {
        NaviPoiModel poi = new NaviPoiModel();
        // A new model has no coordinate, so there is nothing to convert.
        assertNull(poi.getNaviLatLng());
        poi.setCoordinate(new LatLng(39.9, 116.4));
        NaviLatLng naviLatLng = poi.getNaviLatLng();
        assertEquals(39.9, naviLatLng.getLatitude(), 0);
        assertEquals(116.4, naviLatLng.getLongitude(), 0);
        // Changing the returned NaviLatLng must leave the model at 39.9, so the getter hands out a
        // separate object. Setting it back then yields (10, 116.4).
        naviLatLng.setLatitude(10);
        assertEquals(39.9, poi.getCoordinate().latitude, 0);
        poi.setNaviLatLng(naviLatLng);
        assertEquals(new LatLng(10, 116.4), poi.getCoordinate());
        // Setting a null NaviLatLng clears the coordinate as well.
        poi.setNaviLatLng(null);
        assertNull(poi.getCoordinate());
    }
}
