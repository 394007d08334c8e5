/*
 * Robolectric tests for the rewards screen and the flows that fill it. Its four fragments, tagged
 * "0" to "3", hold add-interest coupons, investment red packets, cash red packets and experience
 * gold. The tests find rows by text and judge each row's state by the resource id of its status
 * icon. They check which rows can be used or redeemed, how the balance changes, and that
 * registering and opening an escrow account add the promised rewards.
 */
package com.melrotec.Activity.Account.Discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melrotec.Activity.Account.ExperienceMoneyActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.Bean.AccessToken;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DiscountTest extends AppTest {

    private static final String MOBILE = "13800138000";

    private static MainActivity accountTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_account).performClick();
        return main;
    }

    /**
     * Opens the rewards screen from the account tab and returns the activity that the click
     * started.
     */
    private static Activity rewards(MainActivity main) {
        main.findViewById(R.id.Ll_myAward).performClick();
        return next();
    }

    /**
     * Tabs are looked up by their fragment tag, which is the tab index as a string.
     */
    private static View tab(Activity a, int i) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(i + "").getView();
    }

    /** The shown list row of the tab whose texts contain text, or null. */
    private static View row(View root, String text) {
        // Searches depth-first. Inside an ESTableView only its direct children are rows and are
        // compared by their texts; in any other group the search goes deeper.
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View child = ((ViewGroup) root).getChildAt(i);
            View found = root instanceof ESTableView ? (texts(child).contains(text) ? child : null) : row(child, text);
            if (found != null) return found;
        }
        return null;
    }

    private static int status(View row) {
        // Robolectric's shadow records which resource a drawable was created from, so icons are
        // compared by resource id rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_redpacket_status)).getDrawable()).getCreatedFromResId();
    }

    private static double balance() {
        // Reads the backend each call, so balances before and after an action can be compared.
        return backend.account(MOBILE).get("availableAmount").getAsDouble();
    }

    @Test
    public void couponsAndRedPacketsShowTheirStateAndUseLeadsHome() {
        login(MOBILE);
        MainActivity main = accountTab();
        Activity d = rewards(main);
        // The last coupon row appearing means the list has loaded, so the other rows can be
        // checked without waiting.
        waitFor("the add-interest coupons", () -> row(tab(d, 0), "2.00\n") != null);
        assertEquals(R.mipmap.add_insterest_status_1, status(row(tab(d, 0), "0.50\n")));
        assertEquals(R.mipmap.add_insterest_status_2, status(row(tab(d, 0), "1.00\n")));
        assertEquals(R.mipmap.add_insterest_status_3, status(row(tab(d, 0), "2.00\n")));
        row(tab(d, 0), "1.00\n").performClick();
        // Clicking a coupon leaves the rewards screen open, while clicking an unused red packet
        // closes it and switches the main screen to the home tab.
        assertFalse(d.isFinishing());

        d.findViewById(R.id.Bt_discount).performClick();
        waitFor("the investment red packets", () -> row(tab(d, 1), "30.00\n") != null);
        assertEquals(R.mipmap.experience_money_status_1, status(row(tab(d, 1), "30.00\n")));
        row(tab(d, 1), "30.00\n").performClick();
        assertTrue(d.isFinishing());
        waitFor("the home tab", () -> ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId() == R.id.rb_home);
    }

    @Test
    public void cashRedPacketIsRedeemedIntoTheBalanceOnce() {
        login(MOBILE);
        Activity d = rewards(accountTab());
        d.findViewById(R.id.Bt_cashDiscount).performClick();
        waitFor("the cash red packets", () -> row(tab(d, 2), "10.00\n") != null);
        // The 20.00 packet shows the locked icon and the 10.00 packet shows the redeemable one.
        assertEquals(R.mipmap.cash_discount_status_lock, status(row(tab(d, 2), "20.00\n")));
        assertEquals(R.mipmap.red_packet_status_1, status(row(tab(d, 2), "10.00\n")));
        double before = balance();
        row(tab(d, 2), "10.00\n").performClick();
        // Redeeming is asynchronous, so the test waits for the icon to change before checking that
        // the balance grew by exactly 10.
        waitFor("the redeemed packet", () -> status(row(tab(d, 2), "10.00\n")) == R.mipmap.red_packet_status_2);
        assertEquals(before + 10, balance(), 0.001);
        row(tab(d, 2), "10.00\n").performClick();
        row(tab(d, 2), "20.00\n").performClick();
        // Clicking the redeemed packet again, or the locked one, must open no dialog and leave the
        // balance unchanged.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before + 10, balance(), 0.001);
    }

    @Test
    public void experienceGoldInterestIsWithdrawnIntoTheBalance() throws Exception {
        login(MOBILE);
        Activity twin;
        // The experience gold table is checked inside the try, and the hold is closed when the try
        // ends. Only after that does the test wait for the withdrawable amount, so the screen must
        // cope with the two responses arriving in that order.
        try (AutoCloseable late = backend.hold("/app/user/xpGoldAccount")) {
            twin = launch(new Intent(RuntimeEnvironment.getApplication(), ExperienceMoneyActivity.class));
            waitFor("the experience gold before its account", () -> texts(twin.findViewById(R.id.ES_tableView)).contains("新手体验金"));
        }
        waitFor("the experience account", () -> "5.48".equals(((TextView) twin.findViewById(R.id.Tv_withdrawAmount)).getText().toString()));
        assertTrue(twin.findViewById(R.id.Bt_withdraw).isEnabled());
        Activity d = rewards(accountTab());
        d.findViewById(R.id.Bt_experienceDiscount).performClick();
        // The rewards screen's tab "3" must show the same account and record as the stand-alone
        // experience screen.
        waitFor("the experience gold and its account", () -> tab(d, 3).findViewById(R.id.Bt_withdraw).isEnabled()
                && texts(tab(d, 3)).contains("新手体验金\n投资完成\n5,000.00"));
        assertEquals("5.48", ((TextView) tab(d, 3).findViewById(R.id.Tv_withdrawAmount)).getText().toString());
        double before = balance();
        tab(d, 3).findViewById(R.id.Bt_withdraw).performClick();
        // After the withdrawal the withdrawable amount drops to 0.00 and the balance grows by the
        // 5.48 that was shown.
        waitFor("the withdrawal", () -> "0.00".equals(((TextView) tab(d, 3).findViewById(R.id.Tv_withdrawAmount)).getText().toString()));
        assertEquals(before + 5.48, balance(), 0.001);
    }

    @Test
    public void registeringAndOpeningEscrowGiveThePromisedRewards() {
        String mobile = "13607078001";
        BaseApplication app = BaseApplication.getApp();
        // A new user has no session, so an access token is fetched first and stored from the
        // response data before the login screen opens.
        new CommonService(app).accessToken(app.getSource(), app.getVersion(), app.getAndroidId(), app.getSystem(), "1080", "1920", r -> {
            AccessToken token = new AccessToken();
            token.setAccess_token((String) r.getData());
            app.setAccessToken(token);
        }, null);
        waitFor("an access token", () -> app.getAccessToken().getAccess_token() != null);
        Activity login = Robolectric.buildActivity(LoginFragmentActivity.class).setup().get();
        login.findViewById(R.id.Tv_register).performClick();
        waitFor("the register form", () -> login.findViewById(R.id.Edit_mobile) != null);
        ((EditText) login.findViewById(R.id.Edit_mobile)).setText(mobile);
        login.findViewById(R.id.Bt_getVeriCode).performClick();
        // The verify code is read from the backend once it has been issued for this mobile.
        waitFor("a verify code", () -> backend.lastCode(mobile) != null);
        ((EditText) login.findViewById(R.id.Edit_verifycode)).setText(backend.lastCode(mobile));
        ((EditText) login.findViewById(R.id.Edit_registerPassword)).setText("abc123");
        // YesORno has to be clicked before the register button submits.
        login.findViewById(R.id.YesORno).performClick();
        login.findViewById(R.id.Bt_register).performClick();
        waitFor("the bonus dialog", () -> login.findViewById(R.id.dialog_register_success).isShown());
        assertTrue(screen(login).contains("5000元体验金"));
        assertTrue(screen(login).contains("50元投资红包"));
        login.findViewById(R.id.dialog_register_success).findViewById(R.id.Bt_open).performClick();
        Activity open = next();
        assertEquals(OpenRealNameAccountActivity.class, open.getClass());
        ((EditText) open.findViewById(R.id.Et_userName)).setText("王五");
        ((EditText) open.findViewById(R.id.Et_IDCard)).setText("110105198806060010");
        open.findViewById(R.id.Bt_open).performClick();
        playEscrowPage(open);
        // Opening the escrow account should announce its own investment red packet.
        waitFor("the escrow bonus", () -> screen(open).contains("50元投资红包"));

        Activity d = rewards(accountTab());
        d.findViewById(R.id.Bt_discount).performClick();
        waitFor("the escrow red packet", () -> row(tab(d, 1), "50.00\n") != null);
        // The escrow red packet shows the same unused icon as other investment red packets.
        assertEquals(R.mipmap.experience_money_status_1, status(row(tab(d, 1), "50.00\n")));
        d.findViewById(R.id.Bt_experienceDiscount).performClick();
        // The experience gold given at registration is listed as 投资中 with 5,000.00.
        waitFor("the register experience gold", () -> texts(tab(d, 3)).contains("新手体验金\n投资中\n5,000.00"));
    }
}
