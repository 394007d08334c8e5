/*
 * A serializable coupon record holding a type code, amount, rate, three timestamps, an id, a name,
 * a usage state string, an investment cap and a list of strings. Beyond its accessors, two methods
 * derive answers: canUsed reads only the usage state, and allows compares an investment amount
 * with the cap. The two checks read separate fields, so a caller that needs both conditions must
 * call both. Neither method looks at endtime, createtime or trialrange.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 加息卷
 */

public class InterestDiscount implements Serializable {

    private int type;                       // 优惠券类型(1、直投；2、债权转让；3、体验金)
    private double amount;              // 金额
    private float earningsrate;             // 预期年化收益率
    private long createtime;             // 开始时间
    private long endtime;                // 完成时间(红利发放时间)
    private long usedtime;               // 使用时间
	private String id;                      // 加息券编号
	private String interestratecouponname;  // 加息券名字
	/**
	 * The state is a string; canUsed is the only code here that interprets it.
	 */
	private String usedstate;               // 使用状态(1:可以使用 2:不可使用)
	/**
	 * Defaults to 0.0, so a coupon whose cap is never set passes allows for any amount.
	 */
	private double maxinvestmentamount;    // 投资最大金额

    /**
     * Null until set, and stored and returned by reference.
     */
    private ArrayList<String> trialrange;

    /**
     * The comparison calls equals on the literal "1", so a null usedstate yields false instead of
     * throwing, and any other text, such as "01" or " 1", also yields false.
     */
    public boolean canUsed(){
        return "1".equals(usedstate);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getEarningsrate() {
        return earningsrate;
    }

    public void setEarningsrate(float earningsrate) {
        this.earningsrate = earningsrate;
    }

    public long getUsedtime() {
        return usedtime;
    }

    public void setUsedtime(long usedtime) {
        this.usedtime = usedtime;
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

    /** Whether an investment of this amount may use the coupon; a cap of 0 or less is no cap. */
    public boolean allows(double investAmount) {
        // With a cap of 0 and an investment of 5000 the first test returns true. With a cap of
        // 1000, both 500 and 1000 pass because the bound is inclusive, and 1500 fails. A NaN cap
        // fails both comparisons and returns false.
        return maxinvestmentamount <= 0 || maxinvestmentamount >= investAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInterestratecouponname() {
        return interestratecouponname;
    }

    public void setInterestratecouponname(String interestratecouponname) {
        this.interestratecouponname = interestratecouponname;
    }

    public String getUsedstate() {
        return usedstate;
    }

    public void setUsedstate(String usedstate) {
        this.usedstate = usedstate;
    }

    public ArrayList<String> getTrialrange() {
        return trialrange;
    }

    public void setTrialrange(ArrayList<String> trialrange) {
        this.trialrange = trialrange;
    }
}
