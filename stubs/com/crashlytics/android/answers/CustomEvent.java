// Stand-in for Crashlytics Answers' custom event, as AdNetworkMetrics and FrozenActivityMonitor build it.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named analytics event with string attributes.
 */
public class CustomEvent {

    private final String eventName;
    private final Map<String, String> customAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * This stub takes any key and value without checks, unlike Answers, which enforces limits on
     * custom attributes.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return eventName + " " + customAttributes;
    }
}
