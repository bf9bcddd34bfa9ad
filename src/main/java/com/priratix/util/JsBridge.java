/*
 * Exposes methods to JavaScript in a WebView. getToken returns the value of b() from the
 * credentials that Auth0TokenStore loads, and showToast does nothing.
 */
package com.priratix.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.auth0.android.d.a_2;
import com.priratix.AppContext;

public class JsBridge {

    Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public String getToken() {
        a_2 credentials = Auth0TokenStore.loadToken(AppContext.getInstance());
        // Returns an empty string, never null, when nothing is stored or b() is null.
        return (credentials != null && credentials.b() != null) ? credentials.b() : "";
    }

    // No-op.
    @JavascriptInterface
    public void showToast(String message) {
    }

}
