/*
 * Robolectric tests for the current-product holding screen, which is reached from the account tab.
 * They cover its earnings and roll-in history tabs, the contracts list, and rolling money out.
 * Every test works against one shared backend. held reads the backend afresh on each call, so
 * values read before and after an action differ. Tests that change backend data put it back in
 * finally blocks so that later tests see the original records.
 */
package com.melrotec.Activity.Account.Currect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Activity.Products.CurrentProduct.CurrentTradeHistory.CurrentHistoryFragment;
import com.melrotec.Activity.Products.CurrentProduct.CurrentRollOutActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

public class CurrentProductsActivityTest extends AppTest {

    private static final String USER = "13600136002";

    private static double held(String key) {
        return backend.account(USER).get(key).getAsDouble();
    }

    /** Logs in, opens the account tab and its 日日盈 row, and waits for the holding. */
    private static Activity openHolding() {
        login(USER);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the account", () -> BaseApplication.getApp().getAccount() != null);
        main.findViewById(R.id.rb_account).performClick();
        waitFor("the account tab", () -> main.findViewById(R.id.Ll_experience).isShown());
        main.findViewById(R.id.Ll_experience).performClick();
        Activity mine = next();
        assertEquals(CurrentProductsActivity.class, mine.getClass());
        // Locale.ROOT with %,.2f groups thousands with commas and keeps two decimals, matching how
        // the app shows amounts, e.g. 12345.6 becomes 12,345.60.
        waitFor("the holding", () -> screen(mine).contains(String.format(Locale.ROOT, "%,.2f", held("quickAmount"))));
        return mine;
    }

    private static Activity openRollOut(Activity mine) {
        mine.findViewById(R.id.Btn_saleCurrent).performClick();
        Activity out = next();
        assertEquals(CurrentRollOutActivity.class, out.getClass());
        return out;
    }

    @Test
    public void holdingHistoryAndContracts() {
        Activity mine = openHolding();
        assertTrue(screen(mine).contains("0.89"));
        waitFor("the earnings tab", () -> screen(mine).contains("日日盈收益"));
        mine.findViewById(R.id.bt_rollIn).performClick();
        waitFor("the roll-in tab", () -> screen(mine).contains("转入日日盈") && screen(mine).contains("+5,000.00"));
        // The title bar's right button opens the contracts fragment.
        mine.findViewById(R.id.bar_Relative_Right).performClick();
        waitFor("the contracts", () -> screen(mine).contains("我的合同") && screen(mine).contains("日日盈债权转让协议"));
    }

    @Test
    public void contractsShowAfterARefreshThatFoundNone() {
        Activity mine = openHolding();
        List<JsonElement> was = snapshot("quicklog");
        // With this user's quicklog records taken out, the contracts fragment is expected to hide
        // its table.
        takeOut("quicklog", USER);
        PullToRefreshTableView table;
        try {
            mine.findViewById(R.id.bar_Relative_Right).performClick();
            waitFor("the contracts", () -> ((FragmentActivity) mine).getSupportFragmentManager().findFragmentByTag("CurrentContractFragment") != null);
            table = ((FragmentActivity) mine).getSupportFragmentManager().findFragmentByTag("CurrentContractFragment").getView().findViewById(R.id.Pull_tableView);
            waitFor("no contracts", () -> !table.isShown());
        } finally {
            restore("quicklog", was);
        }
        // The records are back before this refresh, so a hidden, empty table must still refresh
        // and show the contracts again.
        table.doPullRefreshing(true, 0);
        waitFor("the contracts", () -> screen(mine).contains("日日盈债权转让协议"));
    }

    @Test
    public void aRollInNoLongerPendingLosesItsLabel() {
        // Copies an existing record and gives it a new id, status 0, and a donetime 60000 ms after
        // the latest record's. The test expects status 0 to show the 处理中 label and status 1 to
        // clear it.
        List<JsonObject> log = backend.records("quicklog", USER);
        JsonObject pending = log.get(0).deepCopy();
        // Every change this test makes to the shared backend state happens inside
        // synchronized(backend).
        synchronized (backend) {
            pending.addProperty("id", 9901);
            pending.addProperty("type", 1);
            pending.addProperty("status", 0);
            pending.addProperty("donetime", log.stream().mapToLong(q -> q.get("donetime").getAsLong()).max().getAsLong() + 60000);
            backend.state().getAsJsonArray("quicklog").add(pending);
        }
        try {
            Activity mine = openHolding();
            mine.findViewById(R.id.bt_rollIn).performClick();
            waitFor("the pending roll-in", () -> screen(mine).contains("处理中"));
            synchronized (backend) {
                pending.addProperty("status", 1);
            }
            ((CurrentHistoryFragment) ((FragmentActivity) mine).getSupportFragmentManager().findFragmentByTag("1")).refresh();
            waitFor("the roll-in done", () -> !screen(mine).contains("处理中"));
            assertTrue(screen(mine).contains("+5,000.00"));
        } finally {
            // Removing the added record in finally keeps the log unchanged for later tests, even
            // if a wait fails.
            synchronized (backend) {
                backend.state().getAsJsonArray("quicklog").remove(pending);
            }
        }
    }

    @Test
    public void rollOutMovesTheHoldingBackToTheBalance() {
        Activity out = openRollOut(openHolding());
        // Both balances are read after the screens open, so the assertions compare the state just
        // before the roll-out.
        double quick = held("quickAmount"), available = held("availableAmount");
        ((EditText) out.findViewById(R.id.Et_current_amount)).setText("100");
        out.findViewById(R.id.bt_RollOut).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The screen finishes once the roll-out completes, and only then are the new balances
        // read.
        waitFor("the roll-out", out::isFinishing);
        assertEquals(quick - 100, held("quickAmount"), 0.001);
        assertEquals(available + 100, held("availableAmount"), 0.001);
    }

    @Test
    public void rollOutAboveTheHoldingOrOffTheHundredsIsRefused() {
        Activity out = openRollOut(openHolding());
        EditText amount = out.findViewById(R.id.Et_current_amount);
        // The amount is the holding floored to hundreds plus 100, which is always above the
        // holding; e.g. 1234.56 gives 1234, then 1200, then 1300.
        amount.setText(String.valueOf((long) held("quickAmount") / 100 * 100 + 100));
        assertFalse(out.findViewById(R.id.bt_RollOut).isEnabled());
        // 150 is within the holding but not a multiple of 100, so the button stays disabled.
        amount.setText("150");
        assertFalse(out.findViewById(R.id.bt_RollOut).isEnabled());
        amount.setText("100");
        assertTrue(out.findViewById(R.id.bt_RollOut).isEnabled());
    }
}
