/*
 * Serializable experience gold entry: name, status, amount, income, creation time, yearly rate and
 * period, all read-only through getters.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Experience gold item: status 1 investing, 2 done.
 */
public class Experience implements Serializable {
    private String name;
    private int status;
    private double amount;
    private double income;
    private long createtime;
    /**
     * The rate is a double and the period an int; their units come from the data, not from this
     * class.
     */
    private double yearrate;
    private int period;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public double getIncome() {
        return income;
    }

    public long getCreatetime() {
        return createtime;
    }

    public double getYearrate() {
        return yearrate;
    }

    public int getPeriod() {
        return period;
    }
}
