/*
 * Robolectric tests of the navigation module through ReactHost. They cover its constants, the one
 * shared navigation view, listener registration and the calls that work with no computed route.
 * Unlike the map tests, answer here expects the callback exactly once, before call returns. Most
 * route and navigation calls are checked only for their answer or for not throwing.
 */
package com.lorrarix.ampsdk.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.ViewGroup;

import com.amap.api.navi.AMapNaviListener;
import com.lorrarix.ampsdk.manager.ANaviViewManager;
import com.lorrarix.example.ReactHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ANaviModuleTest {

    private static final String NAVI = "TowWheelerANaviModule";
    private ReactHost host;
    private ANaviModule module;

    @Before
    public void createHost() throws Exception {
        // No view is rendered here; tests that need one render it themselves.
        host = new ReactHost(line -> { });
        module = (ANaviModule) host.modules.get(NAVI);
    }

    private Object answer(String method, Object... args) throws Throwable {
        List<Object[]> invoked = host.call(NAVI, method, args);
        // These methods answer synchronously: exactly one callback by the time call returns.
        assertEquals(method, 1, invoked.size());
        return invoked.get(0)[0];
    }

    private static JSONObject poi(String name, double latitude, double longitude) throws Exception {
        // A point in the form the module reads: a name and a naviLatLng map.
        return new JSONObject().put("name", name)
                .put("naviLatLng", new JSONObject().put("latitude", latitude).put("longitude", longitude));
    }

    @Test
    public void constants() {
        Map<String, Object> constants = module.getConstants();
        // The map holds nothing but the five route types, which calculateRouteForEachType passes
        // one by one.
        assertEquals(5, constants.size());
        assertEquals(1, constants.get("ROUTE_TYPE_DRIVE"));
        assertEquals(2, constants.get("ROUTE_TYPE_WALK"));
        assertEquals(3, constants.get("ROUTE_TYPE_BICYCLE"));
        assertEquals(4, constants.get("ROUTE_TYPE_ELEBIKE"));
        assertEquals(5, constants.get("ROUTE_TYPE_MOTOR"));
    }

    @Test
    public void initAndTheSharedView() throws Throwable {
        ViewGroup first = (ViewGroup) host.render("TowWheelerANaviView", new JSONObject());
        assertEquals("{\"status\":\"success\"}", answer("init"));
        // ANaviViewManager keeps one static navigation view and places it in the latest container,
        // so rendering a second container removes it from the first.
        assertSame(ANaviViewManager.aMapNaviView, first.getChildAt(0));
        ViewGroup second = (ViewGroup) host.render("TowWheelerANaviView", new JSONObject());
        assertEquals(0, first.getChildCount());
        assertSame(ANaviViewManager.aMapNaviView, second.getChildAt(0));
    }

    @Test
    public void initWaitsForAViewCreatedAsItLocks() throws Exception {
        // init answers success exactly once, even when the view is rendered while S_FLAG is held.
        assertEquals(List.of("{\"status\":\"success\"}"),
                host.initWhileRendering(NAVI, ANaviViewManager.S_FLAG, "TowWheelerANaviView"));
    }

    @Test
    public void viewListenerAndOptions() throws Throwable {
        // Speech can be started and stopped before any listener or view exists.
        host.call(NAVI, "startSpeak");
        host.call(NAVI, "stopSpeak");
        assertEquals("{\"status\":\"success\"}", answer("initNaviViewListener"));
        assertNotNull(ANaviViewManager.aMapNaviView);
        host.call(NAVI, "setNaviArrowVisible", false);
        // Options set through the module apply to the shared view at once.
        assertFalse(ANaviViewManager.aMapNaviView.getViewOptions().isNaviArrowVisible());
        host.call(NAVI, "setShowMode", 2);
        host.call(NAVI, "destroyNaviViewListener");
    }

    @Test
    public void naviEventsReachJs() throws Throwable {
        host.render("TowWheelerANaviView", new JSONObject());
        host.call(NAVI, "calculateRoute", poi("start", 39.9, 116.4), poi("end", 39.95, 116.45), true, 1);
        // aMapNaviListener is private, so reflection takes it and the test can raise navigation
        // events as the SDK would.
        Field field = ANaviModule.class.getDeclaredField("aMapNaviListener");
        field.setAccessible(true);
        AMapNaviListener listener = (AMapNaviListener) field.get(module);
        host.call(NAVI, "addNaviListener", "onStartNavi");
        // After addNaviListener, one onStartNavi event reaches JS; after removeNaviListener, the
        // next one is not sent.
        listener.onStartNavi(1);
        assertEquals(1, host.events("onStartNavi").size());
        host.call(NAVI, "removeNaviListener", "onStartNavi");
        listener.onStartNavi(1);
        host.call(NAVI, "addListener", "onStartNavi");
        // removeListener answers true for the name just added and false the second time, and the
        // event raised after that stays unsent.
        assertEquals(true, answer("removeListener", "onStartNavi"));
        assertEquals(false, answer("removeListener", "onStartNavi"));
        listener.onStartNavi(1);
        assertEquals(1, host.events("onStartNavi").size());
    }

    @Test
    public void calculateRouteForEachType() throws Throwable {
        for (int type = 1; type <= 5; type++) {
            // Even types pass true for the boolean; the test passes if no type throws.
            host.call(NAVI, "calculateRoute", poi("start", 39.9, 116.4), poi("end", 39.95, 116.45), type % 2 == 0, type);
        }
    }

    @Test
    public void navigationWithoutARoute() throws Throwable {
        host.render("TowWheelerANaviView", new JSONObject());
        // With no route, the preview answers the string null and startNavi answers false; the
        // other controls only have to not throw.
        assertEquals("null", answer("showRoutePreview", 0));
        assertEquals(false, answer("startNavi", 0, true, 1));
        host.call(NAVI, "refreshNaviInfo");
        host.call(NAVI, "pauseNavi");
        host.call(NAVI, "resume");
        host.call(NAVI, "stopNavi");
    }

    @Test
    public void notification() {
        // The title is the app label, as PackageUtils.getAppName reads it, and the content intent
        // opens the test activity's class.
        Notification notification = ANaviModule.buildNotification(host.context);
        String label = host.activity.getApplicationInfo().loadLabel(host.activity.getPackageManager()).toString();
        assertEquals(label, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(host.activity.getClass().getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
