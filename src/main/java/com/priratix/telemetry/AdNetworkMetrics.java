package com.priratix.telemetry;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonSyntaxException;
import com.priratix.callback.MetricsStoredCallback;
import com.priratix.AppContext;
import com.priratix.repository.TaskRepository;
import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.util.DeviceInfo;
import com.priratix.util.GsonFactory;
import com.priratix.util.SettingsStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A singleton to contain ad network usage metrics.<br/>
 * Contains daily and hourly metrics for:
 * <ul>
 * <li>Requests, skipped, success, failures</li>
 * <li>Waterfall attempt, success</li>
 * <li>Ad clicks</li>
 * <li>Play success</li>
 * <li>Play failure</li>
 * </ul>
 */
public class AdNetworkMetrics {

    /**
     * Keys are prefix + network name + suffix; for a network named "Net" this gives
     * "AN/Net/Requests/Total". The two waterfall keys take neither a prefix nor a network name.
     */
    private static final String METRIC_NAME_PREFIX = "AN/";
    private static final String REQUESTS_SUFFIX = "/Requests/Total";
    private static final String REQUEST_SKIPPED_SUFFIX = "/Requests/Skipped";
    private static final String REQUEST_SUCCESS_SUFFIX = "/Requests/Success";
    private static final String REQUEST_FAILURE_SUFFIX = "/Requests/Failure";
    private static final String WATERFALL_ATTEMPT = "Waterfall/Video/Attempts";
    private static final String WATERFALL_SUCCESS = "Waterfall/Video/Success";
    private static final String AD_CLICKED_SUFFIX = "/Clicked/Total";
    private static final String PLAY_SUCCESS_SUFFIX = "/Plays/Success";
    private static final String PLAY_FAILURE_SUFFIX = "/Plays/Failure";

    /**
     * Each of these preference keys holds one JSON MetricsRecord. Renaming a key leaves the counts
     * stored under the old one unread.
     */
    private static final String SHARED_PREF_DAILY_METRICS = "ad_network_usage_daily_metrics";
    private static final String SHARED_PREF_HOURLY_METRICS = "ad_network_usage_hourly_metrics";

    private static AdNetworkMetrics _instance;

    /**
     * At a rollover the registry is replaced with a new one, not cleared. A Counter fetched before
     * the rollover still belongs to the old registry.
     */
    private MetricRegistry hourlyMetrics = new MetricRegistry();
    private MetricRegistry dailyMetrics = new MetricRegistry();

    /**
     * These are the hour stamp and day stamp of the counts now held. They are null until loaded
     * from preferences or set by the first counter lookup.
     */
    private DateTime lastRecordDate;
    private DateTime lastRecordDay;

    /**
     * This holds only the newest queued record. The delayed runnable reads the field when it
     * fires, not when it was posted.
     */
    private DeviceNetworkMetrics metricsForLastHour;

    private final Object lock = new Object();

    /**
     * This stays false while the constructor loads stored counts. The load path therefore never
     * rolls over or sends, even when the stored stamp is old. The first lookup after construction
     * then rolls over, and the stale hour is sent.
     */
    private boolean metricsInitialized = false;

    /**
     * Daily counts load before hourly ones. Both loads take the lock and read SharedPreferences,
     * so the first Instance() call does disk I/O.
     */
    private AdNetworkMetrics() {
        if (loadDailyMetrics()) {
            Logger.d("Loaded network daily metrics");
        } else {
            Logger.d("Failed to load network daily metrics");
        }

        if (loadHourlyMetrics()) {
            Logger.d("Loaded network hourly metrics");
        } else {
            Logger.d("Failed to load network hourly metrics");
        }

        metricsInitialized = true;
    }

    public static synchronized AdNetworkMetrics Instance() {
        if (_instance == null) {
            _instance = new AdNetworkMetrics();
        }

        return _instance;
    }

    /**
     * Records a waterfall attempt
     */
    public void recordWaterfallAttempt() {

        Logger.i(WATERFALL_ATTEMPT + " + 1");

        // Every record method bumps both registries. The hourly lookup may first close and queue
        // the previous hour.
        getOrCreateCounter(WATERFALL_ATTEMPT).inc();
        getOrCreateDailyCounter(WATERFALL_ATTEMPT).inc();
    }

