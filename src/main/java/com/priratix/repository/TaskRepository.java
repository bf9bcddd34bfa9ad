/*
 * Keeps the app's in-memory copy of task lists, completed tasks, watched playlist items, gifs and
 * mobile config. It fetches them through NetworkApi, GiphyClient and TaskService, and persists
 * most of them through SettingsStore. One lazily created instance loads the stored lists at
 * construction and indexes play and work tasks by parse id into maps that findTask, clearAnswers
 * and removeTask rely on, so any path that replaces those lists must rebuild or update the maps.
 * Fetch methods wrap the caller's callback, update the cache on success, then forward the result,
 * while failures pass through unchanged. It also handles Parse login by session token, logout and
 * profile updates, and refreshes config and gifs in the background when they are read.
 */
package com.priratix.repository;

import android.location.Location;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.priratix.AppContext;
import com.priratix.callback.AdIdCallback;
import com.priratix.callback.GifCallback;
import com.priratix.callback.CompletedTasksCallback;
import com.priratix.callback.CompletionCallback;
import com.priratix.callback.LocationCallback;
import com.priratix.callback.MobileConfigCallback;
import com.priratix.callback.RefreshCallback;
import com.priratix.callback.RequestCallback;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.callback.VoidCallback;
import com.priratix.model.Answer;
import com.priratix.model.BaseTask;
import com.priratix.model.CompletedTask;
import com.priratix.model.DeviceNetworkMetrics;
import com.priratix.model.GiphyGif;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.PlayTask;
import com.priratix.model.TaskQuestion;
import com.priratix.model.WatchTask;
import com.priratix.model.WatchedPlaylistItem;
import com.priratix.model.Withdrawal;
import com.priratix.model.WorkTask;
import com.priratix.network.DataStore;
import com.priratix.network.GiphyClient;
import com.priratix.network.NetworkApi;
import com.priratix.network.TaskService;
import com.priratix.telemetry.Logger;
import com.priratix.util.AppPreferences;
import com.priratix.util.DeviceInfo;
import com.priratix.util.DeviceUtils;
import com.priratix.util.IntervalTimer;
import com.priratix.util.SettingsStore;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Single shared cache; it can only be obtained through getInstance, since the constructor is
 * private.
 */
public class TaskRepository {

    /** Unique task instance */
    private static volatile TaskRepository instance = null;

    // the time that we last loaded gifs online.
    private long lastGifLoadTime = 0L;

    /**
     * Map that contains the play tasks, parse id as the key
     */
    private Map<String, PlayTask> playTaskMap;

    /**
     * Map that contains the work tasks, parse id as the key
     */
    private Map<String, WorkTask> workTaskMap;

    /**
     * Gates background config refreshes in getMobileConfig; fetchMobileConfig starts it after a
     * non-null config arrives and refreshMobileConfig starts it on failure.
     */
    private IntervalTimer mobileConfigThrottle = new IntervalTimer("load mobile config", 6, TimeUnit.HOURS);

    /**
     * Replaced wholesale by fetchMyTasks, which empties it when no user is logged in; every
     * replacement goes through setCompletedTasks and is persisted.
     */
    private List<CompletedTask> completedTasks;
    private List<PlayTask> playTasks;
    private List<WatchTask> watchTasks;
    private List<WorkTask> workTasks;
    private List<OfferwallTask> offerwallTasks;
    private List<WatchedPlaylistItem> watchedPlaylistItems;
    /**
     * Held in memory only: unlike the task lists it is neither loaded in the constructor nor
     * saved, so it is null until fetchWithdrawals succeeds.
     */
    private List<Withdrawal> withdrawals;
    /**
     * Starts null and is set only by setGifs, which also records lastGifLoadTime.
     */
    private List<GiphyGif> gifs;

    /**
     * Last config restored from storage or fetched; a failed or null fetch leaves it unchanged.
     */
    private MobileConfig mobileConfig;

    private NetworkApi networkApi;
    private GiphyClient giphyClient;

