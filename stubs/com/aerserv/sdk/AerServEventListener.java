// Stand-in for the AerServ SDK's event listener, as AerServBannerWrapper implements it. Events
// arrive on the main looper.
package com.aerserv.sdk;

import java.util.List;

public interface AerServEventListener {
    void onAerServEvent(AerServEvent event, List<Object> args);
}
