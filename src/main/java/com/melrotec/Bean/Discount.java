/*
 * A serializable description of one discount, made of an enable flag, three int codes, a float
 * rate, a long id, two long times, three double amounts and a name. Only plain accessors are
 * provided, and no method relates the fields to each other. Nothing checks that the start time
 * precedes the end time, that the minimum amount stays at or below the maximum, or what the int
 * codes mean. Because every primitive field starts at false, 0 or 0.0, an unset discount cannot be
 * told apart from one explicitly set to those values.
 */
package com.melrotec.Bean;

import java.io.Serializable;

public class Discount implements Serializable {
    /**
     * Defaults to false, so a discount whose flag was never set reads as disabled; the boolean
     * getter is named isDiscountEnable, giving the bean property discountEnable.
     */
    private boolean discountEnable;

    public boolean isDiscountEnable() {
        return discountEnable;
    }

    public void setDiscountEnable(boolean discountEnable) {
        this.discountEnable = discountEnable;
    }

    /**
     * These codes are plain ints whose meanings are not defined in this class; an unset code reads
     * as 0.
     */
    private int discountType;
    private int discountAvailable;
    private int onlyInvestType;

    private String discountName;

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getDiscountAvailable() {
        return discountAvailable;
    }

    public void setDiscountAvailable(int discountAvailable) {
        this.discountAvailable = discountAvailable;
    }

    public int getOnlyInvestType() {
        return onlyInvestType;
    }

    public void setOnlyInvestType(int onlyInvestType) {
        this.onlyInvestType = onlyInvestType;
    }

    /**
     * The rate is a float while the amounts are doubles; a float keeps about seven significant
     * digits, so a rate such as 0.123456789 is stored as roughly 0.12345679.
     */
    private float discountRate;
    private long discountId;
    /**
     * Start and end times are stored as given, with no unit fixed here and no ordering enforced
     * between them.
     */
    private long discountStartTime;
    private long discountEndTime;
    /**
     * The minimum and maximum are independent fields, so a minimum of 500 with a maximum of 100 is
     * accepted without complaint.
     */
    private double discountAmount;
    private double discountMinAmount;
    private double discountMaxAmount;

    public float getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(float discountRate) {
        this.discountRate = discountRate;
    }

    public long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(long discountId) {
        this.discountId = discountId;
    }

    public long getDiscountStartTime() {
        return discountStartTime;
    }

    public void setDiscountStartTime(long discountStartTime) {
        this.discountStartTime = discountStartTime;
    }

    public long getDiscountEndTime() {
        return discountEndTime;
    }

    public void setDiscountEndTime(long discountEndTime) {
        this.discountEndTime = discountEndTime;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public double getDiscountMinAmount() {
        return discountMinAmount;
    }

    public void setDiscountMinAmount(double discountMinAmount) {
        this.discountMinAmount = discountMinAmount;
    }

    public double getDiscountMaxAmount() {
        return discountMaxAmount;
    }

    public void setDiscountMaxAmount(double discountMaxAmount) {
        this.discountMaxAmount = discountMaxAmount;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }
}
