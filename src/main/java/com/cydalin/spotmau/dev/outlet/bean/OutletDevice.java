/*
 * Models a power outlet. config reads the product's attribute names to learn how many power and
 * USB channels it has and whether it has a night light, and transformRealTimeStatus uses that
 * channel count to parse status JSON into OutletStatus. Switching channels or the night light
 * builds a command through getCoapApi and sends it with sendCommand. Name and channel data live in
 * the cached OutletInfo, which reqExtendData reads and reqUpdateExtendData writes back to the
 * cloud. For this reason config must run before status parsing, and an OutletInfo must be set
 * before updating.
 */
package com.cydalin.spotmau.dev.outlet.bean;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.coredev.product.manager.ProductManager.DeviceFactory;
import com.cydalin.spotmau.dev.outlet.api.OutletApi;
import com.cydalin.spotmau.user.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Outlet device
 */

public class OutletDevice extends DeviceBase {
    public static final String TAG = "Outlet";
    private static final String ATTRS_NGT_LGT = "";
    private static final String ATTRS_CH_NUM_3 = "CH_NUM_3";
    private static final String ATTRS_CH_NUM_2 = "CH_NUM_2";
    private static final String ATTRS_CH_NUM_1 = "CH_NUM_1";
    private static final String ATTRS_USB_NUM_3 = "USB_NUM_3";
    private static final String ATTRS_USB_NUM_2 = "USB_NUM_2";
    private static final String ATTRS_USB_NUM_1 = "USB_NUM_1";

    /**
     * Both channel counts stay at 0 until config finds a matching marker attribute.
     */
    private int usbChannelNumber;//number of channel USB
    private int channelNumber;//number of channels
    private boolean hasNightLight = false;
    /**
     * Holds the cached cloud info. In this class only setOuletInfo assigns it, and
     * reqUpdateExtendData refuses to run while it is null.
     */
    private OutletInfo ouletInfo;

    public OutletDevice(String id, int prodId) {
        super(id, prodId, CategoryType.Outlet);
    }

    public OutletInfo getOuletInfo() {
        return ouletInfo;
    }

    public void setOuletInfo(OutletInfo ouletInfo) {
        this.ouletInfo = ouletInfo;
    }

    @Override
    public void config() {
        // A product with no attribute list returns early, keeping zero channels and no night
        // light.
        List<String> attrNames = DeviceFactory.getInstance().getAttrNames(productId);
        Logs.verbose(TAG, "attrs=" + attrNames + ",devId=" + super.id + ",productId=" + productId);
        if (attrNames == null || attrNames.size() <= 0) {
            return;
        }

        //USB channel count
        if (attrNames.contains(ATTRS_USB_NUM_3)) {
            // Markers are checked from 3 down, so the highest one present wins: a list holding
            // USB_NUM_2 and USB_NUM_1 yields 2. The power channel count follows the same rule.
            usbChannelNumber = 3;
        } else if (attrNames.contains(ATTRS_USB_NUM_2)) {
            usbChannelNumber = 2;
        } else if (attrNames.contains(ATTRS_USB_NUM_1)) {
            usbChannelNumber = 1;
        }

        //channel number
        if (attrNames.contains(ATTRS_CH_NUM_3)) {
            channelNumber = 3;
        } else if (attrNames.contains(ATTRS_CH_NUM_2)) {
            channelNumber = 2;
        } else if (attrNames.contains(ATTRS_CH_NUM_1)) {
            channelNumber = 1;
        }

        //Night light
        if (attrNames.contains(ATTRS_NGT_LGT)) {
            hasNightLight = true;
        }
    }

    public int getUsbChannelNumber() {
        return usbChannelNumber;
    }

