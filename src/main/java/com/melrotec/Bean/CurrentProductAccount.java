/*
 * Serializable snapshot of a holding: total amount, yesterday's profit and total profit as
 * doubles, read-only through getters.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * The user's holding in the current product.
 */
public class CurrentProductAccount implements Serializable {
    private double totalAmount;
    private double yesterdayProfit;
    private double totalProfit;

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getYesterdayProfit() {
        return yesterdayProfit;
    }

    public double getTotalProfit() {
        return totalProfit;
    }
}
