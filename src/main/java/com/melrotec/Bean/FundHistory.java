/*
 * Serializable fund record with amount, time, status code and type code, each read-only through a
 * getter.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * One recharge or withdrawal: status 1 pending, 2 done, 3 failed.
 */
public class FundHistory implements Serializable {
    private double dealAmount;
    private long dealTime;
    private int status;
    private int type;

    public double getDealAmount() {
        return dealAmount;
    }

    public long getDealTime() {
        return dealTime;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }
}
