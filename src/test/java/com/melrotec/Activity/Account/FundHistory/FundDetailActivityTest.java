/*
 * Drives the fund-detail screen through its balance overview, recharge notice, withdrawal and
 * history lists, checking each result on screen and against the backend's account and fund
 * records. The fund-detail screen is reached by tapping the cash-value row on the account tab.
 * fundDetail logs in the given mobile and returns the activity that tap starts, so each test picks
 * its user by mobile. Tests that withdraw read the available amount first, because the expected
 * new balance is derived from it rather than fixed.
 */
package com.melrotec.Activity.Account.FundHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Products.CurrentProduct.CurrentRollInActivity;
import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.StringUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class FundDetailActivityTest extends AppTest {

    private static Activity fundDetail(String mobile) {
        loginFromAccountTab(mobile).findViewById(R.id.Ll_cashValue).performClick();
        // Returns the activity the cash-value tap started, so callers get the fund screen and not
        // the main one.
        return next();
    }

    @Test
    public void overviewShowsBalancesAndRechargeNotice() {
        Activity fund = fundDetail("13800138000");
        JsonObject account = backend.account("13800138000");
        // Balances are compared in the app's own currency format, so the check follows whatever
        // formatLocalCurrency produces instead of a fixed string.
        waitFor("the balances", () -> screen(fund).contains(StringUtil.formatLocalCurrency(account.get("balanceAmount").getAsDouble())));
        assertTrue(screen(fund).contains(StringUtil.formatLocalCurrency(account.get("availableAmount").getAsDouble())));
        fund.findViewById(R.id.Rl_recharge).performClick();
        // The recharge row opens a dialog, and its notice is read from the latest dialog's decor
        // view.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请通过示例理财PC端进行充值操作"));
    }

    @Test
    public void userWithoutEscrowAccountIsSentToOpenIt() {
        Activity fund = fundDetail("13700137000");
        fund.findViewById(R.id.Rl_withdraw).performClick();
        // For this user the withdraw row opens the real-name account screen instead of the
        // withdraw form.
        assertEquals(OpenRealNameAccountActivity.class, next().getClass());
    }

    @Test
    public void withdrawLowersBalanceAndIsListed() {
        Activity fund = fundDetail("13600136000");
        // Read before withdrawing: the expected balance is this minus 150.5, so 1000.0 available
        // leaves 849.5, compared within 0.001 to absorb double rounding.
        double before = backend.account("13600136000").get("availableAmount").getAsDouble();
        fund.findViewById(R.id.Rl_withdraw).performClick();
        Activity withdraw = next();
        assertTrue(screen(withdraw).contains("招商银行"));
        ((EditText) withdraw.findViewById(R.id.Edit_withdraw)).setText("150.5");
        withdraw.findViewById(R.id.Bt_withdraw).performClick();
        // The escrow step is played through before the success text is awaited.
        playEscrowPage(withdraw);
        waitFor("the success page", () -> screen(withdraw).contains("提现成功"));
        // The backend balance is checked as soon as the success text shows, before the completion
        // button is tapped.
        assertEquals(before - 150.5, backend.account("13600136000").get("availableAmount").getAsDouble(), 0.001);
        withdraw.findViewById(R.id.Bt_complete).performClick();
        assertTrue(withdraw.isFinishing());
        // The fund screen updates only after the withdraw screen finishes, so the new balance is
        // awaited there rather than asserted at once.
        waitFor("the new balance", () -> screen(fund).contains(StringUtil.formatLocalCurrency(before - 150.5)));
        fund.findViewById(R.id.Rl_withdraw_history).performClick();
        // The history shows two decimals, so the 150.5 withdrawal is looked for as 150.50.
        waitFor("the withdrawal listed", () -> screen(fund).contains("提现记录") && screen(fund).contains("150.50"));
    }

    @Test
    public void withdrawAboveAvailableIsRefused() {
        Activity fund = fundDetail("13600136000");
        fund.findViewById(R.id.Rl_withdraw).performClick();
        Activity withdraw = next();
        double available = backend.account("13600136000").get("availableAmount").getAsDouble();
        ((EditText) withdraw.findViewById(R.id.Edit_withdraw)).setText(String.valueOf(available + 1));
        withdraw.findViewById(R.id.Bt_withdraw).performClick();
        assertEquals("提现金额不能大于可提现金额", lastToast());
        assertNull(withdraw.findViewById(R.id.yeepayWebview));
    }

    @Test
    public void demandTopUpIsListedWithRecharges() {
        Activity main = loginFromAccountTab("13600136000");
        // The roll-in screen is launched directly with its extras: an investment id of 900, a
        // residue of 100,000 and the entrance flag.
        Activity rollIn = launch(new Intent(main, CurrentRollInActivity.class).putExtra("INVESTID", 900L)
                .putExtra("RESIDUEAMOUNT", 100000d).putExtra("ENTRANCE", true));
        ((EditText) rollIn.findViewById(R.id.Et_current_amount)).setText("50000");
        rollIn.findViewById(R.id.bt_RollIn).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        playEscrowPage(rollIn);
        List<JsonObject> funds = backend.records("funds", "13600136000");
        // The top-up is taken as this user's last fund record and must have type 1, the type the
        // recharge history is then expected to list.
        JsonObject topUp = funds.get(funds.size() - 1);
        assertEquals(1, topUp.get("type").getAsInt());
        main.findViewById(R.id.Ll_cashValue).performClick();
        Activity fund = next();
        fund.findViewById(R.id.Rl_recharge_history).performClick();
        // The recharge list must show both an existing 20,000.00 entry and the new top-up's deal
        // amount in local currency format.
        waitFor("the recharges", () -> screen(fund).contains("充值记录") && screen(fund).contains("20,000.00")
                && screen(fund).contains(StringUtil.formatLocalCurrency(topUp.get("dealAmount").getAsDouble())));
    }
}
