/*
 * Covers rolling money into the current product in three cases: a roll-in from the product page
 * paid from the balance, a roll-in whose short balance is first topped up through a dialog and the
 * recharge escrow page, and the enabled state of the button as the amount changes. Balances are
 * read back from the backend through held, and each test logs in through loginWithAccount first.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melrotec.Activity.Account.Currect.CurrentProductsActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CurrentRollInActivityTest extends AppTest {

    /**
     * Reads one numeric field of the backend account record for mobile; a missing key makes get
     * return null and so throws a NullPointerException.
     */
    private static double held(String mobile, String key) {
        return backend.account(mobile).get(key).getAsDouble();
    }

    /**
     * The test waits until the app holds a loaded account, so the balance on the roll-in screens
     * comes from it.
     */
    private static void loginWithAccount(String mobile) {
        login(mobile);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the account", () -> BaseApplication.getApp().getAccount() != null);
    }

    @Test
    public void rollInFromTheProductPageMovesBalanceIntoTheHolding() {
        loginWithAccount("13600136002");
        // Both balances are captured first so the assertions can check that exactly 100 moved from
        // availableAmount to quickAmount.
        double quick = held("13600136002", "quickAmount"), available = held("13600136002", "availableAmount");
        ProductCurrentActivity product = Robolectric.buildActivity(ProductCurrentActivity.class).setup().get();
        waitFor("the product", () -> screen(product).contains("6.50"));
        product.findViewById(R.id.bt_rollIn).performClick();
        Activity rollIn = next();
        ((EditText) rollIn.findViewById(R.id.Et_current_amount)).setText("100");
        rollIn.findViewById(R.id.bt_RollIn).performClick();
        playEscrowPage(rollIn);
        assertEquals(quick + 100, held("13600136002", "quickAmount"), 0.001);
        assertEquals(available - 100, held("13600136002", "availableAmount"), 0.001);
        Activity mine = next();
        assertEquals(CurrentProductsActivity.class, mine.getClass());
        assertEquals(1, mine.getIntent().getIntExtra("CTYPE", 0));
        // The holding is shown with grouping and two decimals: a prior quickAmount of 1234.5
        // becomes 1334.5, which is searched for as "1,334.50".
        waitFor("the holding", () -> screen(mine).contains(String.format("%,.2f", quick + 100)));
    }

    @Test
    public void shortBalanceIsToppedUpOnTheRechargePageFirst() {
        loginWithAccount("13600136001");
        double quick = held("13600136001", "quickAmount");
        // The intent is built by hand with a residue of 100000, so the cap on what is left cannot
        // refuse the 300.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentRollInActivity.class)
                .putExtra("INVESTID", 900L).putExtra("RESIDUEAMOUNT", 100000.0);
        CurrentRollInActivity rollIn = Robolectric.buildActivity(CurrentRollInActivity.class, intent).setup().get();
        ((EditText) rollIn.findViewById(R.id.Et_current_amount)).setText("300");
        rollIn.findViewById(R.id.bt_RollIn).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        playEscrowPage(rollIn);
        assertEquals(300, held("13600136001", "availableAmount"), 0.001);
        waitFor("the topped-up balance", () -> screen(rollIn).contains("300.00"));
        rollIn.findViewById(R.id.bt_RollIn).performClick();
        playEscrowPage(rollIn);
        assertEquals(quick + 300, held("13600136001", "quickAmount"), 0.001);
        assertEquals(0, held("13600136001", "availableAmount"), 0.001);
    }

    @Test
    public void amountOffTheHundredsOrAboveWhatIsLeftIsRefused() {
        loginWithAccount("13600136002");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentRollInActivity.class)
                .putExtra("INVESTID", 900L).putExtra("RESIDUEAMOUNT", 1000.0);
        CurrentRollInActivity rollIn = Robolectric.buildActivity(CurrentRollInActivity.class, intent).setup().get();
        EditText amount = rollIn.findViewById(R.id.Et_current_amount);
        amount.setText("250");
        assertFalse(rollIn.findViewById(R.id.bt_RollIn).isEnabled());
        amount.setText("1100");
        assertFalse(rollIn.findViewById(R.id.bt_RollIn).isEnabled());
        amount.setText("1000");
        assertTrue(rollIn.findViewById(R.id.bt_RollIn).isEnabled());
    }
}
