/*
 * Support for the app's integration tests against a local Parse-compatible server whose base URL
 * comes from the backend.base system property. call sends JSON over HttpURLConnection, and parse
 * adds the Parse path and keys. The user helpers sign up fresh users, make one the current Parse
 * user, and open a task screen built from the fetched data. await pumps Robolectric's main looper
 * while polling a condition, which is how Parse and Retrofit callbacks get delivered. reset must
 * run after every test so the next test can initialize Parse again and gets freshly built
 * singletons.
 */
package com.priratix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.parse.Parse;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.model.MobileConfig;
import com.priratix.model.PlayTask;
import com.priratix.repository.TaskRepository;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support: seeds and reads the backend stand-in (stubs/server) over Parse's REST API, waits on
 * the main looper, and ends the app's process-wide state after a test.
 */
public final class Backend {
    /**
     * Can be overridden with -Dbackend.base when the server runs elsewhere.
     */
    public static final String BASE = System.getProperty("backend.base", "http://127.0.0.1:1337");
    static final String APP_ID = "priratix-local";
    static final String CLIENT_KEY = "priratix-client-key";
    static final String MASTER_KEY = "priratix-master-key";

    /** Singletons that outlive a Robolectric application; reset() clears their instance fields. */
    private static final String[] SINGLETONS = {
            "com.priratix.repository.TaskRepository", "com.priratix.network.TaskService",
            "com.priratix.network.DataStore", "com.priratix.social.SocialManager",
            "com.priratix.util.AppPreferences", "com.priratix.util.LocationFinder",
            "com.priratix.offerwall.video.YuMeWrapper", "com.priratix.throttling.BannerNetworkThrottle",
            "com.priratix.throttling.VideoNetworkThrottle", "com.priratix.telemetry.AdNetworkMetrics"};

    private Backend() {
    }

    /** A Parse REST call; the master key when master is true, else the client key and the session. */
    public static JSONObject parse(String method, String path, JSONObject body, boolean master, String sessionToken)
            throws Exception {
        // path is relative to /parse/, e.g. "users" posts to BASE/parse/users.
        return call(method, BASE + "/parse/" + path, body, master, sessionToken);
    }

