// Stand-in for the HyprMX Mediate SDK's reward, delivered when a shown ad was watched to its end.
package com.hyprmx.mediate;

public class HyprMediateReward {

    private final String userId;
    private final int quantity;

    HyprMediateReward(String userId, int quantity) {
        this.userId = userId;
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "HyprMediateReward{userId=" + userId + ", quantity=" + quantity + "}";
    }
}
