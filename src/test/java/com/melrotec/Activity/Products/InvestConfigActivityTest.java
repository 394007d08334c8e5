/*
 * Drives buying a fixed-term product against the test backend. The product is opened from the
 * products tab, which leads to InvestConfigActivity. There an amount is set or stepped, a coupon
 * is picked, the agreement is ticked and the payment goes through the escrow page. The tests check
 * the figures on screen, the toasts and dialogs that refuse bad amounts, and the invests, plans,
 * coupons and trades records that a paid investment leaves. USER and pay are also used by
 * InvestDeadlineActivityTest.
 */
package com.melrotec.Activity.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrotec.Activity.Account.InvestHistory.InvestHistoryActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@Config(qualifiers = "w360dp-h2000dp")
public class InvestConfigActivityTest extends AppTest {

    static final String USER = "13651000051";

    /** Logs in, then Buy on the product named on the products tab; returns the investment screen. */
    static Activity config(String product) {
        Activity main = ProductPageTest.productTab();
        login(USER);
        // The product is tapped only once the app holds the logged-in account, which the buy flow
        // below relies on.
        waitFor("the account", () -> com.melrotec.Framework.BaseApplication.getApp().getAccount() != null);
        ProductPageTest.tap(main, product);
        next().findViewById(R.id.Bt_next).performClick();
        Activity config = next();
        assertEquals(InvestConfigActivity.class, config.getClass());
        return config;
    }

    static String text(Activity a, int id) {
        // An id that is not on screen gives a NullPointerException, and a view of another type
        // gives a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void pay(Activity config, String amount) {
        ((EditText) config.findViewById(R.id.Et_money)).setText(amount);
        // The tag of the agree icon holds its checked state as a Boolean, so the icon is clicked
        // only when the tag is false. A click on an agreement already given would untick it.
        if (!(Boolean) config.findViewById(R.id.iv_agree).getTag()) config.findViewById(R.id.iv_agree).performClick();
        config.findViewById(R.id.Bt_next).performClick();
    }

