// Stand-in for the Amazon Mobile Ads SDK's ad error: b() is its message.
package com.amazon.device.ads;

public class m {

    private final String message;

    m(String message) {
        this.message = message;
    }

    public String b() {
        return message;
    }
}
