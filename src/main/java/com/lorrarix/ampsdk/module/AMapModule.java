/*
 * React Native bridge module that lets JavaScript drive an AMap map view and the AMap search,
 * location, coordinate and geofence services. Map calls act on the static
 * AMapViewManager.s_mapView, so init must report success before they run. Drawn overlays are kept
 * in RNUtil.objMap under a string handler, which is returned to JS and passed back later to remove
 * them. Names in callbackSet decide which events reach JS: the first name added registers a
 * broadcast receiver and a proxied marker-click listener, and removing the last name unregisters
 * them. Only one GeoFenceClient exists at a time, and its fence broadcasts reach JS only through
 * that receiver.
 */
package com.lorrarix.ampsdk.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lorrarix.ampsdk.RNAmapPackage;
import com.lorrarix.ampsdk.manager.AMapViewManager;
import com.lorrarix.ampsdk.model.ColorModel;
import com.lorrarix.ampsdk.utils.LogUtils;
import com.lorrarix.ampsdk.utils.RNDataUtil;
import com.lorrarix.ampsdk.utils.RNUtil;
import com.lorrarix.ampsdk.view.RelayoutAMapView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapModule extends ReactContextBaseJavaModule implements AMap.OnMarkerClickListener {

    private Context context;
    /**
     * The geofence client's PendingIntent and the receiver's IntentFilter both use this action, so
     * fence broadcasts only arrive if the two strings stay equal.
     */
    public static final String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";
    /**
     * Non-null only while callbackSet has at least one name; it is created on the first
     * addListener and cleared in removeListener when the set empties.
     */
    private BroadcastReceiver geoFenceBR;
    /**
     * Holds the fences of the latest create call; every create method and removeAllGeoFence remove
     * its fences and drop it before anything else happens.
     */
    private GeoFenceClient geoFenceClient;
    /**
     * A copy-on-write set lets the receiver and the marker proxy iterate over the names while JS
     * calls add or remove them. Prefixed names receive fence events, and any name equal to a
     * listener method name, such as "onMarkerClick", receives that callback.
     */
    private Set<String> callbackSet = new CopyOnWriteArraySet<>();
    /**
     * Kept so that removeListener can detach the same proxy instance that addListener installed on
     * the map.
     */
    AMap.OnMarkerClickListener markerClickListener = null;
    /**
     * Prefix that addGeoFenceListener and removeGeoFenceListener put on JS names; the receiver
     * forwards fence events only to names that start with it.
     */
    private final String preGeoFenceStr = "Geo_Fence_Wheel";
    /**
     * The location client started for each event name, so that a new request under that name
     * replaces the previous one.
     */
    private final Map<String, AMapLocationClient> locationClients = new HashMap<>();

    /**
     * The application context is kept for registering the receiver and for building search,
     * converter and location clients.
     */
    public AMapModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        context = reactApplicationContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name on the native modules object.
        return "TowWheelerAMapModule";
    }

    /**
     * Replies to JS with a JSON string whose "status" is "success" once a map view exists, or
     * "error" if the wait is interrupted.
     */
    @ReactMethod
    public void init(final Callback callback) {
        JSONObject object = new JSONObject();
        try {
            // A view that already exists is reported without taking the lock.
            if (AMapViewManager.s_mapView != null) {
                object.put("status", "success");
            } else {
                synchronized (AMapViewManager.S_FLAG) {
                    try {
                        // Blocks the calling thread with no timeout until AMapViewManager has set
                        // s_mapView and notified on S_FLAG. The check under the lock keeps a view
                        // created just before it from being missed. An interrupt reports "error".
                        // The callback is invoked in every case.
                        while (AMapViewManager.s_mapView == null) {
                            AMapViewManager.S_FLAG.wait();
                        }
                        object.put("status", "success");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        object.put("status", "error");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws JSONException, the reply is the JSON built so far, which may have no
        // "status" key.
        callback.invoke(object.toString());
    }

    /**
     * 设置缩放按钮是否显示
     *
     * @param enabled
     */
    @ReactMethod
    public void setZoomControlsEnabled(boolean enabled) {
        LogUtils.d("enabled = " + enabled);
        // Requires a prior successful init, since s_mapView is dereferenced directly.
        AMapViewManager.s_mapView.getMap().getUiSettings().setZoomControlsEnabled(enabled);
    }

    /**
     * 设置定位按钮是否显示
     *
     * @param enabled
     */
    @ReactMethod
    public void setMyLocationButtonEnabled(boolean enabled) {
        LogUtils.d("enabled = " + enabled);
        AMapViewManager.s_mapView.getMap().getUiSettings().setMyLocationButtonEnabled(enabled);
    }

    /**
     * 移动地图到定位到的经纬度
     *
     * @param dPoint
     */
    @ReactMethod
    public void moveCamera(ReadableMap dPoint) {
        // RNUtil turns the JS map into an AMap DPoint, which is then rebuilt as the map's LatLng
        // type.
        DPoint point = RNUtil.ReadableMap2Obj(dPoint, DPoint.class);
        LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
        LogUtils.d("latLng = " + latLng.toString());
        // changeLatLng only re-centres the camera; zoom is set separately through setAMapZoomSize.
        CameraUpdate cu = CameraUpdateFactory.changeLatLng(latLng);
        AMapViewManager.s_mapView.getMap().moveCamera(cu);

    }

    /**
     * 添加marker到地图
     *
     * @param dPoint
     * @param title
     * @param snippet
     * @param callback
     */
    @ReactMethod
    public void addMarker(ReadableMap dPoint, String title, String snippet, String iconPath, Callback callback) {
        DPoint point = RNUtil.ReadableMap2Obj(dPoint, DPoint.class);
        // Title and snippet go into the marker's info window text.
        MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude())).title(title).snippet(snippet);
        if (!TextUtils.isEmpty(iconPath)) {
            // The icon is loaded by path from the app's assets, and the marker is made flat only
            // when such a custom icon is given.
            markerOptions.icon(BitmapDescriptorFactory.fromAsset(iconPath));
            markerOptions.setFlat(true);
        }
        LogUtils.d("dPoint = " + point.getLatitude() + " - " + point.getLongitude() + " iconPath = " + iconPath);
        Marker marker = AMapViewManager.s_mapView.getMap().addMarker(markerOptions);
        // The handler is the class's simple name plus the hash code, so a Marker whose hashCode is
        // 4660 is returned to JS as "Marker4660".
        String handler = marker.getClass().getSimpleName() + marker.hashCode();
        // The map entry keeps the overlay reachable by handler until a remove call looks it up.
        RNUtil.objMap.put(handler, marker);
        callback.invoke(handler);
    }

    /**
     * 移除指定缓存
     *
     * @param handler
     */
    @ReactMethod
    public void removeMarker(String handler) {
        LogUtils.d("handler = " + handler);
        // Handlers of RouteOverLay objects stored in objMap elsewhere are also accepted here and
        // removed from the map.
        Object o = RNUtil.objMap.get(handler);
        try {
            if (o instanceof RouteOverLay) {
                ((RouteOverLay) o).removeFromMap();
            } else {
                ((Marker) RNUtil.objMap.get(handler)).remove();
                // The entry is dropped only after the marker has been removed from the map.
                RNUtil.objMap.remove(handler);
            }
        } catch (Exception e) {
            // An unknown handler gives null and then a NullPointerException, and a handler of
            // another overlay type gives a ClassCastException; both are only printed, and JS gets
            // no reply.
            e.printStackTrace();
        }
    }

    /**
     * 绘制圆
     *
     * @param dPoint
     * @param radius
     * @param strokeColorMap
     * @param fillColorMap
     * @param strokeWidth
     * @param callback
     */
    @ReactMethod
    public void drawCircle(ReadableMap dPoint, int radius, ReadableMap fillColorMap, ReadableMap strokeColorMap,
                           float strokeWidth, Callback callback) {
        // JS passes the fill colour before the stroke colour, in the order of the parameters.
        DPoint point = RNUtil.ReadableMap2Obj(dPoint, DPoint.class);
        ColorModel fillColorModel = RNUtil.ReadableMap2Obj(fillColorMap, ColorModel.class);
        ColorModel strokeColorModel = RNUtil.ReadableMap2Obj(strokeColorMap, ColorModel.class);
        CircleOptions options = new CircleOptions();
        options.center(new LatLng(point.getLatitude(), point.getLongitude()));
        // The radius is an integer number of metres from the centre.
        options.radius(radius);
        // Each ColorModel component goes into Color.argb as 0 to 255; for example a=128, r=255,
        // g=0, b=0 gives 0x80FF0000, a half-transparent red.
        options.fillColor(Color.argb(fillColorModel.getA(), fillColorModel.getR(), fillColorModel.getG(), fillColorModel.getB()));
        options.strokeWidth(strokeWidth);
        options.strokeColor(Color.argb(strokeColorModel.getA(), strokeColorModel.getR(), strokeColorModel.getG(), strokeColorModel.getB()));
        // The point is logged longitude first, unlike addMarker.
        LogUtils.d("dPoint = " + point.getLongitude() + " - " + point.getLatitude());
        Circle circle = AMapViewManager.s_mapView.getMap().addCircle(options);
        // The handler follows the same name-plus-hashCode pattern as addMarker, for example
        // "Circle4660".
        String handler = circle.getClass().getSimpleName() + circle.hashCode();
        RNUtil.objMap.put(handler, circle);
        callback.invoke(handler);
    }

    /**
     * 移除圆
     *
     * @param handler
     */
    @ReactMethod
    public void removeCircle(String handler) {
        LogUtils.d("handler = " + handler);
        try {
            ((Circle) RNUtil.objMap.get(handler)).remove();
            // The entry is removed only if the cast and remove succeed; a bad handler ends in the
            // catch below.
            RNUtil.objMap.remove(handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清理地图所有view
     */
    @ReactMethod
    public void clearAllView() {
        LogUtils.d("");
        // Clears the overlays of whichever map s_mapView currently points to.
        AMapViewManager.s_mapView.getMap().clear();
    }

    /**
     * 添加地理围栏监听
     *
     * @param callbackName 监听触发后，事件回调的参数
     * @param callback
     */
    @ReactMethod
    public void addListener(String callbackName, Callback callback) {
        LogUtils.d("callbackName = " + callbackName);
        // The receiver and the marker proxy are set up only when the set is empty, so later names
        // are just added to callbackSet.
        if (callbackSet.size() == 0) {
            //地理围栏监听
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(GEOFENCE_BROADCAST_ACTION);
            geoFenceBR = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Bundle bundle = intent.getExtras();
                    // Connectivity changes reach this receiver too; only geofence broadcasts are
                    // fence events.
                    if (bundle == null || !GEOFENCE_BROADCAST_ACTION.equals(intent.getAction())) {
                        return;
                    }
                    /**获取围栏行为：*/
                    int status = bundle.getInt("event");
                    // The extras carry the fence event code, the customId given when the fence was
                    // created, the fence id and the GeoFence parcel.
                    String customId = bundle.getString("customId");
                    String fenceId = bundle.getString("fenceid");
                    GeoFence geoFence = bundle.getParcelable("fence");
                    // Every prefixed name gets its own event with the same status, customId,
                    // fenceId and converted fence.
                    for (String callbackName : callbackSet) {
                        LogUtils.d("callbackName = " + callbackName + " status = " + status + " -customId = " + customId);
                        if (callbackName.startsWith(preGeoFenceStr)) {
                            RNAmapPackage.SendEvent(callbackName, status, customId, fenceId, RNUtil.Object2WritableMap(geoFence));
                        }
                    }
                }
            };
            // On API 33 and above an export flag is required; RECEIVER_NOT_EXPORTED stops other
            // apps from sending to it, while protected system broadcasts still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(geoFenceBR, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(geoFenceBR, intentFilter);
            }

            ////监听点击marker
            AMapViewManager.s_mapView.getMap().setOnMarkerClickListener(markerClickListener = (AMap.OnMarkerClickListener) Proxy.newProxyInstance(this.getClass().getClassLoader(), this.getClass().getInterfaces(), new AMapModuleProxy()));
        }
        // add returns false for a name already in the set, and JS receives that Boolean.
        Boolean r = callbackSet.add(callbackName);
        callback.invoke(r);
    }

    /**
     * 移除围栏地理监听
     *
     * @param callbackName
     */
    @ReactMethod
    public void removeListener(String callbackName, Callback callback) {
        LogUtils.d("callbackName = " + callbackName);
        // JS receives false when the name was not registered.
        Boolean r = callbackSet.remove(callbackName);
        callback.invoke(r);
        // Teardown runs only after the last name is gone, and the null check keeps the receiver
        // from being unregistered twice.
        if (callbackSet.size() < 1) {
            if (geoFenceBR != null) {
                context.unregisterReceiver(geoFenceBR);
                geoFenceBR = null;
                //解绑marker点击监听
                AMapViewManager.s_mapView.getMap().removeOnMarkerClickListener(markerClickListener);
            }
        }
    }

    /**
     * 搜索一个关键词
     *
     * @param key       关键字
     * @param type      关键字类型（用逗号分隔，如“餐饮；公交车站”等）
     * @param city      如果city为空字符串或者为null,那么将会进行全国范围的搜索
     * @param lng       经度
     * @param lat       纬度
     * @param radius    搜索半径
     * @param pageNum   页数
     * @param pageSize
     * @param sort      排序
     * @param callback
     */
    @ReactMethod
    public void searchPOI(final String key, final String type, final String city, double lng, double lat, int radius, int pageNum, int pageSize, boolean sort, final Callback callback) {
        // Searches nationwide when city is empty or null, as the JavaDoc notes.
        PoiSearch.Query query = new PoiSearch.Query(key, type, city);
        query.setPageSize(pageSize);
        query.setPageNum(pageNum);
        LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
        query.setLocation(latLonPoint);
        // The query carries the point and distance sorting; the radius limit below is only applied
        // when sort is true, so otherwise radius has no effect.
        query.setDistanceSort(sort);
        PoiSearch poiSearch = new PoiSearch(this.context, query);
        if (sort) {//启用排序
            poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, radius));
        }
        LogUtils.d("key = " + key + " type = " + type);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // JS receives the converted result and the search's result code as its second
                // argument.
                WritableMap map = RNUtil.Object2WritableMap(poiResult);
                callback.invoke(map, i);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // The search runs asynchronously, and the callback fires later from the listener.
        poiSearch.searchPOIAsyn();
    }

    @ReactMethod
    public void weatherSearchQuery(String cityStr, int weatherType, final Callback callback) {
        LogUtils.d("cityStr = " + cityStr + " weatherType = " + weatherType);
        // weatherType selects live or forecast data; whichever listener method fires, JS receives
        // the converted result and the result code.
        WeatherSearchQuery query = new WeatherSearchQuery(cityStr, weatherType);
        WeatherSearch weatherSearch = new WeatherSearch(this.context);
        weatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {
            @Override
            public void onWeatherLiveSearched(LocalWeatherLiveResult liveResult, int rCode) {
                WritableMap map = RNUtil.Object2WritableMap(liveResult);
                callback.invoke(map, rCode);
            }

            @Override
            public void onWeatherForecastSearched(LocalWeatherForecastResult forecastResult, int rCode) {
                WritableMap map = RNUtil.Object2WritableMap(forecastResult);
                callback.invoke(map, rCode);
            }
        });
        weatherSearch.setQuery(query);
        // The query must be set before the asynchronous search starts.
        weatherSearch.searchWeatherAsyn(); //异步搜索
    }

    /**
     * 将其他坐标系的坐标转换成高德坐标系
     *
     * @param sourcePoint 要转换的坐标
     * @param coordType   目标坐标类型的名称, 如 "GPS", "BAIDU"
     * @param callback
     */
    @ReactMethod
    public void convertCoordinate(ReadableMap sourcePoint, String coordType, final Callback callback) {
        // The log call only marks entry into the method.
        LogUtils.d("");
        // The callback is invoked only on success. Any exception, such as an unknown type name, is
        // printed and JS gets no reply.
        try {
            CoordinateConverter converter = new CoordinateConverter(this.context);
            // valueOf needs the exact enum constant name, such as "GPS" or "BAIDU"; any other
            // string throws IllegalArgumentException.
            converter.from(CoordinateConverter.CoordType.valueOf(coordType));
            converter.coord(RNUtil.ReadableMap2Obj(sourcePoint, DPoint.class));
            DPoint desLatLng = converter.convert();
            callback.invoke(RNUtil.Object2WritableMap(desLatLng));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 计算路径
     *
     * @param sourcePoints
     * @param destPoint
     * @param type
     * @param callback
     */
    @ReactMethod
    public void calculateRouteDistance(ReadableArray sourcePoints, ReadableMap destPoint, int type, final Callback callback) {
        LogUtils.d("");
        DistanceSearch distanceSearch = new DistanceSearch(this.context);
        distanceSearch.setDistanceSearchListener(new DistanceSearch.OnDistanceSearchListener() {
            @Override
            public void onDistanceSearched(DistanceResult distanceResult, int i) {
                // JS receives the converted result and the result code as its second argument.
                WritableMap map = RNUtil.Object2WritableMap(distanceResult);
                callback.invoke(map, i);
            }
        });
        List<LatLonPoint> points = new ArrayList<>();
        // Each JS point becomes one origin, and all of them are measured to the single destination
        // below.
        for (DPoint point : RNUtil.ReadableArray2Array(sourcePoints, DPoint.class)) {
            points.add(new LatLonPoint(point.getLatitude(), point.getLongitude()));
        }
        DistanceSearch.DistanceQuery query = new DistanceSearch.DistanceQuery();
        query.setOrigins(points);
        DPoint dest = RNUtil.ReadableMap2Obj(destPoint, DPoint.class);
        query.setDestination(new LatLonPoint(dest.getLatitude(), dest.getLongitude()));
        // type is handed to the query unchanged, so JS must use the distance type values of the
        // AMap services library.
        query.setType(type);
        distanceSearch.calculateRouteDistanceAsyn(query);
    }

    /**
     * 开启定位
     *
     * @param isOne
     * @param callbackName
     */
    @ReactMethod
    public void startLocation(boolean isOne, final String callbackName) throws Exception {
        LogUtils.d("isOne = " + isOne + " callbackMethod = " + callbackName);
        // The application context is used so that the client is not tied to any activity.
        AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        // A new request under the same callbackName replaces the old client, which is stopped and
        // destroyed so that only one client sends events under that name.
        AMapLocationClient previous = locationClients.put(callbackName, client);
        if (previous != null) {
            previous.stopLocation();
            previous.onDestroy();
        }
        // Every location fix is converted and sent as an event named callbackName rather than
        // through a callback.
        client.setLocationListener(aMapLocation -> {
            LogUtils.d("aMapLocation = " + aMapLocation.toStr());
            WritableMap map = RNUtil.Object2WritableMap(aMapLocation);
            RNAmapPackage.SendEventWithWritableMap(callbackName, map);
        });
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setNeedAddress(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // In single-shot mode the client returns one fix and prefers the newest one; otherwise it
        // reports continuously every 2000 ms.
        if (isOne) {
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
        } else {
            option.setInterval(2000);
        }
        client.setLocationOption(option);
        client.startLocation();
    }

    /**
     * 设置缩放大小
     *
     * @param zoomSize
     */
    @ReactMethod
    public void setAMapZoomSize(int zoomSize) {
        // The zoom level is applied directly, without animation, and the centre stays where it
        // was.
        AMapViewManager.s_mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(zoomSize));
    }

    /**
     * 设置当前定位图标
     *
     * @param iconName
     */
    @ReactMethod
    public void setLocationIcon(String iconName) {
        LogUtils.d("iconName = " + iconName);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromAsset(iconName);
        // A new MyLocationStyle sets only the icon, so every other property of the style takes its
        // default value.
        MyLocationStyle myLocationStyle = new MyLocationStyle().myLocationIcon(bitmapDescriptor);
        AMapViewManager.s_mapView.getMap().setMyLocationStyle(myLocationStyle);
    }

    /**
     * 通过关键字创建地理围栏(所有关键字搜索跟poiType和city其中一个不能为空)
     *
     * @param keyword        查询关键字
     * @param poiType        关键字对应的POI类型
     * @param city           查询区域
     * @param size           地理围栏的范围
     * @param customId       围栏唯一标示
     * @param activateAction 触发警告的方式
     * @param fenceCallback
     */
    @ReactMethod
    public void crateGeoFenceForKeyword(String keyword, String poiType, String city, int size, String customId, int activateAction, final Callback fenceCallback) {
        // Creating a fence replaces any earlier client and its fences, so only the latest fence
        // set stays active.
        if (geoFenceClient != null) {
            geoFenceClient.removeGeoFence();
            geoFenceClient = null;
        }
        geoFenceClient = new GeoFenceClient(context.getApplicationContext());
        // activateAction is passed through unchanged and chooses which transitions, such as
        // entering or leaving, raise events.
        geoFenceClient.setActivateAction(activateAction);
        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
                LogUtils.d("errorCode = " + errorCode + " msg = " + customId);
                // The first argument is always "crateGeoFenceSuccess", even on failure, so JS must
                // check errorCode to learn whether creation worked.
                fenceCallback.invoke("crateGeoFenceSuccess", errorCode, customId);
            }
        });
        // Builds the fence from a keyword POI search limited by poiType and city, with size as the
        // fence range value.
        geoFenceClient.addGeoFence(keyword, poiType, city, size, customId);
        // Fence events are sent as broadcasts with this action; they reach JS only while a
        // geofence listener is registered through addGeoFenceListener.
        geoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
    }

    /**
     * "通过关键字，中心点坐标和半径创建地理围栏(所有关键字搜索跟poiType和city其中一个不能为空,中心点和半径不能为空)"
     *
     * @param keyword        查询关键字
     * @param poiType        关键字对应的POI类型
     * @param centerPoint    中心点坐标
     * @param aroundRadius   范围半径
     * @param size           地理围栏的范围
     * @param customId       围栏唯一标示
     * @param activateAction 触发警告的方式
     * @param fenceCallback
     */
    @ReactMethod
    public void crateGeoFenceForKeyWordAndPoint(String keyword, String poiType, ReadableMap centerPoint, float aroundRadius, int size, String customId, int activateAction, final Callback fenceCallback) {
        // Same replace-then-create order as crateGeoFenceForKeyword.
        if (geoFenceClient != null) {
            geoFenceClient.removeGeoFence();
            geoFenceClient = null;
        }
        geoFenceClient = new GeoFenceClient(context.getApplicationContext());
        geoFenceClient.setActivateAction(activateAction);
        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
                LogUtils.d("errorCode = " + errorCode + " msg = " + customId);
                // As with the keyword fence, the first argument does not reflect errorCode.
                fenceCallback.invoke("crateGeoFenceSuccess", errorCode, customId);
            }
        });
        DPoint dPoint = RNUtil.ReadableMap2Obj(centerPoint, DPoint.class);
        // The keyword search runs around the centre point within aroundRadius, and size is passed
        // through as the fence range value.
        geoFenceClient.addGeoFence(keyword, poiType, dPoint, aroundRadius, size, customId);
        geoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
    }

    /**
     * 通过中心点坐标和半径创建地理围栏
     *
     * @param centerPoint    中心点坐标
     * @param aroundRadius   范围半径
     * @param customId       围栏唯一标示
     * @param activateAction 触发警告的方式
     * @param fenceCallback
     */
    @ReactMethod
    public void createGeoFenceForDPoint(ReadableMap centerPoint, float aroundRadius, String customId, int activateAction, final Callback fenceCallback) {
        // Same replace-then-create order as the other create methods.
        if (geoFenceClient != null) {
            geoFenceClient.removeGeoFence();
            geoFenceClient = null;
        }
        geoFenceClient = new GeoFenceClient(context.getApplicationContext());
        geoFenceClient.setActivateAction(activateAction);
        geoFenceClient.setGeoFenceListener(new GeoFenceListener() {
            @Override
            public void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId) {
                LogUtils.d("errorCode = " + errorCode + " msg = " + customId);
                fenceCallback.invoke("crateGeoFenceSuccess", errorCode, customId);
            }
        });
        DPoint dPoint = RNUtil.ReadableMap2Obj(centerPoint, DPoint.class);
        // Builds a single circular fence from the centre and radius, with no keyword search.
        geoFenceClient.addGeoFence(dPoint, aroundRadius, customId);
        geoFenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
    }

    @ReactMethod
    public void addGeoFenceListener(String s) {
        LogUtils.d("callbackName = " + s);
        // The prefix lets the receiver forward fence events to this name; addListener's Boolean
        // result is only logged, because JS passes no callback.
        this.addListener(preGeoFenceStr + s, new Callback() {
            @Override
            public void invoke(Object... args) {
                LogUtils.d(Arrays.toString(args));
            }
        });
    }

    @ReactMethod
    public void removeGeoFenceListener(String s) {
        // The same prefix must be added here, or the name stored by addGeoFenceListener would not
        // be found.
        this.removeListener(preGeoFenceStr + s, new Callback() {
            @Override
            public void invoke(Object... args) {
                LogUtils.d(Arrays.toString(args));
            }
        });
    }

    /**
     * 清除所有围栏
     */
    @ReactMethod
    public void removeAllGeoFence() {
        // Does nothing if no fence has been created; the broadcast receiver stays registered
        // either way.
        if (geoFenceClient != null) {
            geoFenceClient.removeGeoFence();
            geoFenceClient = null;
        }
    }

    /**
     * 步行和骑车路径搜索
     *
     * @param from     地点
     * @param to       终点
     * @param type     步行和骑车路径(1:步行,2:骑车)
     * @param callback
     */
    @ReactMethod
    public void calculateWalkRoute(ReadableMap from, ReadableMap to, int type, final Callback callback) {
        // Both JS points are converted to DPoint and then to the LatLonPoint type that RouteSearch
        // uses.
        DPoint fromPoint = RNUtil.ReadableMap2Obj(from, DPoint.class);
        DPoint toPoint = RNUtil.ReadableMap2Obj(to, DPoint.class);
        LatLonPoint fromLatLonPoint = new LatLonPoint(fromPoint.getLatitude(), fromPoint.getLongitude());
        LatLonPoint toLatLonPoint = new LatLonPoint(toPoint.getLatitude(), toPoint.getLongitude());
        RouteSearch routeSearch = new RouteSearch(this.context);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromLatLonPoint, toLatLonPoint);
        LogUtils.d("fromLatLonPoint = " + fromLatLonPoint + " toLatLonPoint = " + toLatLonPoint);
        // Every route listener forwards the converted result and result code, although only walk
        // and ride searches are started below.
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
                callback.invoke(RNUtil.Object2WritableMap(busRouteResult), i);
            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                callback.invoke(RNUtil.Object2WritableMap(driveRouteResult), i);
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
                callback.invoke(RNUtil.Object2WritableMap(walkRouteResult), i);
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
                callback.invoke(RNUtil.Object2WritableMap(rideRouteResult), i);
            }
        });
        // Only 1 (walk) and 2 (ride) start a search; any other type starts none, so the callback
        // is never invoked.
        if (type == 1) {
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            routeSearch.calculateWalkRouteAsyn(query);
        } else if (type == 2) {
            RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);
            routeSearch.calculateRideRouteAsyn(query);
        }
    }

    /**
     * 绘制线条
     *
     * @param dPoints  线条中的点
     * @param width    线条宽度
     * @param color    设置线条颜色
     * @param callback 线条的唯一标示
     */
    @ReactMethod
    public void drawLine(ReadableArray dPoints, int width, ReadableMap color, final Callback callback) {
        // RNDataUtil converts the JS array into a DPoint array.
        DPoint[] fromJsPoint = (DPoint[]) RNDataUtil.Js2Java(DPoint[].class, dPoints);
        List<LatLng> latLngList = new ArrayList<>();
        for (DPoint point : fromJsPoint) {
            latLngList.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        // argb() packs the four components into one colour int, like the Color.argb calls in
        // drawCircle.
        ColorModel colorModel = RNUtil.ReadableMap2Obj(color, ColorModel.class);
        // toArray fills a new array sized to the list; for an empty list it returns the given
        // one-element array holding null.
        Polyline polyline = AMapViewManager.s_mapView.getMap().addPolyline(new PolylineOptions().
                add(latLngList.toArray(new LatLng[1]))
                .width(width)
                .color(colorModel.argb()));
        // The handler follows the same pattern as the other overlays, for example "Polyline4660".
        String handler = polyline.getClass().getSimpleName() + polyline.hashCode();
        RNUtil.objMap.put(handler, polyline);
        callback.invoke(handler);

    }

    /**
     * 删除线条
     *
     * @param handler 线条的唯一标示
     */
    @ReactMethod
    public void removeLine(String handler) {
        // Fails the same way as removeCircle for unknown or mismatched handlers, and the error is
        // only printed.
        try {
            ((Polyline) RNUtil.objMap.get(handler)).remove();
            RNUtil.objMap.remove(handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放当前创建的栈
     */
    @ReactMethod
    public void releaseCurrentView() {
        // AMapViewManager.s_stack holds the map views, with the current view on top.
        if (!AMapViewManager.s_stack.isEmpty()) {
            // The current view is popped, and the view below it becomes the one the map methods
            // act on.
            AMapViewManager.s_stack.pop();
            try {
                // peek throws EmptyStackException when the popped view was the last one; it is
                // caught, and s_mapView keeps pointing to the popped view.
                RelayoutAMapView r = AMapViewManager.s_stack.peek();
                if (r != null) {
                    LogUtils.d("aMap = " + r.hashCode());
                    AMapViewManager.s_mapView = r;
                } else {
                    LogUtils.e("RelayoutAMapView is null");
                }
            } catch (EmptyStackException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reached through the proxy when no registered name matches; returning false leaves the click
     * to the map's default handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    /**
     * Every call on the proxied listener comes here, including Object methods such as hashCode,
     * which fall through to AMapModule itself.
     */
    class AMapModuleProxy implements InvocationHandler {

        //需要实现 InvocationHandler 中的 invoke 方法
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            LogUtils.d("method = " + method.getName());
            // Names are matched against the called method's name, so JS must register
            // "onMarkerClick" to receive marker clicks.
            for (String callbackName : callbackSet) {
                if (method.getName().equals(callbackName)) {
                    // The event carries the raw listener arguments, for a click the single Marker.
                    RNAmapPackage.SendEvent(callbackName, args);
                    if (callbackName.equals("onMarkerClick")) {
                        // Returning true marks the click as handled, so the map skips its default
                        // reaction.
                        return true;
                    }
                }
            }
            // With no matching name, the call goes to AMapModule's own method, which for a marker
            // click returns false.
            return method.invoke(AMapModule.this, args);
        }
    }
}
