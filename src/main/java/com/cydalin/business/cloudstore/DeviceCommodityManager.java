/*
 * Keeps an in-memory cloud-store cache, shared through instance(): per-device store info, a
 * selected commodity, an order query, package lists by product id and per-device pending effects.
 * Asynchronous Retrofit calls fill it. Fetch methods report through ResultCallback with 200 and
 * data, the HTTP code, a code from HttpHelper.toErrorCode, or 1001 or 1007 for local cases.
 * fetchDevicesById merges results into devices, fetchCommodities fills productCommodities, and
 * fetchEffectsForDevices clears and rebuilds effectsByDevice, which getPendingEffects and
 * getForeverEffects then read. Nothing is fetched automatically, so the getters return null until
 * the matching fetch or setter has run.
 */
package com.cydalin.business.cloudstore;

import android.os.Handler;
import android.os.Looper;

import com.cydalin.business.cloudstore.api.CloudStoreApi;
import com.cydalin.business.cloudstore.model.CloudStoreAddOrderReq;
import com.cydalin.business.cloudstore.model.CloudStoreAttr;
import com.cydalin.business.cloudstore.model.CloudStoreOrder;
import com.cydalin.business.cloudstore.model.CloudStoreOrderInfo;
import com.cydalin.business.cloudstore.model.CloudStorePackageInfo;
import com.cydalin.business.cloudstore.model.CommodityPackage;
import com.cydalin.business.cloudstore.model.DevCloudStoreInfo;
import com.cydalin.business.cloudstore.model.OrderPayReq;
import com.cydalin.business.cloudstore.model.OrderPayResult;
import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.common.util.CollectionUtils;
import com.cydalin.common.util.DateUtils;
import com.cydalin.common.util.StringUtils;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.dev.ipc.mdb.MdbDevice;
import com.cydalin.spotmau.main.AppContext;
import com.cydalin.spotmau.user.utils.TokenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceCommodityManager {
    /**
     * Null until the first fetchDevicesById response with a body; mergeDevices then lets newer
     * entries replace older ones that have the same device_id.
     */
    private List<DevCloudStoreInfo> devices = null;
    /**
     * Holds a detached copy made by setCommodity, never the caller's object.
     */
    private CloudStorePackageInfo commodity;
    /**
     * Set only through setQuery; getValidQuery hands it out only while every device it names is
     * still known.
     */
    private CloudStoreOrder query;
    /**
     * Maps a product id to its last non-empty package list; the map is created on first use and
     * never cleared here.
     */
    private HashMap<Integer, List<CloudStorePackageInfo>> productCommodities;
    /**
     * Maps a device id to its pending effects from the latest fetchEffectsForDevices run; devices
     * without pending effects have no key.
     */
    private Map<String, List<CommodityPackage>> effectsByDevice = new ConcurrentHashMap<>();

    /**
     * Holder idiom: INSTANCE is created when SingletonHolder is first loaded, which happens on the
     * first call here, and class initialization runs only once.
     */
    public static DeviceCommodityManager instance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static DeviceCommodityManager INSTANCE = new DeviceCommodityManager();
    }

    /**
     * 返回当前缓存的设备特效信息
     */
    public List<DevCloudStoreInfo> getDevices() {
        return devices;
    }

    /**
     * 查询某个设备的特效信息，若返回null则表示当前账号下没有此设备或者没查询到设备的特效信息
     *
     * @param deviceId
     */
    public DevCloudStoreInfo getDevice(String deviceId) {
        List<DevCloudStoreInfo> devs = getDevices();
        if (devs == null || devs.isEmpty()) {
            return null;
        }

        // Linear scan of the cached list. Null entries and entries without a device_id are
        // skipped, the first match wins, and a null deviceId never matches.
        for (DevCloudStoreInfo dev : devs) {
            if (dev == null) {
                continue;
            }
            if (dev.device_id != null
                    && dev.device_id.equals(deviceId)) {
                return dev;
            }
        }
        return null;
    }

    /**
     * 返回当前缓存的商品信息
     */
    public CloudStorePackageInfo getCommodity() {
        return commodity;
    }

    /**
     * 缓存商品信息
     */
    public void setCommodity(CloudStorePackageInfo commodity) {
        // Passing null clears the cached commodity.
        if (commodity == null) {
            this.commodity = null;
            return;
        }
        // Copies field by field so later edits to the caller's object do not reach the cache. Only
        // price, name, prom_price, attrs and commodity_entity_id are carried over.
        this.commodity = new CloudStorePackageInfo();
        this.commodity.price = commodity.price;
        this.commodity.name = commodity.name;
        this.commodity.prom_price = commodity.prom_price;
        // attrs gets its own copy when present; otherwise the null is kept.
        if (commodity.attrs != null) {
            this.commodity.attrs = new CloudStoreAttr();
            this.commodity.attrs.period = commodity.attrs.period;
            this.commodity.attrs.unit = commodity.attrs.unit;
            this.commodity.attrs.name = commodity.attrs.name;
        } else {
            this.commodity.attrs = commodity.attrs;
        }
        this.commodity.commodity_entity_id = commodity.commodity_entity_id;
    }

    /**
     * 从服务端拉取所有MdbDevice设备的商品信息
     *
     * @param callback
     */
    public void fetchDevices(final ResultCallback<List<DevCloudStoreInfo>> callback) {
        List<String> deviceIds = new ArrayList<>();
        // Collects the ids of every MdbDevice known to DeviceCenter. If there are none,
        // fetchDevicesById reports 1001 without sending a request.
        List<DeviceBase> deviceBases = DeviceCenter.getInstance().getDevicesByClass(MdbDevice.class);
        for (DeviceBase device : deviceBases) {
            deviceIds.add(device.id);
        }
        fetchDevicesById(deviceIds, callback);
    }

    /**
     * 从服务端拉指定设备ID列表的商品信息
     * 相同 ID 设备会被覆盖
     *
     * @param callback
     */
    public void fetchDevicesById(List<String> deviceIds, final ResultCallback<List<DevCloudStoreInfo>> callback) {
        // Null or empty input returns 1001 with no data at once, and the cache is left untouched.
        if (deviceIds == null || deviceIds.isEmpty()) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }

        // Joins the ids with commas and no spaces, so ["a", "b", "c"] becomes "a,b,c" and is sent
        // as one argument.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < deviceIds.size(); i++) {
            builder.append(i == 0 ? "" : ",");
            builder.append(deviceIds.get(i));
        }

        ApiServiceFactory.createServiceV5(CloudStoreApi.class,
                new ApiConfig.Builder().https(true).build())
                .getDeviceStoreInfo(builder.toString())
                .enqueue(new Callback<List<DevCloudStoreInfo>>() {
                    @Override
                    public void onResponse(Call<List<DevCloudStoreInfo>> call,
                                           Response<List<DevCloudStoreInfo>> response) {
                        // Only HTTP 200 counts as success. The body is merged into the cache
                        // before the callback sees it, and a null body is reported as 1007.
                        if (200 == response.code()) {
                            List<DevCloudStoreInfo> devs = response.body();
                            mergeDevices(devs);
                            if (callback != null) {
                                callback.onResultCallback(devs == null ? 1007 : 200, devs);
                            }
                        } else {
                            if (callback != null) {
                                // Non-200 HTTP codes are passed through as the result code.
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<DevCloudStoreInfo>> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * 局部更新设备信息
     * <p>
     * 新列表中的设备替换旧列表中相同ID的设备，旧列表为空时直接添加
     * <p>
     *
     * @param newDevices
     */
    private void mergeDevices(List<DevCloudStoreInfo> newDevices) {
        // A null body changes nothing.
        if (newDevices == null) {
            return;
        }

        // An empty response sets the cache only when nothing was cached, so getDevices then
        // returns an empty list instead of null; existing entries are never wiped.
        if (newDevices.isEmpty()) {
            if (devices == null) {
                devices = newDevices;
            }
            return;
        }

        if (devices == null) {
            devices = new ArrayList<>();
        }

        // The first non-empty response is copied in as-is.
        if (devices.isEmpty()) {
            devices.addAll(newDevices);
            return;
        }

        // Removes every cached entry whose device_id matches an incoming one, walking backwards so
        // a removal does not skip the next index, then appends the whole new list. For example,
        // cached [A, B] with incoming [B', C] becomes [A, B', C]. Incoming entries with a null
        // device_id remove nothing but are still appended.
        for (DevCloudStoreInfo newDevice : newDevices) {
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (newDevice.device_id != null
                        && newDevice.device_id.equals(devices.get(i).device_id)) {
                    devices.remove(i);
                }
            }
        }
        if (!newDevices.isEmpty()) {
            devices.addAll(newDevices);
        }
    }

    /**
     * 获取有效的查询条件
     */
    public CloudStoreOrder getValidQuery() {
        // Returns the stored query only when its add_params has a devices entry and every id in it
        // resolves through DeviceCenter; otherwise returns null. An empty devices list passes,
        // because the loop never clears meet.
        if (query == null
                || query.add_params == null) {
            return null;
        }

        List<String> devs = (List<String>) query.add_params.get("devices");
        if (devs == null) {
            return null;
        }

        boolean meet = true;
        // Stops at the first id that DeviceCenter cannot resolve.
        for (int i = 0; i < devs.size(); i++) {
            DeviceBase dev = DeviceCenter.getInstance().getDevice(devs.get(i));
            if (dev == null) {
                meet = false;
                break;
            }
        }
        if (meet) {
            return query;
        }
        return null;
    }

    /**
     * 设置查询条件
     *
     * @param query
     */
    public void setQuery(CloudStoreOrder query) {
        this.query = query;
    }

    /**
     * Stores the list object itself under product_id and replaces any earlier list; an empty
     * result also keeps the previous entry.
     */
    private void cacheCommodities(List<CloudStorePackageInfo> packageInfos, int product_id) {
        if (packageInfos == null || packageInfos.isEmpty()) {
            //返回为null暂不清除缓存
            return;
        }

        if (productCommodities == null) {
            productCommodities = new HashMap<>();
        }
        productCommodities.put(product_id, packageInfos);
    }

    /**
     * 从服务端获取指定设备类型的商品列表
     *
     * @param product_id
     */
    public void fetchCommodities(final int product_id, final ResultCallback<List<CloudStorePackageInfo>> callback) {

        // A product_id of zero or less leaves out the filter, so only the user token is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("user_token", TokenUtils.getUserToken());
        if (product_id > 0) {
            params.put("product_id", product_id);
        }

        ApiServiceFactory.createServiceV4(CloudStoreApi.class,
                new ApiConfig.Builder().ocsApi().https(true).build())
                .getPackages(params)
                .enqueue(new Callback<ApiResponse<List<CloudStorePackageInfo>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<CloudStorePackageInfo>>>
                                                   call,
                                           Response<ApiResponse<List<CloudStorePackageInfo>>> response) {
                        ApiResponse<List<CloudStorePackageInfo>> res = response.body();
                        // Success needs a body whose API status is 200. The result is offered to
                        // the cache first and then passed to the callback as it is.
                        if (res != null && 200 == res.status) {
                            cacheCommodities(res.result, product_id);
                            if (callback != null) {
                                callback.onResultCallback(200, res.result);
                            }
                        } else {
                            if (callback != null) {
                                // Otherwise the HTTP response code is reported with null data.
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<CloudStorePackageInfo>>> call,
                                          Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * 向服务端提交订单，并生成新的订单对象
     *
     * @param query 生成订单需要的参数对象
     * @param cb    返回的订单对象
     */
    public void submitOrder(CloudStoreAddOrderReq query, final ResultCallback<CloudStoreOrderInfo> cb) {
        // A null request is rejected locally with 1001.
        if (query == null) {
            if (cb != null) {
                cb.onResultCallback(1001, null);
            }
            return;
        }
        ApiServiceFactory.createServiceV4(CloudStoreApi.class, new ApiConfig.Builder().ocsApi().https(true).build())
                .addOrder(query)
                .enqueue(new Callback<ApiResponse<CloudStoreOrderInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<CloudStoreOrderInfo>> call, Response<ApiResponse<CloudStoreOrderInfo>> response) {
                        ApiResponse<CloudStoreOrderInfo> res = response.body();
                        // Uses the same success rule as fetchCommodities: API status 200 yields
                        // the created order. Nothing is cached.
                        if (res != null && 200 == res.status) {
                            if (cb != null) {
                                cb.onResultCallback(200, res.result);
                            }
                        } else {
                            if (cb != null) {
                                cb.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<CloudStoreOrderInfo>> call, Throwable t) {
                        if (cb != null) {
                            cb.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * 有新的支付成功，获取支付后的产品列表及信息
     *
     * @param orderId  订单号
     * @param callback 支付后的产品列表
     */
    public void fetchProductDetail(String orderId, final ResultCallback<OrderPayResult> callback) {
        // Null or empty order ids are rejected with 1001 before any request. Otherwise the id is
        // wrapped in OrderPayReq, and the result is passed through without caching.
        if (StringUtils.isEmpty(orderId)) {
            if (callback != null) {
                callback.onResultCallback(1001, null);
            }
            return;
        }
        OrderPayReq req = new OrderPayReq(orderId);
        ApiServiceFactory.createServiceV4(CloudStoreApi.class, new ApiConfig.Builder().ocsApi().https(true).build())
                .payResult(req)
                .enqueue(new Callback<ApiResponse<OrderPayResult>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<OrderPayResult>> call, Response<ApiResponse<OrderPayResult>> response) {
                        ApiResponse<OrderPayResult> res = response.body();
                        if (res != null && 200 == res.status) {
                            if (callback != null) {
                                callback.onResultCallback(200, res.result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<OrderPayResult>> call, Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * 返回当前缓存的指定设备类型的商品列表
     *
     * @param product_id
     */
    public List<CloudStorePackageInfo> getCommodities(int product_id) {

        // Returns null both when nothing is cached and when the product has no list, so callers
        // cannot tell these cases apart.
        if (productCommodities == null
                || productCommodities.isEmpty()) {
            return null;
        }

        List<CloudStorePackageInfo> packages = productCommodities.get(product_id);
        if (packages == null || packages.isEmpty()) {
            return null;
        }

        // Returns a new list so callers can reorder or trim it without touching the cache; the
        // package objects themselves are shared.
        List<CloudStorePackageInfo> result = new ArrayList<>();
        result.addAll(packages);
        return result;
    }

    /**
     * 拉取指定设备的特效列表
     *
     * @param device_id
     * @param callback
     */
    public void fetchEffects(String device_id, final ResultCallback<List<CommodityPackage>> callback) {
        // Results are not cached here; fetchEffectsForDevices stores them for its own batch.
        Map<String, Object> params = new HashMap<>(2);
        params.put("user_token", TokenUtils.getUserToken());
        params.put("device_id", device_id);

        ApiServiceFactory.createServiceV4(CloudStoreApi.class,
                new ApiConfig.Builder().ocsApi().https(true).build())
                .getPaidPackages(params)
                .enqueue(new Callback<ApiResponse<List<CommodityPackage>>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<List<CommodityPackage>>> call,
                                           Response<ApiResponse<List<CommodityPackage>>> response) {
                        // On HTTP 200 the API status and result are passed through unchanged. If
                        // the body is null, 1007 is reported with no data.
                        if (200 == response.code()) {
                            ApiResponse<List<CommodityPackage>> res = response.body();
                            if (callback != null) {
                                callback.onResultCallback(res == null ? 1007 : res.status,
                                        res == null ? null : res.result);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResultCallback(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<CommodityPackage>>> call,
                                          Throwable t) {
                        if (callback != null) {
                            callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                        }
                    }
                });
    }

    /**
     * 获取设备及其关联效果信息
     * 特效为空，表示无效果
     *
     * @param device_ids       设备ID列表
     * @param deviceEffectsCbk 回调
     */
    public void fetchEffectsForDevices(final List<String> device_ids, final ResultCallback<Map<String, List<CommodityPackage>>> deviceEffectsCbk) {
        // The whole batch runs inside a Runnable posted through AppContext, because latch.await
        // blocks that runnable's thread until every per-device fetch has answered.
        AppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Clears the results of any earlier run first, so the map handed to the callback
                // holds only this batch's devices.
                resetEffects();

                // One count per id, duplicates included. Every callback path counts down exactly
                // once, so await returns after all ids have reported, whatever their code. An
                // empty id list returns at once with an empty map.
                final CountDownLatch latch = new CountDownLatch(device_ids.size());

                for (final String deviceId : device_ids) {
                    instance().fetchEffects(deviceId, new ResultCallback<List<CommodityPackage>>() {
                        @Override
                        public void onResultCallback(int code, List<CommodityPackage> fetchedList) {
                            handleEffects(code, fetchedList);
                        }

                        public void handleEffects(int code, List<CommodityPackage> fetchedList) {
                            // Errors and empty replies both arrive here as a null or empty list,
                            // so they count down without adding an entry; the code argument is not
                            // used.
                            if (CollectionUtils.isEmpty(fetchedList)) {
                                latch.countDown();
                                return;
                            }
                            List<CommodityPackage> pendingEffects = new ArrayList<>();
                            for (CommodityPackage effect : fetchedList) {
                                // Null entries are skipped; only pending ones are kept.
                                if (effect != null && effect.isPendingEffect()) {
                                    pendingEffects.add(effect);
                                }
                            }
                            if (CollectionUtils.isNotEmpty(pendingEffects)) {
                                //这里保存了"效果中"的特效，而"已过期的"特效则"无效果"
                                effectsByDevice.put(deviceId, pendingEffects);
                            }
                            latch.countDown();
                        }
                    });
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Logs.error(e.getMessage());
                }

                // The result is delivered on the main thread through a Handler on the main Looper.
                // The callback gets the live effectsByDevice map, not a copy, so a later
                // fetchEffectsForDevices run clears what it holds.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deviceEffectsCbk.onResultCallback(200, effectsByDevice);
                    }
                });
            }
        });
    }

    /**
     * 重置设备效果列表
     */
    private void resetEffects() {
        // Clears in place rather than replacing the map, so a map already handed to a callback is
        // emptied too.
        if (effectsByDevice == null) {
            effectsByDevice = new ConcurrentHashMap<>();
        } else {
            effectsByDevice.clear();
        }
    }

    /**
     * 返回某个设备下的效果中(不包括永久性)的商品中最晚的到期时间
     *
     * @param devInfo     某个设备的特效信息
     * @param commodities 某个设备的特效列表
     * @return 最晚的到期时间，无此类特效时返回设备的到期时间
     */
    public String getLatestEndTime(DevCloudStoreInfo devInfo, List<CommodityPackage> commodities) {
        // Only pending, non-forever effects count; when none remain, the device's own end_time is
        // returned.
        List<CommodityPackage> availEffects = filterPendingEffects(commodities);
        if (CollectionUtils.isEmpty(availEffects)) {
            return devInfo.end_time;
        } else {
            // Sorts the filtered copy, not the caller's list, ascending by parsed end time with
            // unparseable times first, so the last element has the latest parseable time. For
            // example, end times [t2, bad, t1] with t1 before t2 sort to [bad, t1, t2], and t2's
            // string is returned. If no time parses, the last filtered effect is returned.
            Collections.sort(availEffects, new Comparator<CommodityPackage>() {
                @Override
                public int compare(CommodityPackage o1, CommodityPackage o2) {
                    Date endTime1 = DateUtils.parseDate(o1.getEnd_time());
                    Date endTime2 = DateUtils.parseDate(o2.getEnd_time());
                    if (endTime1 == null || endTime2 == null) {
                        //解析失败的排在前面
                        return endTime1 == null ? (endTime2 == null ? 0 : -1) : 1;
                    } else {
                        return endTime1.compareTo(endTime2);
                    }
                }
            });
            // Returns the original end_time string, not a reformatted date.
            return availEffects.get(availEffects.size() - 1).getEnd_time();
        }
    }

    /**
     * 获取“已生效”的特效，不包括永久性特效
     *
     * @param commodities 全部特效
     */
    private List<CommodityPackage> filterPendingEffects(List<CommodityPackage> commodities) {
        // Returns null for empty input but an empty list when nothing qualifies; getLatestEndTime
        // treats both as none.
        if (CollectionUtils.isEmpty(commodities)) {
            return null;
        }

        List<CommodityPackage> availEffects = new ArrayList<>();
        for (CommodityPackage pkg : commodities) {
            if (pkg.isPendingEffect() && !pkg.isForeverEffect()) {
                availEffects.add(pkg);
            }
        }
        return availEffects;
    }

    /**
     * 获取指定设备的"效果中"的特效列表
     *
     * @param deviceId 指定设备
     */
    public List<CommodityPackage> getPendingEffects(String deviceId) {
        // Reads what the last fetchEffectsForDevices run stored, and returns null when the device
        // has no entry.
        List<CommodityPackage> effects = effectsByDevice.get(deviceId);
        if (CollectionUtils.isEmpty(effects)) {
            return null;
        }

        // The pending filter is applied again at read time, and the result is always a new list.
        List<CommodityPackage> pendingEffects = new ArrayList<>();
        for (CommodityPackage effect : effects) {
            if (!effect.isPendingEffect()) {
                continue;
            }
            pendingEffects.add(effect);
        }
        return pendingEffects;
    }

    /**
     * 获取指定设备的"永久性"特效列表
     *
     * @param deviceId 指定设备
     */
    public List<CommodityPackage> getForeverEffects(String deviceId) {
        // Returns the stored pending entries that are also forever effects. The result is an empty
        // list, not null, when the device has effects but none of them are forever.
        List<CommodityPackage> effects = effectsByDevice.get(deviceId);
        if (CollectionUtils.isEmpty(effects)) {
            return null;
        }

        List<CommodityPackage> foreverEffects = new ArrayList<>();
        for (CommodityPackage effect : effects) {
            if ((effect != null && effect.isPendingEffect())
                    && effect.isForeverEffect()) {
                foreverEffects.add(effect);
            }
        }
        return foreverEffects;
    }
}
