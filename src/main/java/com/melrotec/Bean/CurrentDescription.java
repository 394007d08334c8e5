/*
 * A serializable holder of ten text values, each read and written only through its own getter and
 * setter pair, with no checks, defaults or conversions. Every field is null until its setter is
 * called, and each setter stores null or any string unchanged. Values that read like numbers, such
 * as fee, dayRate, term and minAmount, are still strings, so any caller doing arithmetic must
 * parse them and handle malformed text itself.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure, and
 * adding, removing or retyping a field changes the identity of the serialized form.
 */
public class CurrentDescription implements Serializable{
	private String minAmount;
	private String agreement;
	private String debtDescription;
	private String fee;
	private String dayRate;
	private String exitWay;
	private String term;
	private String profitWay;
	private String guaranteeDescription;
	/**
	 * The accessors below are named after trunback exactly, so renaming the field together with
	 * them changes the JavaBeans property name derived from getTrunback and setTrunback.
	 */
	private String trunback;

	public String getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

	public String getAgreement() {
		return agreement;
	}

	public void setAgreement(String agreement) {
		this.agreement = agreement;
	}

	public String getDebtDescription() {
		return debtDescription;
	}

	public void setDebtDescription(String debtDescription) {
		this.debtDescription = debtDescription;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getDayRate() {
		return dayRate;
	}

	public void setDayRate(String dayRate) {
		this.dayRate = dayRate;
	}

	public String getExitWay() {
		return exitWay;
	}

	public void setExitWay(String exitWay) {
		this.exitWay = exitWay;
	}

	public String getTerm() {
		return term;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getProfitWay() {
		return profitWay;
	}

	public void setProfitWay(String profitWay) {
		this.profitWay = profitWay;
	}

	public String getGuaranteeDescription() {
		return guaranteeDescription;
	}

	public void setGuaranteeDescription(String guaranteeDescription) {
		this.guaranteeDescription = guaranteeDescription;
	}

	public String getTrunback() {
		return trunback;
	}

	public void setTrunback(String trunback) {
		this.trunback = trunback;
	}
}
