/*
 * Bridges the AMap navigation SDK to React Native. It plans routes without starting guidance,
 * keeps the resulting path group, and lets JS preview one route on a map or start guidance on it,
 * then pause, resume, stop or control speech and view options. SDK navigation and navi-view
 * callbacks reach this module through dynamic proxies. Their shared handler first emits each call
 * as a JS event when JS has subscribed to that method name, then forwards the call here.
 * calculateRoute must succeed before showRoutePreview or startNavi can find a route, and startNavi
 * also needs the navi view held by ANaviViewManager to exist.
 */
package com.lorrarix.ampsdk.module;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviIndependentRouteListener;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.PathPlanningStrategy;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.api.navi.model.NaviPoi;
import com.amap.api.navi.view.RouteOverLay;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.lorrarix.ampsdk.RNAmapPackage;
import com.lorrarix.ampsdk.manager.AMapViewManager;
import com.lorrarix.ampsdk.manager.ANaviViewManager;
import com.lorrarix.ampsdk.model.NaviPoiModel;
import com.lorrarix.ampsdk.utils.LogUtils;
import com.lorrarix.ampsdk.utils.PackageUtils;
import com.lorrarix.ampsdk.utils.RNUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing both listener interfaces lets one proxy, built from this class's interfaces, stand
 * in for either listener type. Each callback needs a body here, even an empty one, because the
 * proxy handler forwards every call to this instance by reflection.
 */
public class ANaviModule extends ReactContextBaseJavaModule implements AMapNaviListener, AMapNaviViewListener {
    /**
     * Static and overwritten by each construction, so the most recently created module's context
     * is the one that AMapNavi lookups and buildNotification receive.
     */
    public static ReactContext context;
    /**
     * Passed to enableBackgroundLocation as the id of the navigation notification.
     */
    public static final int NOTIFY_ID = 10086;
    private static final String NOTIFICATION_CHANNEL_NAME = "导航服务";
    /**
     * Both fields are filled lazily by buildNotification on Android O and later, so the channel is
     * registered once per process.
     */
    private static NotificationManager notificationManager;
    private static boolean isCreateChannel;
    private static final String TAG = "ANaviModule";
    /**
     * One handler instance is shared by the navigation-listener proxy and the view-listener proxy,
     * so both consult the same subscription set.
     */
    private final NaviCallbackProxy naviCallbackProxy = new NaviCallbackProxy();
    /**
     * Holds the listener method names JS has subscribed to. A set collapses duplicates, so one
     * removal unsubscribes a name however often it was added. Copy-on-write lets the proxy's
     * contains check run while the bridge adds or removes names, with no locking.
     */
    private final Set<String> callbackSet = new CopyOnWriteArraySet<>();
    /**
     * Stays null when the client constructor throws; startNavi and stopNavi use it without a
     * check.
     */
    private final AMapLocationClient aMapLocationClient;
    /**
     * Replaced on each successful calculateRoute and left unchanged on failure. startNavi and
     * showRoutePreview read it.
     */
    private AMapNaviPathGroup aMapNaviPathGroup;
    /**
     * Created and registered only once, so calling calculateRoute repeatedly does not register
     * duplicate listeners with the navigator.
     */
    private AMapNaviListener aMapNaviListener;

    /**
     * Exported through getConstants. calculateRoute switches on the literal values 1 to 5, which
     * must stay in step with these constants.
     */
    private static final int ROUTE_TYPE_DRIVE = 1;
    private static final int ROUTE_TYPE_WALK = 2;
    private static final int ROUTE_TYPE_BICYCLE = 3;
    private static final int ROUTE_TYPE_ELEBIKE = 4;
    private static final int ROUTE_TYPE_MOTOR = 5;

    @Override
    public String getName() {
        // The name JS uses to look this module up among the native modules.
        return "TowWheelerANaviModule";
    }

