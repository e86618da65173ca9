/*
 * Exposes Bluetooth firmware upgrade to JavaScript as the "BikeSdk" module, built on a BleManager
 * and an OtaManager. JS first calls setUpgradeDevice, which stores the device and starts a BLE
 * connection, and startOta, which records the reconnect mode, a timeout and the firmware path. On
 * a connected status, the connection callback starts OTA with the upgrade callback, starts the
 * send thread and queries for a mandatory update. Upgrade progress, reconnect requests and errors
 * go back to JS as events through BikeSdkPackage.SendEvent, mostly as plain strings.
 */
package com.lorrarix.bike_sdk;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.util.BluetoothUtil;
import com.jieli.jl_bt_ota.util.CHexConver;
import com.jieli.jl_bt_ota.util.JL_Log;
import com.jieli.jl_bt_ota.util.PreferencesHelper;
import com.lorrarix.bike_sdk.ble.BleManager;
import com.lorrarix.bike_sdk.ota.OtaManager;

/**
 * The class is registered with React Native under NAME. Its callback fields read the state that
 * the JS-callable methods set.
 */
@ReactModule(name = BikeSdkModule.NAME)
public class BikeSdkModule extends ReactContextBaseJavaModule {

    public static final String NAME = "BikeSdk";
  private final String Tag = "BikeSdkModule";
  private final ReactApplicationContext reactContext;
  /**
   * This is set only by startOta and stays null until then, or null when JS passes none; null
   * counts as false. It decides which address the reconnect callbacks use.
   */
  private Boolean isAddOneDevice;
  /**
   * Set by updateUpgradeDevice when an address resolves; null before then. Used to disconnect and,
   * in the else branch of onNeedReconnect, to derive the reconnect address.
   */
  private BluetoothDevice updateDevice;
  private BleManager bleManager;
  private OtaManager otaManager;
  private int communicationWay;
  // OTA升级回调
  private IUpgradeCallback mOTAManagerCallback = new IUpgradeCallback() {
    @Override
    public void onStartOTA() {
      Log.d(Tag,"onStartOTA");
      BikeSdkPackage.SendEvent("onBikeStartOTA","success");
    }

    @Override
    public void onNeedReconnect(String addr, boolean isNeed) {
      Log.d(Tag,"onNeedReconnect " + addr);
      // With isAddOneDevice true, the SDK-reported address is used as is. Otherwise the stored
      // device's address with its last byte plus one is used, for example ending 5A gives 5B. With
      // no stored device, no reconnect address is set.
      if(Boolean.TRUE.equals(isAddOneDevice)){
        otaManager.setReconnectAddr(addr);
          bleManager.setReconnectDevAddr(addr);
      } else {
          if(updateDevice!=null){
              String addrPlusOne = getMacAdd1(updateDevice.getAddress());
              otaManager.setReconnectAddr(addrPlusOne);
              bleManager.setReconnectDevAddr(addrPlusOne);
          }
      }
      Log.d(Tag,"onNeedReconnect add mac one" + addr);
        // JS receives "addr,isNeed" as one string, such as the address followed by ",true".
        BikeSdkPackage.SendEvent("onBikeNeedReconnect",addr + "," + isNeed);
    }

    @Override
    public void onProgress(int type, float progress) {
      Log.d(Tag,"onProgress" + progress);
      // Sent as plain text "type,progress", for example "0,42.5".
      BikeSdkPackage.SendEvent("onBikeProgress",type + "," + progress);
    }

    @Override
    public void onStopOTA() {
        Log.d(Tag,"onStopOTA");
        BikeSdkPackage.SendEvent("onBikeStopOTA","success");
    }

    @Override
    public void onCancelOTA() {
        Log.d(Tag,"onCancelOTA");
        bleManager.disconnectBleDevice(updateDevice);
        BikeSdkPackage.SendEvent("onBikeCancelOTA","success");
    }

    @Override
    public void onError(BaseError error) {
      Log.d(Tag,"onError" + error.toString());
      // For this one sub-code, the device info is requested again before the error is reported.
      if (error.getSubCode() == 16392) {
          otaManager.getDeviceInfo();
      }
      // Sent as hand-built JSON text with code, subCode, opCode and message fields.
      BikeSdkPackage.SendEvent("onBikeError", "{\"code\":" + error.getCode() + ",\"subCode\":" + error.getSubCode() + ",\"opCode\":" + error.getOpCode() + ",\"message\":\"" + error.getMessage() + "\"}");
    }
  };

