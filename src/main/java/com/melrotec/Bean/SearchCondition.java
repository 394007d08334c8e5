/*
 * Carries two lists of KeyAndValues, one for period and one for profit. Both start null, and the
 * setters keep the caller's list reference, so later changes to that list show here.
 */
package com.melrotec.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchCondition implements Serializable
{
    private ArrayList<KeyAndValues> period;
    private ArrayList<KeyAndValues> profit;

    public ArrayList<KeyAndValues> getPeriod() {
        return period;
    }

    public void setPeriod(ArrayList<KeyAndValues> period) {
        this.period = period;
    }

    public ArrayList<KeyAndValues> getProfit() {
        return profit;
    }

    public void setProfit(ArrayList<KeyAndValues> profit) {
        this.profit = profit;
    }
}
