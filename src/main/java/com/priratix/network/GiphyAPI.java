/*
 * Retrofit endpoint returning trending entries as an untyped map.
 */
package com.priratix.network;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;

interface GiphyAPI {

    @GET("/trending")
    void trending(Callback<Map<String,Object>> cb);

}
