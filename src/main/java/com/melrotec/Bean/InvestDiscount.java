/*
 * A serializable voucher record holding an amount, three timestamps, an id, a usage state string,
 * a list of strings, a name and an investment cap. Besides its accessors, only canUsed derives
 * anything, and it reads nothing but the usage state. Unlike InterestDiscount in this document, it
 * has no method comparing an investment with maxinvestmentamount, so callers must compare the cap
 * themselves.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 投资卷
 */

public class InvestDiscount implements Serializable {

    private double amount;
    private long createtime;
    private long endtime;
    private long usedtime;
    private String id;
    private String usedstate;
    /**
     * Null until set, and shared by reference through its getter and setter.
     */
    private ArrayList<String> trialrange;
    private String vouchername;
    /**
     * Defaults to 0.0, and no method in this class reads it.
     */
    private double maxinvestmentamount;

    /**
     * The comparison calls equals on the literal "1", so a null usedstate returns false without
     * throwing, and any other text returns false as well.
     */
    public boolean canUsed(){

        return "1".equals(usedstate);

    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getMaxinvestmentamount() {
        return maxinvestmentamount;
    }

    public void setMaxinvestmentamount(double maxinvestmentamount) {
        this.maxinvestmentamount = maxinvestmentamount;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public long getUsedtime() {
        return usedtime;
    }

    public void setUsedtime(long usedtime) {
        this.usedtime = usedtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsedstate() {
        return usedstate;
    }

    public void setUsedstate(String usedstate) {
        this.usedstate = usedstate;
    }

    public String getVouchername() {
        return vouchername;
    }

    public void setVouchername(String vouchername) {
        this.vouchername = vouchername;
    }

    public ArrayList<String> getTrialrange() {
        return trialrange;
    }

    public void setTrialrange(ArrayList<String> trialrange) {
        this.trialrange = trialrange;
    }
}
