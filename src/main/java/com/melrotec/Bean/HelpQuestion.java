/*
 * A serializable container grouping four lists of KeyAndValues entries, named transfer, invest,
 * profit and security. Each setter stores the given list reference and each getter returns that
 * same reference, so changes made through either side show up in this object. Every list is null
 * until it is set.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HelpQuestion implements Serializable {
	/**
	 * The declared type is ArrayList rather than List, so the setters accept only ArrayList
	 * instances.
	 */
	private ArrayList<KeyAndValues> transfer; // 债权转让
	private ArrayList<KeyAndValues> invest; // 投资
	private ArrayList<KeyAndValues> profit; // 还款收益
	private ArrayList<KeyAndValues> security; // 账户安全设

	public ArrayList<KeyAndValues> getTransfer() {
		return transfer;
	}

	public void setTransfer(ArrayList<KeyAndValues> transfer) {
		this.transfer = transfer;
	}

	public ArrayList<KeyAndValues> getInvest() {
		return invest;
	}

	public void setInvest(ArrayList<KeyAndValues> invest) {
		this.invest = invest;
	}

	public ArrayList<KeyAndValues> getProfit() {
		return profit;
	}

	public void setProfit(ArrayList<KeyAndValues> profit) {
		this.profit = profit;
	}

	public ArrayList<KeyAndValues> getSecurity() {
		return security;
	}

	public void setSecurity(ArrayList<KeyAndValues> security) {
		this.security = security;
	}

}
