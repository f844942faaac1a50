/*
 * Models a multi-channel switch device with an optional night light. config reads the product
 * attributes to fix the channel count and then builds a blank status. queryStatus parses live JSON
 * into a SwitchStatus and passes the raw string to DeviceCenter. Channel names come from a
 * SwitcherInf that is fetched over HTTPS, cached through DeviceDbManager, serialized as extend
 * data and sent back with setSwitcherInfo. Network callbacks overwrite the shared switcherInf and
 * switchStatus fields, so readers see whichever response arrived last.
 */
package com.cydalin.spotmau.dev.switcher2;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.JsonUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.DeviceMarker;
import com.cydalin.spotmau.coredev.product.manager.ProductManager.DeviceFactory;
import com.cydalin.spotmau.coredev.storage.DeviceDbManager;
import com.cydalin.spotmau.dev.switcher.api.SwitchApi;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitcherDevice extends DeviceBase {
    protected static final String TAG = "Switcher";
    public SwitcherInf switcherInf;
    /**
     * Zero means the channel count is not known yet. config sets it from the product attributes;
     * otherwise the first parsed status supplies it.
     */
    private int channelNumber = 0;
    private static final String ATTRS_CH_NUM_3 = "CH_NUM_3";
    private static final String ATTRS_CH_NUM_2 = "CH_NUM_2";
    private static final String ATTRS_CH_NUM_1 = "CH_NUM_1";
    private static final String ATTRS_NGT_LGT = "NGT_LGT";//夜灯

    public SwitchStatus switchStatus = null;
    private boolean hasNightLight=false;
    public SwitcherDevice(String id, int stdProductId) {
        super(id, stdProductId, CategoryType.Switcher);
    }

    @Override
    public void config() {
        // Attributes are checked from the most channels to the fewest, so a product that lists
        // both CH_NUM_3 and CH_NUM_1 gets 3. If none of them is listed, channelNumber keeps its
        // current value.
        List<String> mAttrsList = DeviceFactory.getInstance().getProductAttrs(productId);
        if (mAttrsList != null && mAttrsList.size() > 0) {
            if(mAttrsList.contains(ATTRS_CH_NUM_3)){
                channelNumber = 3;
            }else if(mAttrsList.contains(ATTRS_CH_NUM_2)){
                channelNumber = 2;
            }else if(mAttrsList.contains(ATTRS_CH_NUM_1)){
                channelNumber = 1;
            }

            if(mAttrsList.contains(ATTRS_NGT_LGT)){
                hasNightLight = true;
            }
        }

        // Rebuilds switchStatus for the count just chosen, so queryStatus has an all-off
        // placeholder to return before any real status has parsed.
        getBlankStatus();
    }

    public boolean isHasNightLight() {
        return hasNightLight;
    }

    public int getChannelNumber() {

        return channelNumber;
    }

    /**
     * Replaces switchStatus with channelNumber channels named ch1, ch2 and so on, with keys such
     * as ch2_status and status 0. With channelNumber 0 the list is empty.
     */
    public SwitchStatus  getBlankStatus(){

        switchStatus = new SwitchStatus();
        ArrayList<SwitchStatus.Channel> chs = new ArrayList<SwitchStatus.Channel>();

        for (int i = 0; i < channelNumber; i++) {
            String id = "ch" + (i+1);
            String key = id + "_status";
            SwitchStatus.Channel ch = new SwitchStatus.Channel();
            ch.id = id;
            ch.channel_status = key;
            ch.status = 0;
            chs.add(ch);
        }

        switchStatus.channels = chs;
        switchStatus.channel_num=channelNumber;
        return switchStatus;
    }

    public void queryStatus(final ResultCallback<SwitchStatus> callback) {
       queryRealTimeStatus(new ResultCallback<String>() {
            @Override
            public void onResultCallback(int code, String message) {
                // If the payload fails to parse, switchStatus keeps its previous value, and that
                // value goes to the callback with the original code.
                JsonResult result = transformRealTimeStatus(message);
                if (result != null) {
                    switchStatus = (SwitchStatus) result;
                    // Only a payload that parsed is stored as the device attribute, and it is
                    // stored as the raw JSON string.
                    DeviceCenter.getInstance().setDeviceAttribute(id, message);
                }

                if(callback!=null){
                    callback.onResultCallback(code,switchStatus);
                }
            }
        });
    }




    public void on(String[] channels, final ResultCallback<Boolean> callback) {
        // Passes the command object built for the listed channels to sendCommand. The callback
        // goes into that builder, and the result arrives from there.
        sendCommand(getCoapApi().unsubscribeDevices(channels, callback));
    }

    public void off(String[] channels, final ResultCallback<Boolean> callback) {
        sendCommand(getCoapApi().checkDevices(channels, callback));
    }
    public void light(boolean on, final ResultCallback<Boolean> callback) {
        // true and false select two different builders from getCoapApi, and both receive the same
        // callback.
        sendCommand(on ? getCoapApi().enableAll(callback) : getCoapApi().finish(callback));
    }

    @Override
    public JsonResult transformRealTimeStatus(String status) {
        Log.v(TAG, "transformRealTimeStatus :" + status + ",devId="+id);
        if (TextUtils.isEmpty(status)) {
            return null;
        }

        JSONObject object;
        try {

            object = new JSONObject(status);

            final SwitchStatus ss = new SwitchStatus();
            // signal and channel_num are required. If either is missing, getInt throws
            // JSONException and the method returns null.
            ss.signal = object.getInt("signal");
            ss.channel_num = object.getInt("channel_num");
            try {
                // light_status is optional. Any failure while reading it leaves the field at its
                // default.
                ss.light_status = object.getInt("light_status");
            }catch (Exception e){

            }

            ArrayList<SwitchStatus.Channel> chs = new ArrayList<SwitchStatus.Channel>();
            // A count already known from config takes priority over the payload. For example, a
            // 2-channel product that receives channel_num 3 still parses only ch1 and ch2, and
            // ss.channel_num is rewritten to 2.
            if (0 == channelNumber) {
                channelNumber = ss.channel_num;
            }else {
                ss.channel_num = channelNumber;
            }

            for (int i = 0; i < ss.channel_num; i++) {
                String id = "ch" + (i + 1);
                String key = id + "_status";
                // A chN_status key must be present for every counted channel; otherwise getString
                // throws and the whole status is discarded.
                String statusStr = object.getString(key);
                SwitchStatus.Channel ch = new SwitchStatus.Channel();
                ch.id = id;
                ch.channel_status = key;
                ch.status = Integer.parseInt(statusStr);
                chs.add(ch);
            }
            ss.channels = chs;

            return ss;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getChannelName(int index){
        String channelName="";
        // Indexes 0 to 2 map to ch1 to ch3, and an empty or missing custom name falls back to the
        // default label. Any other index yields an empty string.
        switch (index){
            case 0:
                if (switcherInf != null && switcherInf.name_setting != null) {
                    channelName = TextUtils.isEmpty(switcherInf.name_setting.ch1)?"开关1":switcherInf.name_setting.ch1;
                }else {
                    channelName = "开关1";
                }
                break;
            case 1:
                if (switcherInf != null && switcherInf.name_setting != null) {
                    channelName = TextUtils.isEmpty(switcherInf.name_setting.ch2)?"开关2":switcherInf.name_setting.ch2;
                }else {
                    channelName = "开关2";
                }
                break;
            case 2:
                if (switcherInf != null && switcherInf.name_setting != null) {
                    channelName = TextUtils.isEmpty(switcherInf.name_setting.ch3)?"开关3":switcherInf.name_setting.ch3;
                }else {
                    channelName = "开关3";
                }
                break;
        }
        return channelName;
    }


    public String getChannelName(String ch){
        String channelName="";
        // Without switcherInf, only "ch1" to "ch3" get a default channelName and other ids return "".
        if (switcherInf != null) {
            // When switcherInf is present, naming is delegated to it, and it applies the same
            // default labels.
            return switcherInf.getChannelName(ch);
        }else {
            if(ch.equals("ch1")){
                channelName = "开关1";
            }else if(ch.equals("ch2")){
                channelName = "开关2";
            }else if(ch.equals("ch3")){
                channelName = "开关3";
            }
        }
        return channelName;
    }

    public void reqExtendData(final ResultCallback<DeviceMarker> callback) {
        // readLocalData runs first even when callback is null, so the cached switcherInf is loaded
        // either way. With a cache and a callback, the caller gets its answer at once and the
        // server refresh runs without a callback; otherwise the caller waits for the server.
        if (readLocalData() && callback != null) {
            callback.onResultCallback(200, switcherInf);
            reqExtendDataInternal(null, true);

        } else {
            reqExtendDataInternal(callback, true);
        }

    }

    /**
     * repeat allows a single retry. The retry is issued with false, so one call asks a failing
     * server at most twice.
     */
    private void reqExtendDataInternal(final ResultCallback<DeviceMarker> callback, final boolean repeat) {
        final GetSwitcherInfoReq req = new GetSwitcherInfoReq();
        req.device_id = this.id;
        SwitchApi api = ApiServiceFactory.createServiceV4(SwitchApi.class, new ApiConfig.Builder().https(true).build());
        Call<ApiResponse<SwitcherInf>> apiCall = api.getSwitcherInfo(req);
        apiCall.enqueue(new Callback<ApiResponse<SwitcherInf>>() {
            @Override
            public void onResponse(Call<ApiResponse<SwitcherInf>> call, Response<ApiResponse<SwitcherInf>> response) {
                ApiResponse<SwitcherInf> apiResponse = response.body();
                if (apiResponse != null && apiResponse.status == 200) {
                    // Only a body with status 200 replaces switcherInf.
                    switcherInf = apiResponse.result;
                }
                // At this point switcherInf is apiResponse.result. A missing name_setting is
                // replaced by an empty ChannelSet, which the naming step below treats as unnamed,
                // so it rebuilds the names from the channels.
                if (apiResponse != null && apiResponse.status == 200 && switcherInf != null) {
                    if (apiResponse.result.name_setting == null) {
                        switcherInf.name_setting = new ChannelSet();
                    }

                    processChannelInf();
                    // Saved after the names are derived, so the cache holds the filled-in
                    // name_setting.
                    saveLocalData();
                    if (callback != null) {
                        callback.onResultCallback(200, apiResponse.result);
                    }
                } else {
                    // The callback gets 1007 right away while the retry is still pending. If that
                    // retry succeeds, it calls the same callback again with 200.
                    if (repeat) {
                        reqExtendDataInternal(callback, false);
                    }
                    if (callback != null) {
                        callback.onResultCallback(1007, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<SwitcherInf>> call, Throwable t) {
                if (repeat) {
                    reqExtendDataInternal(callback, false);
                }
                if (callback != null) {
                    // HttpHelper maps the throwable to the error code that is passed on, and the
                    // result is null.
                    int code = HttpHelper.toErrorCode(t);
                    callback.onResultCallback(code, null);
                }
            }
        });


    }

    private void processChannelInf() {
        // Names are derived only when channels exist and ch1 has no name yet. A name_setting that
        // already names ch1 is left as it is.
        if (switcherInf != null && switcherInf.channels != null) {
            if (switcherInf.name_setting == null || TextUtils.isEmpty(switcherInf.name_setting.ch1)) {
                switcherInf.name_setting = new ChannelSet();
                for (int i = 0; i < switcherInf.channels.size(); i++) {
                    String name = switcherInf.channels.get(i).channelName;
                    String id = switcherInf.channels.get(i).id;

                    if (!TextUtils.isEmpty(id) && id.matches("\\d+")) {
                        int sid = Integer.parseInt(id);
                        // Numeric ids count down from 16 plus the channel count. With 3 channels,
                        // id 18 gives 16-18+3 = 1 (ch1), 17 gives 2 and 16 gives 3. With 2
                        // channels, 17 gives 1 and 16 gives 2. Results outside 1 to 3 set no name.
                        switch ((16 - sid) + switcherInf.channels.size()) {
                            case 1:
                                switcherInf.name_setting.ch1 = TextUtils.isEmpty(name) ? "开关1" : name;
                                break;
                            case 2:
                                switcherInf.name_setting.ch2 = TextUtils.isEmpty(name) ? "开关2" : name;
                                break;
                            case 3:
                                switcherInf.name_setting.ch3 = TextUtils.isEmpty(name) ? "开关3" : name;
                                break;
                        }
                    } else if (!TextUtils.isEmpty(id)) {
                        // Non-numeric ids are matched by name against ch1 to ch3.
                        if (id.equals("ch1") || id.equals("18")) {
                            switcherInf.name_setting.ch1 = TextUtils.isEmpty(name) ? "开关1" : name;
                        } else if (id.equals("ch2") || id.equals("17")) {
                            switcherInf.name_setting.ch2 = TextUtils.isEmpty(name) ? "开关2" : name;
                        } else if (id.equals("ch3") || id.equals("16")) {
                            switcherInf.name_setting.ch3 = TextUtils.isEmpty(name) ? "开关3" : name;
                        }
                    }
                }

                //特殊处理 --上传设备名称到服务器
                reqUpdateExtendData(null, null);

            }
        }
    }

    @Override
    public boolean readLocalData() {
        // Whenever the stored row is a SwitcherDevice, its switcherInf replaces the current one,
        // even when that value is null. The method returns true only when a non-null cached value
        // was found.
        DeviceBase switcherDeviceDb = DeviceDbManager.getInstance().query(id);
        if (switcherDeviceDb instanceof SwitcherDevice) {
            this.switcherInf = ((SwitcherDevice) switcherDeviceDb).switcherInf;
            if (switcherInf != null) {
                Logs.debug(TAG, "read switcher extend data from loc" + id);
                return true;
            }
        }
        return false;
    }

    @Override
    public void saveLocalData() {
        // Runs on the app executor, so the database work stays off the caller's thread. Whether to
        // insert or update depends on whether a row for id exists when the task runs.
        AppContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (DeviceDbManager.getInstance().query(id) == null) {
                    Logs.debug(TAG, "insert switcher extend data from loc" + id);
                    DeviceDbManager.getInstance().insert(SwitcherDevice.this);
                } else {
                    Logs.debug(TAG, "update switcher extend data from loc" + id);
                    DeviceDbManager.getInstance().update(SwitcherDevice.this);
                }
            }
        });
    }


    /**
     * userInfo is not read. Without switcherInf there is nothing to send, and the callback gets -1
     * with true.
     */
    public void reqUpdateExtendData(final UserInfo userInfo, final ResultCallback<Boolean> callback) {
        if (switcherInf == null) {
            if (callback != null) {
                callback.onResultCallback(-1, true);
            }
            return;
        } else {
            SetSwitcherInfoReq req = new SetSwitcherInfoReq();
            req.device_id = switcherInf.device_id;
            req.name = switcherInf.name;
            req.name_setting = switcherInf.name_setting;
            requestUpdateSwitcherInf(req, callback);
        }
    }


    public void requestUpdateSwitcherInf(final SetSwitcherInfoReq req, final ResultCallback<Boolean> callback) {
        SwitchApi api = ApiServiceFactory.createServiceV4(SwitchApi.class, new ApiConfig.Builder().https(true).build());
        Call<ApiResponse<Void>> apiCall = api.setSwitcherInfo(req);
        apiCall.enqueue(new Callback<ApiResponse<Void>>() {
            @Override
            public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                // All response handling sits inside the callback check. A null callback, as
                // processChannelInf passes, therefore skips the local update and save even when
                // the server accepts the names.
                if (callback != null) {
                    ApiResponse<Void> voidApiResponse = response.body();
                    if (voidApiResponse != null && voidApiResponse.status == 200) {

                        if (switcherInf == null) {
                            switcherInf = new SwitcherInf();
                        }
                        // On status 200 the sent name_setting becomes the local one, with
                        // switcherInf created if needed. It is saved before the caller receives
                        // 200 and true.
                        switcherInf.name_setting = req.name_setting;
                        saveLocalData();
                        callback.onResultCallback(200, true);
                    } else {
                        callback.onResultCallback(-1, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                if (callback != null) {
                    int code = HttpHelper.toErrorCode(t);
                    // A transport failure reports the mapped error code with a null result rather
                    // than false.
                    callback.onResultCallback(code, null);
                }

            }
        });


    }

    /**
     * Builds the same request as reqUpdateExtendData, but from the given inf. The fields are plain
     * assignments, so name_setting refers to the same object rather than a copy.
     */
    public SetSwitcherInfoReq getSetInfReq(SwitcherInf inf) {
        SetSwitcherInfoReq req = new SetSwitcherInfoReq();
        req.device_id = inf.device_id;
        req.name = inf.name;
        req.name_setting = inf.name_setting;
        return req;
    }

    @Override
    public String getExtendData() {
        if (switcherInf != null) {
            return JsonUtils.toJson(switcherInf);
        }
        return "";
    }

    @Override
    public void setExtendData(String secureData) {
        // A null input, a parse exception or a result that is not a SwitcherInf leaves switcherInf
        // unchanged. Exceptions are only logged.
        if (secureData == null) {
            return;
        }
        Object parsed;
        try {
            parsed = JsonUtils.fromJson(secureData, new TypeToken<SwitcherInf>() {
            }.getType());
            if (parsed instanceof SwitcherInf) {
                this.switcherInf = (SwitcherInf) parsed;
            }
        } catch (Exception e) {
            Logs.debug(TAG, "--set secure data-" + e);
        }

    }
}
