/*
 * Builds the host in a fixed order: clear statics, build the activity, record AMap consent, create
 * and resume the context, register TestBike, then create both packages, so every module starts
 * with consent given and the bike reachable. call finds a @ReactMethod by reflection and converts
 * JSON arguments with fromJson. Events are the context's recorded JS calls: showEvents prints the
 * new ones from the eventsShown cursor, and waitFor interleaves main-looper idling with polling.
 * Callback and event output share the host's monitor, so lines keep their order across threads.
 */
package com.lorrarix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorrarix.ampsdk.RNAmapPackage;
import com.lorrarix.ampsdk.manager.AMapViewManager;
import com.lorrarix.ampsdk.manager.ANaviViewManager;
import com.lorrarix.ampsdk.module.ANaviModule;
import com.lorrarix.ampsdk.utils.RNUtil;
import com.lorrarix.bike_sdk.BikeSdkPackage;
import com.lorrarix.bike_sdk.TestBike;
import com.lorrarix.bike_sdk.ble.BleManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays the React Native app's part, shared by the example and the tests: records the AMap privacy
 * consent, creates both packages as React Native does, renders views through their view managers
 * and calls the modules' @ReactMethods as JS would. Callbacks and events go to out as lines.
 */
public class ReactHost {

    public static final String BIKE_ADDRESS = "AA:BB:CC:DD:EE:0F";
    /**
     * The first address with its last byte one higher (0x0F + 1 = 0x10).
     */
    public static final String BIKE_ADDRESS_PLUS_ONE = "AA:BB:CC:DD:EE:10";

    public final Activity activity;
    public final ReactApplicationContext context;
    public final TestBike bike;
    /**
     * Keyed by getName(); call looks modules up here, and a duplicate name would keep the later
     * module.
     */
    public final Map<String, NativeModule> modules = new HashMap<>();
    private final Map<String, ViewManager> viewManagers = new HashMap<>();
    // React Native keeps its packages, and their senders hold them only weakly.
    private final List<ReactPackage> packages = new ArrayList<>();
    private final Consumer<String> out;
    /**
     * Index of the first recorded JS call not yet printed; only showEvents advances it.
     */
    private int eventsShown;

