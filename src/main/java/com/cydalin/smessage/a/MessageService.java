/*
 * Declares the v5 message endpoints for Retrofit. Each method returns an unexecuted Call.
 * createSubscription answers with a Subscription, and its id is the path value that modify and
 * delete take. The do-not-disturb pair reads and writes one MessageDisturb for each home id.
 */
package com.cydalin.smessage.a;

import com.cydalin.smessage.bean.MessageDisturb;
import com.cydalin.smessage.bean.Subscription;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * The cloud's message service (v5): subscriptions and the home's do-not-disturb schedule.
 */
public interface MessageService {

    @POST("/v5/message/subscription")
    Call<Subscription> createSubscription(@Body Subscription body);

    @PUT("/v5/message/subscription/{subscriptionId}")
    Call<Void> modifySubscription(@Path("subscriptionId") String subscriptionId, @Body Subscription body);

    @HTTP(method = "DELETE", path = "/v5/message/subscription/{subscriptionId}", hasBody = true)
    Call<Void> deleteSubscription(@Path("subscriptionId") String subscriptionId, @Body Map<String, String> body);

    /**
     * Each entry of the map becomes a URL query parameter.
     */
    @GET("/v5/message/subscription")
    Call<ArrayList<Subscription>> querySubscriptions(@QueryMap Map<String, String> query);

    @GET("/v5/message/shield/home/{homeId}")
    Call<MessageDisturb> queryDisturb(@Path("homeId") int homeId);

    @PUT("/v5/message/shield/home/{homeId}")
    Call<Void> modifyDisturb(@Path("homeId") int homeId, @Body MessageDisturb body);
}
