/*
 * Represents a curtain device whose open type is resolved lazily and cached in curtainType.
 * config() reads product attributes to mark roll curtains, which are always UpDownOpen. Other
 * curtains read their type from the server through CurtainApi's getProtectedInfo and write it
 * through setProtectedInfo. Whenever a server-confirmed type is cached, the device is passed to
 * DeviceCenter.unbindDevice with its nickName. config() must run before the type getters, since
 * rollCurtain stays false until it does.
 */
package com.cydalin.spotmau.dev.curtain;

import android.text.TextUtils;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.json.JsonResult;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.CategoryType;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.product.manager.ProductManager;
import com.cydalin.spotmau.dev.curtain.api.CurtainApi;
import com.cydalin.spotmau.dev.curtain.payload.CurtainInfoRes.CurtainInfo;
import com.cydalin.spotmau.dev.curtain.payload.CurtainStatusPayload;
import com.cydalin.spotmau.dev.curtain.payload.GetProtectedInfoReq;
import com.cydalin.spotmau.dev.curtain.payload.SetProtectedInfoReq;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Curtain extends DeviceBase {

    /**
     * Opening styles; id is the integer code sent to and read from the server as curtain_type.
     */
    public enum CurtainType {
        LeftOpen(1),
        RightOpen(2),
        LROpen(3),
        UpDownOpen(4);

        final public int id;

        CurtainType(int type) {
            id = type;
        }

        /**
         * Maps a server code to a type; any code outside 1..4, such as 0 or 7, falls back to
         * LROpen.
         */
        public static CurtainType valueOf(int cc) {
            switch (cc) {
                case 1:
                    return LeftOpen;
                case 2:
                    return RightOpen;
                case 3:
                    return LROpen;
                case 4:
                    return UpDownOpen;
            }

            return LROpen;
        }

    }

    /**
     * Cached type; null until it is set from roll status, a server query or setCurtainType.
     */
    public CurtainType curtainType;
    public boolean rollCurtain = false;

    public Curtain(String devId, int productId) {
        super(devId, productId, CategoryType.Curtain);
    }

    public boolean isDualMotor(){
        return productId == 2704 || productId == 2703;
    }

    @Override
    public void config() {
        // A null or empty attribute list leaves rollCurtain false, so the curtain is treated as
        // non-roll and its type is queried from the server.
        List<String> abilities = ProductManager.DeviceFactory.getInstance().getAttributes(productId);
        if (abilities != null && abilities.size() > 0) {
            if (abilities.contains("ROLL")) {
                rollCurtain = true;
            }
        }
    }

    /**
     * For an unresolved non-roll curtain this starts a background fetch and returns LROpen at once
     * without caching it. Callers see the real type only on a later call, after the server
     * answers.
     */
    public CurtainType getCurtainType() {
        if(curtainType == null){
            if(rollCurtain){
                curtainType = CurtainType.UpDownOpen;
            } else {
                fetchCurtainType(null);
                return CurtainType.LROpen;
            }
        }
        return curtainType;
    }

    /**
     * A cached or roll type is reported at once with code 200; otherwise the server is queried.
     * The query's code is not passed on, so the caller always gets 200, with LROpen substituted
     * when no type came back.
     */
    public void fetchCurtainType(ResultCallback<CurtainType> callback) {
        if(curtainType == null){
            if(rollCurtain){
                curtainType = CurtainType.UpDownOpen;
            } else {
                queryCurtainType(new ResultCallback<CurtainType>() {
                    @Override
                    public void onResultCallback(int code, CurtainType result) {
                        if (callback != null) {
                            callback.onResultCallback(200, result == null ? CurtainType.LROpen : result);
                        }
                        // A null result is stored too, so after a failed query curtainType stays
                        // null and the next call queries again.
                        Curtain.this.curtainType = result;
                        if (result != null) {
                            DeviceCenter.getInstance().unbindDevice(Curtain.this, nickName);
                        }
                    }
                });
                return;
            }
        }

        if(callback != null){
            callback.onResultCallback(200, curtainType);
        }
    }

    @Override
    public JsonResult transformRealTimeStatus(String status) {
        if (!TextUtils.isEmpty(status)) {
            return new CurtainStatusPayload().fromJson(status);
        }
        return null;
    }


    public void moveCurtain(int action, final ResultCallback<Boolean> callback) {
        Command cmd = getCoapApi().setEnabled(action, callback);
        sendCommand(cmd);
    }

    /**
     * type must be non-null because its id is read immediately. The callback gets 200 whenever an
     * HTTP response arrives, even if the body status is not 200, and -1 only when the request
     * itself fails. The cached type changes only on body status 200.
     */
    public void setCurtainType(final CurtainType type, final ResultCallback<Boolean> callback) {
        SetProtectedInfoReq req = new SetProtectedInfoReq();
        req.curtain_type = type.id;
        req.device_id = id;
        ApiServiceFactory.createServiceV4(CurtainApi.class, new ApiConfig.Builder().https(true).build())
                .setProtectedInfo(req)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
                        ApiResponse<Void> res = response.body();
                        if (res != null && res.status == 200) {
                            Curtain.this.curtainType = type;
                            DeviceCenter.getInstance().unbindDevice(Curtain.this, nickName);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(-1, null);
                        }
                    }
                });
    }

    /**
     * Roll curtains are resolved locally and the callback is not invoked; fetchCurtainType checks
     * rollCurtain before calling here.
     */
    public void queryCurtainType(final ResultCallback<CurtainType> callback) {
        if(rollCurtain){
            curtainType =  CurtainType.UpDownOpen;
            return;
        }
        GetProtectedInfoReq req = new GetProtectedInfoReq();
        req.device_id = id;
        req.params = new String[]{"curtain_type"};
        ApiServiceFactory.createServiceV4(CurtainApi.class, new ApiConfig.Builder().https(true).build())
                .getProtectedInfo(req)
                .enqueue(new Callback<ApiResponse<CurtainInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<CurtainInfo>> call, Response<ApiResponse<CurtainInfo>> response) {
                        ApiResponse<CurtainInfo> res = response.body();

                        CurtainType type = null;
                        // A missing body or any body status other than 200 reports a null type
                        // with code 200.
                        if (res != null && res.status == 200) {
                            type = CurtainType.valueOf(res.result.curtain_type);
                        }
                        if (callback != null) {
                            callback.onResultCallback(200, type);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<CurtainInfo>> call, Throwable t) {
                        if (callback != null) {
                            // Transport failures are converted to an error code by HttpHelper
                            // before reaching the callback.
                            int code = HttpHelper.toErrorCode(t);
                            callback.onResultCallback(code, null);
                        }
                    }
                });
    }

    /**
     * True only for roll, dual-motor curtains whose current status parses and shows an
     * uncalibrated state: a boundary of 0 or close_per of -255. For example, close_boundary 0
     * gives true, while any non-roll curtain gives false whatever its status.
     */
    public boolean isAtBoundary(){
        CurtainStatusPayload res = (CurtainStatusPayload) transformRealTimeStatus(getRealTimeStatus());
        boolean is = res != null && rollCurtain && isDualMotor() && (res.close_boundary == 0 || res.open_boundary == 0 || res.close_per == -255);
        return is;
    }

}
