// Stand-in for Google Play services' advertising id client, as DeviceUtils and its callers use it.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Hands out this device's advertising id: a random UUID made on first use and kept in preferences.
 * Ad tracking is not limited.
 */
public class AdvertisingIdClient {

    private static final String PREFERENCES_NAME = "gms_advertising_id";
    private static final String KEY_ID = "advertising_id";

    /**
     * Blocking lookup; must not be called on the main thread, as with Play services.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // This stub has no main-thread check, unlike Play services, which throws
        // IllegalStateException when this is called on the main thread.
        if (context == null) {
            throw new IOException("No context to read the advertising id");
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
