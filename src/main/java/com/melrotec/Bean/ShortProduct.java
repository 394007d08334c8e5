/*
 * Holds the display data of one product: a status code, a rate and interest text, a start time,
 * three money amounts and several descriptive texts. Each field has a plain getter and setter pair
 * with no checks, and the class is Serializable, so an instance can be stored or passed on whole.
 */
package com.melrotec.Bean;

import java.io.Serializable;

public class ShortProduct implements Serializable
{
    //方案状态标志
    private int status;
    //预期收益率
    private String yieldRate;
    //起息日期
    private long beginTime;
    //起投金额
    private double minAmount;
    //剩余金额
    private double availableAmount;
    //总金额
    private double totalAmount;
    //返息
    private String interestTime;
    //产品详情
    private String description;
    //检测报告
    private String report;
    //保障
    private String guarantee;

    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    /**
     * yieldRate is kept as text, not a number. Callers must parse it before any arithmetic, and a
     * null or unparsable value passes through unchanged.
     */
    public String getYieldRate() {
        return yieldRate;
    }
    public void setYieldRate(String yieldRate) {
        this.yieldRate = yieldRate;
    }
    public long getBeginTime() {
        return beginTime;
    }
    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }
    public double getMinAmount() {
        return minAmount;
    }
    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }
    /**
     * availableAmount and totalAmount are set separately. Nothing checks that the available amount
     * stays between zero and the total, or that minAmount fits within it.
     */
    public double getAvailableAmount() {
        return availableAmount;
    }
    public void setAvailableAmount(double availableAmount) {
        this.availableAmount = availableAmount;
    }
    public double getTotalAmount() {
        return totalAmount;
    }
    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
    /**
     * interestTime is a String while beginTime is a long; no method converts between them.
     */
    public String getInterestTime() {
        return interestTime;
    }
    public void setInterestTime(String interestTime) {
        this.interestTime = interestTime;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getReport() {
        return report;
    }
    public void setReport(String report) {
        this.report = report;
    }
    public String getGuarantee() {
        return guarantee;
    }
    /**
     * Stores the text as given, null included; none of the accessor pairs here check or transform
     * values.
     */
    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

}
