/*
 * Keeps a rotating list of banner ads for one channel and image size, persisted as JSON in
 * AppSettings under the key adverts. setup must run first: it stores the request parameters,
 * enables fetching and loads the cached list. refresh then sends at most one request at a time,
 * and a successful reply replaces both the cache and the in-memory list. nextAd cycles through
 * that list. The remaining methods pass the current user's id to the message dispatcher for
 * subscription and popup-message queries.
 */
package com.cydalin.business.advert.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.business.advert.api.AdvertApi;
import com.cydalin.business.advert.bean.Banner;
import com.cydalin.business.advert.bean.GetRecommendAdReq;
import com.cydalin.common.log.Logs;
import com.cydalin.core.http.ApiServiceFactory;
import com.cydalin.core.http.HttpHelper;
import com.cydalin.core.http.model.ApiConfig;
import com.cydalin.core.http.model.ApiResponse;
import com.cydalin.smessage.MessageMaster;
import com.cydalin.spotmau.corecomponent.api.ComponentHub;
import com.cydalin.spotmau.db.bean.PopupAdvertiseMessage;
import com.cydalin.spotmau.settings.AppSettings;
import com.cydalin.spotmau.settings.interfaces.IAppSettingManager;
import com.cydalin.spotmau.user.service.UserSession;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 广告管理者
 */
public class AdvertHelper {
    private static final String TAG = "AdvertHelper";

    /**
     * Filled from the cache by setup and replaced by successful responses; nextAd tolerates it
     * being null.
     */
    private List<Banner> ads;

    private String channel;
    private int width;
    private int height;
    private boolean enabled = false;
    /**
     * Set while a request is in flight and cleared in both onResponse and onFailure.
     */
    private boolean requesting = false; //避免多次请求判断

    /**
     * Static, so every AdvertHelper instance shares one rotation position.
     */
    private static int currentIndex = 0;


    public AdvertHelper setup(String channel, int width, int height)

    {
        enabled = true;
        this.channel = channel;
        this.width = width;
        this.height = height;
        ads = loadCachedAds();
        return this;
    }

    public Banner nextAd() {
        Logs.debug(TAG, "current advert index=" + currentIndex);

        // A null or empty list returns null and leaves the position unchanged.
        if (ads == null || ads.size() <= 0) {
            return null;
        }

        // The modulo keeps the position valid even after the list shrinks. For example, with 3 ads
        // and currentIndex 4 the index is 1, ads[1] is returned and 2 is stored.
        int index = currentIndex % ads.size();

        Banner ad = ads.get(index);

        currentIndex = index + 1;

        return ad;
    }

    public void refresh() {
        requestRecommendAds();
    }

    // 请求广告
    private void requestRecommendAds() {
        // Calls made before setup, or while a request is pending, are dropped, not queued.
        if (requesting || !enabled) { //避免请求多次
            return;
        }

        requesting = true;

        GetRecommendAdReq adReq = new GetRecommendAdReq();
        adReq.setChannel(channel);
        adReq.setNums(1);
        adReq.setWidth(width);
        adReq.setHeight(height);

        ApiServiceFactory.createServiceV4(AdvertApi.class,
                new ApiConfig.Builder().https(true).ocsApi().build())
                .requestRecommendAd(adReq)
                .enqueue(new Callback<ApiResponse<List<Banner>>>() {

                    @Override
                    public void onResponse(Call<ApiResponse<List<Banner>>> call, Response<ApiResponse<List<Banner>>> response) {
                        ApiResponse<List<Banner>> res = response.body();
                        Logs.debug(TAG, "#advert# requestCommendAd result:" + res);
                        if (res != null) {
                            // API status 200 replaces the cache and the list, turning a null or
                            // empty result into an empty list. 405 clears both. Any other status,
                            // or a null body, keeps the current ads.
                            if (200 == res.status) {
                                if (res.result == null || res.result.isEmpty()) {
                                    res.result = new ArrayList<>();
                                }
                                saveAds(res.result);
                                ads = res.result;
                            } else if (405 == res.status) {
                                saveAds(new ArrayList<Banner>());
                                ads = new ArrayList<>();
                            }
                        }

                        requesting = false;
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<List<Banner>>> call, Throwable t) {
                        Logs.error(TAG, "#advert# requestCommendAd error:" + HttpHelper.toErrorCode(t));
                        requesting = false;
                    }
                });
    }

    /**
     * Overwrites the whole stored list. An empty list is written as a JSON array, so it reloads as
     * empty.
     */
    public void saveAds(List<Banner> ads) {
        Gson gson = new Gson();
        AppSettings.getInstance().putString(0, IAppSettingManager.ModuleType.APP,
                "adverts", gson.toJson(ads));
    }

    /**
     * Parses whatever saveAds last stored, using a TypeToken so Gson builds a List of Banner
     * rather than raw maps.
     */
    public List<Banner> loadCachedAds() {
        String json = AppSettings.getInstance().getString(0, IAppSettingManager.ModuleType.APP,
                "adverts");
        Gson gson = new Gson();
        List<Banner> ads = gson.fromJson(json, new TypeToken<List<Banner>>() {
        }.getType());
        return ads;
    }

    public boolean isSubscribed() {
        // UserSession is looked up through ComponentHub on every call; nothing is cached.
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        return MessageMaster.Companion.getInstance().getMessageDispatcher().isSubscribed(userSession.getUserId());
    }

    public List<PopupAdvertiseMessage> getUserDevices() {
        UserSession userSession = ComponentHub.getComponent(UserSession.class);
        return MessageMaster.Companion.getInstance().getMessageDispatcher().getPopupMessages(userSession.getUserId());
    }

    public void addDevice(PopupAdvertiseMessage message) {
        MessageMaster.Companion.getInstance().getMessageDispatcher().saveMessage(message);
    }

}
