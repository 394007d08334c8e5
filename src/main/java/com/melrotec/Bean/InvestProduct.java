/*
 * Holds one investment offering as a mutable, serializable data holder: ids, type and status
 * codes, term bounds, rates, amounts, timestamps, organisation names and long description texts.
 * Every field is private and reached only through a plain getter and setter pair. No method
 * computes, converts or checks anything, so values are stored exactly as given. Unset fields keep
 * Java defaults: 0 or 0.0 for numbers and null for the list and Strings. Because the class
 * implements Serializable, a whole instance can be written out with Java serialization, which
 * succeeds only if every DescriptionObject in tabsList is serializable too.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InvestProduct implements Serializable
{
    /**
     * baseRate, extraRate and investYearRate are three separate floats; no method here sums them
     * or derives one from another, so setting one leaves the others unchanged.
     */
    private float baseRate;
    private float extraRate;
    /**
     * The setter keeps the caller's list itself and the getter hands back that same list. Adding
     * or removing tabs through either reference therefore changes this bean. The field is null
     * until set, so callers iterating it must check for null.
     */
    private ArrayList<DescriptionObject> tabsList;

    //标的Id
    private long targetId;
    //类型
    private int investType;
    //状态
    private int investStatus;
    //剩余份数
    private int investAmount;
    //期限规则
    private int investUnitTime;
    /**
     * investLifeTime, investMinLifeTime and investMaxLifeTime are plain ints with no link to
     * investUnitTime in this class. The setters do not check that the minimum is at most the
     * maximum or that the life time lies between them.
     */
    private int investLifeTime;
    private int investMinLifeTime;
    private int investMaxLifeTime;
    //还款方式
    private int payBackWay;
    //购买人数
    private int investPersonCount;

    //理财方案Id
    private long investId;
    //发标时间
    private long publishTime;
    //结束时间（过期时间）
    private long endTime;
    //计息开始时间
    private long profitStartTime;
    //计息结束时间
    private long profitEndTime;
    //年利率
    private float investYearRate;
    // 起投金额
    private double investMinAmount;
    // 产品总金额
    private double investTotalAmount;
    private String investName;
    //投资机构和担保机构
    private String fundOrganization;
    private String guaranteeOrganization;
    //投资详情
    private String investProjectDescription;
    //风控措施
    private String riskControlDescription;
    //担保措施
    private String guaranteeDescription;
    //债权
    private String debtDescription;



    public float getBaseRate() {
        return baseRate;
    }

    public void setBaseRate(float baseRate) {
        this.baseRate = baseRate;
    }

    public float getExtraRate() {
        return extraRate;
    }

    public void setExtraRate(float extraRate) {
        this.extraRate = extraRate;
    }

    public ArrayList<DescriptionObject> getTabsList() {
        return tabsList;
    }

    public void setTabsList(ArrayList<DescriptionObject> tabsList) {
        this.tabsList = tabsList;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getInvestType() {
        return investType;
    }

    public void setInvestType(int investType) {
        this.investType = investType;
    }

    public int getInvestStatus() {
        return investStatus;
    }

    /**
     * Accepts any int, negative included; the meaning of each status code is decided by whoever
     * reads it, not here.
     */
    public void setInvestStatus(int investStatus) {
        this.investStatus = investStatus;
    }

    public int getInvestAmount() {
        return investAmount;
    }

    /**
     * investAmount counts shares as an int, while investMinAmount and investTotalAmount are double
     * money values; nothing converts between the two.
     */
    public void setInvestAmount(int investAmount) {
        this.investAmount = investAmount;
    }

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

    public int getInvestMinLifeTime() {
        return investMinLifeTime;
    }

    public void setInvestMinLifeTime(int investMinLifeTime) {
        this.investMinLifeTime = investMinLifeTime;
    }

    public int getInvestMaxLifeTime() {
        return investMaxLifeTime;
    }

    public void setInvestMaxLifeTime(int investMaxLifeTime) {
        this.investMaxLifeTime = investMaxLifeTime;
    }

    public int getPayBackWay() {
        return payBackWay;
    }

    public void setPayBackWay(int payBackWay) {
        this.payBackWay = payBackWay;
    }

    public int getInvestPersonCount() {
        return investPersonCount;
    }

    public void setInvestPersonCount(int investPersonCount) {
        this.investPersonCount = investPersonCount;
    }

    public long getInvestId() {
        return investId;
    }

    public void setInvestId(long investId) {
        this.investId = investId;
    }

    /**
     * The four time fields are raw longs set independently. Nothing checks that publishTime comes
     * before endTime or that profitStartTime comes before profitEndTime.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getProfitStartTime() {
        return profitStartTime;
    }

    public void setProfitStartTime(long profitStartTime) {
        this.profitStartTime = profitStartTime;
    }

    public long getProfitEndTime() {
        return profitEndTime;
    }

    public void setProfitEndTime(long profitEndTime) {
        this.profitEndTime = profitEndTime;
    }

    public float getInvestYearRate() {
        return investYearRate;
    }

    public void setInvestYearRate(float investYearRate) {
        this.investYearRate = investYearRate;
    }

    /**
     * The amount is a binary double, which cannot hold most decimal fractions exactly; 0.1, for
     * example, is stored approximately, so exact equality tests on amounts read from here can fail
     * by a tiny margin.
     */
    public double getInvestMinAmount() {
        return investMinAmount;
    }

    public void setInvestMinAmount(double investMinAmount) {
        this.investMinAmount = investMinAmount;
    }

    public double getInvestTotalAmount() {
        return investTotalAmount;
    }

    public void setInvestTotalAmount(double investTotalAmount) {
        this.investTotalAmount = investTotalAmount;
    }

    public String getInvestName() {
        return investName;
    }

    public void setInvestName(String investName) {
        this.investName = investName;
    }

    public String getFundOrganization() {
        return fundOrganization;
    }

    public void setFundOrganization(String fundOrganization) {
        this.fundOrganization = fundOrganization;
    }

    public String getGuaranteeOrganization() {
        return guaranteeOrganization;
    }

    public void setGuaranteeOrganization(String guaranteeOrganization) {
        this.guaranteeOrganization = guaranteeOrganization;
    }

    public String getInvestProjectDescription() {
        return investProjectDescription;
    }

    public void setInvestProjectDescription(String investProjectDescription) {
        this.investProjectDescription = investProjectDescription;
    }

    public String getRiskControlDescription() {
        return riskControlDescription;
    }

    public void setRiskControlDescription(String riskControlDescription) {
        this.riskControlDescription = riskControlDescription;
    }

    public String getGuaranteeDescription() {
        return guaranteeDescription;
    }

    public void setGuaranteeDescription(String guaranteeDescription) {
        this.guaranteeDescription = guaranteeDescription;
    }

    public String getDebtDescription() {
        return debtDescription;
    }

    /**
     * Like every setter in this class, this one stores the value with no null or empty check, and
     * a null text stays null through serialization.
     */
    public void setDebtDescription(String debtDescription) {
        this.debtDescription = debtDescription;
    }
}
