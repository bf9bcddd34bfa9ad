/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method returns void and
 * hands its parsed result to the Callback passed last. Path and Query annotations build the URL
 * from the arguments, and a Body parameter is serialized as the request body. Most responses
 * arrive as untyped maps. Task lists, the user, withdrawal history and the watch-bonus balance are
 * parsed into model types.
 */
package com.priratix.network;

import com.priratix.model.BalanceSnapshot;
import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.OfferwallTask;
import com.priratix.model.PlayTask;
import com.priratix.model.User;
import com.priratix.model.WatchTask;
import com.priratix.model.Withdrawal;
import com.priratix.model.WorkTask;
import com.priratix.util.DeviceInfo;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

interface PriratixAPI {

    /**
     * Fills {instanceId} in the URL path from the argument and leaves the reply as a raw map.
     */
    @GET("/user/become/{instanceId}")
    void becomeUser(@Path("instanceId") String instanceId, Callback<Map<String,Object>> cb);

    /**
     * Sends both values as query parameters, e.g. ?platform=android&build_number=42; Retrofit
     * leaves a null query value out of the URL.
     */
    @GET("/config")
    void config(@Query("platform") String platform, @Query("build_number") String buildNumber,  Callback<Map<String,Object>> cb);

    /**
     * The configured converter serializes the DeviceInfo object into the POST body.
     */
    @POST("/devicefingerprint")
    void sendDeviceFingerPrint(@Body DeviceInfo info, Callback<Map<String,Object>> cb);

    @GET("/clicksmob/offers")
    void getClicksmobOffers(@Query("platform")String platform,
                                         @Query("idfa")String idfa,
                                         Callback<Map<String,Object>> clicksmobOffersCallBack);

    /**
     * The clippingId argument is sent as campaign_id alongside advertiser, time and hash
     * parameters, and the reply is parsed into a BalanceSnapshot rather than a map.
     */
    @POST("/watch/bonus")
    void sendWatchBonusVideoPostback(@Query("campaign_id") String clippingId,
                                         @Query("advertiser_id") String advertiserId,
                                         @Query("time") Long timestamp,
                                         @Query("hash") String hash,
                                         @Body String body,
                                         Callback<BalanceSnapshot> cb);

    /**
     * Because time is a boxed Long, a null value drops that parameter from the query instead of
     * sending a number.
     */
    @POST("/watch/view/end")
    void sendWatchEndedPostback(@Query("offerwall_id") String offerwallId,
                                @Query("advertiser_id") String advertiserId,
                                @Query("wifi_mac") String wifiMacHash,
                                @Query("wifi_ssid") String wifiSsidHash,
                                @Query("time") Long timestamp,
                                @Query("hash") String hash,
                                @Body String body,
                                Callback<Map<String,Object>> cb);

    /**
     * The three task feeds take no arguments and are parsed straight into typed lists.
     */
    @GET("/tasks/play")
    void playTasks(Callback<List<PlayTask>> cb);

    @GET("/tasks/watch")
    void watchTasks(Callback<List<WatchTask>> cb);

    @GET("/tasks/offerwall")
    void offerwallTasks(Callback<List<OfferwallTask>> cb);

    /**
     * Boxed Double parameters let a caller pass null for latitude, longitude or radius, which
     * leaves that parameter out of the query.
     */
    @GET("/tasks/work")
    void workTasks(@Query("languageCode") String language,
                   @Query("latitude") Double latitude,
                   @Query("longitude") Double longitude,
                   @Query("radius") Double radiusInMiles,
                   Callback<List<WorkTask>> cb);

    @GET("/me")
    void user(Callback<User> cb);

    @GET("/daily_pulse/{campaign_id}/results")
    void dailyPulseResults(@Path("campaign_id") String campaignId, Callback<Map<String,Object>> cb);

    @POST("/api/metrics/network")
    void sendNetworkMetrics(@Body DeviceNetworkMetrics metrics, Callback<Map<String,Object>> cb);

    /**
     * Offset and limit are primitive ints, so both are always sent; offset 20 with limit 10 asks
     * for the third page of ten.
     */
    @GET("/user/withdrawal")
    void withdrawalHistory(@Query("offset") int offset, @Query("limit") int limit, Callback<List<Withdrawal>> cb);

    @GET("/cactus_media/offers")
    void getCactusmediaOffers(Callback<Map<String,Object>> cb);

    @POST("/vungle/view")
    void vunglePostback(@Query("app_id") String vungleAppId,
                        @Query("t") String postback,
                        @Body String emptyString,
                        Callback<Map<String,Object>> cb);

    /**
     * Amount and coordinates are boxed Doubles sent as query parameters, so a null location drops
     * lat and lng from the request.
     */
    @POST("/withdraw")
    void withdraw(@Query("amount")Double amount,
                  @Query("lat")Double lat,
                  @Query("lng")Double lng,
                  @Query("installation_id")String installationId,
                  @Body String emptyString,
                  Callback<Map<String,Object>> cb);

}