  private BtEventCallback mBtEventCallback = new BtEventCallback() {
    @Override
    public void onMandatoryUpgrade(BluetoothDevice device) {
      Log.d(Tag,"onMandatoryUpgrade 设备需要强制升级");
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
      super.onConnection(device, status);
      Log.d(Tag,"onConnection status:" + status);
      // Status 1 or 4 counts as connected.
      if(status == 1 || status == 4) { // 连接成功
        Log.d(Tag,"enter OTA 流程");
        otaManager.startOTA(mOTAManagerCallback);
        bleManager.startSendDataThread();
        otaManager.queryMandatoryUpdate(new IActionCallback<TargetInfoResponse>() {
          @Override
          public void onSuccess(TargetInfoResponse targetInfoResponse) {
            targetInfoResponse.getVersionCode();
            targetInfoResponse.getVersionName();
            targetInfoResponse.getProjectCode();

            Log.d(Tag,"设备需要强制升级");
            String tempPath = otaManager.getBluetoothOption().getFirmwareFilePath();
            // With no firmware path recorded (startOta not yet called), the mandatory-update path
            // stops here. Otherwise startReOTA reapplies the path.
            if (tempPath == null) {
              return;
            }
            Log.d(Tag,"enter startReOTA 流程");
            startReOTA(tempPath);
          }

          @Override
          public void onError(BaseError baseError) {
            Log.d(Tag,"BaseError");
            if (baseError.getCode() == 0 && baseError.getSubCode() == 0) {
              TargetInfoResponse response = otaManager.getDeviceInfo();
              response.getVersionCode();
              response.getVersionName();
              response.getProjectCode();
            }
          }
        });

      } else if (status == 2) {
        if(updateDevice!=null) {
          bleManager.disconnectBleDevice(updateDevice);
        }
        // Reported in the same JSON shape as SDK errors, with code -1 and sub-code 2001.
        BikeSdkPackage.SendEvent("onBikeError", "{\"code\":-1,\"subCode\":2001,\"opCode\":-1,\"message\":\"设备异常，请重启设备\"}");

      }else if (status == 0) { // 连接断开
        if(updateDevice!=null) {
          Log.d(Tag,"enter reStaert OTA 流程, device" + device);
          Log.d(Tag,"enter reStaert OTA 流程, isAddOneDevice" + String.valueOf(isAddOneDevice));
          // On disconnect, only isAddOneDevice true sets a reconnect address here, and it is the
          // disconnected device's own address.
          if(Boolean.TRUE.equals(isAddOneDevice)){
            otaManager.setReconnectAddr(device.getAddress());
            bleManager.setReconnectDevAddr(device.getAddress());
          }
        }
      }
      Log.d(Tag,"enter OTA 流程 out" + status + device);

    }
  };

  public BikeSdkModule(ReactApplicationContext reactContext){
    super(reactContext);
    this.reactContext = reactContext;
    // Creation failures are only logged, leaving a manager null; cancelOTA checks for null before
    // use.
    try {
      bleManager = BleManager.getInstance(reactContext);
      otaManager = new OtaManager(reactContext);
      otaManager.registerBluetoothCallback(mBtEventCallback);
    } catch (Exception e){
      Log.d(Tag,e.toString());
    }
    // Stored communication mode, 0 when never saved.
    communicationWay = PreferencesHelper.getSharedPreferences(reactContext).getInt("communication_way", 0);
  }

  @Override
  public String getName() {
    return NAME;
  }

  // 将地址最后一个字节加一
  private String getMacAdd1(String address){
    JL_Log.i("zzc_ota", "change addr before : $devAddr");
    // Only the last byte of the address changes, with no carry into the byte before it.
    byte[] devAddr = BluetoothUtil.addressCovertToByteArray(address);
    devAddr[devAddr.length - 1] = CHexConver.intToByte(CHexConver.byteToInt(devAddr[devAddr.length - 1]) + 1);
    return BluetoothUtil.hexDataCovetToAddress(devAddr);
  }

  /**
   * Stops the BLE send thread, then cancels in the OTA manager, skipping either one that is null.
   */
  @ReactMethod
  public void cancelOTA(){
    if(bleManager!=null) {
      bleManager.stopSendDataThread();
    }
      if(otaManager!=null){
          otaManager.cancelOTA();
      }
  }

  public void forceStartOta(){

  }

  /**
   * A match becomes updateDevice. A miss returns null and leaves any earlier updateDevice in
   * place.
   */
  private BluetoothDevice updateUpgradeDevice(String address){
    Log.d(Tag,"updateUpgradeDevice enter");
    BluetoothDevice device = bleManager.getDevice(address);
    Log.d(Tag,"updateUpgradeDevice device" + device);
    if(device != null){
        updateDevice=device;
        return device;
    }
    Log.d(Tag,"updateUpgradeDevice out" + device);
    return null;
  }

  /**
   * The callback gets "success" once a connection attempt starts, or "error" when the address is
   * not found; the connection outcome arrives later through onConnection.
   */
  @ReactMethod
  public void setUpgradeDevice(String address, Callback callback){
      Log.d(Tag,"setUpgradeDevice enter");
      BluetoothDevice upgradeDevice= updateUpgradeDevice(address);
      if(upgradeDevice != null){
        getMacAdd1(address);
        Log.d(Tag,"setReconnectDevAddr enter");
        bleManager.connectBleDevice(upgradeDevice);
        callback.invoke("success");
        return;
      } else {
          callback.invoke("error");
      }
      Log.d(Tag,"setUpgradeDevice out" + upgradeDevice);
  }
  /**
   * Records settings only: the reconnect mode, a 10000 ms timeout and the firmware path. OTA
   * itself starts from onConnection once the device connects.
   */
  @ReactMethod
  public void startOta(String path, Boolean isOnedevice){
      isAddOneDevice = isOnedevice;
    otaManager.setTimeout_ms(10000);
      otaManager.getBluetoothOption().setFirmwareFilePath(path);
  }

  /**
   * Reapplies the firmware path and starts the send thread again; does nothing when otaManager is
   * null.
   */
  private void startReOTA(String firmwarePath) {
      JL_Log.i("BikeSdkModule", "startOTA :: $String");
      if (otaManager != null) {
        otaManager.getBluetoothOption().setFirmwareFilePath(firmwarePath);
        //启动发送数据线程。
        bleManager.startSendDataThread();
      }
    }
}
