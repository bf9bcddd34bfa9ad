/*
 * Caches app data as JSON strings in one private SharedPreferences file. Each typed getter and
 * setter pairs a key with a Gson type and goes through read and write, which share one Gson from
 * GsonFactory.createDateGson. Lists are read with TypeToken so Gson rebuilds the element classes
 * instead of generic maps. Saving null removes the key, so a later read returns null just as for a
 * key never saved; only getTrendingGifs turns that null into an empty list. Each save replaces the
 * whole stored value.
 */
package com.priratix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.priratix.model.CompletedTask;
import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.GiphyGif;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.PlayTask;
import com.priratix.model.WatchTask;
import com.priratix.model.WatchedPlaylistItem;
import com.priratix.model.WorkTask;
import com.priratix.telemetry.Logger;
import com.priratix.throttling.Session;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's cached data in SharedPreferences as JSON written by GsonFactory.createDateGson().
 * A value never saved, or one that no longer reads, comes back as null.
 */
public class SettingsStore {

    /**
     * A separate file from AppPreferences, so AppPreferences.resetAll leaves these caches in
     * place.
     */
    private static final String PREFERENCES_NAME = "priratix_settings";

    private static final String KEY_COMPLETED_TASKS = "completed_tasks";
    private static final String KEY_PLAY_TASKS = "play_tasks";
    private static final String KEY_WATCH_TASKS = "watch_tasks";
    private static final String KEY_WORK_TASKS = "work_tasks";
    private static final String KEY_OFFERWALL_TASKS = "offerwall_tasks";
    private static final String KEY_WATCHED_PLAYLIST_ITEMS = "watched_playlist_items";
    private static final String KEY_MOBILE_CONFIG = "mobile_config";
    private static final String KEY_TRENDING_GIFS = "trending_gifs";
    private static final String KEY_DEVICE_FINGERPRINT = "device_fingerprint";
    private static final String KEY_QUEUED_NETWORK_METRICS = "queued_network_metrics";

    /**
     * One Gson is shared by every read and write, so stored dates only read back in the format
     * this Gson writes. Text it cannot parse comes back as null.
     */
    private static final Gson gson = GsonFactory.createDateGson();

    public static List<CompletedTask> getCompletedTasks(Context context) {
        // The anonymous TypeToken subclass keeps ArrayList<CompletedTask> at runtime. With a raw
        // List type, Gson would build maps instead of CompletedTask objects. The other list
        // getters follow the same pattern.
        return read(context, KEY_COMPLETED_TASKS, new TypeToken<ArrayList<CompletedTask>>() {}.getType());
    }

    public static void saveCompletedTasks(Context context, List<CompletedTask> tasks) {
        write(context, KEY_COMPLETED_TASKS, tasks);
    }

    public static List<PlayTask> getPlayTasks(Context context) {
        return read(context, KEY_PLAY_TASKS, new TypeToken<ArrayList<PlayTask>>() {}.getType());
    }

    public static void savePlayTasks(Context context, List<PlayTask> tasks) {
        write(context, KEY_PLAY_TASKS, tasks);
    }

    public static List<WatchTask> getWatchTasks(Context context) {
        return read(context, KEY_WATCH_TASKS, new TypeToken<ArrayList<WatchTask>>() {}.getType());
    }

    public static void saveWatchTasks(Context context, List<WatchTask> tasks) {
        write(context, KEY_WATCH_TASKS, tasks);
    }

    public static List<WorkTask> getWorkTasks(Context context) {
        return read(context, KEY_WORK_TASKS, new TypeToken<ArrayList<WorkTask>>() {}.getType());
    }

    public static void saveWorkTasks(Context context, List<WorkTask> tasks) {
        write(context, KEY_WORK_TASKS, tasks);
    }

    public static List<OfferwallTask> getOfferwallTasks(Context context) {
        return read(context, KEY_OFFERWALL_TASKS, new TypeToken<ArrayList<OfferwallTask>>() {}.getType());
    }

    public static void saveOfferwallTasks(Context context, List<OfferwallTask> tasks) {
        write(context, KEY_OFFERWALL_TASKS, tasks);
    }

    public static List<WatchedPlaylistItem> getWatchedPlaylistItems(Context context) {
        return read(context, KEY_WATCHED_PLAYLIST_ITEMS, new TypeToken<ArrayList<WatchedPlaylistItem>>() {}.getType());
    }

    public static void saveWatchedPlaylistItems(Context context, List<WatchedPlaylistItem> items) {
        write(context, KEY_WATCHED_PLAYLIST_ITEMS, items);
    }

    public static MobileConfig getMobileConfig(Context context) {
        // A single object needs no TypeToken; its class is enough for Gson.
        return read(context, KEY_MOBILE_CONFIG, MobileConfig.class);
    }

    public static void saveMobileConfig(Context context, MobileConfig config) {
        write(context, KEY_MOBILE_CONFIG, config);
    }

    /**
     * @return the last trending GIFs saved, an empty list when there are none
     */
    public static List<GiphyGif> getTrendingGifs(Context context) {
        List<GiphyGif> gifs = read(context, KEY_TRENDING_GIFS, new TypeToken<ArrayList<GiphyGif>>() {}.getType());
        // Unlike the other getters, this never returns null. A missing entry and an entry that
        // fails to parse both give an empty list.
        return gifs != null ? gifs : new ArrayList<GiphyGif>();
    }

    public static void saveTrendingGifs(Context context, List<GiphyGif> gifs) {
        write(context, KEY_TRENDING_GIFS, gifs);
    }

    /**
     * The caller chooses the key, so several session lists can be stored side by side. A key equal
     * to one of the constants above would overwrite that entry.
     */
    public static List<Session> getSessions(Context context, String key) {
        return read(context, key, new TypeToken<ArrayList<Session>>() {}.getType());
    }

    public static void saveSessions(Context context, List<Session> sessions, String key) {
        write(context, key, sessions);
    }

    public static DeviceInfo getDeviceFingerprint(Context context) {
        // Null until a fingerprint has been saved, for example by
        // DeviceFingerprintTask.onPostExecute.
        return read(context, KEY_DEVICE_FINGERPRINT, DeviceInfo.class);
    }

    public static void saveDeviceFingerprint(Context context, DeviceInfo info) {
        write(context, KEY_DEVICE_FINGERPRINT, info);
    }

    /**
     * Keeps the latest metrics report waiting to be sent.
     */
    public static void saveQueuedNetworkMetrics(Context context, DeviceNetworkMetrics metrics) {
        // Each save overwrites the previous report under the same key, so only the latest one is
        // kept.
        write(context, KEY_QUEUED_NETWORK_METRICS, metrics);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static <T> T read(Context context, String key, Type type) {
        String json = getPreferences(context).getString(key, null);
        // A missing key returns null before Gson is called.
        if (json == null) {
            return null;
        }
        try {
            // Gson returns null for the JSON literal null. Malformed text or a type mismatch
            // throws JsonParseException, whose subclass JsonSyntaxException covers syntax errors.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            // A corrupt value is logged and treated as absent instead of crashing the caller. The
            // bad text stays stored until the next save replaces it.
            Logger.e(e);
            return null;
        }
    }

    private static void write(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            // Null removes the key instead of storing the JSON text null, so the next read takes
            // the not-found path.
            editor.remove(key);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new value.
        editor.apply();
    }
}
