/*
 * Keeps the running Application in a static field set in onCreate and exposes it through static
 * getters. It also exposes the Parse login state and logout. Parse is set up from string
 * resources, once per process, as part of onCreate.
 */
package com.priratix;

import android.app.Application;
import android.content.Context;

import com.parse.Parse;
import com.priratix.callback.VoidCallback;
import com.priratix.model.ParseUserProxy;
import com.priratix.repository.TaskRepository;
import com.priratix.util.ActivityHelper;

/**
 * The app's Application singleton. AppContext is the same singleton under its other name.
 */
public class PriratixApplication extends Application {

    /**
     * Null until onCreate runs, so every static getter returns null before then.
     */
    private static PriratixApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before ActivityHelper.track and the Parse setup run, so code they call can already
        // reach the Application.
        instance = this;
        ActivityHelper.track(this);

        // The backend's address and keys are settings (string resources).
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public static PriratixApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return ParseUserProxy.isUserLoggedIn();
    }

    public static ParseUserProxy getCurrentUser() {
        // Builds a new proxy on each call rather than keeping one user object.
        return new ParseUserProxy();
    }

    public static void logOutUser(VoidCallback callback) {
        // Logout goes through the repository, which reports the result to the callback.
        TaskRepository.getInstance().logOut(callback);
    }

    public String getVirtualCurrency() {
        return getString(R.string.virtual_currency);
    }
}
