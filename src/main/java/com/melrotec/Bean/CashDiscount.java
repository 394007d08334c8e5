/*
 * Serializable red packet with an id, amount, usage state and two long dates; only the usage state
 * has a setter, so it can be updated locally after use.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Cash red packet: usedstate 1 usable, 2 used.
 */
public class CashDiscount implements Serializable {
    private String id;
    private int usedstate;
    private double amount;
    /**
     * Both dates are raw longs; formatting and unit are left to the caller.
     */
    private long availabledate;
    private long endtime;

    public String getId() {
        return id;
    }

    public int getUsedstate() {
        return usedstate;
    }

    public void setUsedstate(int usedstate) {
        this.usedstate = usedstate;
    }

    public double getAmount() {
        return amount;
    }

    public long getAvailabledate() {
        return availabledate;
    }

    public long getEndtime() {
        return endtime;
    }
}
