// Stand-in for the HyprMX Mediate SDK's error.
package com.hyprmx.mediate;

public class HyprMediateError {

    private final String message;

    HyprMediateError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "HyprMediateError{" + message + "}";
    }
}
