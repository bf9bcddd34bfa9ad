/*
 * Wraps the Retrofit interface PriratixAPI and two Parse cloud functions behind callback methods.
 * Each NetworkApi builds one RestAdapter; its interceptor adds the current session token to every
 * request, and Gson converts bodies in both directions. REST answers pass through small adapters:
 * ListCallback and MapListCallback hand lists to a GifCallback, and LoggingCallback only logs.
 * Every REST failure is reduced to a message by messageOf and a status by statusOf. Parse calls
 * report the ParseException's message and code instead.
 */
package com.priratix.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.iid.InstanceID;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.priratix.AppContext;
import com.priratix.R;
import com.priratix.callback.GifCallback;
import com.priratix.callback.LocationCallback;
import com.priratix.callback.MobileConfigCallback;
import com.priratix.callback.RequestCallback;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.PlayTask;
import com.priratix.model.User;
import com.priratix.model.WatchTask;
import com.priratix.model.Withdrawal;
import com.priratix.model.WorkTask;
import com.priratix.telemetry.Logger;
import com.priratix.util.DeviceInfo;
import com.priratix.util.GsonFactory;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * The app backend's REST API (PriratixAPI) and the Parse cloud functions where no route fits.
 * Requests carry the signed-in user's Parse session token; results arrive on the main thread.
 */
public class NetworkApi {

    /**
     * Sent as the platform value with both the config request and the offer request.
     */
    private static final String PLATFORM = "android";
    private static final String SESSION_TOKEN_HEADER = "X-Parse-Session-Token";

    private final PriratixAPI api;

