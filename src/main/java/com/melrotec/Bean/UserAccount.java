/*
 * Read-only snapshot of the user's balances, profits, investment split and bound card.
 * BaseApplication.setAccount publishes it to key-1 observers, and setUser(null) clears it on
 * logout.
 */
package com.melrotec.Bean;

import java.io.Serializable;

/**
 * Account figures of the logged-in user; cardStatus -1 means no bound card, 1 a bound one.
 */
public class UserAccount implements Serializable {
    /**
     * All amounts are double, so they hold binary approximations: 0.1 plus 0.2 gives
     * 0.30000000000000004, so round or format them before showing or comparing.
     */
    private double availableAmount;
    private double quickAmount;
    private double totalAmount;
    private double freezeAmount;
    private double totalProfit;
    private double expectProfit;
    private double shortFinancialAmount;
    private double middleFinancialAmount;
    private double longFinancialAmount;
    private double investTotalAmount;
    private double balanceAmount;
    /**
     * A response without this field leaves Java's default 0, which matches neither documented
     * value, so test for 1 rather than for not -1.
     */
    private int cardStatus;
    private String bankCode;
    private String cardNo;

    public double getAvailableAmount() {
        return availableAmount;
    }

    public double getQuickAmount() {
        return quickAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getFreezeAmount() {
        return freezeAmount;
    }

    public double getTotalProfit() {
        return totalProfit;
    }

    public double getExpectProfit() {
        return expectProfit;
    }

    public double getShortFinancialAmount() {
        return shortFinancialAmount;
    }

    public double getMiddleFinancialAmount() {
        return middleFinancialAmount;
    }

    public double getLongFinancialAmount() {
        return longFinancialAmount;
    }

    public double getInvestTotalAmount() {
        return investTotalAmount;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getCardNo() {
        return cardNo;
    }
}
