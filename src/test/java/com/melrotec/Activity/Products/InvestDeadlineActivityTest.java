/*
 * Buys one term of the quick product. Its detail shows a 7-30 range, and InvestDeadlineActivity
 * lists the 7, 30 and 60 day terms, one of them not yet started. The second grid cell is chosen,
 * and 500 is paid through the shared pay helper and the escrow page.
 */
package com.melrotec.Activity.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = "w360dp-h2000dp")
public class InvestDeadlineActivityTest extends AppTest {

    @Test
    public void investsInATermOfTheQuickProduct() {
        Activity main = ProductPageTest.productTab();
        login(InvestConfigActivityTest.USER);
        ProductPageTest.tap(main, "快赚");
        Activity detail = next();
        assertTrue(screen(detail).contains("7-30"));
        detail.findViewById(R.id.Bt_next).performClick();
        Activity terms = next();
        assertEquals(InvestDeadlineActivity.class, terms.getClass());
        String s = screen(terms);
        assertTrue(s, s.contains("7天") && s.contains("30天") && s.contains("60天") && s.contains("未开始"));

        GridView grid = terms.findViewById(R.id.gridView);
        // Position 1 is the second cell; the investment it leads to is recorded under pid 102.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        terms.findViewById(R.id.Bt_next).performClick();
        Activity config = next();
        assertEquals(InvestConfigActivity.class, config.getClass());
        // The balance is read after the term is chosen and just before paying, so the later check
        // isolates the 500.
        double before = backend.account(InvestConfigActivityTest.USER).get("availableAmount").getAsDouble();
        InvestConfigActivityTest.pay(config, "500");
        assertTrue(playEscrowPage(config).contains("\"errorCode\":0"));
        waitFor("the success screen", () -> screen(config).contains("投资成功"));

        List<JsonObject> invests = backend.records("invests", InvestConfigActivityTest.USER);
        assertEquals(102, invests.get(invests.size() - 1).get("pid").getAsLong());
        assertEquals(before - 500, backend.account(InvestConfigActivityTest.USER).get("availableAmount").getAsDouble(), 0.001);
    }
}
