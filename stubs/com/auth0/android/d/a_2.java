// Stand-in for the Auth0 SDK's credentials, as Auth0TokenStore and JsBridge use them.
package com.auth0.android.d;

/**
 * Stored sign-in credentials; b() is the token.
 */
public final class a_2 {

    private final String token;

    public a_2(String token) {
        this.token = token;
    }

    public String b() {
        return token;
    }
}