    public NetworkApi() {
        // Runs for every request, so the token is read at send time and a sign-in or sign-out
        // applies without rebuilding the adapter. Without a session, no header is added.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestInterceptor.RequestFacade request) {
                ParseUser user = ParseUser.getCurrentUser();
                if (user != null && user.getSessionToken() != null) {
                    request.addHeader(SESSION_TOKEN_HEADER, user.getSessionToken());
                }
            }
        };

        // The Gson from GsonFactory.createDateGson converts both request bodies and responses.
        api = new RestAdapter.Builder()
                .setEndpoint(AppContext.getContext().getString(R.string.api_base_url))
                .setConverter(new GsonConverter(GsonFactory.createDateGson()))
                .setRequestInterceptor(requestInterceptor)
                .build().create(PriratixAPI.class);
    }

    /**
     * Asks the backend for a session token of the user kept for this app instance.
     */
    public void fetchLoginToken(final ResolvedTagListener<String> callback) {
        String instanceId = InstanceID.getInstance(AppContext.getContext()).getId();
        api.becomeUser(instanceId, new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> result, Response response) {
                // A null body or a missing "token" is reported as a 401 failure, so callers treat
                // it like a refused login. Any other value is passed on through its toString().
                Object token = result != null ? result.get("token") : null;
                if (token != null) {
                    callback.onSuccess(token.toString());
                } else {
                    callback.onFailure("No login token", HttpURLConnection.HTTP_UNAUTHORIZED);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Retrofit failures cover both HTTP errors and errors with no answer; statusOf
                // tells them apart by whether a response exists.
                callback.onFailure(messageOf(error), statusOf(error));
            }
        });
    }

    public void fetchMobileConfig(final MobileConfigCallback callback) {
        api.config(PLATFORM, getBuildNumber(), new Callback<Map<String, Object>>() {
            @Override
            public void success(Map<String, Object> result, Response response) {
                // An empty body reaches onSuccess as null rather than onFailure, so callers must
                // check for it.
                callback.onSuccess(result != null ? new MobileConfig(result) : null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure(messageOf(error), statusOf(error));
            }
        });
    }

    public void fetchPlayTasks(GifCallback callback) {
        api.playTasks(new ListCallback<PlayTask>(callback));
    }

    public void fetchWatchTasks(GifCallback callback) {
        api.watchTasks(new ListCallback<WatchTask>(callback));
    }

    public void fetchOfferwallTasks(GifCallback callback) {
        api.offerwallTasks(new ListCallback<OfferwallTask>(callback));
    }

    /**
     * @param distance search radius in miles
     */
    public void fetchNearbyWorkTasks(Location location, Double distance, GifCallback callback) {
        // Without a location, both coordinates are sent as null. The language is the default
        // locale's code, e.g. "en".
        Double latitude = location != null ? location.getLatitude() : null;
        Double longitude = location != null ? location.getLongitude() : null;
        api.workTasks(Locale.getDefault().getLanguage(), latitude, longitude, distance, new ListCallback<WorkTask>(callback));
    }

    /**
     * @param page zero-based page number
     * @param size withdrawals per page
     */
    public void fetchWithdrawals(int page, int size, GifCallback callback) {
        // Turns the page into an offset: page 2 with size 20 asks for 20 items from offset 40.
        // Very large values overflow int.
        api.withdrawalHistory(page * size, size, new ListCallback<Withdrawal>(callback));
    }

    public void fetchWithAdvertisingId(String advertisingId, GifCallback callback) {
        // The offers are read from the "offers" key of the answer; fetchCampaign reads "results"
        // the same way.
        api.getClicksmobOffers(PLATFORM, advertisingId, new MapListCallback(callback, "offers"));
    }

    public void fetchCampaign(String campaignId, GifCallback callback) {
        api.dailyPulseResults(campaignId, new MapListCallback(callback, "results"));
    }

    /**
     * Hands the signed-in user's settings on as a one-element list.
     */
    public void fetchSettings(final GifCallback callback) {
        api.user(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // A null body still arrives as a one-element list holding null, since
                // singletonList accepts null.
                callback.onSuccess(Collections.singletonList(user));
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFailure(messageOf(error), statusOf(error));
            }
        });
    }

    public void submitEvent(DeviceInfo info) {
        // Fire and forget: there is no callback, and LoggingCallback only logs the outcome.
        api.sendDeviceFingerPrint(info, new LoggingCallback("device fingerprint"));
    }

    public void reportNetworkMetrics(DeviceNetworkMetrics metrics) {
        api.sendNetworkMetrics(metrics, new LoggingCallback("network metrics"));
    }

    public void submitRequest(String email, String taskname, final RequestCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("taskname", taskname);
        // callFunctionInBackground returns at once; Parse calls done on the main thread.
        ParseCloud.callFunctionInBackground("submitRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                // A null callback is allowed and makes the request fire and forget.
                if (callback != null) {
                    if (e == null) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(e.getLocalizedMessage(), e.getCode());
                    }
                }
            }
        });
    }

    /**
     * Stores the device's location with the installation; the answer's "count" is the number of
     * work tasks within the radius (miles).
     */
    public void updateLocation(double radius, Location location, String installationId, final LocationCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("radius", radius);
        // location must not be null; it is read here, before any request is made.
        params.put("latitude", location.getLatitude());
        params.put("longitude", location.getLongitude());
        params.put("installationId", installationId);
        ParseCloud.callFunctionInBackground("updateLocation", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, ParseException e) {
                if (callback != null) {
                    if (e == null) {
                        // Anything but a Map with a numeric "count" gives 0; a count of 3.0
                        // becomes 3 through intValue().
                        Object count = result instanceof Map ? ((Map) result).get("count") : null;
                        callback.onSuccess(count instanceof Number ? ((Number) count).intValue() : 0);
                    } else {
                        callback.onFailure(e.getLocalizedMessage(), e.getCode());
                    }
                }
            }
        });
    }

    private static String getBuildNumber() {
        Context context = AppContext.getContext();
        try {
            // The versionCode as text, e.g. 42 becomes "42". The "0" fallback keeps the config
            // request going when the package cannot be found.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e);
            return "0";
        }
    }

    private static int statusOf(RetrofitError error) {
        // No response means the request got no answer, e.g. no connection or a timeout, so 500 is
        // reported instead.
        return error.getResponse() != null ? error.getResponse().getStatus() : HttpURLConnection.HTTP_INTERNAL_ERROR;
    }

    /**
     * @return the "error" the backend answered with, else the error's own message
     */
    private static String messageOf(RetrofitError error) {
        if (error.getResponse() != null) {
            try {
                // getBodyAs can throw when the body is not JSON; the error is logged and the
                // method falls back. For {"error":"Task closed"} the result is "Task closed".
                Map body = (Map) error.getBodyAs(Map.class);
                if (body != null && body.get("error") != null) {
                    return body.get("error").toString();
                }
            } catch (RuntimeException e) {
                Logger.e(e);
            }
        }
        // Reached when there is no response, the body has no "error", or the body could not be
        // parsed.
        return error.getMessage();
    }

    /**
     * Passes the parsed list on unchanged; a null body is passed on as null.
     */
    private static class ListCallback<T> implements Callback<List<T>> {
        private final GifCallback callback;

        ListCallback(GifCallback callback) {
            this.callback = callback;
        }

        @Override
        public void success(List<T> result, Response response) {
            callback.onSuccess(result);
        }

        @Override
        public void failure(RetrofitError error) {
            callback.onFailure(messageOf(error), statusOf(error));
        }
    }

    /**
     * Hands on the list the answer holds under the given key.
     */
    private static class MapListCallback implements Callback<Map<String, Object>> {
        private final GifCallback callback;
        private final String key;

        MapListCallback(GifCallback callback, String key) {
            this.callback = callback;
            this.key = key;
        }

        @Override
        public void success(Map<String, Object> result, Response response) {
            // A missing key or a null body hands on null; the value is cast without a check.
            callback.onSuccess(result != null ? (List) result.get(key) : null);
        }

        @Override
        public void failure(RetrofitError error) {
            callback.onFailure(messageOf(error), statusOf(error));
        }
    }

    /**
     * For requests whose result nobody waits for: both outcomes only go to the log, with the given
     * label naming the request.
     */
    private static class LoggingCallback implements Callback<Map<String, Object>> {
        private final String what;

        LoggingCallback(String what) {
            this.what = what;
        }

        @Override
        public void success(Map<String, Object> result, Response response) {
            Logger.d("Sent " + what + ": " + result);
        }

        @Override
        public void failure(RetrofitError error) {
            Logger.e("Failed to send " + what + ": " + messageOf(error) + " statusCode " + statusOf(error));
        }
    }
}