    /**
     * Records a waterfall sucess
     */
    public void recordWaterfallSuccess() {

        Logger.i(WATERFALL_SUCCESS + " + 1");

        getOrCreateCounter(WATERFALL_SUCCESS).inc();
        getOrCreateDailyCounter(WATERFALL_SUCCESS).inc();
    }

    /**
     * Increments the request counter
     * @param networkName the ad network name
     */
    public void recordRequest(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUESTS_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the daily request count
     * @param networkName the ad network name
     * @return daily request count
     */
    public long getDailyRequestCount(String networkName) {
        // Reading a count creates the counter at zero if it is missing. The key then appears, with
        // zero, in stored records.
        String key = METRIC_NAME_PREFIX + networkName + REQUESTS_SUFFIX;
        return getOrCreateDailyCounter(key).getCount();
    }

    /**
     * Increments the is skipped counter
     * @param networkName the ad network name
     */
    public void recordRequestAdSkipped(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUEST_SKIPPED_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the requests skipped count
     * @param networkName the ad network name
     * @return the count
     */
    public long getDailyRequestAdSkips(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUEST_SKIPPED_SUFFIX;
        return getOrCreateDailyCounter(key).getCount();
    }

    /**
     * Increments the request success counter
     * @param networkName the ad network name
     */
    public void recordRequestAdSuccess(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUEST_SUCCESS_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the request success count
     * @param networkName the ad network name
     * @return the count
     */
    public long getDailyRequestAdSuccesses(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUEST_SUCCESS_SUFFIX;
        return getOrCreateDailyCounter(key).getCount();
    }

    /**
     * Increments the request failure counter
     * @param networkName the ad network name
     */
    public void recordRequestAdFailure(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUEST_FAILURE_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the request failure count
     * @param networkName the ad network name
     * @return the count
     */
    public long getDailyRequestAdFailure(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + REQUEST_FAILURE_SUFFIX;
        return getOrCreateDailyCounter(key).getCount();
    }

    /**
     * Increments the banner ad click counter
     * @param networkName the ad network name
     */
    public void recordAdClick(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + AD_CLICKED_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the daily banner ad click count
     * @param networkName the ad network name
     * @return the count
     */
    public long getDailyBannerAdClicks(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + AD_CLICKED_SUFFIX;
        return getOrCreateDailyCounter(key).getCount();
    }

    /**
     * Increments the play success counter
     * @param networkName the ad network name
     */
    public void recordPlaySuccess(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + PLAY_SUCCESS_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the play success count
     * @param networkName the ad network name
     * @return the count
     */
    public long getPlaySuccesses(String networkName) {
        // This reads the hourly counter, unlike the daily getters, so the value restarts each
        // hour.
        String key = METRIC_NAME_PREFIX + networkName + PLAY_SUCCESS_SUFFIX;
        return getOrCreateCounter(key).getCount();
    }

    /**
     * Records the play failure counter
     * @param networkName the ad network name
     */
    public void recordPlayFailure(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + PLAY_FAILURE_SUFFIX;

        Logger.i(key + " + 1");

        getOrCreateCounter(key).inc();
        getOrCreateDailyCounter(key).inc();
    }

    /**
     * Gets the play failure count
     * @param networkName the ad network name
     * @return the count
     */
    public long getPlayFailures(String networkName) {
        String key = METRIC_NAME_PREFIX + networkName + PLAY_FAILURE_SUFFIX;
        return getOrCreateCounter(key).getCount();
    }

    /**
     * Get or create hourly counter if unavailable.  This will reset the
     * counter if it's the next hour.
     * This method is thread protected.
     */
    private Counter getOrCreateCounter(String key) {

        // One lock guards both registries and both stamps. storeMetrics takes the same lock again,
        // which is allowed because Java monitors are reentrant.
        synchronized (lock) {

            DateTime now = getCurrentDateTime();

            if (lastRecordDate == null) {
                lastRecordDate = now;
                hourlyMetrics = new MetricRegistry();
            } else if (metricsInitialized && !lastRecordDate.isEqual(now)) {
                checkIfMetricsShouldBeSent(new HashMap<String, Counter>(hourlyMetrics.getCounters()));
                lastRecordDate = now;
                hourlyMetrics = new MetricRegistry();

                // This persists the emptied hourly registry and the new stamp, so a restart does
                // not reload the finished hour's counts.
                storeMetrics(null);
            }

            SortedMap<String, Counter> counters = hourlyMetrics.getCounters();
            if (counters.containsKey(key)) {
                return counters.get(key);
            } else {
                return hourlyMetrics.counter(key);
            }
        }
    }

    /**
     * Get or create daily counter if unavailable.  This will reset the
     * counters if it's the next day.
     * This method is thread protected.
     */
    private Counter getOrCreateDailyCounter(String key) {

        synchronized (lock) {

            DateTime today = getToday();

            if (lastRecordDay == null) {
                lastRecordDay = today;
                dailyMetrics = new MetricRegistry();
            } else if (metricsInitialized && !lastRecordDay.isEqual(today)) {
                lastRecordDay = today;
                dailyMetrics = new MetricRegistry();

                storeMetrics(null);
            }

            SortedMap<String, Counter> counters = dailyMetrics.getCounters();
            if (counters.containsKey(key)) {
                return counters.get(key);
            } else {
                return dailyMetrics.counter(key);
            }
        }
    }

    private DateTime getToday() {
        return DateTime.now().withZone(DateTimeZone.UTC).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private DateTime getCurrentDateTime() {
        return DateTime.now().withZone(DateTimeZone.UTC).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
    }

    private void sendPlaySuccessToFabric(String networkName) {
        // send an event to Fabric
        Answers.getInstance().logCustom(new CustomEvent("Ad Play Success")
                .putCustomAttribute("Network", networkName));
    }

    /**
     * record.date is the finished hour's stamp, because the caller has not yet advanced
     * lastRecordDate.
     */
    private void checkIfMetricsShouldBeSent(Map<String, Counter> hourlyCounters) {
        // gather the hourly counters and queue them for sending
        MetricsRecord record = new MetricsRecord();
        record.date = lastRecordDate;
        for (Map.Entry<String, Counter> entry : hourlyCounters.entrySet()) {
            String key = entry.getKey();
            long count = entry.getValue().getCount();
            record.counters.put(key, count);
        }

        sendNetworkMetrics(record);
    }

    /**
     * Save the hourly metrics for later sending
     * @param networkMetricsRecord the hourly metrics to send
     */
    private void sendNetworkMetrics(final MetricsRecord networkMetricsRecord) {
        // A null date or no counters queues nothing, posts nothing and leaves metricsForLastHour
        // as it was.
        if (networkMetricsRecord.date != null && networkMetricsRecord.counters.size() > 0) {
            metricsForLastHour = new DeviceNetworkMetrics();
            metricsForLastHour.setDateTime(networkMetricsRecord.date);
            metricsForLastHour.setAdMetrics(networkMetricsRecord.counters);

            // instance id
            String instanceId = InstanceID.getInstance(AppContext.getContext()).getId();
            metricsForLastHour.setInstanceId(instanceId);

            // device fingerprint
            DeviceInfo deviceInfo = SettingsStore.getDeviceFingerprint(AppContext.getContext());
            // Without a stored fingerprint, the device fields stay unset and the record is still
            // queued.
            if (deviceInfo != null) {
                metricsForLastHour.setOsVersion(deviceInfo.getOsRelease());
                metricsForLastHour.setManufacturer(deviceInfo.getProductBrand());
                metricsForLastHour.setModel(deviceInfo.getProductModel());
                metricsForLastHour.setBuildFingerprint(deviceInfo.getFingerprint());
            }

            // persist the metrics to send later
            SettingsStore.saveQueuedNetworkMetrics(AppContext.getContext(), metricsForLastHour);

            // randomize delay to send
            int delay = getRandDelayMillis();

            // The handler posts to the main looper, so the send runs on the main thread whichever
            // thread caused the rollover. The random delay spreads reports from devices that roll
            // over in the same hour.
            handler.postDelayed(runnableSendMetrics, delay);
        }
    }

    private int getRandDelayMillis() {
        // nextInt excludes its bound: 10 * 60 * 1000 = 600000, so the delay runs from 0 to 599999
        // ms.
        return rand.nextInt(10 * 60 * 1000); // return between values 0 to 10 minutes in milliseconds
    }

    /**
     * Field initializers run before the constructor body, so these are set before the stored
     * counts load.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable runnableSendMetrics = new Runnable() {

        @Override
        public void run() {

            // send the metrics to the server
            if (metricsForLastHour != null) {
                Logger.d("AdNetworkMetrics - Send Metrics to server");
                TaskRepository.getInstance().reportNetworkMetrics(metricsForLastHour);
            }
        }
    };
    private final Random rand = new Random();

    /**
     * Both registries are written, even when the first write fails. The callback gets true only if
     * both commits succeed, and it runs while the lock is held. Rollovers call this with null.
     */
    @SuppressLint("CommitPrefEdits")
    public void storeMetrics(MetricsStoredCallback callback) {

        synchronized (lock) {
            boolean dailyStored = saveMetricsToSharedPrefs(lastRecordDay, dailyMetrics, SHARED_PREF_DAILY_METRICS);
            boolean hourlyStored = saveMetricsToSharedPrefs(lastRecordDate, hourlyMetrics, SHARED_PREF_HOURLY_METRICS);

            if (callback != null) {
                callback.onMetricsStored(dailyStored && hourlyStored);
            }
        }
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded. A null dateTime is
     * stored as given.
     */
    private boolean saveMetricsToSharedPrefs(DateTime dateTime, MetricRegistry registry, String key) {

        MetricsRecord record = new MetricsRecord();
        record.date = dateTime;
        for (Map.Entry<String, Counter> entry : registry.getCounters().entrySet()) {
            String name = entry.getKey();
            long count = entry.getValue().getCount();
            record.counters.put(name, count);
        }

        String recordAsString = GsonFactory.createDateGson().toJson(record);
        Logger.d("storing " + key + ": " + recordAsString);
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit().putString(key, recordAsString).commit();
    }

    /**
     * This method is thread protected.
     * @return true if the daily metrics were loaded
     */
    private boolean loadDailyMetrics() {

        // The stored day is assigned before the counts are re-added, so the lookups below see it.
        // If it is null, the first lookup stamps today and starts a fresh registry. A parse error
        // returns false before any count is added.
        synchronized (lock) {
            String prefString = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getString(SHARED_PREF_DAILY_METRICS, "");

            if (prefString == "") {
                return false;
            } else {
                Logger.d("just loaded daily metrics: " + prefString);
            }

            try {
                MetricsRecord record = GsonFactory.createDateGson().fromJson(prefString, MetricsRecord.class);
                lastRecordDay = record.date;
                for (Map.Entry<String, Long> entry : record.counters.entrySet()) {
                    String key = entry.getKey();
                    long count = entry.getValue();

                    // Each counter is new at this point, so inc(count) restores the stored value
                    // exactly.
                    getOrCreateDailyCounter(key).inc(count);
                }
            } catch (JsonSyntaxException e) {
                Logger.e(e);
                return false;
            }

            return true;
        }
    }

    /**
     * this method is thread protected.
     * @return true if the hourly metrics were loaded
     */
    private boolean loadHourlyMetrics() {

        synchronized (lock) {
            String prefString = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).getString(SHARED_PREF_HOURLY_METRICS, "");

            if (prefString == "") {
                return false;
            } else {
                Logger.d("just loaded hourly metrics: " + prefString);
            }

            try {
                MetricsRecord record = GsonFactory.createDateGson().fromJson(prefString, MetricsRecord.class);
                // This is the same as the daily load. The stamp is set first, and with
                // metricsInitialized still false the stored hour is kept rather than rolled over
                // here.
                lastRecordDate = record.date;
                for (Map.Entry<String, Long> entry : record.counters.entrySet()) {
                    String key = entry.getKey();
                    long count = entry.getValue();

                    getOrCreateCounter(key).inc(count);
                }
            } catch (JsonSyntaxException e) {
                Logger.e(e);
                return false;
            }

            return true;
        }
    }

    /**
     * Gson serializes this shape into preferences, using field names as JSON keys. Renaming date
     * or counters stops stored records from loading. The TreeMap keeps counter keys sorted.
     */
    public class MetricsRecord {

        private DateTime date;
        private Map<String, Long> counters = new TreeMap<>();
    }
}
