/*
 * Fetches trending GIFs from the Giphy REST API through Retrofit and hands them to a GifCallback.
 * The constructor builds the API proxy and stores it in a static field shared by all instances, so
 * fetchTrending needs some client to have been constructed first, and each new instance replaces
 * the proxy. Every request carries the api_key query parameter read from resources. Non-empty
 * results are saved through SettingsStore, and failures or empty responses are answered from that
 * saved copy instead.
 */
package com.priratix.network;

import android.util.Log;

import com.priratix.AppContext;
import com.priratix.R;
import com.priratix.callback.GifCallback;
import com.priratix.model.GiphyGif;
import com.priratix.util.SettingsStore;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GiphyClient {
  private static GiphyAPI api;

  public GiphyClient() {
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
      @Override
      public void intercept(RequestInterceptor.RequestFacade request) {
        // Runs for each request, so the key is read from resources every time rather than once at
        // build time.
        request.addQueryParam("api_key", AppContext.getContext().getString(R.string.giphy_api_key));
      }
    };

    api = new RestAdapter.Builder()
        .setEndpoint(AppContext.getContext().getString(R.string.giphy_base_url))
        .setRequestInterceptor(requestInterceptor)
        .build().create(GiphyAPI.class);
  }

  public void fetchTrending(final GifCallback callback) {
    api.trending(new Callback() {
      @Override
      public void success(Object result, Response response) {
        handleResponse((Map<String, Object>) result, response);
      }

      @Override
      public void failure(RetrofitError error) {
        Log.e("GiphyClient", "", error);
        // Network and conversion errors are reported as HTTP 500, but only when the cache is
        // empty; otherwise the cached GIFs are delivered as a success.
        fallbackToCache(callback, HttpURLConnection.HTTP_INTERNAL_ERROR);
      }

      public void handleResponse(Map<String, Object> response, Response rawResponse) {
        // The body is decoded as a map, and its "data" entry is expected to be a list of maps; if
        // that key is absent, the result is treated like an empty response (204).
        List<Map> gifData = (List<Map>) response.get("data");
        ArrayList<GiphyGif> gifs = new ArrayList<GiphyGif>();
        if (gifData != null) {
          for (Map entry : gifData) {
            GiphyGif gif = new GiphyGif(entry);
            // Entries whose GiphyGif has no URL are dropped, so a response where every entry lacks
            // a URL also falls back to the cache.
            if (gif.getUrl() != null) {
              gifs.add(gif);
            }
          }
          if (gifs.size() > 0) {
            SettingsStore.saveTrendingGifs(AppContext.getContext(), gifs);
            callback.onSuccess(gifs);
          } else {
            fallbackToCache(callback, HttpURLConnection.HTTP_NO_CONTENT);
          }
        } else {
          fallbackToCache(callback, HttpURLConnection.HTTP_NO_CONTENT);
        }
      }
    });
  }

  // Serves the last cached trending GIFs, or reports the error if there are none
  private void fallbackToCache(GifCallback callback, int errorCode) {
    // Copies the cached list into a new ArrayList before handing it over; an empty cache ends in
    // onFailure with the caller's error code.
    ArrayList cachedGifs = new ArrayList<>(SettingsStore.getTrendingGifs(AppContext.getContext()));
    if (cachedGifs.size() > 0) {
      callback.onSuccess(cachedGifs);
    } else {
      callback.onFailure("Unable to load GIFs", errorCode);
    }
  }

}
