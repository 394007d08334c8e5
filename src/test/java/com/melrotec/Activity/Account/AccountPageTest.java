/*
 * Robolectric test that logs in, opens the account tab and compares the shown amounts with the
 * backend's account record, formatted the way the app formats them. It then opens the assets
 * screen and checks each breakdown field against the same record.
 */
package com.melrotec.Activity.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountPageTest extends AppTest {

    /**
     * Adds the named fields and formats the sum; for example, totalAmount 1000 and quickAmount
     * 234.5 give 1,234.50.
     */
    private static String money(JsonObject a, String... keys) {
        double sum = 0;
        for (String k : keys) sum += a.get(k).getAsDouble();
        return StringUtil.formatLocalCurrency(sum);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountTabShowsTotalsAndAssetsShowTheBreakdown() {
        login("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_account).performClick();
        JsonObject a = backend.account("13800138000");
        // The amounts arrive asynchronously, so the test waits. The shown total is totalAmount
        // plus quickAmount, not totalAmount alone.
        waitFor("the account totals", () -> money(a, "totalAmount", "quickAmount").equals(text(main, R.id.Tv_totalAmount)));
        assertEquals(money(a, "availableAmount"), text(main, R.id.Tv_banlanceAmount));
        // The greeting shows the login mobile with its middle four digits replaced by asterisks.
        assertTrue(screen(main).contains("您好，138****8000"));

        main.findViewById(R.id.RingViewBackground).performClick();
        Activity assets = next();
        assertEquals(MyAssetsActivity.class, assets.getClass());
        assertEquals(money(a, "totalAmount", "quickAmount"), text(assets, R.id.Tv_totalAmount));
        assertEquals(money(a, "middleFinancialAmount"), text(assets, R.id.Tv_middleInvest));
        assertEquals(money(a, "longFinancialAmount"), text(assets, R.id.Tv_longInvest));
        assertEquals(money(a, "quickAmount"), text(assets, R.id.Tv_currentInvest));
        assertEquals(money(a, "totalProfit"), text(assets, R.id.Tv_profit));
        assertEquals(money(a, "expectProfit"), text(assets, R.id.Tv_preProfit));
        // The shown total profit is expected profit plus profit already earned.
        assertEquals(money(a, "expectProfit", "totalProfit"), text(assets, R.id.Tv_totalProfit));
    }
}
