/*
 * Sends events from Java to JavaScript through React Native's RCTDeviceEventEmitter. Each method
 * returns without emitting when the context or event name is null. Arguments are converted by
 * RNDataUtil.Java2Js with a new HashSet per call. The array form then pushes them one by one into
 * a WritableArray, while the List form emits the converted list directly. callFunctionWithParams
 * forwards its varargs to the array form.
 */
package com.lorrarix.ampsdk.utils;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashSet;
import java.util.List;

public class RNBridge {
    /**
     * 回调函数无参数
     * Each event gets an empty array of its own: React Native consumes an array it sends to JS.
     */
    public static void callFunction(ReactContext reactContext, String event){
        if(reactContext == null || event == null){
            return;
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, new WritableNativeArray());
    }

    /**
     * 回调函数带参数
     */
    public static void callFunctionWithParamList(ReactContext reactContext, String event, Object[] args){
        if(reactContext == null|| event==null){
            return;
        }
        // A null or empty args emits null as the payload, unlike callFunction, which sends an
        // empty array.
        if(args==null||args.length==0){
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(event, null);
            return;
        }

        WritableArray objects = new WritableNativeArray();
        for(int i=0;i<args.length;i++){
            // Each argument gets its own new set, so nothing from one conversion carries into the
            // next.
            Object obj = RNDataUtil.Java2Js(args[i],new HashSet<>());
            if(obj==null){
                objects.pushNull();
            }else{
                // Only these six converted types are pushed; anything else is logged and skipped,
                // so the JS array ends up shorter than args and later values shift to lower
                // indexes.
                if(obj instanceof Boolean){
                    objects.pushBoolean((Boolean) obj);
                } else if (obj instanceof Double) {
                    objects.pushDouble((Double) obj);
                } else if (obj instanceof Integer) {
                    objects.pushInt((Integer) obj);
                } else if (obj instanceof String) {
                    objects.pushString((String) obj);
                }else if (obj instanceof ReadableMap) {
                    objects.pushMap((ReadableMap) obj);
                } else if (obj instanceof ReadableArray) {
                    objects.pushArray((ReadableArray) obj);
                }else{
                    LogUtils. e("item error = "+obj.getClass().getName());
                }

            }
        }
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, objects);

    }

    /**
     * 回调函数带参数
     */
    public static void callFunctionWithParamList(ReactContext reactContext, String event, List<?>  args){
        if(reactContext==null||event==null){
            return;
        }
        // The converted result is emitted as is, whatever type Java2Js returns, and a null args is
        // handed straight to Java2Js.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, RNDataUtil.Java2Js(args,new HashSet<>()));
    }

    /**
     * 以参数列表形式回调
     */
    public static void callFunctionWithParams(ReactContext reactContext, String event, Object... args){
        // Varargs arrive as Object[], so this picks the array overload rather than the List one; a
        // call with no args emits null.
        callFunctionWithParamList(reactContext,event,args);
    }
}
