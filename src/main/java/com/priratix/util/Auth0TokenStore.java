/*
 * Reads the string kept under the token key of the private auth0 preferences file and wraps it in
 * an a_2. No method here writes that key.
 */
package com.priratix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.auth0.android.d.a_2;

/**
 * Reads the Auth0 sign-in credentials kept in the app's "auth0" preferences.
 */
public class Auth0TokenStore {

    public static final String PREFERENCES = "auth0";
    public static final String KEY_TOKEN = "token";

    /**
     * Returns null when no token is stored.
     */
    public static a_2 loadToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        // The null check means a_2's constructor never receives a null token.
        return token == null ? null : new a_2(token);
    }
}
