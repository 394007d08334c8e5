/*
 * A serializable record describing one investment. It holds identifiers and a contract link, int
 * codes for type, status, payback way and term unit, several amounts, a float yearly rate, long
 * times, a person count and text descriptions. Only plain accessors are provided: no field is
 * validated, derived from another or checked against another. Primitive fields start at 0 or 0.0
 * and strings at null until set.
 */
package com.melrotec.Bean;

import java.io.Serializable;

public class InvestDetail implements Serializable {

    /**
     * The default 0 is itself one of the codes listed beside this field, so an unset object cannot
     * be told apart from one explicitly given that type.
     */
    private int investType; //投资类型:0:定期; 1:活期; 2:转让
    /**
     * targetId and investId are separate long fields, and nothing here ties one to the other.
     */
    private long targetId;
    private String contractUrl; // 合同跳转链接

    private String investName; //债权名称
    private long investId; //债权Id
    private double profitAmount; //预期收益
    /**
     * The default 0 is also one of the listed status codes, so an unset status reads as that
     * state.
     */
    private int investStatus; //债权状态,0:未满标; 1:还款中; 2:已回
    /**
     * investTotalAmount and investAmount are set independently, and nothing checks that the
     * remaining amount stays at or below the total.
     */
    private double investTotalAmount;  //借款总额
    private double investAmount; //债权剩余金额
    /**
     * The listed codes run from 1 to 5, so the default 0 matches none of them until a setter runs.
     */
    private int payBackWay; //还款方式: 1:等本等息; 2:等额本息; 3:按月付息; 4:到期还本息; 5:按月付息;
    /**
     * Start and end times are stored as given, with no check that the start precedes the end.
     */
    private long profitStartTime; 	//规定起息日：收益的起算时间
    private long profitEndTime;	    //结束日：最迟还款时间
    private int investPersonCount; //投资人次
    /**
     * Kept as a float, with about seven significant digits of precision.
     */
    private float investYearRate; //年利率
    private long investTime; //成交时间(原来的结清时间)
    /**
     * investLifeTime is read together with this unit; per the codes beside it, a term of 3 means
     * three days with unit 1 or three months with unit 2, and the default 0 matches neither code.
     */
    private int investUnitTime; //借款期限单位: 1,天;2:月
    private int investLifeTime;  //借款期限
    /**
     * The rule of showing a placeholder when there is no organization is not applied here; the
     * setter stores whatever it is given, including null or an empty string.
     */
    private String fundOrganization; //资金管理机构 如果无机构,显示"无"
    private String guaranteeOrganization; //担保机构 如果无机构,显示"无"
    private String investProjectDescription; //项目描述
    private String debtDescription; //借款说明

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }


    public String getContractUrl() {
        return contractUrl;
    }

    public void setContractUrl(String contractUrl) {
        this.contractUrl = contractUrl;
    }

    public int getInvestType() {
        return investType;
    }

    public void setInvestType(int investType) {
        this.investType = investType;
    }

    public String getInvestName() {
        return investName;
    }

    public void setInvestName(String investName) {
        this.investName = investName;
    }

    public long getInvestId() {
        return investId;
    }

    public void setInvestId(long investId) {
        this.investId = investId;
    }

    public int getInvestStatus() {
        return investStatus;
    }

    public void setInvestStatus(int investStatus) {
        this.investStatus = investStatus;
    }

    public double getInvestAmount() {
        return investAmount;
    }

    public void setInvestAmount(double investAmount) {
        this.investAmount = investAmount;
    }

    public float getInvestYearRate() {
        return investYearRate;
    }

    public void setInvestYearRate(float investYearRate) {
        this.investYearRate = investYearRate;
    }

    public long getInvestTime() {
        return investTime;
    }

    public void setInvestTime(long investTime) {
        this.investTime = investTime;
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

    public double getProfitAmount() {
        return profitAmount;
    }

    public void setProfitAmount(double profitAmount) {
        this.profitAmount = profitAmount;
    }

    public double getInvestTotalAmount() {
        return investTotalAmount;
    }

    public void setInvestTotalAmount(double investTotalAmount) {
        this.investTotalAmount = investTotalAmount;
    }

    public int getPayBackWay() {
        return payBackWay;
    }

    public void setPayBackWay(int payBackWay) {
        this.payBackWay = payBackWay;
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

    public int getInvestPersonCount() {
        return investPersonCount;
    }

    public void setInvestPersonCount(int investPersonCount) {
        this.investPersonCount = investPersonCount;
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

    public String getDebtDescription() {
        return debtDescription;
    }

    public void setDebtDescription(String debtDescription) {
        this.debtDescription = debtDescription;
    }
}
