/*
 * Holds a read-only balance reading that Gson fills from the JSON keys named in the annotations;
 * with no setters or constructor, its values are set only through deserialization.
 */
package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BalanceSnapshot implements Serializable {

  @SerializedName("confirmed_balance") private double currentBalance;

  @SerializedName("pending_balance") private double pendingBalance;

  @SerializedName("transaction_amount") private double creditedAmount;

  public double getCreditedAmount() {
    return creditedAmount;
  }

  public double getPendingBalance() {
    return pendingBalance;
  }

  public double getCurrentBalance() {
    return currentBalance;
  }
}
