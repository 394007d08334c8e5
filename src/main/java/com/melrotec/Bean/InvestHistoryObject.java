/*
 * A serializable summary pairing four double totals (paid and unpaid interest and principal) with
 * a list of InvestHistory entries. The totals are stored as given: no code sums the list entries
 * or checks the totals against them. The list is shared by reference and is null until set.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InvestHistoryObject implements Serializable {


	/**
	 *
	 * @param paidInterest：已收利息
	 * @param paidPrincipal：已收本金
	 * @param unpaidInterest：未收利息
	 * @param unpaidPrincipal：未收本金
	 *
	 */
	private double paidInterest;
	/**
	 * The totals are doubles, so a sum such as 0.1 plus 0.2 gives 0.30000000000000004; round the
	 * result before displaying it.
	 */
	private double paidPrincipal;
	private double unpaidInterest;
	private double unpaidPrincipal;
	/**
	 * The declared type is ArrayList, so setList accepts only ArrayList instances, and an unset
	 * list reads as null rather than empty.
	 */
	private ArrayList<InvestHistory> list;




	public ArrayList<InvestHistory> getList() {
		return list;
	}

	public void setList(ArrayList<InvestHistory> list) {
		this.list = list;
	}

	public double getUnpaidPrincipal() {
		return unpaidPrincipal;
	}

	public void setUnpaidPrincipal(double unpaidPrincipal) {
		this.unpaidPrincipal = unpaidPrincipal;
	}

	public double getPaidPrincipal() {
		return paidPrincipal;
	}

	public void setPaidPrincipal(double paidPrincipal) {
		this.paidPrincipal = paidPrincipal;
	}

	public double getUnpaidInterest() {
		return unpaidInterest;
	}

	public void setUnpaidInterest(double unpaidInterest) {
		this.unpaidInterest = unpaidInterest;
	}

	public double getPaidInterest() {
		return paidInterest;
	}

	public void setPaidInterest(double paidInterest) {
		this.paidInterest = paidInterest;
	}
}
