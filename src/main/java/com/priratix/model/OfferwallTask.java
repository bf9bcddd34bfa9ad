/*
 * Offerwall entry in the task list that adds a Gson-read offerwall name and a watch-task check to
 * PlayTask, and replaces the stored reward with a random amount chosen by type and offerwall name.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;
import com.priratix.AppContext;

import java.util.Random;

public class OfferwallTask extends PlayTask {

    /**
     * Read from the app-wide context once per instance, at construction.
     */
    private final String virtualCurrency = AppContext.getInstance()
            .getVirtualCurrency();

    @SerializedName(value = "name")
    private String offerwallName;

    @Override
    public String getOfferwallName() {
        return offerwallName;
    }

    public Boolean isWatchTask() {
        return type != null && type.equalsIgnoreCase("watch");
    }

    @Override
    public double getRewardAmount() {
        // Watch tasks and the listed offerwalls give 0.5 to 0.999, drawn fresh on every call.
        // Other offerwall names, or none, give 0.
        Random random = new Random();
        if (type != null && type.equalsIgnoreCase("watch")) {
            // nextInt(500) gives 0 to 499, so a draw of 237 yields 737 / 1000.0 = 0.737.
            return (500 + random.nextInt(500)) / 1000.0;
        }
        switch (offerwallName != null ? offerwallName : "") {
            case "trialpay":
            case "nativex":
            case "cactusmedia":
            case "peanut":
            case "personaly":
                return (500 + random.nextInt(500)) / 1000.0;
            default:
                return 0.0;
        }
    }
}
