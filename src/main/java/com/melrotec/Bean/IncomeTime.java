/*
 * A serializable record combining two repayment counters, expected and actual profit, a list of
 * IncomeTimeItem entries and a next return time. Accessors store and return values as given, and
 * the list is shared by reference. No code relates the counters to the list size or keeps
 * remainingrepaymentnum at or below repaymentnum.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IncomeTime implements Serializable {
	private int repaymentnum;  //repaymentnum：还款期数
	/**
	 * Both counters are ints that default to 0, so an unset object reads as zero periods with zero
	 * remaining.
	 */
	private int remainingrepaymentnum ;  //剩余还款期数
	private double expectProfit;
	private double profit;
	private ArrayList<IncomeTimeItem> list;
	/**
	 * The value is a long with no unit fixed in this class, and it reads 0 until set.
	 */
	private long nextreturntime;

	public int getRepaymentnum() {
		return repaymentnum;
	}

	public void setRepaymentnum(int repaymentnum) {
		this.repaymentnum = repaymentnum;
	}

	public int getRemainingrepaymentnum() {
		return remainingrepaymentnum;
	}

	public void setRemainingrepaymentnum(int remainingrepaymentnum) {
		this.remainingrepaymentnum = remainingrepaymentnum;
	}

	public double getExpectProfit() {
		return expectProfit;
	}

	public void setExpectProfit(double expectProfit) {
		this.expectProfit = expectProfit;
	}

	public double getProfit() {
		return profit;
	}

	public void setProfit(double profit) {
		this.profit = profit;
	}

	public long getNextreturntime() {
		return nextreturntime;
	}

	public void setNextreturntime(long nextreturntime) {
		this.nextreturntime = nextreturntime;
	}

	public ArrayList<IncomeTimeItem> getList() {
		return list;
	}

	public void setList(ArrayList<IncomeTimeItem> list) {
		this.list = list;
	}
}
