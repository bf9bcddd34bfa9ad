/*
 * Pairs a numeric withdrawal amount with its display text; both are set only through the
 * constructor.
 */
package com.priratix.model;

public class WithdrawalAmount {
    private int amount;
    private String displayAmount;

    public WithdrawalAmount(int amount, String displayAmount) {
        this.amount = amount;
        this.displayAmount = displayAmount;
    }

    public int getAmount() {
        return amount;
    }

    public String getDisplayAmount() {
        return displayAmount;
    }
}