    public ReactHost(Consumer<String> out) throws Exception {
        this.out = out;
        // This must run before the packages are created, so new modules never pick up objects left
        // by an earlier host.
        clearStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context app = activity.getApplicationContext();
        // Consent is recorded before any package exists, so no map or location object is made
        // without it.
        MapsInitializer.updatePrivacyShow(app, true, true);
        MapsInitializer.updatePrivacyAgree(app, true);
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        context = new ReactApplicationContext(activity);
        // Resuming with the activity makes it the context's current activity, for modules that ask
        // for one.
        context.onHostResume(activity);
        // The bike's interceptors are in place before any module can connect.
        bike = new TestBike(app, BIKE_ADDRESS, BIKE_ADDRESS_PLUS_ONE);
        packages.add(new RNAmapPackage());
        packages.add(new BikeSdkPackage());
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                viewManagers.put(viewManager.getName(), viewManager);
            }
        }
    }

    /** One process runs every test: what an earlier host left in static fields goes. */
    private static void clearStatics() throws Exception {
        AMapViewManager.s_mapView = null;
        AMapViewManager.s_stack.clear();
        ANaviViewManager.aMapNaviView = null;
        RNUtil.objMap.clear();
        setStatic(BleManager.class, "sInstance", null);
        setStatic(ANaviModule.class, "notificationManager", null);
        setStatic(ANaviModule.class, "isCreateChannel", false);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public View render(String viewName, JSONObject props) throws Exception {
        ViewManager viewManager = viewManagers.get(viewName);
        // Each view gets its own ThemedReactContext. The JSON props are converted to a
        // WritableMap, as React Native would pass them, and the view fills the activity.
        View view = viewManager.createView(new ThemedReactContext(context, activity));
        viewManager.updateProperties(view, toMap(props));
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Calls a @ReactMethod with JS values; each Callback parameter gets a callback, the other
     * parameters take args in order. Returns what the callbacks are invoked with, as they are.
     */
    public List<Object[]> call(String moduleName, String methodName, Object... args) throws Throwable {
        NativeModule module = modules.get(moduleName);
        List<Object[]> invoked = new ArrayList<>();
        // The first method with this name that carries @ReactMethod is used. Among overloads,
        // which one that is depends on the order of getMethods.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                // i walks the parameters and j the given args. Callback parameters use no arg, and
                // missing args become null; for example setUpgradeDevice(address) fills (String,
                // Callback) as [address, a new callback].
                for (int i = 0, j = 0; i < types.length; i++) {
                    values[i] = types[i] == Callback.class ? callback(moduleName + "." + methodName, invoked)
                            : fromJson(types[i], j < args.length ? args[j++] : null);
                }
                try {
                    method.invoke(module, values);
                } catch (InvocationTargetException e) {
                    // The module's own exception is rethrown, so callers see it and not the
                    // reflection wrapper.
                    throw e.getCause();
                }
                // The list is returned as it stands; callbacks fired later from other threads
                // still add to it.
                return invoked;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    private Callback callback(String name, List<Object[]> invoked) {
        return values -> {
            // Locks the host because callbacks may run on any thread. showEvents runs first, so
            // events sent before the callback print ahead of its line.
            synchronized (this) {
                invoked.add(values);
                showEvents();
                out.accept("callback " + name + " " + json(values));
            }
        };
    }

    /** Shows the events JS has received since the last call. */
    public synchronized void showEvents() {
        List<Object[]> calls = context.getJSCalls();
        // The recorded calls are iterated under their own lock, the same lock events() takes.
        synchronized (calls) {
            for (; eventsShown < calls.size(); eventsShown++) {
                out.accept("event " + calls.get(eventsShown)[0] + " " + json(calls.get(eventsShown)[1]));
            }
        }
    }

    /** The payloads of the events named eventName, oldest first. */
    public List<Object> events(String eventName) {
        List<Object> payloads = new ArrayList<>();
        synchronized (context.getJSCalls()) {
            for (Object[] call : context.getJSCalls()) {
                if (call[0].equals(eventName)) {
                    payloads.add(call[1]);
                }
            }
        }
        return payloads;
    }

    /**
     * Calls moduleName's init on a thread of its own and renders viewName just as that call reaches
     * flag, the lock the view manager notifies. Returns what init answered within 5 s.
     */
    public List<Object> initWhileRendering(String moduleName, Object flag, String viewName) throws Exception {
        // A synchronized list, because the init thread writes into it.
        List<Object> answers = Collections.synchronizedList(new ArrayList<>());
        Thread init = new Thread(() -> {
            try {
                call(moduleName, "init").forEach(args -> answers.add(args[0]));
            } catch (Throwable e) {
                answers.add(e);
            }
        });
        // Marked daemon, so an init that never returns cannot keep the JVM running.
        init.setDaemon(true);
        // While this thread holds flag, init shows it has reached the flag when it becomes BLOCKED
        // trying to enter it. The view then renders while init waits, and releasing flag lets init
        // go on. After 5 s the view renders anyway.
        synchronized (flag) {
            init.start();
            for (long end = System.currentTimeMillis() + 5000; init.getState() != Thread.State.BLOCKED
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(1);
            }
            render(viewName, new JSONObject());
        }
        // Waits at most 5 s, so the answers may be incomplete.
        init.join(5000);
        return answers;
    }

    /** Lets background work and the main looper run for ms, or until done. */
    public boolean waitFor(long ms, BooleanSupplier done) throws InterruptedException {
        // done is tested first, so a condition that is already true returns at once. Each round
        // idles the main looper 5 ms, prints events and sleeps 5 ms, and the method returns false
        // once ms of wall time have passed.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            showEvents();
        }
        return true;
    }

    /**
     * Numbers are narrowed to the parameter type (2.7 for an int gives 2), and JSON objects and
     * arrays become Writable ones. Other values pass unchanged. A null or JSONObject.NULL given
     * for a primitive parameter makes Method.invoke throw IllegalArgumentException.
     */
    static Object fromJson(Class<?> type, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toArray((JSONArray) value);
        }
        return value;
    }

    public static WritableMap toMap(JSONObject object) {
        WritableMap map = new WritableNativeMap();
        for (String key : (Iterable<String>) object::keys) {
            Object value = object.opt(key);
            // Every number becomes a double, as in JS, so 3 is stored as 3.0.
            if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                map.putString(key, (String) value);
            } else if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toArray((JSONArray) value));
            } else {
                // JSONObject.NULL, and any type not matched above, becomes null.
                map.putNull(key);
            }
        }
        return map;
    }

    public static WritableArray toArray(JSONArray array) {
        WritableArray result = new WritableNativeArray();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value instanceof Number) {
                result.pushDouble(((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                result.pushBoolean((Boolean) value);
            } else if (value instanceof String) {
                result.pushString((String) value);
            } else if (value instanceof JSONObject) {
                result.pushMap(toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                result.pushArray(toArray((JSONArray) value));
            } else {
                // Same mapping as toMap: JSONObject.NULL, and any type not matched above, is
                // pushed as null.
                result.pushNull();
            }
        }
        return result;
    }

    /** A JS value as JSON text. */
    public static String json(Object value) {
        // Maps and arrays go through their Java collections. An Object[], as callbacks receive, is
        // printed element by element, so [1, null, "s"] gives [1,null,"s"].
        if (value instanceof ReadableMap) {
            return new JSONObject(((ReadableMap) value).toHashMap()).toString();
        } else if (value instanceof ReadableArray) {
            return new JSONArray(((ReadableArray) value).toArrayList()).toString();
        } else if (value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(json(item));
            }
            return "[" + String.join(",", items) + "]";
        }
        // Strings are quoted and escaped; everything else uses String.valueOf, so null gives null
        // and true gives true.
        return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
    }
}
