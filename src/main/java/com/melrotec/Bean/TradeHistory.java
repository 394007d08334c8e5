/*
 * Read-only record of one trade for display; with no setters or constructor, only deserialization
 * fills its fields, and any that are absent keep Java defaults (0 or null).
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * One trade record: type 0 outgoing, 1 incoming; status 0 in progress.
 */
public class TradeHistory implements Serializable {
    private int status;
    private String dealDescription;
    private int type;
    private double dealAmount;
    private long dealTime;

    public int getStatus() {
        return status;
    }

    public String getDealDescription() {
        return dealDescription;
    }

    public int getType() {
        return type;
    }

    public double getDealAmount() {
        return dealAmount;
    }

    public long getDealTime() {
        return dealTime;
    }
}
