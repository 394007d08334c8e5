/*
 * Serializable record of a bank name, card number and code, plus three payment limits and a type.
 * The name and the limits have getters and setters. The card number and code have getters only,
 * and type has a setter only.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Bank card or bank with its payment limits.
 */
public class BankCard implements Serializable {
    private String bankName;
    private String bankCardNo;
    private String bankCode;
    /**
     * Limits per deal, per day and per month, kept as doubles; nothing here checks their order.
     */
    private double dealLimit;
    private double dayLimit;
    private double monthLimit;
    /**
     * Write-only here: no getter exposes it.
     */
    private int type;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankCode() {
        return bankCode;
    }

    public double getDealLimit() {
        return dealLimit;
    }

    public void setDealLimit(double dealLimit) {
        this.dealLimit = dealLimit;
    }

    public double getDayLimit() {
        return dayLimit;
    }

    public void setDayLimit(double dayLimit) {
        this.dayLimit = dayLimit;
    }

    public double getMonthLimit() {
        return monthLimit;
    }

    public void setMonthLimit(double monthLimit) {
        this.monthLimit = monthLimit;
    }

    public void setType(int type) {
        this.type = type;
    }
}
