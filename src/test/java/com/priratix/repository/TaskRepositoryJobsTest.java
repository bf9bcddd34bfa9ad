/*
 * Drives TaskRepository through its fetch and update calls against Backend, then checks both what
 * the callbacks deliver and what the repository keeps afterwards. Each call reports into an
 * Outcome, whose await blocks until the callback arrives and then exposes ok, status, message,
 * value and list. Tests that need state settled later poll with Backend.await. restarted() clears
 * the singleton's static instance so the next getInstance rebuilds it from stored settings, which
 * is how persistence across a restart is checked. Backend.reset after each test clears server data
 * and sign-ins.
 */
package com.priratix.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.priratix.AppContext;
import com.priratix.Backend;
import com.priratix.Outcome;
import com.priratix.model.BaseTask;
import com.priratix.model.CompletedTask;
import com.priratix.model.GiphyGif;
import com.priratix.model.MobileConfig;
import com.priratix.model.OfferwallTask;
import com.priratix.model.PlayTask;
import com.priratix.model.User;
import com.priratix.model.Withdrawal;
import com.priratix.model.WorkTask;
import com.priratix.network.GiphyClient;
import com.priratix.offerwall.banner.BannerAdWaterfall.DisplayMode;
import com.priratix.offerwall.video.InterstitialAdWaterfall.WaterfallMode;
import com.priratix.throttling.VideoNetworkThrottle;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit.RestAdapter;

