/*
 * A serializable record for one entry in an investment history. It holds type and status codes, a
 * target id, a used amount, and term, time, id, rate, amount, payback, profit-date, total, profit
 * and person-count values. Only plain accessors are provided, and nothing is validated or derived.
 * Field declarations are spread among the methods, which Java allows because field order inside a
 * class body does not affect accessor access. InvestHistoryObject holds these records in its list.
 */
package com.melrotec.Bean;

import java.io.Serializable;

public class InvestHistory implements Serializable {
    /**
     * The default 0 is one of the codes listed beside this field, so an unset entry reads as that
     * type.
     */
    private int investType; //投资类型:0:定期; 1:活期; 2:转让
    /**
     * Five values are listed here, but no code in this class gives them meaning; the default is 0.
     */
    private int investStatus;   // 0 1 2 3 4
    public int getInvestStatus() {
        return investStatus;
    }

    public void setInvestStatus(int investStatus) {
        this.investStatus = investStatus;
    }



    /**
     * Stored as a long and read back unchanged; 0 until set.
     */
    private long targetId;


    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * The getter reads usedAmount, which is declared further down the class; Java allows a method
     * to use a field declared later.
     */
    public double getUsedAmount() {
        return usedAmount;
    }

    public void setUsedAmount(double usedAmount) {
        this.usedAmount = usedAmount;
    }

    /**
     * Kept separate from investAmount, and nothing here enforces any relation between the two.
     */
    private double usedAmount;


    public int getInvestType() {
        return investType;
    }

    public void setInvestType(int investType) {
        this.investType = investType;
    }




    private int investUnitTime;
    private int investLifeTime;
    private long investTime;
    /**
     * The id is a String here but a long in InvestDetail, so converting between the two requires
     * parsing, and text with leading zeros or non-digits would not round-trip.
     */
    private String investId;
    /**
     * Kept as a float, with about seven significant digits of precision.
     */
    private float investYearRate;
    private double investAmount;
    private String investName;
    private long profitStartTime;
    /**
     * An int code whose meaning is not defined in this class; it defaults to 0.
     */
    private int payBackWay;
    private long profitEndTime;
    private double investTotalAmount;
    private double profitAmount;
    /**
     * The count is a double here but an int in InvestDetail, so a count of 12 reads back as 12.0,
     * and display code must drop the fraction.
     */
    private double investPersonCount;


    public int getInvestUnitTime() {
        return investUnitTime;
    }

    public void setInvestUnitTime(int investUnitTime) {
        this.investUnitTime = investUnitTime;
    }

    public int getInvestLifeTime() {
        return investLifeTime;
    }

    public void setInvestLifeTime(int investLifeTime) {
        this.investLifeTime = investLifeTime;
    }

    public long getInvestTime() {
        return investTime;
    }

    public void setInvestTime(long investTime) {
        this.investTime = investTime;
    }

    public String getInvestId() {
        return investId;
    }

    public void setInvestId(String investId) {
        this.investId = investId;
    }

    public float getInvestYearRate() {
        return investYearRate;
    }

    public void setInvestYearRate(float investYearRate) {
        this.investYearRate = investYearRate;
    }

    public double getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(double investAmount) {
        this.investAmount = investAmount;
    }

    public String getInvestName() {
        return investName;
    }

    public void setInvestName(String investName) {
        this.investName = investName;
    }

    public long getProfitStartTime() {
        return profitStartTime;
    }

    public void setProfitStartTime(long profitStartTime) {
        this.profitStartTime = profitStartTime;
    }

    public int getPayBackWay() {
        return payBackWay;
    }

    public void setPayBackWay(int payBackWay) {
        this.payBackWay = payBackWay;
    }

    public long getProfitEndTime() {
        return profitEndTime;
    }

    public void setProfitEndTime(long profitEndTime) {
        this.profitEndTime = profitEndTime;
    }

    public double getInvestTotalAmount() {
        return investTotalAmount;
    }

    public void setInvestTotalAmount(double investTotalAmount) {
        this.investTotalAmount = investTotalAmount;
    }

    public double getProfitAmount() {
        return profitAmount;
    }

    public void setProfitAmount(double profitAmount) {
        this.profitAmount = profitAmount;
    }

    public double getInvestPersonCount() {
        return investPersonCount;
    }

    public void setInvestPersonCount(double investPersonCount) {
        this.investPersonCount = investPersonCount;
    }
}
