/*
 * Keeps the app's product catalogue and builds device objects from it. ProductManager only
 * forwards to the DeviceFactory singleton, which holds two maps: category id to DeviceLookup,
 * filled by bindDevice, and product id to ProductInfo, filled from SharedPreferences in init and
 * from cloud replies in requestProductInfos. Each fetch merges into the map and writes the whole
 * catalogue back as JSON, but only once init has set prefs. create looks up the device class by
 * the given category, then by the product's catalogued category. Both maps are read and written
 * only under the factory's lock.
 */
package com.cydalin.spotmau.coredev.product.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydalin.common.ResultCallback;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.spotmau.coredev.api.DeviceLookup;
import com.cydalin.spotmau.coredev.devmgr.DeviceCenter;
import com.cydalin.spotmau.coredev.hal.DeviceBase;
import com.cydalin.spotmau.coredev.hal.UnknownDevice;
import com.cydalin.spotmau.coredev.product.model.ProductInfo;
import com.cydalin.spotmau.coredev.service.api.DeviceRestApi;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The product catalogue: product names, categories and attribute flags, kept on the phone and
 * completed from the cloud for products it does not know yet.
 */
public class ProductManager {

    /**
     * Eager singleton, built when the class loads.
     */
    private static final ProductManager INSTANCE = new ProductManager();

    public static ProductManager getInstance() {
        return INSTANCE;
    }

    /**
     * Call before any cloud fetch you want kept, since save() writes nothing while prefs is still
     * null.
     */
    public void init(Context context) {
        DeviceFactory.getInstance().init(context);
    }

    /**
     * Gives "" rather than null for a product not in the catalogue or without a name.
     */
    public String getProductName(int productId) {
        return DeviceFactory.getInstance().getProductName(productId);
    }

    /**
     * The name of a device category, e.g. for the manual add list.
     */
    public String getDeviceName(int categoryId) {
        // Gives "" when no catalogued product of this category carries a non-empty category name.
        return DeviceFactory.getInstance().getCategoryName(categoryId);
    }

    /**
     * Builds device objects: each category binds a {@link DeviceLookup} that makes its device
     * class, and the catalogue tells a product's category and attributes.
     */
    public static class DeviceFactory {

        private static final String PREFS = "product_catalogue";
        private static final String KEY_PRODUCTS = "products";

        private static final DeviceFactory INSTANCE = new DeviceFactory();

        public static DeviceFactory getInstance() {
            return INSTANCE;
        }

        /**
         * SparseArray and HashMap are not thread-safe, so every access to these two maps happens
         * inside a method or block synchronized on this factory.
         */
        private final SparseArray<DeviceLookup> lookups = new SparseArray<>();
        /**
         * Keyed by product_id, so a later entry with the same id replaces the earlier one.
         */
        private final Map<Integer, ProductInfo> products = new HashMap<>();
        /**
         * Null until init runs.
         */
        private SharedPreferences prefs;

        /**
         * Loads the catalogue saved by earlier cloud lookups.
         */
        public synchronized void init(Context context) {
            prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(KEY_PRODUCTS, null);
            // A missing or empty stored value leaves the catalogue as it is.
            if (TextUtils.isEmpty(json)) {
                return;
            }
            try {
                List<ProductInfo> saved = new Gson().fromJson(json, new TypeToken<List<ProductInfo>>() {
                }.getType());
                // Saved entries replace any entries already in the map that have the same product
                // id.
                putProducts(saved);
            } catch (Exception e) {
                // A stored value that cannot be parsed is logged and skipped; the next successful
                // fetch overwrites it, because save() writes the whole map.
                Logs.error("ProductManager", "load catalogue err:" + e);
            }
        }

        public synchronized void bindDevice(int categoryId, DeviceLookup lookup) {
            // Binding a category again replaces its earlier lookup.
            lookups.put(categoryId, lookup);
        }

        /**
         * A device of a category with a bound device class, or null when its type is unsupported.
         */
        public DeviceBase create(String id, int productId, int categoryId) {
            DeviceLookup lookup;
            // The lookup is first taken by the given category, then by the category the catalogue
            // records for the product. For example, category 0 has no binding but product 12 is
            // catalogued under category 3, which does, so category 3's lookup is used.
            synchronized (this) {
                lookup = lookups.get(categoryId);
                if (lookup == null) {
                    ProductInfo info = products.get(productId);
                    lookup = info == null ? null : lookups.get(info.getCategory_id());
                }
            }
            // getDevice runs after the lock is released, so building the device does not hold the
            // factory lock.
            return lookup == null ? null : lookup.getDevice(id, productId);
        }

        /**
         * As {@link #create}, but an unsupported type gives an {@link UnknownDevice}, never null.
         */
        public DeviceBase createDevice(String id, int productId, int categoryId) {
            DeviceBase device = create(id, productId, categoryId);
            return device != null ? device : new UnknownDevice(id, productId);
        }

