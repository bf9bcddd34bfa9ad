/*
 * Holds a user's profile details and reward totals as Gson maps them from the snake_case JSON keys
 * named in the annotations; the class declares only private fields.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class User implements Serializable {

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "first_name")
    private String firstName;

    @SerializedName(value = "full_name")
    private String fullName;

    @SerializedName(value = "last_name")
    private String lastName;

    @SerializedName(value = "email")
    private String email;

    @SerializedName(value = "paypal_email")
    private String paypalEmail;

    @SerializedName(value = "gender")
    private String gender;

    @SerializedName(value = "marital_status")
    private String maritalStatus;

    @SerializedName(value = "education")
    private String education;

    @SerializedName(value = "income")
    private String income;

    /**
     * kids and ebtParticipant are primitives, so they read as false when their keys are missing.
     */
    @SerializedName(value = "kids")
    private boolean kids;

    @SerializedName(value = "ebt_participant")
    private boolean ebtParticipant;

    /**
     * The reward amounts are doubles and stay 0 when absent from the JSON.
     */
    @SerializedName(value = "rewards_balance")
    private double rewardsBalance;

    @SerializedName(value = "rewards_earned")
    private double rewardsEarned;

    @SerializedName(value = "rewards_pending")
    private double rewardsPending;

    @SerializedName(value = "tags")
    private List<String> tags;
}
