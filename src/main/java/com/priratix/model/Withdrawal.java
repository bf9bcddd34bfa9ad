package com.priratix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("WeakerAccess")
public class Withdrawal implements Serializable, Comparable<Withdrawal> {

    private String id;
    private String paymentTransactionId;
    private String paymentType;
    @SerializedName(value = "paymentAccountID")
    private String paymentAccountId;
    private String paymentAccountEmail;
    private double amount;
    @SerializedName(value = "createdAt")
    private Date submittedDate;
    @SerializedName(value = "processedAt")
    private Date processedDate;
    @SerializedName(value = "erroredAt")
    private Date erroredDate;
    private String errorReason;
    private int daysUntilPaid;

    /** getter methods */
    public String getId() {
        return id;
    }

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPaymentAccountId() {
        return paymentAccountId;
    }

    public String getPaymentAccountEmail() {
        return paymentAccountEmail;
    }

    public double getAmount() {
        return amount;
    }

    public Date getSubmittedDate() {
        return submittedDate;
    }

    public Date getProcessedDate() {
        return processedDate;
    }

    public Date getErroredDate() {
        return erroredDate;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public int getDaysUntilPaid() {
        return daysUntilPaid;
    }

    /**
     * After the payment is submitted, we call it complete/errored based on the date it was processed or the date it errored.
     *
     * @return true if the errored date was not null, which means error, false otherwise
     */
    public boolean isError() {
        // This is checked on its own, so a withdrawal with both dates set is reported by both
        // isError and isPaid.
        return erroredDate != null;
    }

    /**
     * After the payment is submitted, we call it complete/errored based on the date it was processed or the date it errored.
     *
     * @return true if the processed date was not null, which means paid, false otherwise
     */
    public boolean isPaid() {
        return processedDate != null;
    }

    @Override
    public int compareTo(Withdrawal withdrawalToCompare) {
        // Orders oldest submission first. submittedDate, read from "createdAt", must be non-null
        // on both, or this throws NullPointerException.
        return this.getSubmittedDate().compareTo(withdrawalToCompare.getSubmittedDate());
    }

}
