/*
 * Serializable data for the product: id, status, amount still available and minimum amount. The
 * yield rate and daily profit per 10k are kept as strings.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * The current (demand) product.
 */
public class CurrentProduct implements Serializable {
    private long investId;
    private int status;
    private double availableAmount;
    /**
     * The two rates are strings, so they are shown as received and are not usable in arithmetic
     * without parsing.
     */
    private String yieldRate;
    private String dayProfit10k;
    private double minAmount;

    public long getInvestId() {
        return investId;
    }

    public int getStatus() {
        return status;
    }

    public double getAvailableAmount() {
        return availableAmount;
    }

    public String getYieldRate() {
        return yieldRate;
    }

    public String getDayProfit10k() {
        return dayProfit10k;
    }

    public double getMinAmount() {
        return minAmount;
    }
}
