/*
 * Serializable history row of a completion time, description, type code, status code and amount,
 * all read-only through getters.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Current product record: status 0 in progress, 1 done.
 */
public class CurrentHistory implements Serializable {
    private long donetime;
    private String desc;
    private int type;
    private int status;
    private double amount;

    public long getDonetime() {
        return donetime;
    }

    public String getDesc() {
        return desc;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }
}