        /**
         * The device already held by the device center, else a new one; null if neither can be had.
         */
        public DeviceBase obtainDevice(String id, int productId, int categoryId) {
            // The held device is matched by id alone; productId and categoryId are used only when
            // no such device is held.
            DeviceBase device = DeviceCenter.getInstance().getDevice(id);
            return device != null ? device : create(id, productId, categoryId);
        }

        public synchronized ProductInfo getProductInfo(int productId) {
            return products.get(productId);
        }

        public synchronized List<String> getProductAttrs(int productId) {
            ProductInfo info = products.get(productId);
            // Returns a copy, so callers cannot change the catalogue's list; null when the product
            // is unknown or has no attrs.
            return info == null || info.getAttrs() == null ? null : new ArrayList<>(info.getAttrs());
        }

        /**
         * This and the two methods after it are plain aliases of getProductAttrs.
         */
        public List<String> getAttributes(int productId) {
            return getProductAttrs(productId);
        }

        public List<String> getAttrNames(int productId) {
            return getProductAttrs(productId);
        }

        public List<String> getFeatureList(int productId) {
            return getProductAttrs(productId);
        }

        public synchronized String getProductName(int productId) {
            ProductInfo info = products.get(productId);
            return info == null || info.getName() == null ? "" : info.getName();
        }

        public String getNameByProductId(int productId) {
            return getProductName(productId);
        }

        public synchronized String getCategoryName(int categoryId) {
            // HashMap order is unspecified, so if products of one category carry different names,
            // any one of them may be returned.
            for (ProductInfo info : products.values()) {
                if (info.getCategory_id() == categoryId && !TextUtils.isEmpty(info.getCategory_name())) {
                    return info.getCategory_name();
                }
            }
            return "";
        }

        /**
         * Products of the catalogue whose category has a device class in this app.
         */
        public synchronized List<Integer> getSupportedProductIds() {
            List<Integer> ids = new ArrayList<>();
            for (ProductInfo info : products.values()) {
                // A product is listed only if its catalogued category has a lookup bound at the
                // time of the call.
                if (lookups.get(info.getCategory_id()) != null) {
                    ids.add(info.getProduct_id());
                }
            }
            // Ascending order.
            Collections.sort(ids);
            return ids;
        }

        public void requestProductInfo(List<Integer> productIds, ResultCallback callback) {
            requestProductInfos(productIds, callback);
        }

        /**
         * Fetches the given products from the cloud and adds them to the catalogue. The callback
         * gets 200 and the fetched list, or the error code and null.
         */
        public void requestProductInfos(List<Integer> productIds, final ResultCallback<List<ProductInfo>> callback) {
            // A null or empty id list reports 1001 at once, without a network call.
            if (productIds == null || productIds.isEmpty()) {
                if (callback != null) {
                    callback.onResultCallback(1001, null);
                }
                return;
            }
            Map<String, Object> req = new HashMap<>();
            req.put("product_ids", productIds);
            // A new HTTPS service is made on each call.
            DeviceRestApi service = ApiServiceFactory.createServiceV4(DeviceRestApi.class,
                    new ApiConfig.Builder().https(true).build());
            service.getProductInfos(req).enqueue(new Callback<ApiResponse<List<ProductInfo>>>() {
                @Override
                public void onResponse(Call<ApiResponse<List<ProductInfo>>> call, Response<ApiResponse<List<ProductInfo>>> response) {
                    ApiResponse<List<ProductInfo>> res = response.body();
                    // Fails when the HTTP code is not 200, the body is missing, or the body's
                    // status is not 200. The code passed on is the body's status when there is a
                    // body, else the HTTP code. For example, HTTP 200 with status 403 reports 403.
                    if (response.code() != 200 || res == null || res.status != 200) {
                        if (callback != null) {
                            callback.onResultCallback(res == null ? response.code() : res.status, null);
                        }
                        return;
                    }
                    // Merges and then persists the catalogue. A null result is skipped by
                    // putProducts, and the callback still gets 200 with null.
                    putProducts(res.result);
                    save();
                    if (callback != null) {
                        callback.onResultCallback(200, res.result);
                    }
                }

                @Override
                public void onFailure(Call<ApiResponse<List<ProductInfo>>> call, Throwable t) {
                    if (callback != null) {
                        // Transport failures are turned into a numeric code by HttpHelper.
                        callback.onResultCallback(HttpHelper.toErrorCode(t), null);
                    }
                }
            });
        }

        private synchronized void putProducts(List<ProductInfo> list) {
            // A null list, and null entries inside it, are skipped.
            if (list == null) {
                return;
            }
            for (ProductInfo info : list) {
                if (info != null) {
                    products.put(info.getProduct_id(), info);
                }
            }
        }

        private synchronized void save() {
            if (prefs != null) {
                // Replaces the stored JSON with the whole current catalogue; apply() writes in the
                // background.
                prefs.edit().putString(KEY_PRODUCTS, new Gson().toJson(new ArrayList<>(products.values()))).apply();
            }
        }
    }
}
