// Stand-in for Google Play services' Instance ID, as AdNetworkMetrics and the app's sign-in use it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app instance's id: random on first use, then kept in preferences until the app data is cleared.
 */
public class InstanceID {

    private static final String PREFERENCES_NAME = "gms_instance_id";
    private static final String KEY_ID = "instance_id";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getId() {
        synchronized (InstanceID.class) {
            return readOrCreateId();
        }
    }

    private String readOrCreateId() {
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