    public static JSONObject call(String method, String url, JSONObject body, boolean master, String sessionToken)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", APP_ID);
        // Exactly one key header is sent. The master key lets the Parse server skip its access
        // rules; the client key does not.
        c.setRequestProperty(master ? "X-Parse-Master-Key" : "X-Parse-Client-Key", master ? MASTER_KEY : CLIENT_KEY);
        if (sessionToken != null) {
            // The session token makes the request run as that user.
            c.setRequestProperty("X-Parse-Session-Token", sessionToken);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            // Opening the output stream connects, and request properties cannot be set after that,
            // so every header is set above this line.
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // getInputStream throws on 4xx and 5xx, so error bodies are read from getErrorStream,
        // which may be null when there is no body.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(buf);
            in.close();
        }
        String text = buf.toString(StandardCharsets.UTF_8);
        if (code >= 400) {
            // Any 4xx or 5xx becomes an exception carrying the method, URL, status and body, so a
            // failed seed stops the test at once.
            throw new IllegalStateException(method + " " + url + " -> " + code + " " + text);
        }
        // An empty success body, e.g. 204 No Content, becomes an empty object, so callers always
        // get a JSONObject.
        return new JSONObject(text.isEmpty() ? "{}" : text);
    }

    /** Signs a new user up (client key) and returns its objectId and sessionToken. */
    public static JSONObject newUser(JSONObject fields) throws Exception {
        // nanoTime gives each sign-up a practically unique username, so repeated runs do not hit
        // the server's unique-username rule.
        String name = "test-" + System.nanoTime();
        // The caller's fields object is changed and sent as the body, so it gains username and
        // password.
        JSONObject body = fields != null ? fields : new JSONObject();
        body.put("username", name).put("password", "secret-pw");
        return parse("POST", "users", body, false, null);
    }

    public static JSONObject pointer(String className, String objectId) throws Exception {
        // The Parse REST shape for a reference to another object, used as a field value in a
        // request body.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    /** Runs the main looper (where Parse and Retrofit deliver) until the condition holds. */
    public static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The condition is checked before any waiting, so one that already holds returns without
        // idling the looper.
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            // idle runs every task already posted to the main looper. The short sleep lets
            // background threads post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Ends Parse (a second Parse.initialize throws) and the app's singletons after a test. */
    public static void reset() throws Exception {
        // Background work a test started (AsyncTasks, whose results post to the main looper) ends
        // here, not in the next test.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // 20 s is the limit; on timeout await throws AssertionError and reset stops before Parse
        // is destroyed.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 20000);
        // A task may finish between the last poll and here, so one more idle delivers its result
        // before Parse goes away.
        shadowOf(Looper.getMainLooper()).idle();
        // setAccessible allows the call whatever the method's visibility. Invoking with a null
        // receiver requires destroy to be static.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Clears only static, non-final fields typed as the class itself, such as
                // AppPreferences.instance, so getInstance builds a fresh object next time.
                // Constants and other static state are left as they are.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Twitter's OAuth sign-in on the stand-in up to the user's consent: the callback's query. */
    public static String twitterCallbackQuery() throws Exception {
        // Runs the first two legs of OAuth 1.0a against the local server: request a token with an
        // out-of-band callback, then approve it.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/twitter/oauth/request_token").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "OAuth oauth_consumer_key=\"twitter-local-consumer-key\"");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write("oauth_callback=oob".getBytes(StandardCharsets.UTF_8));
        }
        String token;
        try (InputStream in = c.getInputStream()) {
            // Pulls oauth_token out of the form-encoded reply, e.g.
            // oauth_token=abc&oauth_token_secret=def gives abc. A reply without the token throws
            // ArrayIndexOutOfBoundsException.
            token = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("oauth_token=")[1].split("&")[0];
        }
        // The local authorize endpoint answers with JSON carrying the verifier instead of a
        // browser redirect.
        JSONObject consent = call("GET", BASE + "/twitter/oauth/authorize?oauth_token=" + token, null, false, null);
        // Gives the query a real callback would carry, e.g. oauth_token=abc&oauth_verifier=xyz.
        return "oauth_token=" + token + "&oauth_verifier=" + consent.getString("oauth_verifier");
    }

    /** Signs a new user up and makes it the app's current Parse user; returns its objectId and sessionToken. */
    public static JSONObject signIn(JSONObject fields) throws Exception {
        JSONObject user = newUser(fields);
        // become fetches the user synchronously and makes it current in the Parse SDK, so Parse
        // must already be initialized.
        com.parse.ParseUser.become(user.getString("sessionToken"));
        return user;
    }

    /**
     * Signs a new user in with the Auth0 id (the ad throttle's user group reads it), fetches the
     * mobile config as LaunchActivity does, and opens the overview of the first play task.
     */
    public static ActivityController<TaskOverviewActivity> openPlayTask(String auth0UserId) throws Exception {
        // auth0_userId is stored as a field on the new Parse user.
        signIn(new JSONObject().put("auth0_userId", auth0UserId));
        Outcome<MobileConfig> config = new Outcome<>();
        TaskRepository.getInstance().fetchMobileConfig(config);
        // Waits for the config before fetching tasks, so the repository has it when the screen
        // opens.
        config.await();
        Outcome<Object> tasks = new Outcome<>();
        TaskRepository.getInstance().fetchPlayTasks(tasks);
        // Throws IndexOutOfBoundsException when the backend returns no play tasks, so the seed
        // must contain at least one.
        PlayTask task = tasks.await().<PlayTask>list().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskOverviewActivity.class)
                .putExtra("EXTRA_TASK_ID", task.getParseId());
        // setup() creates, starts and resumes the activity before it is returned.
        return Robolectric.buildActivity(TaskOverviewActivity.class, intent).setup();
    }

    /** Gives the app the instance id whose user the backend seeded, before the app signs in. */
    public static void useInstanceId(String instanceId) {
        // commit writes synchronously, so the value is stored before this returns; mode 0 is
        // MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("gms_instance_id", 0).edit()
                .putString("instance_id", instanceId).commit();
    }
}
