/*
 * onSuccess may receive null, since NetworkApi.fetchMobileConfig passes null when the response
 * body is empty.
 */
package com.priratix.callback;

import com.priratix.model.MobileConfig;

/**
 * Receives the mobile config from the network, or the failure with its status code.
 */
public interface MobileConfigCallback {
    void onSuccess(MobileConfig mobileConfig);

    void onFailure(String message, int statusCode);
}