    /** Clicks the row of the shown coupon list whose texts contain text. */
    static void pick(View root, String text) {
        // A node is clicked only if it is a ViewGroup with an Integer tag whose texts contain the
        // target; any other node is searched below.
        if (root instanceof ViewGroup && root.getTag() instanceof Integer && texts(root).contains(text)) {
            root.performClick();
            return;
        }
        // The search descends into the first child whose texts contain the target and stops there.
        // A leaf view, or a tree without the text, ends with nothing clicked.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View c = ((ViewGroup) root).getChildAt(i);
            if (texts(c).contains(text)) {
                pick(c, text);
                return;
            }
        }
    }

    @Test
    public void investsInAFixedTermProductWithACoupon() {
        Activity main = ProductPageTest.productTab();
        ProductPageTest.tap(main, "特赚12个月");
        Activity detail = next();
        detail.findViewById(R.id.Bt_next).performClick();
        // The guest's Bt_next queues a login request. Peeking keeps that intent so it can be
        // answered below with RESULT_OK once the user is logged in, as if the login screen had
        // returned.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        login(USER);
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
        Activity config = next();
        double before = backend.account(USER).get("availableAmount").getAsDouble();
        waitFor("the balance", () -> text(config, R.id.Tv_availableAmount).length() > 0);

        assertEquals("100", text(config, R.id.Et_money));
        config.findViewById(R.id.Bt_increment).performLongClick();
        assertEquals("200", text(config, R.id.Et_money));
        // Stepping down from 200 lands on 1000, the product minimum that a later test refuses
        // amounts below, rather than on 100. One step up and one down then return to 1000.
        config.findViewById(R.id.Bt_decrement).performLongClick();
        assertEquals("1000", text(config, R.id.Et_money));
        config.findViewById(R.id.Bt_increment).performLongClick();
        config.findViewById(R.id.Bt_decrement).performLongClick();
        assertEquals("1000", text(config, R.id.Et_money));
        // At 1000 the expected profit reads 105.00. The 1.00% rate coupon picked below raises it
        // to 115.00, an extra 10 on 1000.
        assertEquals("105.00", text(config, R.id.Tv_profitAmount));

        waitFor("the coupons", () -> config.findViewById(R.id.Relative_discount).hasOnClickListeners());
        config.findViewById(R.id.Relative_discount).performClick();
        waitFor("the coupon list", () -> screen(config).contains("30.00"));
        pick(config.getWindow().getDecorView(), "1.00");
        assertEquals("加息1.00%", text(config, R.id.Tv_discountContent));
        assertEquals("115.00", text(config, R.id.Tv_profitAmount));

        pay(config, "1000");
        assertTrue(playEscrowPage(config).contains("\"errorCode\":0"));
        waitFor("the success screen", () -> screen(config).contains("投资成功"));
        config.findViewById(R.id.Bt_submit).performClick();
        Activity history = next();
        assertEquals(InvestHistoryActivity.class, history.getClass());
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitFor("my investment", () -> screen(history).contains("特赚12个月"));

        assertEquals(before - 1000, backend.account(USER).get("availableAmount").getAsDouble(), 0.001);
        List<JsonObject> invests = backend.records("invests", USER);
        JsonObject mine = invests.get(invests.size() - 1);
        assertEquals(301, mine.get("pid").getAsLong());
        assertEquals(1000, mine.get("amount").getAsDouble(), 0);
        long id = mine.get("investId").getAsLong();
        // The new investment is the last invests record. Thirteen plans records carry its
        // investId, coupon C51 is marked used, and a trade is recorded under the product's name.
        assertEquals(13, backend.records("plans", USER).stream().filter(p -> p.get("investId").getAsLong() == id).count());
        assertTrue(backend.records("coupons", USER).stream().anyMatch(c -> c.get("id").getAsString().equals("C51") && c.has("used")));
        assertTrue(backend.records("trades", USER).stream().anyMatch(t -> t.get("dealDescription").getAsString().equals("投资 特赚12个月")));
    }

    @Test
    public void refusesAmountsBelowTheMinimumAboveWhatIsLeftOrBeyondTheBalanceAndHidesCouponsOverTheirCap() {
        Activity config = config("特赚12个月");
        ((EditText) config.findViewById(R.id.Et_money)).setText("50");
        config.findViewById(R.id.Bt_next).performClick();
        assertEquals("购买份额不可小于100元", lastToast());
        ((EditText) config.findViewById(R.id.Et_money)).setText("990000");
        config.findViewById(R.id.Bt_next).performClick();
        assertEquals("购买份额不可大于可购份额", lastToast());
        ((EditText) config.findViewById(R.id.Et_money)).setText("200000");
        config.findViewById(R.id.Bt_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("您的余额不足，请充值后操作"));
        dialog.dismiss();
        ((EditText) config.findViewById(R.id.Et_money)).setText("1000");
        config.findViewById(R.id.Bt_next).performClick();
        assertEquals("请同意示例理财投资协议", lastToast());

        ((EditText) config.findViewById(R.id.Et_money)).setText("60000");
        waitFor("the coupons", () -> config.findViewById(R.id.Relative_discount).hasOnClickListeners());
        config.findViewById(R.id.Relative_discount).performClick();
        waitFor("the coupon list", () -> screen(config).contains("投资红包"));
        assertFalse(screen(config).contains("额度低于50000元"));
        pick(config.getWindow().getDecorView(), "投资红包");
        assertEquals("30.00元投资红包", text(config, R.id.Tv_discountContent));
        assertEquals("59,970.00", text(config, R.id.Tv_payMoney));
    }

    @Test
    public void anAmountThatIsNoNumberOrBelowTheProductMinimumIsRefused() {
        Activity config = config("特赚12个月");
        assertEquals("100", text(config, R.id.Et_money));
        // The field opens at 100, which passes the 100 floor but not this product's minimum of
        // 1000. No YeepayFragment is added, so no escrow page opens.
        pay(config, "100");
        assertEquals("购买份额不可小于1000元", lastToast());
        assertNull(((android.support.v4.app.FragmentActivity) config).getSupportFragmentManager().findFragmentByTag("YeepayFragment"));

        ((EditText) config.findViewById(R.id.Et_money)).setText(" ");
        // pay overwrites the blank with ".", which is no number and is refused. A long-press
        // increment afterwards gives 1100, one step of 100 above the 1000 minimum.
        pay(config, ".");
        assertEquals("请正确输入金额", lastToast());
        config.findViewById(R.id.Bt_increment).performLongClick();
        assertEquals("1100", text(config, R.id.Et_money));
    }

    @Test
    public void aCouponWithoutACapCanBeChosen() {
        // A deep copy of the user's first coupon becomes a 2% rate coupon with a cap of 0 and no
        // used mark. The edits hold the backend's lock so they do not interleave with other code
        // that synchronises on it.
        JsonObject coupon = backend.records("coupons", USER).get(0).deepCopy();
        synchronized (backend) {
            coupon.addProperty("id", "C59");
            coupon.addProperty("type", 1);
            coupon.addProperty("earningsrate", 0.02);
            coupon.addProperty("maxinvestmentamount", 0);
            coupon.remove("used");
            backend.state().getAsJsonArray("coupons").add(coupon);
        }
        // At 60000, above the 50000 cap seen in the previous test, the coupon capped at 0 still
        // lists, so 0 acts as no cap.
        try {
            Activity config = config("特赚12个月");
            ((EditText) config.findViewById(R.id.Et_money)).setText("60000");
            waitFor("the coupons", () -> config.findViewById(R.id.Relative_discount).hasOnClickListeners());
            config.findViewById(R.id.Relative_discount).performClick();
            waitFor("the coupon list", () -> screen(config).contains("2.00"));
            pick(config.getWindow().getDecorView(), "2.00");
            assertEquals("加息2.00%", text(config, R.id.Tv_discountContent));
        } finally {
            synchronized (backend) {
                backend.state().getAsJsonArray("coupons").remove(coupon);
            }
        }
    }

    @Test
    public void aFullProductCanNoLongerBeBought() {
        Activity main = ProductPageTest.productTab();
        login(USER);
        ProductPageTest.tap(main, "特赚新手标");
        Activity detail = next();
        detail.findViewById(R.id.Bt_next).performClick();
        // Two investment screens are opened from the same detail before either pays, so the second
        // still shows 1000.00 left after the first payment fills the product.
        Activity first = next();
        detail.findViewById(R.id.Bt_next).performClick();
        Activity second = next();
        assertEquals("1000.00", text(second, R.id.Tv_leftInvest));
        pay(first, "1000");
        assertTrue(playEscrowPage(first).contains("\"errorCode\":0"));

        pay(second, "100");
        assertTrue(playEscrowPage(second).contains("该产品当前不可投资"));
        assertEquals("该产品当前不可投资", lastToast());
        assertNull(((android.support.v4.app.FragmentActivity) second).getSupportFragmentManager().findFragmentByTag("YeepayFragment"));

        ProductPageTest.tap(ProductPageTest.productTab(), "特赚新手标");
        Activity full = next();
        assertEquals("已满标", text(full, R.id.Bt_next));
        assertFalse(full.findViewById(R.id.Bt_next).isEnabled());
    }
}