    public boolean isHasNightLight() {
        return hasNightLight;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void openTheOutletLigth(ResultCallback<Boolean> callback) {
        // Without a night light the method returns at once, and the callback is never called; the
        // close method below behaves the same way.
        if (!hasNightLight) {
            return;
        }
        Command cmd = getCoapApi().enableAll(callback);
        sendCommand(cmd);
    }

    public void closeTheOutletLigth(ResultCallback<Boolean> callback) {
        if (!hasNightLight) {
            return;
        }
        Command cmd = getCoapApi().finish(callback);
        sendCommand(cmd);
    }

    @Override
    public JsonResult transformRealTimeStatus(String statusJson) {
        // Null or empty input yields null, and so does any JSONException, such as a missing signal
        // or chN_status key.
        if (TextUtils.isEmpty(statusJson)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(statusJson);
            OutletStatus status = new OutletStatus();
            status.signal = object.getInt("signal");
            status.channel_num = channelNumber;
            // light_status is optional: when it is missing, the exception is swallowed and the
            // field stays null.
            try {
                status.light_status = object.getInt("light_status");
            } catch (Exception e) {

            }
            ArrayList<ChannelStatus> channels = new ArrayList<>();
            // Reads one ch<i>_status string per configured channel and parses it as an int. With
            // channelNumber 3 the keys are ch1_status, ch2_status and ch3_status; with
            // channelNumber 0 the list is empty.
            for (int i = 0; i < status.channel_num; i++) {
                ChannelStatus chStatus = new ChannelStatus();
                chStatus.ch = "ch" + (i + 1);
                chStatus.chstatus = Integer.parseInt(object.getString(chStatus.ch + "_status"));
                channels.add(chStatus);
            }
            status.channels = channels;
            return status;
        } catch (JSONException e) {
            Logs.debug(TAG, "" + e.toString());
        }
        return null;
    }

    public void reqExtendData(ResultCallback<DeviceMarker> callback) {
        boolean handled = false;
        // A cached OutletInfo is delivered at once with 200, and the cloud is queried either way,
        // so the callback can fire twice: first with the cache, then with the cloud result.
        if (ouletInfo != null && callback != null) {
            callback.onResultCallback(200, ouletInfo);
            handled = true;
        }
        reqCloudAPiED(handled, callback);
    }

    public void reqCloudAPiED(boolean handled, final ResultCallback<DeviceMarker> callback) {
        // Each call builds a new HTTPS V4 service and enqueues an asynchronous getInfo for this
        // device id. The result goes only to the callback and is not stored in ouletInfo.
        GetInfoRequest req = new GetInfoRequest();
        req.device_id = super.id;

        ApiServiceFactory.createServiceV4(OutletApi.class,
                new ApiConfig.Builder().https(true).build())
                .getInfo(req)
                .enqueue(new Callback<ApiResponse<OutletInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<OutletInfo>> call, Response<ApiResponse<OutletInfo>> response) {
                        ApiResponse<OutletInfo> resp = response.body();
                        if (null == callback) {
                            return;
                        }
                        // A missing body, or a status other than 200, is reported as -1 with null
                        // data.
                        if (null == resp || resp.status != 200) {
                            callback.onResultCallback(-1, null);
                            return;
                        }
                        callback.onResultCallback(200, resp.result);
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<OutletInfo>> call, Throwable t) {
                        if (null != callback) {
                            // Transport failures are turned into a code by HttpHelper.toErrorCode.
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }


    public void reqUpdateExtendData(UserInfo userdata, final ResultCallback<Boolean> callback) {
        // Without cached info nothing is sent, and the callback gets 1001.
        if (ouletInfo == null) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }
        // The request copies the name, channels and device id from the cached info.
        SetInfoRequest req = new SetInfoRequest();
        req.name = ouletInfo.name;
        req.channels = ouletInfo.channels;
        req.device_id = ouletInfo.device_id;
        ApiServiceFactory.createServiceV4(OutletApi.class,
                new ApiConfig.Builder().https(true).build())
                .setInfo(req)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call,
                                           Response<ApiResponse<Void>> response) {

                        if (null == callback) {
                            return;
                        }
                        // Any response that reaches onResponse counts as success: the callback
                        // gets 200 and null, and the body is not read.
                        callback.onResultCallback(200, null);

                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        if (null != callback) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }

                    }
                });
    }

    public void closeTheOutlet(String[] allchannels, ResultCallback<Boolean> callback) {
        // Builds the command from getCoapApi().checkDevices with the given channels, then sends
        // it.
        Command cmd = getCoapApi().checkDevices(allchannels, callback);
        sendCommand(cmd);
    }

    /**
     * Get channel name
     *
     * @param i 从1开始
     */
    public String getChannelName(String i) {
        // For product 2403 the result is always empty. Otherwise, positions 1 up to the USB
        // channel count are named USB: with two USB channels, "2" gives USB and "3" gives an empty
        // string.
        String channel = "";
        if(2403 == productId) return "";
        for (int j = 1; j <= getUsbChannelNumber(); j++) {
            if (i.equals("" + j)) channel = "USB";
        }
        return channel;
    }

    public void openTheOutlet(String[] allchannels, ResultCallback<Boolean> callback) {
        // Builds the command from getCoapApi().unsubscribeDevices with the given channels, then
        // sends it.
        Command cmd = getCoapApi().unsubscribeDevices(allchannels, callback);
        sendCommand(cmd);
    }
}
