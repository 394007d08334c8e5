/*
 * Walks new users through the account-security flows: registering from the login screen, opening
 * the escrow account, binding and unbinding a bank card, and changing the login password and the
 * mobile number. Each flow is checked both on screen and in the backend's user and card records.
 * register, openEscrow, security and bindCard build on one another. The field main holds the main
 * activity: register hands the login result to it, and security() opens the settings from its
 * account tab. Several pages open inside SecurityActivity itself, so many steps wait for a view id
 * to appear there rather than for a new activity.
 */
package com.melrotec.Activity.Account.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Each test registers its own user through the app, so the shared stand-in's seed users stay as they are. */
public class SecurityActivityTest extends AppTest {

    /**
     * Set by register or by the test itself; security() reads it, so one of those must run first.
     */
    private Activity main;

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Checks the latest dialog's title before confirming, so an unexpected dialog fails here
     * instead of being clicked through.
     */
    private static void confirmDialog(String title) {
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        dialog.getPositiveButton().performClick();
    }

    /** Registers mobile from the login screen; returns the escrow form its success dialog opens. */
    private Activity register(String mobile) {
        main = launchApp();
        main.findViewById(R.id.rb_account).performClick();
        // The login request is peeked, not consumed, so its intent can later carry the login
        // screen's result back to main.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity login = next();
        login.findViewById(R.id.Tv_register).performClick();
        waitFor("the register page", () -> login.findViewById(R.id.Bt_getVeriCode) != null);
        type(login, R.id.Edit_mobile, mobile);
        login.findViewById(R.id.Bt_getVeriCode).performClick();
        waitFor("the verify code", () -> backend.lastCode(mobile) != null);
        // The verification code is read from the backend, which records the last code sent to each
        // mobile.
        type(login, R.id.Edit_verifycode, backend.lastCode(mobile));
        type(login, R.id.Edit_registerPassword, "abc123");
        // Ticks the agreement box before registering.
        login.findViewById(R.id.YesORno).performClick();
        login.findViewById(R.id.Bt_register).performClick();
        waitFor("the register success", () -> login.findViewById(R.id.dialog_register_success).isShown());
        login.findViewById(R.id.Bt_open).performClick();
        // Hands the login screen's result to main with the original request before the escrow form
        // is taken with next().
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), null);
        return next();
    }

    /** Registers mobile and opens its escrow account; returns the escrow form showing the success page. */
    private Activity openEscrow(String mobile, String name, String id) {
        Activity open = register(mobile);
        type(open, R.id.Et_userName, name);
        type(open, R.id.Et_IDCard, id);
        open.findViewById(R.id.Bt_open).performClick();
        playEscrowPage(open);
        // Both the success button and the app's copy of the user's identity are needed before the
        // flow counts as done.
        waitFor("the escrow success page", () -> open.findViewById(R.id.Bt_financial) != null
                && BaseApplication.getApp().getUserInfo().getIdentify() != null);
        return open;
    }

    /** Opens the account settings from the account tab. */
    private Activity security() {
        main.findViewById(R.id.rb_account).performClick();
        ViewGroup pager = main.findViewById(R.id.Viewpager_main);
        // Finds the account page among the pager's children by its cash-value row and taps that
        // page's right bar image to open the settings.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.Ll_cashValue) != null) {
                pager.getChildAt(i).findViewById(R.id.bar_Imgv_Right).performClick();
            }
        }
        Activity security = next();
        // Waits for the app's account, since a bank-card tap made before it arrives opens nothing,
        // as a later test shows.
        waitFor("the account", () -> BaseApplication.getApp().getAccount() != null);
        return security;
    }

    private Activity bindCard(Activity security, String cardNo) {
        security.findViewById(R.id.Rl_boundBankcard).performClick();
        waitFor("the bind card page", () -> security.findViewById(R.id.bt_next) != null);
        security.findViewById(R.id.bt_next).performClick();
        // The escrow page is played with a card number and bank code, and the success dialog is
        // then confirmed by its title.
        playEscrowPage(security, "cardNo=" + cardNo, "bankCode=ICBC");
        confirmDialog("恭喜您，银行卡绑定成功");
        return security;
    }

    @Test
    public void openEscrowAccountShowsBonusThenProductsAndReadOnlyAccount() {
        Activity open = register("13510090001");
        open.findViewById(R.id.Bt_open).performClick();
        // An empty name is refused before the ID number is checked.
        assertEquals("请输入您的姓名", lastToast());
        type(open, R.id.Et_userName, "赵六");
        type(open, R.id.Et_IDCard, "110101199001010024");
        open.findViewById(R.id.Bt_open).performClick();
        // This ID number differs from the accepted one only in its last character and is still
        // refused.
        assertEquals("您输入的身份证号不正确，\n请重新输入", lastToast());
        type(open, R.id.Et_IDCard, "110101199001010023");
        open.findViewById(R.id.Bt_open).performClick();
        playEscrowPage(open);
        waitFor("the success page", () -> screen(open).contains("已获得50元投资红包"));
        assertEquals("110101199001010023", backend.user("13510090001").get("identify").getAsString());
        open.findViewById(R.id.Bt_financial).performClick();
        // Runs the main looper so the tab switch the financial button causes takes effect before
        // the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.Viewpager_main)).getCurrentItem());
        // The button also starts MainActivity, and that start is consumed here.
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitFor("the user's identity", () -> BaseApplication.getApp().getUserInfo().getIdentify() != null);
        Activity security = security();
        assertTrue(screen(security).contains("已开通"));
        security.findViewById(R.id.Rl_open_escrowaccount).performClick();
        Activity account = next();
        assertEquals(OpenEscrowAccountActivity.class, account.getClass());
        assertEquals("赵六", ((EditText) account.findViewById(R.id.Et_userName)).getText().toString());
        // Once the escrow account is open, the form shows the stored name and the ID field cannot
        // be focused.
        assertFalse(account.findViewById(R.id.Et_IDCard).isFocusable());
    }

    @Test
    public void bindCardShowsBankAndLastDigits() {
        openEscrow("13510090002", "钱七", "11010119880808001X");
        Activity security = bindCard(security(), "6222021351009020");
        waitFor("the card", () -> screen(security).contains("工商银行  尾号9020"));
        // A bound card is stored with status 1, and the unbind test below expects 2 after its
        // request.
        assertEquals(1, backend.records("cards", "13510090002").get(0).get("status").getAsInt());
    }

    @Test
    public void unbindCardChecksNameIdAndCodeThenIsUnderReview() {
        openEscrow("13510090003", "孙八", "320102198512120030");
        Activity security = bindCard(security(), "6222021351009030");
        waitFor("the card", () -> screen(security).contains("尾号9030"));
        assertTrue(security.findViewById(R.id.Rl_boundBankcard).isEnabled());
        security.findViewById(R.id.Rl_boundBankcard).performClick();
        waitFor("the unbind page", () -> security.findViewById(R.id.tv_getverifycode) != null);
        security.findViewById(R.id.tv_getverifycode).performClick();
        waitFor("the verify code", () -> backend.lastCode("13510090003") != null);
        type(security, R.id.Et_userName, "孙八");
        // First, a mismatching ID with the right name and code must be refused.
        type(security, R.id.Et_IDCard, "110101199001010023");
        type(security, R.id.Et_verifycode, backend.lastCode("13510090003"));
        security.findViewById(R.id.bt_next).performClick();
        waitFor("the refusal", () -> "姓名或身份证号不正确".equals(lastToast()));
        type(security, R.id.Et_IDCard, "320102198512120030");
        // A code that is surely wrong: 111111 if the real one is 000000, otherwise 000000.
        type(security, R.id.Et_verifycode, "000000".equals(backend.lastCode("13510090003")) ? "111111" : "000000");
        security.findViewById(R.id.bt_next).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(lastToast()));
        type(security, R.id.Et_verifycode, backend.lastCode("13510090003"));
        security.findViewById(R.id.bt_next).performClick();
        waitFor("the review dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ((CustomDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString().startsWith("银行卡解绑申请成功"));
        assertEquals(2, backend.records("cards", "13510090003").get(0).get("status").getAsInt());
    }

    @Test
    public void bankCardRowTappedBeforeTheAccountArrivesOpensOnceItHas() throws Exception {
        main = launchApp();
        Activity security;
        // While the account-info request is held, the user logs in and the settings are built, so
        // the bank-card tap comes before the account exists and must add no unbind fragment.
        try (AutoCloseable held = backend.hold("/app/user/getAccountInfo")) {
            login("13900139000");
            security = Robolectric.buildActivity(SecurityActivity.class).setup().get();
            security.findViewById(R.id.Rl_boundBankcard).performClick();
            // Runs the main looper so any pending fragment transaction is applied before the tag
            // lookup.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(((FragmentActivity) security).getSupportFragmentManager().findFragmentByTag("UnBindBankCardFragment"));
        }
        waitFor("the account", () -> BaseApplication.getApp().getAccount() != null);
        // After the hold ends and the account arrives, the same tap must open the unbind page.
        security.findViewById(R.id.Rl_boundBankcard).performClick();
        waitFor("the unbind page", () -> security.findViewById(R.id.tv_getverifycode) != null);
    }

    @Test
    public void changeLoginPasswordLogsOutAndNewPasswordLogsIn() {
        register("13510090004");
        Activity security = security();
        security.findViewById(R.id.Rl_change_loginpassword).performClick();
        waitFor("the password page", () -> security.findViewById(R.id.Et_odlpassword) != null);
        // A wrong old password is refused by a toast; the rest of the form stays filled for the
        // retry.
        type(security, R.id.Et_odlpassword, "wrong1");
        type(security, R.id.Et_newpassword, "xyz789");
        type(security, R.id.Et_config_newpassword, "xyz789");
        security.findViewById(R.id.Btn_confirm).performClick();
        waitFor("the refusal", () -> "原密码错误".equals(lastToast()));
        type(security, R.id.Et_odlpassword, "abc123");
        security.findViewById(R.id.Btn_confirm).performClick();
        waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        confirmDialog("登录密码修改成功,\n请您重新登录");
        // Confirming the success dialog finishes the settings, clears the logged-in user and leads
        // to the login screen.
        assertTrue(security.isFinishing());
        assertNull(BaseApplication.getApp().getUserInfo());
        Activity login = next();
        assertEquals(LoginFragmentActivity.class, login.getClass());
        type(login, R.id.Edit_username, "13510090004");
        type(login, R.id.Edit_password, "xyz789");
        login.findViewById(R.id.Bt_login).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals("13510090004", BaseApplication.getApp().getUserInfo().getMobile());
    }

    @Test
    public void changeMobileLogsOutAndNewMobileLogsIn() {
        openEscrow("13510090005", "周九", "11010119880808001X");
        Activity security = security();
        security.findViewById(R.id.Rl_phone_authentication).performClick();
        waitFor("the mobile page", () -> security.findViewById(R.id.Edit_mobile) != null);
        // A mobile already registered is refused by a toast after the escrow page, and the test
        // then waits for that page to close.
        type(security, R.id.Edit_mobile, "13800138000");
        security.findViewById(R.id.Btn_confirm).performClick();
        playEscrowPage(security);
        assertEquals("该手机号已注册", lastToast());
        waitFor("the escrow page closed", () -> security.findViewById(R.id.yeepayWebview) == null);
        type(security, R.id.Edit_mobile, "13510090006");
        security.findViewById(R.id.Btn_confirm).performClick();
        playEscrowPage(security);
        confirmDialog("手机号码修改成功");
        assertTrue(security.isFinishing());
        assertNull(BaseApplication.getApp().getUserInfo());
        Activity login = next();
        type(login, R.id.Edit_username, "13510090006");
        // The password is unchanged by the mobile change, so the registration password logs in
        // with the new mobile.
        type(login, R.id.Edit_password, "abc123");
        login.findViewById(R.id.Bt_login).performClick();
        waitFor("the login", login::isFinishing);
        assertEquals("13510090006", BaseApplication.getApp().getUserInfo().getMobile());
    }
}
