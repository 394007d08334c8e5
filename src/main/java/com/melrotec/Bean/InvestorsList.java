/*
 * Serializable row of an investor's name, investment time and amount, each read-only through a
 * getter.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * One investor of a product.
 */
public class InvestorsList implements Serializable {
    private String investorName;
    private long investTime;
    private double investAmount;

    public String getInvestorName() {
        return investorName;
    }

    public long getInvestTime() {
        return investTime;
    }

    public double getInvestAmount() {
        return investAmount;
    }
}