/** Jobs 2-5, 8, 9 and 11-16 through the real TaskRepository against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskRepositoryJobsTest {

    /**
     * Taken from the singleton once per test object; after restarted() this field still points at
     * the old instance, which is why restart checks use the returned repository.
     */
    private final TaskRepository repository = TaskRepository.getInstance();

    @After
    public void tearDown() throws Exception {
        Backend.reset();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * Fixes the instance id before the token login so the login resolves to the account that the
     * later counts and amounts belong to.
     */
    private void signInAsDemoUser() throws Exception {
        Backend.useInstanceId("demo-instance");
        Outcome<String> login = new Outcome<>();
        repository.loginWithToken(login);
        assertTrue(login.await().ok);
    }

    private static List<String> titles(List<? extends BaseTask> tasks) {
        List<String> titles = new ArrayList<>();
        for (BaseTask task : tasks) {
            // Offerwall entries are identified by offerwall name and other tasks by title, so one
            // list of strings can check the mixed order.
            titles.add(task instanceof OfferwallTask ? ((OfferwallTask) task).getOfferwallName() : task.getTitle());
        }
        return titles;
    }

    /** A new repository built from what SettingsStore kept, as after a restart of the app. */
    private static TaskRepository restarted() throws Exception {
        // Setting the static field to null discards the singleton; the next getInstance must build
        // a new repository, which can only read what was stored.
        Field instance = TaskRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return TaskRepository.getInstance();
    }

    @Test
    public void mobileConfigGivesProviderOrdersPerModeAndIsReadBackThroughTheThrottle() throws Exception {
        Outcome<MobileConfig> fetched = new Outcome<>();
        repository.fetchMobileConfig(fetched);
        MobileConfig config = (MobileConfig) fetched.await().value;

        // The fetched config is the very object the repository then hands out, not a copy.
        assertSame(config, repository.getMobileConfig());
        List<String> video = Arrays.asList("JWPlayer", "YuMe", "AerServ", "SpotX", "HyprMX", "AdColony3", "Tremor", "InMobi",
                "MillennialMedia", "GoogleImaPlayer");
        assertEquals(video, config.getProviderOrder(WaterfallMode.PostTask));
        List<String> preroll = new ArrayList<>(video);
        // The preroll order is the post-task order with one provider removed, and every other
        // entry keeps its place.
        preroll.remove("HyprMX");
        assertEquals(preroll, config.getProviderOrder(WaterfallMode.Preroll));
        assertEquals(Arrays.asList("AppLovin", "Amazon", "HyprMX"), config.getProviderOrder(WaterfallMode.StaticInterstitial));
        List<String> withStatic = new ArrayList<>(video);
        // The static list's last entry is already in the video order, so the combined order
        // appends only the other two and nothing appears twice.
        withStatic.addAll(Arrays.asList("AppLovin", "Amazon"));
        assertEquals(withStatic, config.getProviderOrder(WaterfallMode.PostTaskWithStaticAds));
        assertEquals(Arrays.asList("AdMob", "Amazon", "RhythmOne"), config.getBannerProviderOrder(DisplayMode.Single));
        assertEquals(Arrays.asList("AdMob", "AerServ", "AerServBannerTier2", "Amazon", "AppLovin", "RhythmOne"),
                config.getBannerProviderOrder(DisplayMode.Multiple));
        assertEquals(12, config.getGifPlaySeconds());
        assertEquals(3, config.getGifAutoStartSeconds());
        // The throttle reads the fetched config: one listed provider is throttled and another is
        // not.
        assertTrue(VideoNetworkThrottle.Instance().shouldThrottle("InMobi"));
        assertFalse(VideoNetworkThrottle.Instance().shouldThrottle("JWPlayer"));
        assertEquals(preroll, restarted().getCachedMobileConfig().getProviderOrder(WaterfallMode.Preroll));

        MobileConfig kept = TaskRepository.getInstance().getCachedMobileConfig();
        // Moves the elapsed clock just past six hours since the config was fetched.
        ShadowSystemClock.advanceBy(Duration.ofHours(6).plusMinutes(1));
        // The old config is still returned at once as the same object while a refetch runs in the
        // background; the await then gives the cached object up to 20000 ms to be replaced.
        assertSame(kept, TaskRepository.getInstance().getMobileConfig());
        Backend.await(() -> TaskRepository.getInstance().getCachedMobileConfig() != kept, 20000);
    }

    @Test
    public void playOfferwallAndWatchTasksComeOfferwallFirstAndReturnAfterARestart() throws Exception {
        // The offerwall and watch fetches are started without waiting; only the play fetch is
        // awaited, and the poll that follows waits until all twelve entries and nine watch tasks
        // are present.
        repository.fetchOfferwallTasks(new Outcome<>());
        repository.fetchWatchTasks(new Outcome<>());
        Outcome<Object> play = new Outcome<>();
        repository.fetchPlayTasks(play);
        play.await();
        Backend.await(() -> repository.getAllPlayTasks().size() == 12 && repository.getWatchTasks().size() == 9, 20000);

        // Ten offerwall names come first, then the two play task titles.
        List<String> expected = Arrays.asList("trialpay", "supersonic", "aarki", "peanut", "nativex", "clicksmob", "cactusmedia",
                "personaly", "vungle", "dailysweepstakes", "Snack Lab", "Pack Studio");
        assertEquals(expected, titles(repository.getAllPlayTasks()));
        // The first play task's id is kept so that the rebuilt repository can be asked to find it.
        String playId = play.<PlayTask>list().get(0).getParseId();

        TaskRepository next = restarted();
        assertEquals(expected, titles(next.getAllPlayTasks()));
        assertEquals("Trending Videos", next.getWatchTasks().get(0).getHeader());
        assertEquals("Snack Lab", next.findTask(playId).getTitle());
        // An offerwall task in JSON with no reward field deserializes with a reward of 0.
        assertEquals(0, new Gson().fromJson("{\"type\":\"offerwall\"}", OfferwallTask.class).getRewardAmount(), 0);
    }

    @Test
    public void nearbyWorkTasksAreMergedByIdAndReplacedOnRefresh() throws Exception {
        Location market = at(37.7849, -122.4074);
        Location oakland = at(37.7990, -122.2760);
        List<Outcome<Object>> fetches = new ArrayList<>();
        // Two identical fetches; each Outcome is awaited before the next starts, so the second
        // fetch runs on top of the first one's results.
        for (int i = 0; i < 2; i++) {
            Outcome<Object> fetched = new Outcome<>();
            repository.fetchNearbyWorkTasks(market, 5.0, false, fetched);
            fetches.add(fetched.await());
        }
        // The second fetch replaced the first one's tasks, which still count as the same tasks
        assertTrue(new HashSet<>(repository.getWorkTasks()).containsAll(fetches.get(0).list()));
        Outcome<Object> merged = new Outcome<>();
        repository.fetchNearbyWorkTasks(oakland, 1.0, false, merged);
        // A fetch at a second point without refresh adds to what was kept: the result holds three
        // tasks, and the repository lists the same three in this order.
        assertEquals(3, merged.await().list().size());
        assertEquals(Arrays.asList("800 Market St", "2300 Mission St", "1 Broadway"), addresses(repository.getWorkTasks()));

        Outcome<Object> none = new Outcome<>();
        // A refresh at a point with nothing nearby returns an empty list but leaves the three
        // stored tasks in place.
        repository.fetchNearbyWorkTasks(at(0.5, -30.5), 1.0, true, none);
        assertTrue(none.await().list().isEmpty());
        assertEquals(3, repository.getWorkTasks().size());

        Outcome<Object> refreshed = new Outcome<>();
        // A refresh that does find tasks replaces the store with only those, so a task from the
        // merged list that was not found again can no longer be looked up by id.
        repository.fetchNearbyWorkTasks(oakland, 1.0, true, refreshed);
        refreshed.await();
        assertEquals(Arrays.asList("1 Broadway"), addresses(repository.getWorkTasks()));
        assertNull(repository.findTask(((WorkTask) merged.list().get(0)).getParseId()));
    }

    private static List<String> addresses(List<WorkTask> tasks) {
        List<String> addresses = new ArrayList<>();
        for (WorkTask task : tasks) {
            addresses.add(task.getAddress());
        }
        return addresses;
    }

    @Test
    public void completedTasksHoldOwnAndThirdPartyEntriesNewestFirstAndNoneWhenLoggedOut() throws Exception {
        signInAsDemoUser();
        Outcome<Object> mine = new Outcome<>();
        repository.fetchMyTasks(mine);
        List<CompletedTask> tasks = mine.await().list();

        assertEquals(11, tasks.size()); // 2 own, 9 third-party; the offerwall the app does not know is left out
        int own = 0;
        for (int i = 0; i < tasks.size(); i++) {
            own += tasks.get(i).getType() == CompletedTask.CompletedTaskType.PRIRATIX ? 1 : 0;
            // Each entry's creation time must not be later than the one before it, which means
            // newest first with ties allowed.
            assertTrue(i == 0 || !tasks.get(i).getCreatedAt().after(tasks.get(i - 1).getCreatedAt()));
        }
        assertEquals(2, own);
        // The repository keeps the very list it handed to the callback.
        assertSame(tasks, repository.getCompletedTasks());

        // After a local logout the fetch still succeeds, but with an empty list, and the stored
        // completed tasks are emptied too.
        ParseUser.logOut();
        Outcome<Object> loggedOut = new Outcome<>();
        repository.fetchMyTasks(loggedOut);
        assertTrue(loggedOut.await().list().isEmpty());
        assertTrue(repository.getCompletedTasks().isEmpty());
    }

    @Test
    public void anInvalidSessionLogsTheUserOut() throws Exception {
        JSONObject user = Backend.signIn(null);
        // The session is ended on the server with the user's own token, so the client is left
        // holding a token the server no longer accepts.
        Backend.parse("POST", "logout", new JSONObject(), false, user.getString("sessionToken"));

        Outcome<Object> mine = new Outcome<>();
        repository.fetchMyTasks(mine);
        // The fetch fails with Parse's invalid session code, and the repository also clears the
        // local current user.
        assertFalse(mine.await().ok);
        assertEquals(ParseException.INVALID_SESSION_TOKEN, mine.status);
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void profileUpdateSavesProfileFieldsAndRefusesProtectedOnes() throws Exception {
        String id = Backend.signIn(null).getString("objectId");
        Map<String, Object> profile = new HashMap<>();
        profile.put("firstName", "Robin");
        profile.put("zip", "94110");
        Outcome<Object> saved = new Outcome<>();
        // submitTaskData writes the map's keys onto the signed-in user; reading the user back from
        // the server confirms that both fields were stored.
        repository.submitTaskData(profile, saved);
        assertTrue(saved.await().ok);
        JSONObject stored = Backend.parse("GET", "users/" + id, null, true, null);
        assertEquals("Robin", stored.getString("firstName"));
        assertEquals("94110", stored.getString("zip"));

        Outcome<Object> refused = new Outcome<>();
        // A balance field is refused with the forbidden-operation code instead of being saved.
        repository.submitTaskData(new HashMap<>(Map.of("rewardsBalance", 1000)), refused);
        assertEquals(ParseException.OPERATION_FORBIDDEN, refused.await().status);
    }

    @Test
    public void paypalEmailUnchangedInUseOrSaved() throws Exception {
        Outcome<String> unauthorized = new Outcome<>();
        // With no user signed in, the call reports 401.
        repository.updatePaypalEmail("x@example.com", unauthorized);
        assertEquals(401, unauthorized.status);

        // nanoTime keeps the address unique, so no earlier record can already hold it.
        String own = "own-" + System.nanoTime() + "@example.com";
        String id = Backend.signIn(new JSONObject().put("payPalEmail", own)).getString("objectId");
        Outcome<String> unchanged = new Outcome<>();
        // Submitting the address the account already has counts as success, even though that
        // address is in use by this very account.
        repository.updatePaypalEmail(own, unchanged);
        assertTrue(unchanged.ok);

        Outcome<String> inUse = new Outcome<>();
        // An address held by another account fails with 400 and the in-use message.
        repository.updatePaypalEmail("taken.paypal@example.com", inUse);
        assertEquals("Paypal email already in use", inUse.message);
        assertEquals(400, inUse.status);

        String next = "next-" + System.nanoTime() + "@example.com";
        Outcome<String> saved = new Outcome<>();
        repository.updatePaypalEmail(next, saved);
        // A free address comes back as the result value and is stored on the user on the server.
        assertEquals(next, saved.value);
        assertEquals(next, Backend.parse("GET", "users/" + id, null, true, null).getString("payPalEmail"));
    }

    @Test
    public void withdrawalsComeInPagesNewestFirst() throws Exception {
        Outcome<Object> loggedOut = new Outcome<>();
        // Signed out, a page request fails with 401.
        repository.fetchWithdrawals(0, 2, loggedOut);
        assertEquals(401, loggedOut.await().status);

        signInAsDemoUser();
        Outcome<Object> first = new Outcome<>();
        // Requests page indexes 0 and 1 with two entries each; both requests start before either
        // one is awaited.
        repository.fetchWithdrawals(0, 2, first);
        Outcome<Object> second = new Outcome<>();
        repository.fetchWithdrawals(1, 2, second);
        List<Withdrawal> page1 = first.await().list();
        List<Withdrawal> page2 = second.await().list();

        assertEquals(5.5, page1.get(0).getAmount(), 0);
        assertEquals(7.75, page1.get(1).getAmount(), 0);
        assertEquals(10.5, page2.get(0).getAmount(), 0);
        assertTrue(page2.get(0).isError());
        assertEquals("TX-1001", page2.get(1).getPaymentTransactionId());
        // The last entry of the first page was submitted after the first entry of the second page,
        // so newest-first order holds across the page boundary.
        assertTrue(page1.get(1).getSubmittedDate().after(page2.get(0).getSubmittedDate()));
    }

    @Test
    public void trendingGifsAreKeptAndTheCachedOnesServeWhenTheCallFails() throws Exception {
        // The gif client's API is a static field; swapping it lets one test move between a working
        // service and one whose calls fail.
        Field api = GiphyClient.class.getDeclaredField("api");
        api.setAccessible(true);
        Object working = api.get(null);
        // Builds an adapter for the same interface type, pointed at a local address that this test
        // treats as unreachable.
        Object unreachable = new RestAdapter.Builder().setEndpoint("http://127.0.0.1:9").build().create(api.getType());

        api.set(null, unreachable);
        Outcome<Object> nothingCached = new Outcome<>();
        repository.fetchGifs(nothingCached);
        // With nothing cached yet, a failed call reports 500.
        assertEquals(500, nothingCached.await().status);

        api.set(null, working);
        Outcome<Object> trending = new Outcome<>();
        repository.fetchGifs(trending);
        List<GiphyGif> gifs = trending.await().list();
        assertFalse(gifs.isEmpty());
        assertTrue(gifs.get(0).getUrl().endsWith(".webp"));
        // A successful fetch stores that same list in the repository.
        assertSame(gifs, repository.getGifs());

        api.set(null, unreachable);
        Outcome<Object> cached = new Outcome<>();
        repository.fetchGifs(cached);
        // When the call fails again, the cached list is served, with the same first entry and the
        // same size.
        assertEquals(gifs.get(0).getUrl(), cached.await().<GiphyGif>list().get(0).getUrl());
        assertEquals(gifs.size(), cached.list().size());
    }

    @Test
    public void offersAreAskedForWithTheAdvertisingId() throws Exception {
        Outcome<Object> offers = new Outcome<>();
        repository.fetchWithAdvertisingId(offers);
        List<Map<String, Object>> list = offers.await().list();
        String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId();

        assertFalse(list.isEmpty());
        for (Map<String, Object> offer : list) {
            // Every offer's tracking URL ends with the idfa parameter set to the device's
            // advertising id.
            assertTrue(offer.get("tracking_url").toString().endsWith("?idfa=" + advertisingId));
        }
    }

    @Test
    public void settingsCampaignResultsRequestsAndLocationReachTheBackend() throws Exception {
        String id = Backend.signIn(new JSONObject().put("firstName", "Sam")).getString("objectId");
        Outcome<Object> settings = new Outcome<>();
        repository.fetchSettings(settings);
        User user = settings.await().<User>list().get(0);
        // Gson serialization of the User gives first_name and id fields, which must match the name
        // stored at sign-in and the server object id.
        assertEquals("Sam " + id, new Gson().toJsonTree(user).getAsJsonObject().get("first_name").getAsString() + " "
                + new Gson().toJsonTree(user).getAsJsonObject().get("id").getAsString());

        Outcome<Object> play = new Outcome<>();
        repository.fetchPlayTasks(play);
        Outcome<Object> campaign = new Outcome<>();
        // The campaign is looked up for the first play task, so the play fetch has to be awaited
        // first.
        repository.fetchCampaign(play.await().<PlayTask>list().get(0), campaign);
        Map<String, Object> favourite = campaign.await().<Map<String, Object>>list().get(0);
        assertEquals("qSnackFavourite", favourite.get("questionId"));
        assertTrue(((Map) favourite.get("counts")).containsKey("Morning"));

        Outcome<Object> request = new Outcome<>();
        repository.submitRequest("sam@example.com", "Dog walking", request);
        assertTrue(request.await().ok);
        Outcome<Object> badEmail = new Outcome<>();
        repository.submitRequest("not an email", "Dog walking", badEmail);
        // A malformed address is refused with the invalid email code.
        assertEquals(ParseException.INVALID_EMAIL_ADDRESS, badEmail.await().status);

        // Saving the installation first gives it an object id, which the GET below needs in its
        // path.
        ParseInstallation.getCurrentInstallation().save();
        Outcome<Object> nearby = new Outcome<>();
        repository.updateLocation(25, at(37.7849, -122.4074), nearby);
        // The callback's value for this point is checked, and then the location stored on the
        // installation is read back from the server.
        assertEquals(3, nearby.await().value);
        assertEquals(37.7849, Backend.parse("GET", "installations/" + ParseInstallation.getCurrentInstallation().getObjectId(),
                null, true, null).getJSONObject("location").getDouble("latitude"), 1e-6);
    }

    @Test
    public void logOutResetsPreferencesEndsTheSessionAndClearsTheInstallationOwner() throws Exception {
        Outcome<String> login = new Outcome<>();
        // Logging in writes the app's preferences, so finding them empty after logout shows they
        // were cleared rather than never set.
        repository.loginWithToken(login);
        assertTrue(login.await().ok);
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(context.getSharedPreferences("priratix_app_preferences", 0).getAll().isEmpty());

        Outcome<Object> out = new Outcome<>();
        // Logout goes through AppContext rather than the repository; it must end the session,
        // clear the preferences and drop both owner fields from the installation on the server.
        AppContext.logOutUser(out);
        assertTrue(out.await().ok);
        assertNull(ParseUser.getCurrentUser());
        assertTrue(context.getSharedPreferences("priratix_app_preferences", 0).getAll().isEmpty());
        JSONObject installation = Backend.parse("GET", "installations/" + ParseInstallation.getCurrentInstallation().getObjectId(),
                null, true, null);
        assertFalse(installation.has("owner"));
        assertFalse(installation.has("owner_id"));
    }

    @Test
    public void refreshUserReadsWhatTheServerChanged() throws Exception {
        String id = Backend.signIn(null).getString("objectId");
        // The change is made directly on the server, so the local user still holds the old value
        // until refreshUser reloads it.
        Backend.parse("PUT", "users/" + id, new JSONObject().put("firstName", "Changed"), true, null);

        Outcome<Object> refreshed = new Outcome<>();
        repository.refreshUser(refreshed);
        refreshed.await();
        assertEquals("Changed", ParseUser.getCurrentUser().getString("firstName"));
    }
}