    /**
     * Private constructor that has a reference to the API
     */
    private TaskRepository() {
        // Restores the lists that the set and save methods below persist through SettingsStore.
        this.completedTasks = SettingsStore.getCompletedTasks(AppContext.getContext());
        this.playTasks = SettingsStore.getPlayTasks(AppContext.getContext());
        this.watchTasks = SettingsStore.getWatchTasks(AppContext.getContext());
        this.workTasks = SettingsStore.getWorkTasks(AppContext.getContext());
        this.offerwallTasks = SettingsStore.getOfferwallTasks(AppContext.getContext());
        this.watchedPlaylistItems = SettingsStore.getWatchedPlaylistItems(AppContext.getContext());
        this.mobileConfig = SettingsStore.getMobileConfig(AppContext.getContext());

        this.networkApi = new NetworkApi();
        this.giphyClient = new GiphyClient();

        // Builds the lookup maps after the lists are loaded; findTask and removeTask dereference
        // these maps without null checks, so they must exist before any other method runs.
        indexPlayTasks();
        indexWorkTasks();
    }

    /**
     * @return the shared repository instance
     */
    public static TaskRepository getInstance() {
        // Double-checked locking: the unsynchronized read skips the lock once the instance exists,
        // and because the field is volatile a thread that sees it non-null also sees a fully
        // constructed repository.
        if (instance == null) {
            synchronized (TaskRepository.class) {
                // Double check
                if (instance == null) {
                    instance = new TaskRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the Play Tasks based on their parse id
     * @return built task map
     */
    private Map<String, PlayTask> indexPlayTasks() {
        // Always replaces the map, so ids no longer in playTasks stop resolving. With duplicate
        // ids the first task in list order wins: for ids [a, b, a] the map holds the first a and
        // b.
        playTaskMap = new HashMap<>();
        if (playTasks != null) {
            for (PlayTask task : playTasks) {
                if (!playTaskMap.containsKey(task.getParseId())) {
                    playTaskMap.put(task.getParseId(), task);
                }
            }
        }
        return playTaskMap;
    }

    /**
     * Caches the Work Tasks based on their parse id
     * @return built task map
     */
    private Map<String, WorkTask> indexWorkTasks() {
        // Same rules as indexPlayTasks: a fresh map, with the first occurrence kept for each parse
        // id.
        workTaskMap = new HashMap<>();
        if (workTasks != null) {
            for (WorkTask task : workTasks) {
                if (!workTaskMap.containsKey(task.getParseId())) {
                    workTaskMap.put(task.getParseId(), task);
                }
            }
        }
        return workTaskMap;
    }

    /**
     * Resets every question of the task found by findTask to a new empty Answer. The task object
     * is the same one held in the stored list, so saving the list persists the reset; an unknown
     * id or a task without questions does nothing.
     */
    public void clearAnswers(String taskId) {
        BaseTask task = findTask(taskId);
        if (task != null && task.getQuestions() != null) {
            for (TaskQuestion q : task.getQuestions()) {
                q.setAnswer(new Answer());
            }

            // Anything not found in the work map came from the play map, so the else branch saves
            // play tasks.
            if (task instanceof WorkTask) {
                saveWorkTasks();
            } else {
                savePlayTasks();
            }
        }
    }

    /**
     * Stores the fetched page in memory only and forwards it; page and size go unchanged to
     * NetworkApi.
     */
    public void fetchWithdrawals(int page, int size, final GifCallback callback) {
       networkApi.fetchWithdrawals(page, size, new GifCallback() {
        @Override
        public void onSuccess(final List list) {
            setWithdrawals(list);
            callback.onSuccess(list);
        }

        @Override
        public void onFailure(String message, int statusCode) {
            callback.onFailure(message, statusCode);
        }
    });
    }

    public void fetchOfferwallTasks(final GifCallback callback) {
        networkApi.fetchOfferwallTasks(new GifCallback() {
            @Override
            public void onSuccess(final List list) {
                // A null or empty result keeps the previous offerwall tasks, but the caller still
                // receives that result.
                if (list != null && list.size() > 0) {
                    setOfferwallTasks(list);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(message, statusCode);
            }
        });
    }

    public void fetchPlayTasks(final GifCallback callback) {
        networkApi.fetchPlayTasks(new GifCallback() {
            @Override
            public void onSuccess(List list) {
                // Unlike offerwall and watch tasks, an empty non-null list does replace the cached
                // play tasks, and setPlayTasks then rebuilds the index and persists it.
                if (list != null) {
                    setPlayTasks(list);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(message, statusCode);
            }
        });
    }

    public void fetchWatchTasks(final GifCallback callback) {
        networkApi.fetchWatchTasks(new GifCallback() {
            @Override
            public void onSuccess(List list) {
                // Empty results keep the existing watch tasks, as with offerwall tasks.
                if (list != null && list.size() > 0) {
                    setWatchTasks(list);
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(message, statusCode);
            }
        });
    }

    /**
     * callback may be null here, unlike most fetch methods. The caller receives the merged list,
     * not just the fetched page.
     */
    public void fetchNearbyWorkTasks(final Location location, final Double distance, final boolean refresh, final GifCallback callback) {
        networkApi.fetchNearbyWorkTasks(location, distance, new GifCallback() {
            @Override
            public void onSuccess(List list) {
                // A null or empty result leaves stored work tasks and the index untouched, even
                // when refresh is true, and reports an empty list.
                if (list != null && list.size() > 0) {
                    List currentList = mergeWorkTasks(list, refresh);
                    setWorkTasks(currentList);
                    if (callback != null) {
                        callback.onSuccess(currentList);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(new ArrayList());
                    }
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                if (callback != null) {
                    callback.onFailure(message, statusCode);
                }
            }
        });
    }

    /**
     * Builds the new work task list from a fetched page. When refresh is false and at most 200
     * tasks are stored, the page is merged into a copy of the existing list: a task whose parse id
     * is already indexed replaces the equal entry found by indexOf, which uses equals, and a new
     * id is indexed and appended. Example: 150 stored and a page of 10 with 3 known ids gives 150
     * + 7 = 157 tasks.
     */
    private List<WorkTask> mergeWorkTasks(List<WorkTask> list, boolean refresh) {
        // removes all current tasks if refresh is enabled, and updates existing task information
        List<WorkTask> currentList = new ArrayList<>();

        // More than 200 stored tasks is handled like a refresh. Clearing both the field and the
        // map here sends every fetched task through the add branch, so with 201 stored the result
        // holds only the new page.
        if (refresh || workTasks == null || workTasks.size() > 200) {
            workTasks = new ArrayList<>();
            workTaskMap = new HashMap<>();

        } else {
            // merge with newly retrieved tasks
            currentList.addAll(workTasks);
        }

        for (WorkTask task : list) {
            // Duplicates within one page: the first copy is added, and later copies land in this
            // branch and overwrite it in place.
            if (workTaskMap.containsKey(task.getParseId())) {
                // replace existing task data
                int index = currentList.indexOf(task);
                // If no equal entry is in currentList, the fetched task is not added.
                if (index >= 0) {
                    currentList.set(index, task);
                }
            } else {
                // add new task
                workTaskMap.put(task.getParseId(), task);
                currentList.add(task);
            }
        }

        return currentList;
    }

    /**
     * setGifs also stamps lastGifLoadTime, which getGifs uses to decide when to reload.
     */
    public void fetchGifs(final GifCallback callback) {
        giphyClient.fetchTrending(new GifCallback() {
            @Override
            public void onSuccess(final List list) {
                setGifs(list);
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(message, statusCode);
            }
        });
    }

    /**
     * Fire-and-forget: nothing is cached and no callback is taken.
     */
    public void submitEvent(final DeviceInfo info) {
        networkApi.submitEvent(info);
    }

    public void reportNetworkMetrics(final DeviceNetworkMetrics metrics) {
        networkApi.reportNetworkMetrics(metrics);
    }

    /**
     * The listener goes straight to NetworkApi; the repository keeps no state for requests.
     */
    public void submitRequest(String email, String taskname, final RequestCallback listener) {
        networkApi.submitRequest(email, taskname, listener);
    }

    /**
     * Requires a non-null callback on every path.
     */
    public void fetchMyTasks(final GifCallback callback) {
        if (ParseUserProxy.isUserLoggedIn()) {
            TaskService.getInstance().loadMyTasks(new CompletedTasksCallback() {
                @Override
                public void onTasksLoaded(List<CompletedTask> completedTasks, ParseException error) {
                    if (error == null) {
                        setCompletedTasks(completedTasks);
                        callback.onSuccess(completedTasks);
                    } else {
                        // An invalid session also signs the user out through AppContext, and the
                        // logout result is only logged. In every error case the caller gets a
                        // failure with the Parse error code.
                        if (error.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                            Logger.d("Parse - Invalid session token");
                            AppContext.logOutUser(new VoidCallback() {
                                @Override
                                public void onSuccess() {
                                    Logger.v("Logout user succeeded");
                                }

                                @Override
                                public void onFailure(String message, int statusCode) {
                                    Logger.v("Logout user failed: " + message);
                                }
                            });
                        }
                        callback.onFailure("Could not update MyTasks", error.getCode());
                    }
                }
            });
        } else {
            // Don't have a user yet. Clear the task list
            setCompletedTasks(new ArrayList<CompletedTask>());
            // With no user, the completed tasks are cleared and the empty list is persisted, then
            // the caller gets an empty list as a success.
            callback.onSuccess(new ArrayList<CompletedTask>());
        }
    }

    /**
     * Sends the map to TaskService.updateProfile; callback is optional, and a Parse error is
     * forwarded with its localized message and code.
     */
    public void submitTaskData(final Map<String, Object> taskData, final VoidCallback callback) {
        TaskService.getInstance().updateProfile(taskData, new CompletionCallback() {
            @Override
            public void onComplete(ParseException error) {
                if (callback != null) {
                    if (error == null) {
                        callback.onSuccess();
                    } else {
                        error.printStackTrace();
                        callback.onFailure(error.getLocalizedMessage(), error.getCode());
                    }
                }
            }
        });
    }

    /**
     * Get a list of completed tasks
     * @return complete tasks
     */
    public List<CompletedTask> getCompletedTasks() {
        return completedTasks;
    }

    /**
     * Replaces the cached list and persists it in the same step, so memory and storage hold the
     * same tasks.
     */
    public void setCompletedTasks(List<CompletedTask> tasks) {
        this.completedTasks = tasks;
        SettingsStore.saveCompletedTasks(AppContext.getContext(), tasks);
    }

    /**
     * Get a list of play tasks
     * @return play tasks
     */
    public List<PlayTask> getAllPlayTasks() {
        // Returns a new list on each call, with offerwall tasks first and then play tasks; adding
        // offerwall tasks compiles because OfferwallTask is a PlayTask. Editing the result does
        // not change the cache, though the task objects are shared.
        ArrayList<PlayTask> all = new ArrayList<>();
        if (offerwallTasks != null && offerwallTasks.size() > 0) {
            all.addAll(offerwallTasks);
        }

        if (playTasks != null && playTasks.size() > 0) {
            all.addAll(playTasks);
        }
        return all;
    }


    /**
     * Get a list of watch tasks
     * @return watch tasks
     */
    public List<WatchTask> getWatchTasks() {
        // Always returns a non-null copy, empty when nothing is cached.
        if (watchTasks != null && watchTasks.size() > 0) {
            return new ArrayList<>(watchTasks);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the first watch task whose offerwall name matches ignoring case; a null name matches
     * nothing because equalsIgnoreCase(null) is false.
     */
    public WatchTask findWatchTask(String name) {
        if (watchTasks != null) {
            for (WatchTask task : watchTasks) {
                if (task.getOfferwallName().equalsIgnoreCase(name)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Same first-match, case-insensitive lookup, over the watched playlist items.
     */
    public WatchedPlaylistItem findWatchedPlaylistItem(String name) {
        if (watchedPlaylistItems != null) {
            for (WatchedPlaylistItem item : watchedPlaylistItems) {
                if (item.getOfferwallName().equalsIgnoreCase(name)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Upserts by equals: an equal item is replaced in place, otherwise the item is appended, and
     * then the whole list is persisted.
     */
    public void saveWatchedPlaylistItem(WatchedPlaylistItem item) {
        if (watchedPlaylistItems == null) {
            watchedPlaylistItems = new ArrayList<>();
            watchedPlaylistItems.add(item);
        } else {
            if (watchedPlaylistItems.contains(item)) {
                int index = watchedPlaylistItems.indexOf(item);
                watchedPlaylistItems.set(index, item);
            } else {
                watchedPlaylistItems.add(item);
            }
        }
        SettingsStore.saveWatchedPlaylistItems(AppContext.getContext(), watchedPlaylistItems);
    }

    /**
     * Saves the newest withdrawals.
     * @param withdrawals newest withdrawals.
     */
    public void setWithdrawals(List<Withdrawal> withdrawals) {
        this.withdrawals = withdrawals;
    }

    /**
     * Private because only fetchOfferwallTasks replaces offerwall tasks; it persists them right
     * away.
     */
    private void setOfferwallTasks(List<OfferwallTask> tasks) {
        this.offerwallTasks = tasks;
        saveOfferwallTasks();
    }

    /**
     * Re-indexing before saving keeps findTask consistent with the new list; ids missing from it
     * stop resolving.
     */
    public void setPlayTasks(List<PlayTask> tasks) {
        this.playTasks = tasks;
        indexPlayTasks();
        savePlayTasks();
    }

    public void setWatchTasks(List<WatchTask> tasks) {
        this.watchTasks = tasks;
        saveWatchTasks();
    }

    public void savePlayTasks() {
        SettingsStore.savePlayTasks(AppContext.getContext(), playTasks);
    }

    public void saveOfferwallTasks() {
        SettingsStore.saveOfferwallTasks(AppContext.getContext(), offerwallTasks);
    }

    public void saveWatchTasks() {
        SettingsStore.saveWatchTasks(AppContext.getContext(), watchTasks);
    }

    /**
     * Get a list of work tasks
     * @return work tasks
     */
    public List<WorkTask> getWorkTasks() {
        return workTasks;
    }

    /**
     * Does not touch workTaskMap; fetchNearbyWorkTasks updates the map inside mergeWorkTasks
     * before calling this.
     */
    public void setWorkTasks(List<WorkTask> tasks) {
        this.workTasks = tasks;
        saveWorkTasks();
    }

    public void saveWorkTasks() {
        SettingsStore.saveWorkTasks(AppContext.getContext(), workTasks);
    }

    /**
     * Looks up the task by its parse id
     * @param parseId of the task to fetch
     * @return task, null if not found
     */
    public BaseTask findTask(String parseId) {
        // Work tasks are checked first, so an id present in both maps resolves to the work task.
        // Unknown ids return null.
        if (workTaskMap.containsKey(parseId)) {
            return workTaskMap.get(parseId);
        } else if (playTaskMap.containsKey(parseId)) {
            return playTaskMap.get(parseId);
        }
        return null;
    }

    /**
     * Remove the task from the various maps and collections
     * @param parseId of the task to remove
     */
    private void removeTask(String parseId) {
        // Removes the task from its list by equals and from the map by id, then persists only the
        // list that changed. Unknown ids are ignored.
        if (workTaskMap.containsKey(parseId)) {
            WorkTask task = workTaskMap.get(parseId);
            workTasks.remove(task);
            workTaskMap.remove(parseId);
            saveWorkTasks();
        } else if (playTaskMap.containsKey(parseId)) {
            PlayTask task = playTaskMap.get(parseId);
            playTasks.remove(task);
            playTaskMap.remove(parseId);
            savePlayTasks();
        }
    }

    /**
     * Refreshes the current user if one is logged in
     * @param callback called when refresh has completed
     */
    public void refreshUser(final RefreshCallback callback) {
        // The callback fires whether or not the fetch succeeded; the ParseException is not passed
        // on.
        if (ParseUserProxy.isUserLoggedIn()) {
            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (callback != null) {
                        callback.onRefreshed();
                    }
                }
            });
        } else {
            // No user is logged in, pass it along
            if (callback != null) {
                callback.onRefreshed();
            }
        }
    }

    /**
     * Runs on the calling thread: the DataStore check returns its answer directly, and the
     * callback is invoked before this method returns. The stored value is compared with equals, so
     * a change in letter case counts as an update and goes through the in-use check.
     */
    public void updatePaypalEmail(String email, final ResolvedTagListener<String> callback) {
        if (ParseUserProxy.isUserLoggedIn()) {
            ParseUser current = ParseUser.getCurrentUser();
            if (current != null) {
                String oldEmail = current.getString("payPalEmail");

                // When no payPalEmail is stored, the new one is always checked and saved.
                if (oldEmail != null && oldEmail.equals(email)) {
                    // no update has occurred
                    callback.onSuccess(email);
                } else {
                    try {
                        boolean inUse = DataStore.getInstance().isPaypalEmailInUse(email);
                        if (!inUse) {
                            DataStore.getInstance().savePaypalEmail(email);
                            callback.onSuccess(email);
                        } else {
                            // An address already in use fails with 400 and nothing is saved.
                            callback.onFailure("Paypal email already in use", HttpURLConnection.HTTP_BAD_REQUEST);
                        }
                    } catch (ParseException e) {
                        callback.onFailure(e.getLocalizedMessage(), e.getCode());
                    }
                }
            } else {
                callback.onFailure("Unable to update paypal email", HttpURLConnection.HTTP_BAD_REQUEST);
            }
        } else {
            callback.onFailure("Unauthorized", HttpURLConnection.HTTP_UNAUTHORIZED);
        }
    }

    /**
     * Fetches the mobile config
     * @param callback passes config to callback
     */
    public void fetchMobileConfig(final ResolvedTagListener<MobileConfig> callback) {
        // A null config on success keeps the previous one and does not restart the throttle; the
        // caller then receives the cached value.
        networkApi.fetchMobileConfig(new MobileConfigCallback() {
            @Override
            public void onSuccess(MobileConfig mobileConfig) {
                if (mobileConfig != null) {
                    TaskRepository.this.mobileConfig = mobileConfig;
                    SettingsStore.saveMobileConfig(AppContext.getContext(), mobileConfig);
                    mobileConfigThrottle.start();
                }
                callback.onSuccess(TaskRepository.this.mobileConfig);
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(message, statusCode);
            }
        });
    }

    /**
     * Refreshes the cached mobile config in the background.
     */
    private void refreshMobileConfig() {
        // Has no caller to report to: a success only logs the config.
        fetchMobileConfig(new ResolvedTagListener<MobileConfig>() {
            @Override
            public void onSuccess(MobileConfig config) {
                Logger.d(String.valueOf(config));
            }

            @Override
            public void onFailure(String message, int statusCode) {
                Logger.e(message + " statusCode " + statusCode);
                // Restarts the throttle on failure as well, so a failed refresh and a successful
                // one both reset the timer that getMobileConfig checks.
                mobileConfigThrottle.start();
            }
        });
    }

    /**
     * Gets the latest config. Refreshes in background if cache is stale.
     * @return latest cached config
     */
    public MobileConfig getMobileConfig() {
        // Returns the cached config immediately; the refresh triggered here completes later, so
        // this call never sees its result.
        if (mobileConfigThrottle.checkElapsed()) {
            refreshMobileConfig();
        }
        return mobileConfig;
    }

    /**
     * Reads the cache without checking the throttle or starting a refresh.
     */
    public MobileConfig getCachedMobileConfig() {
        return mobileConfig;
    }

    /**
     * Logs in the user with login tokens, and links it to parse
     * @param callback when login completes
     */
    public void loginWithToken(final ResolvedTagListener<String> callback) {
        // Login runs in two steps: NetworkApi supplies a session token, then becomeUser signs in
        // with it. Only a failure in ParseUser.become becomes a 401; on success the token is
        // passed back.
        networkApi.fetchLoginToken(new ResolvedTagListener<String>() {
            @Override
            public void onSuccess(String token) {
                if (becomeUser(token)) {
                    callback.onSuccess(token);
                } else {
                    callback.onFailure("Login Failed", HttpURLConnection.HTTP_UNAUTHORIZED);
                }
            }

            @Override
            public void onFailure(String message, int statusCode) {
                callback.onFailure(message, statusCode);
            }
        });
    }

    /**
     * Only a successful location update removes the task from the local cache and storage; on
     * failure the cache is unchanged.
     */
    public void submitTaskCompletion(final BaseTask task, Location location, final VoidCallback callback) {
        TaskService.getInstance().updateLocation(task, location, new CompletionCallback() {
            @Override
            public void onComplete(ParseException error) {
                if (error == null) {
                    removeTask(task.getParseId());
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(error.getLocalizedMessage(), error.getCode());
                    }
                }
            }
        });
    }

    /**
     * Clears preferences and the Parse session, then detaches the installation by setting its
     * owner fields to JSON null. The installation save is synchronous and its failure is only
     * logged, so callback.onSuccess runs in every case and callback must not be null.
     */
    public void logOut(VoidCallback callback) {
        AppPreferences.getInstance().resetAll();
        ParseUser.logOut();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null) {
            installation.put("owner", JSONObject.NULL);
            installation.put("owner_id", JSONObject.NULL);
            try {
                installation.save();
            } catch (ParseException e) {
                Logger.e(e);
            }
        }

        callback.onSuccess();
    }

    /**
     * Attempts to become a user, by logging in with the session token. There are some steps
     * we need to do at login to ensure the user is correctly linked
     * @param token sessions token to login with
     * @return true if successful, false otherwise.
     */
    private boolean becomeUser(String token) {
        // Only a failure of ParseUser.become returns false. A failure to link the user or to save
        // the installation is logged and still counts as a successful login.
        try {
            ParseUser.become(token);
            ParseUser current = ParseUser.getCurrentUser();

            try {
                DataStore.getInstance().linkUser(current);
            } catch (ParseException e) {
                Logger.e(e);
            }

            // mark the app as authorized and link the installation to the user
            try {
                // The authorized flag is set before the installation save, so it stays set even if
                // that save throws.
                AppPreferences.getInstance().setAuthorized(true);
                ParseInstallation.getCurrentInstallation().put("owner_id", current.getObjectId());
                ParseInstallation.getCurrentInstallation().save();
            } catch (ParseException e) {
                Logger.e(e);
            }
            return true;
        } catch (ParseException e) {
            Logger.e(e);
            return false;
        }
    }

    public void updateLocation(double radius, Location location, LocationCallback listener) {
        // Adds the current Parse installation id to the request; the listener is passed through
        // unchanged.
        networkApi.updateLocation(radius, location, ParseInstallation.getCurrentInstallation().getInstallationId(), listener);
    }

    public void fetchWithAdvertisingId(final GifCallback callback) {
        // The network request starts only inside the AdIdCallback, after DeviceUtils delivers the
        // info, and the caller's callback goes to NetworkApi unwrapped.
        new DeviceUtils().fetchAdvertisingId(new AdIdCallback() {
            @Override
            public void onAdvertisingInfo(AdvertisingIdClient.Info info) {
                networkApi.fetchWithAdvertisingId(info.getId(), callback);
            }
        });
    }

    public void fetchSettings(final GifCallback callback) {
        networkApi.fetchSettings(callback);
    }

    public void fetchCampaign(BaseTask task, final GifCallback callback) {
        // Sends only the task's campaign parse id; the task must not be null.
        networkApi.fetchCampaign(task.getCampaignParseId(), callback);
    }

    /**
     * Returns whatever is cached now, which is null until a fetch succeeds, and may start a reload
     * that updates the cache later.
     */
    public List<GiphyGif> getGifs() {
        // return the currently cached ones first
        List<GiphyGif> cachedGifs = this.gifs;

        // load new gifs in the background once the cached ones are older than 30 minutes
        long elapsed = SystemClock.elapsedRealtime() - lastGifLoadTime;
        // Integer division counts whole minutes, so a reload needs at least 31 full minutes: 30
        // min 59 s gives 30 and is skipped, while 31 min gives 31 and reloads. Because
        // lastGifLoadTime starts at 0, the first check measures time since boot, and a failed
        // fetch leaves the stamp unchanged, so the next call tries again.
        if ((elapsed / DateUtils.MINUTE_IN_MILLIS) > 30) {
            fetchGifs(new GifCallback() {
                @Override
                public void onSuccess(List list) {
                    Logger.d("loaded some new gifs in the background");
                }

                @Override
                public void onFailure(String message, int statusCode) {
                    Logger.e("Failed to load new gifs in the background");
                }
            });
        }
        return cachedGifs;
    }

    private void setGifs(List<GiphyGif> gifs) {
        // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
        // changes, so the 30-minute check in getGifs measures real elapsed time.
        this.gifs = gifs;
        this.lastGifLoadTime = SystemClock.elapsedRealtime();
    }
}
