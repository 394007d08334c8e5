/*
 * Serializable repayment entry: period number, type and status codes, interest, principal and
 * repayment time, all read-only.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * One repayment of an investment: type 1 interest, 2 principal and interest, 3 reward; status 1 paid.
 */
public class IncomeTimeItem implements Serializable {
    private int period;
    private int type;
    private double interest;
    /**
     * Interest and principal are kept separately; a caller wanting the total adds them.
     */
    private double principal;
    private long repayTime;
    private int status;

    public int getPeriod() {
        return period;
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

    public long getRepayTime() {
        return repayTime;
    }

    public int getStatus() {
        return status;
    }
}
