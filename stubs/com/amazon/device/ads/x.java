// Stand-in for the Amazon Mobile Ads SDK's registration (letter-named as the Amazon wrappers call
// it): a(appKey) registers the app, a(boolean) turns logging on, b(boolean) turns test mode on.
package com.amazon.device.ads;

public class x {

    private static String appKey;
    private static boolean logging;
    private static boolean testing;

    public static void a(String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("The application key must not be empty");
        }
        appKey = key;
    }

    public static void a(boolean enabled) {
        logging = enabled;
    }

    public static void b(boolean enabled) {
        testing = enabled;
    }

    static String appKey() {
        return appKey;
    }
}
