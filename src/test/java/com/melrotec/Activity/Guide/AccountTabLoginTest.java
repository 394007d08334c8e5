/*
 * Robolectric tests of the way into the app through the guide pages and the main screen's tabs. A
 * guest is asked to log in by the account and share entries, and the tests stand in for the login
 * screen by logging in directly and feeding RESULT_OK back to MainActivity. The tests also cover
 * logging out from the security screen and registering from the last guide page. Helpers find a
 * tab's page in the main pager and click views by their text.
 */
package com.melrotec.Activity.Guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.Security.SecurityActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Setting.ShareActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.Utils.SharePrefUtil;
import com.melrotec.Utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTabLoginTest extends AppTest {

    private static GuideActivity lastGuidePage() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The pager is shown after setup, and the guide starts on an earlier page.
        waitFor("the guide pages", () -> guide.findViewById(R.id.Viewpager_guide).isShown());
        ((ViewPager) guide.findViewById(R.id.Viewpager_guide)).setCurrentItem(2);
        // Index 2 is the page with the start button, which may not exist until that page is built.
        waitFor("the last guide page", () -> guide.findViewById(R.id.Bt_start) != null && guide.findViewById(R.id.Bt_start).isShown());
        return guide;
    }

    private static MainActivity home() {
        lastGuidePage().findViewById(R.id.Bt_start).performClick();
        return (MainActivity) next();
    }

    private static void loginFromAccountTab(MainActivity main, String mobile) {
        main.findViewById(R.id.rb_account).performClick();
        // A guest on the account tab is sent to LoginFragmentActivity for a result. The intent is
        // peeked so that the result can be returned for it.
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(LoginFragmentActivity.class.getName(), asked.getComponent().getClassName());
        login(mobile);
        // Returning RESULT_OK acts as the login screen closing after a login, so the account tab
        // stays selected.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
    }

    /** The page of the main pager that holds this view. */
    private static View page(MainActivity main, int id) {
        View v = main.findViewById(id);
        // Climbs parents until reaching the pager's direct child. The view must sit inside the
        // main pager.
        while (v.getParent() != main.findViewById(R.id.Viewpager_main)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static int checkedTab(MainActivity main) {
        return ((RadioGroup) main.findViewById(R.id.main_radio)).getCheckedRadioButtonId();
    }

    @Test
    public void guestAccountTabAsksForLoginThenShowsTheUsersFigures() {
        MainActivity main = home();
        loginFromAccountTab(main, "13800138000");
        assertEquals(R.id.rb_account, checkedTab(main));
        JsonObject a = backend.account("13800138000");
        String balance = StringUtil.formatLocalCurrency(a.get("availableAmount").getAsDouble());
        // The total shown is totalAmount plus quickAmount, formatted as local currency.
        String total = StringUtil.formatLocalCurrency(a.get("totalAmount").getAsDouble() + a.get("quickAmount").getAsDouble());
        waitFor("the account figures", () -> texts(page(main, R.id.Ll_myInvest)).contains(balance));
        String account = texts(page(main, R.id.Ll_myInvest));
        // The greeting shows the mobile with its middle four digits masked: 13800138000 becomes
        // 138****8000.
        assertTrue(account, account.contains("您好，138****8000") && account.contains(total));
        assertEquals(1, SharePrefUtil.getLong(main, "lastUserId", 0));
    }

    @Test
    public void shareButtonAsksAGuestToLogInThenGoesOnToShare() {
        MainActivity main = home();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_share).performClick();
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        login("13800138000");
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheUserFetchesANewTokenAndShowsHome() {
        MainActivity main = home();
        loginFromAccountTab(main, "13900139000");
        String oldToken = BaseApplication.getApp().getAccessToken().getAccess_token();
        // The right bar icon of the account page opens the security screen for a result.
        page(main, R.id.Ll_myInvest).findViewById(R.id.bar_Imgv_Right).performClick();
        Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity security = next();
        assertEquals(SecurityActivity.class, security.getClass());
        security.findViewById(R.id.Bt_loginout).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("确定退出系统？"));
        // The dialog's buttons are found by their text.
        click(dialog, "残忍退出");
        assertNull(BaseApplication.getApp().getUserInfo());
        assertEquals(Activity.RESULT_OK, shadowOf(security).getResultCode());
        waitFor("a new token", () -> !oldToken.equals(BaseApplication.getApp().getAccessToken().getAccess_token()));
        // The backend maps the renewed token to 0 once the user is gone.
        assertEquals(0, backend.state().getAsJsonObject("tokens")
                .get(BaseApplication.getApp().getAccessToken().getAccess_token()).getAsLong());
        // Passing the security screen's RESULT_OK to MainActivity sends it back to the home tab.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(R.id.rb_home, checkedTab(main));
        main.findViewById(R.id.rb_account).performClick();
        assertEquals(LoginFragmentActivity.class, next().getClass());
        // As a guest again, the account tab opens the login screen and does not stay selected.
        assertNotEquals(R.id.rb_account, checkedTab(main));
    }

    @Test
    public void registerFromTheLastGuidePageThenOpenTheEscrowAccount() {
        GuideActivity guide = lastGuidePage();
        guide.findViewById(R.id.Bt_register).performClick();
        // On the guide, the register screen is a fragment tagged RegisterFragment.
        waitFor("the register screen", () -> guide.getSupportFragmentManager().findFragmentByTag("RegisterFragment") != null);
        View register = guide.getSupportFragmentManager().findFragmentByTag("RegisterFragment").getView();
        ((EditText) register.findViewById(R.id.Edit_mobile)).setText("13600000305");
        register.findViewById(R.id.Bt_getVeriCode).performClick();
        waitFor("the verify code", () -> backend.lastCode("13600000305") != null);
        ((EditText) register.findViewById(R.id.Edit_verifycode)).setText(backend.lastCode("13600000305"));
        ((EditText) register.findViewById(R.id.Edit_registerPassword)).setText("abc123");
        register.findViewById(R.id.YesORno).performClick();
        register.findViewById(R.id.Bt_register).performClick();
        waitFor("the congratulation", () -> register.findViewById(R.id.dialog_register_success).isShown());
        register.findViewById(R.id.Bt_open).performClick();
        assertEquals(OpenRealNameAccountActivity.class, next().getClass());
        // Opening the account starts OpenRealNameAccountActivity and then MainActivity, in that
        // order, with the new user logged in.
        assertEquals(MainActivity.class, next().getClass());
        assertEquals("13600000305", BaseApplication.getApp().getUserInfo().getMobile());
    }

    /**
     * Walks the tree depth first and clicks every TextView whose text matches exactly, so it may
     * click more than one view or none at all.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