    @Override
    public Map<String, Object> getConstants() {
        HashMap<String, Object> constants = new HashMap<>();
        constants.put("ROUTE_TYPE_DRIVE", ROUTE_TYPE_DRIVE);
        constants.put("ROUTE_TYPE_WALK", ROUTE_TYPE_WALK);
        constants.put("ROUTE_TYPE_BICYCLE", ROUTE_TYPE_BICYCLE);
        constants.put("ROUTE_TYPE_ELEBIKE", ROUTE_TYPE_ELEBIKE);
        constants.put("ROUTE_TYPE_MOTOR", ROUTE_TYPE_MOTOR);
        return constants;
    }

    /**
     * A failure to create the location client is only printed, so the module is still constructed
     * with a null client.
     */
    public ANaviModule(ReactContext reactContext) {
        context = reactContext;
        AMapLocationClient client = null;
        try {
            client = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        aMapLocationClient = client;
    }

    @ReactMethod
    public void init(Callback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (ANaviViewManager.aMapNaviView != null) {
                jsonObject.put("status", "success");
            } else {
                // Blocks the calling thread until the view manager has created the view and
                // notified S_FLAG. The check under the lock keeps a view created just before it
                // from being missed. An interrupt reports "error" and returns early, so the
                // callback is invoked only once.
                synchronized (ANaviViewManager.S_FLAG) {
                    try {
                        while (ANaviViewManager.aMapNaviView == null) {
                            ANaviViewManager.S_FLAG.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        jsonObject.put("status", "error");
                        callback.invoke(jsonObject.toString());
                        return;
                    }
                }
                jsonObject.put("status", "success");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException, in which case the JSON may lack the status key.
        callback.invoke(jsonObject.toString());
    }


    @ReactMethod
    public void calculateRoute(ReadableMap startNaviPoi, ReadableMap endNaviPoi, boolean route_single, int route_type, final Callback callback) throws AMapException {
        AMapNavi aMapNavi = AMapNavi.getInstance(context.getApplicationContext());
        // Voice and emulator-speed settings are applied again on every call, before planning.
        aMapNavi.setUseInnerVoice(true, true);
        aMapNavi.setEmulatorNaviSpeed(75);
        if (aMapNaviListener == null) {
            // getInterfaces returns the two listener interfaces this class implements directly, so
            // the proxy can be cast to AMapNaviListener. Calls the SDK makes on it pass through
            // NaviCallbackProxy.
            aMapNaviListener = (AMapNaviListener) Proxy.newProxyInstance(this.getClass().getClassLoader(), this.getClass().getInterfaces(), naviCallbackProxy);
            aMapNavi.addAMapNaviListener(aMapNaviListener);
        }
        // JS maps are converted field by field into NaviPoiModel, which is passed to the SDK as a
        // NaviPoi.
        NaviPoi naviStart = RNUtil.ReadableMap2Obj(startNaviPoi, NaviPoiModel.class);
        NaviPoi naviEnd = RNUtil.ReadableMap2Obj(endNaviPoi, NaviPoiModel.class);
        // Walking and cycling keep this generic single or multiple flag; driving and motorbike
        // replace it below.
        int strategyFlag = (route_single ? TravelStrategy.SINGLE : TravelStrategy.MULTIPLE).getValue();
        // SDK travel type chosen from the JS route type: 1 and 5 give 1, 2 gives 3, and 3 or 4
        // give 2. Any other value keeps type 0 and the generic flag. For example, route_type 5
        // with route_single false yields MOTOR_MULTIPLE_DEFAULT with type 1.
        int type = 0;
        switch (route_type) {
            case 1:
                strategyFlag = route_single ? PathPlanningStrategy.DRIVING_SINGLE_ROUTE_AVOID_CONGESTION_COST
                        : PathPlanningStrategy.DRIVING_MULTIPLE_ROUTES_DEFAULT;
                type = 1;
                break;
            case 2:
                type = 3;
                break;
            case 3:
            case 4:
                type = 2;
                break;
            case 5:
                strategyFlag = route_single ? TravelStrategy.SINGLE.getValue() : PathPlanningStrategy.MOTOR_MULTIPLE_DEFAULT;
                type = 1;
                break;
        }
        // No waypoints are passed. The result arrives asynchronously on the anonymous listener,
        // not through the proxied AMapNaviListener.
        aMapNavi.independentCalculateRoute(naviStart, naviEnd, null, strategyFlag, type, new AMapNaviIndependentRouteListener() {
            @Override
            public void onIndependentCalculateSuccess(AMapNaviPathGroup aMapNaviPathGroup) {
                // Stored before the reply, so a JS caller that receives the data can immediately
                // preview or start any of these paths.
                ANaviModule.this.aMapNaviPathGroup = aMapNaviPathGroup;
                WritableArray data = new WritableNativeArray();
                for (NaviPath naviPath : aMapNaviPathGroup.getNaviPaths()) {
                    WritableMap writableMap = new WritableNativeMap();
                    writableMap.putDouble("PathId", naviPath.getPathId());
                    writableMap.putInt("AllLength", naviPath.getAllLength());
                    writableMap.putInt("AllTime", naviPath.getAllTime());
                    writableMap.putString("Labels", naviPath.amapNaviPath.getLabels());
                    // Only the number of guide entries is sent, not the entries themselves.
                    writableMap.putInt("GuideListLength", naviPath.getGuideList().size());
                    data.pushMap(writableMap);
                }
                callback.invoke(data);
            }

            @Override
            public void onIndependentCalculateFail(AMapCalcRouteResult aMapCalcRouteResult) {
                callback.invoke(RNUtil.Java2Js(aMapCalcRouteResult));
            }
        });
    }

    /**
     * Builds the foreground notification shown while background location runs. On O and later it
     * registers a channel whose id is the package name. The tap intent reopens the current
     * activity's class, so a current activity must exist when this is called.
     */
    public static Notification buildNotification(ReactContext context) {
        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == notificationManager) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            String channelId = context.getPackageName();

            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true); //开启通知灯
                notificationChannel.setLightColor(Color.BLUE); //通知灯颜色
                notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
                notificationManager.createNotificationChannel(notificationChannel);
                isCreateChannel = true;
            }
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent nfIntent = new Intent(context, context.getCurrentActivity().getClass());
        nfIntent.putExtra("title", PackageUtils.getAppName(context.getApplicationContext()));
        nfIntent.putExtra("text", "正在导航中");
        // Android S and later require a mutability flag on PendingIntents, so FLAG_IMMUTABLE is
        // used there and FLAG_ONE_SHOT on older versions.
        builder.setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, 0, nfIntent, PendingIntent.FLAG_ONE_SHOT)) // 设置PendingIntent
                .setContentTitle(PackageUtils.getAppName(context)) // 设置下拉列表里的标题
                .setContentText("正在为您导航中") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        // build() exists only from Jelly Bean; earlier versions use the deprecated
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }

    @ReactMethod
    public void startNavi(int index, Boolean layoutVisible, int naviType, final Callback callback) throws AMapException {
        LogUtils.d("startNavi, pathIndex=" + index, ", naviType=" + naviType);
        AMapNavi aMapNavi = AMapNavi.getInstance(context);
        aMapLocationClient.enableBackgroundLocation(ANaviModule.NOTIFY_ID, ANaviModule.buildNotification(context));
        // Dereferences the shared navi view without a check, so the view must already have been
        // created.
        ANaviViewManager.aMapNaviView.getViewOptions().setLayoutVisible(layoutVisible);
        boolean success = false;
        if (null != aMapNaviPathGroup) {
            // The JS index is shifted before selection. For example, index 0 selects 12 and index
            // 2 selects 14. showRoutePreview uses its index without this shift.
            // (The SDK's selectRouteWithIndex counts the routes from 12, getPath from 0.)
            success = aMapNaviPathGroup.selectRouteWithIndex(index + 12);
        }
        if (success) {
            success = aMapNavi.startNaviWithPath(naviType, aMapNaviPathGroup);
            // GPS starts whenever selection succeeded, even if startNaviWithPath returned false.
            aMapNavi.startGPS();
        }
        callback.invoke(success);
    }

    @ReactMethod
    public void refreshNaviInfo() throws AMapException {
        LogUtils.d("refreshNaviInfo");
        AMapNavi.getInstance(context).refreshNaviInfo();
    }

    @ReactMethod
    public void pauseNavi() throws AMapException {
        LogUtils.d("pauseNavi");
        AMapNavi.getInstance(context).pauseNavi();
    }

    @ReactMethod
    public void resume() throws AMapException {
        LogUtils.d("resumeNavi");
        AMapNavi.getInstance(context).resumeNavi();
    }

    @ReactMethod
    public void stopNavi() throws AMapException {
        LogUtils.d("stopNavi");
        // Background location is turned off before navigation stops.
        aMapLocationClient.disableBackgroundLocation(true);
        AMapNavi.getInstance(context).stopNavi();
    }


    @ReactMethod
    public void addNaviListener(String method) {
        callbackSet.add(method);
    }

    @ReactMethod
    public void removeNaviListener(String method) {
        callbackSet.remove(method);
    }

    /**
     * Feeds the same set as addNaviListener, so an event name registered through this method also
     * subscribes that callback.
     */
    @ReactMethod
    public void addListener(String method) {
        callbackSet.add(method);
    }

    @ReactMethod
    public void removeListeners(Integer maxListeners) {

    }

    @ReactMethod
    public void removeListener(String method, Callback callback) {
        boolean remove = callbackSet.remove(method);
        callback.invoke(remove);
    }

    /**
     * 初始化NaviView并设置其listener
     * */
    @ReactMethod
    public void initNaviViewListener(Callback callback) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", "success");
        if (null == ANaviViewManager.aMapNaviView) {
            // Expected to leave aMapNaviView set, since the next statement dereferences it.
            ANaviViewManager.tryInitAMapNaviView(context);
            // 通过 NaviCallbackProxy 代理本类作为导航视图的 listener
            ANaviViewManager.aMapNaviView.setAMapNaviViewListener((AMapNaviViewListener) Proxy.newProxyInstance(this.getClass().getClassLoader(), this.getClass().getInterfaces(), naviCallbackProxy));
        }
        callback.invoke(jsonObject.toString());
    }

    /**
     * 取消自定义组件的 listener
     * */
    @ReactMethod
    public void destroyNaviViewListener() {
        // Clearing the listener stops navi-view events from reaching both this module and JS.
        if (null != ANaviViewManager.aMapNaviView) {
            ANaviViewManager.aMapNaviView.setAMapNaviViewListener(null);
        }
    }

    @ReactMethod
    public void setShowMode(int showMode) {
        // When no navi view exists, this and the following view-dependent calls return silently.
        if (null != ANaviViewManager.aMapNaviView) {
            ANaviViewManager.aMapNaviView.setShowMode(showMode);
        }
    }

    @ReactMethod
    public void startSpeak() throws AMapException {
        // Speech belongs to the navigator, but it is still toggled only while a navi view exists.
        if (null != ANaviViewManager.aMapNaviView) {
            AMapNavi.getInstance(context).startSpeak();
        }
    }

    @ReactMethod
    public void stopSpeak() throws AMapException {
        if (null != ANaviViewManager.aMapNaviView) {
            AMapNavi.getInstance(context).stopSpeak();
        }
    }

    @ReactMethod
    public void setNaviArrowVisible(Boolean visible) {
        if (null != ANaviViewManager.aMapNaviView) {
            ANaviViewManager.aMapNaviView.getViewOptions().setNaviArrowVisible(visible);
        }
    }

    @Override
    public void onInitNaviSuccess() {
        LogUtils.d("onInitNaviSuccess");

    }

    @Override
    public void onCalculateRouteSuccess(int[] ids) {

    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {

    }

    @Override
    public void onStartNavi(int i) {
        LogUtils.d("i = " + i);
        // Assumes the navi view exists once guidance starts.
        ANaviViewManager.aMapNaviView.onResume();
    }

    @Override
    public void onTrafficStatusUpdate() {
        LogUtils.d("");
    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onInitNaviFailure() {
        LogUtils.d("");
    }

    @Override
    public void onEndEmulatorNavi() {
        LogUtils.d("");
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }


    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Only the error code is logged; the call is also emitted to JS when subscribed.
        LogUtils.e("aMapCalcRouteResult = " + aMapCalcRouteResult.getErrorCode());
    }

    /**
     * 显示路线方案
     *
     * @param callback 返回RouteOverLay的key，用于清除
     */
    @ReactMethod
    public void showRoutePreview(int index, Callback callback) {
        // Rejects a missing path group and any index at or beyond the path count. Unlike
        // startNavi, the index is used as given.
        if (null == aMapNaviPathGroup || null == aMapNaviPathGroup.getNaviPaths() || aMapNaviPathGroup.getPathCount() <= index) {
            callback.invoke("null");
            return;
        }
        AMapNaviPath aMapNaviPath = aMapNaviPathGroup.getPath(index);
        if (null == aMapNaviPath) {
            callback.invoke("null");
            return;
        }
        // Requires AMapViewManager's map view to exist.
        AMap aMap = AMapViewManager.s_mapView.getMap();
        RouteOverLay routeOverLay = new RouteOverLay(aMap, aMapNaviPath, context);
        routeOverLay.setAMapNaviPath(aMapNaviPath);
        routeOverLay.addToMap();
        // Fits the camera to the route's bounds with 50 pixels of padding on every side.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(aMapNaviPath.getBoundsForPath(),
                50, 50, 50, 50));
        // The handle joins the class's simple name with the overlay's hash code, so each overlay
        // gets a key of the form RouteOverLay plus digits.
        String handler = routeOverLay.getClass().getSimpleName() + routeOverLay.hashCode();
        RNUtil.objMap.put(handler, routeOverLay);
        callback.invoke(handler);
    }

    /**
     * 显示路口放大图
     *
     * @param aMapNaviCross 路口放大图对象
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    /**
     * 显示车道背景信息
     *
     * @param laneInfos           车道线信息数组
     * @param laneBackgroundInfo  车道背景
     * @param laneRecommendedInfo 车道推荐信息
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    /**
     * 显示车道信息
     *
     * @param laneInfo 车道信息
     */
    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfo) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfos) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Override
    public void onNaviViewShowMode(int i) {

    }


    // 将代理上的调用转发给本类，并把已订阅的回调作为事件发送给 JS
    class NaviCallbackProxy implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (callbackSet.contains(method.getName())) {
                LogUtils.d("method = " + method.getName());
                // Emitted with the raw arguments and before forwarding, so JS sees the event even
                // if the forwarded method throws.
                RNAmapPackage.SendEvent(method.getName(), args);
            }
            // The forwarded method's return value goes back to the SDK, so onNaviBackClick's false
            // reaches the caller. Exceptions from the target arrive wrapped in
            // InvocationTargetException.
            return method.invoke(ANaviModule.this, args);
        }
    }

    @Override
    public void onNaviSetting() {

    }

    //返回
    @Override
    public boolean onNaviBackClick() {
        // Returned to the view through the proxy handler.
        return false;
    }

    //切换地图模式，通知切换后的地图模式，正北－车头－小车模式
    @Override
    public void onNaviMapMode(int i) {

    }

    @Override
    public void onNaviTurnClick() {

    }

    // 下一个路口
    @Override
    public void onNextRoadClick() {

    }


    @Override
    public void onScanViewButtonClick() {

    }

    @Override
    public void onLockMap(boolean b) {

    }

    @Override
    public void onNaviCancel() {
        //引导结束
    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onPlayRing(int rigType) {

    }
}
