/*
 * Serializable planned return: repayment time, investment name, type and status codes, interest
 * and principal, all read-only through getters.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * One planned return: type 1 interest, 2 principal and interest, 3 reward; status 1 received.
 */
public class ProfitPlan implements Serializable {
    private long repayTime;
    private String investName;
    private int type;
    private double interest;
    /**
     * Principal is kept apart from interest; a principal-and-interest entry needs both summed for
     * its amount.
     */
    private double principal;
    private int status;

    public long getRepayTime() {
        return repayTime;
    }

    public String getInvestName() {
        return investName;
    }

    public int getType() {
        return type;
    }

    public double getInterest() {
        return interest;
    }

    public double getPrincipal() {
        return principal;
    }

    public int getStatus() {
        return status;
    }
}
