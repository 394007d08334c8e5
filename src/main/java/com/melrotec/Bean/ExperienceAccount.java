/*
 * A serializable holder of three double values (balance, interest and withdraw line), each exposed
 * through plain accessors and reading 0.0 until set.
 */
package com.melrotec.Bean;

import java.io.Serializable;

public class ExperienceAccount implements Serializable{

	/**
	 * 体验金账户
	 */
	private double balanceAmount;
	private double interest;
	/**
	 * Nothing in this class compares withdrawLine with balanceAmount or interest, so any check
	 * combining them must be done by the caller.
	 */
	private double withdrawLine;

	public double getWithdrawLine() {
		return withdrawLine;
	}

	public void setWithdrawLine(double withdrawLine) {
		this.withdrawLine = withdrawLine;
	}

	public double getInterest() {
		return interest;
	}

	public void setInterest(double interest) {
		this.interest = interest;
	}

	public double getBalanceAmount() {
		return balanceAmount;
	}

	public void setBalanceAmount(double balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

	
}
