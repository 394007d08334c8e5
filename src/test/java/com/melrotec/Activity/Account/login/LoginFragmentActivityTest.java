/*
 * Robolectric tests of the login screen and of the register and forgotten password screens that it
 * shows over itself as tagged fragments. Fields are filled by setting text directly. Locally
 * checked input is asserted at once from the last toast, while answers from the backend are
 * awaited with waitFor. Registration reads the verify code that the backend recorded for the
 * mobile, then checks the user record the backend stored.
 */
package com.melrotec.Activity.Account.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginFragmentActivityTest extends AppTest {

    /**
     * The screen under test, opened before each test and replaced by a fresh one in the password
     * reset test.
     */
    private Activity login;

    @Before
    public void openLoginScreen() {
        token();
        login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginFragmentActivity.class));
    }

    /**
     * Searches the whole login activity, so fields of a fragment shown over it are reached as
     * well.
     */
    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** The view of the screen shown over the login screen under this tag. */
    private View over(String tag) {
        // The fragment is added after the click, so this waits for it before reading its root
        // view.
        waitFor(tag, () -> ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    private void tryLogin(String mobile, String password) {
        type(R.id.Edit_username, mobile);
        type(R.id.Edit_password, password);
        login.findViewById(R.id.Bt_login).performClick();
    }

    /** Opens the register screen from the login screen and fills it in with the code the stand-in sent. */
    private void fillRegister(String mobile, String inviter) {
        login.findViewById(R.id.Tv_register).performClick();
        over("RegisterFragment");
        type(R.id.Edit_mobile, mobile);
        login.findViewById(R.id.Bt_getVeriCode).performClick();
        // The code arrives after a request, and the backend keeps the last one sent to each
        // mobile.
        waitFor("the verify code", () -> backend.lastCode(mobile) != null);
        type(R.id.Edit_verifycode, backend.lastCode(mobile));
        type(R.id.Edit_registerPassword, "abc123");
        // An empty inviter means none, and the backend then stores inviterUid 0.
        type(R.id.Edit_inviterMobile, inviter);
    }

    @Test
    public void wrongPasswordOrUnknownMobileShowTheStandInsMessageAndFieldsAreChecked() {
        type(R.id.Edit_username, "13700137000");
        // With no password typed, the login button stays disabled.
        assertFalse(login.findViewById(R.id.Bt_login).isEnabled());
        // A 10-digit mobile is refused before any request, so the toast is checked without
        // waiting. The same holds for the 5-character password below.
        tryLogin("1370013700", "abc123");
        assertTrue(lastToast().startsWith("手机号必须为11位数字"));
        tryLogin("13700137000", "abc12");
        assertEquals("请输入6~18位登录密码", lastToast());
        // Wrong passwords and unknown mobiles are refused by the backend, so these wait for its
        // answer.
        tryLogin("13700137000", "wrong99");
        waitFor("the stand-in's answer", () -> "密码错误".equals(lastToast()));
        tryLogin("13600000399", "abc123");
        waitFor("the stand-in's answer", () -> "该手机号未注册".equals(lastToast()));
        // After both refusals the screen stays open and no user is stored.
        assertFalse(login.isFinishing());
        assertNull(BaseApplication.getApp().getUserInfo());
    }

    @Test
    public void registerWithCodeAndInviterShowsTheBonusThenCloses() {
        fillRegister("13600000301", "13900139000");
        // YesORno ticks the agreement box. Without it, registering is refused with a toast, as
        // registerRejectsAnUncheckedAgreementAndAWrongCode shows.
        login.findViewById(R.id.YesORno).performClick();
        login.findViewById(R.id.Bt_register).performClick();
        waitFor("the congratulation", () -> login.findViewById(R.id.dialog_register_success).isShown());
        assertTrue(screen(login).contains("恭喜您注册成功\n已获得5000元体验金\n开通存管账户再送50元投资红包"));
        assertEquals(backend.user("13600000301").get("uid").getAsLong(), BaseApplication.getApp().getUserInfo().getUid());
        assertEquals(backend.user("13900139000").get("uid"), backend.user("13600000301").get("inviterUid"));
        // The backend stores the MD5 of the typed password, not the password itself.
        assertEquals(StringUtil.md5("abc123"), backend.user("13600000301").get("password").getAsString());
        login.findViewById(R.id.iv_close).performClick();
        assertTrue(login.isFinishing());
        // Closing with RESULT_OK tells the caller that a user is now logged in.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void registeredUserOpensTheEscrowAccountFromTheCongratulation() {
        fillRegister("13600000302", "");
        login.findViewById(R.id.YesORno).performClick();
        login.findViewById(R.id.Bt_register).performClick();
        waitFor("the congratulation", () -> login.findViewById(R.id.dialog_register_success).isShown());
        login.findViewById(R.id.Bt_open).performClick();
        assertEquals(OpenRealNameAccountActivity.class, next().getClass());
        assertEquals(0, backend.user("13600000302").get("inviterUid").getAsLong());
    }

    @Test
    public void registerRejectsAnUncheckedAgreementAndAWrongCode() {
        fillRegister("13600000303", "");
        login.findViewById(R.id.Bt_register).performClick();
        assertEquals("请同意用户注册服务协议和隐私政策", lastToast());
        login.findViewById(R.id.YesORno).performClick();
        // Prefixing x keeps the sent code but makes it wrong, so only the code check can refuse
        // it.
        type(R.id.Edit_verifycode, "x" + backend.lastCode("13600000303"));
        login.findViewById(R.id.Bt_register).performClick();
        waitFor("the stand-in's answer", () -> "验证码错误".equals(lastToast()));
        assertNull(backend.user("13600000303"));
    }

    @Test
    public void leavingRegisterBeforeARefusedCodeArrivesKeepsTheLoginScreen() throws Exception {
        login.findViewById(R.id.Tv_register).performClick();
        View register = over("RegisterFragment");
        // hold keeps the getVerifyCode answer back until the block closes. The register screen is
        // left while that answer is still due.
        try (AutoCloseable held = backend.hold("/app/msg/getVerifyCode")) {
            type(R.id.Edit_mobile, "13800138000");
            login.findViewById(R.id.Bt_getVeriCode).performClick();
            register.findViewById(R.id.bar_Relative_Left).performClick();
            assertNull(((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("RegisterFragment"));
        }
        // The refusal for an already registered mobile still arrives after the register screen is
        // gone, and the login screen stays shown.
        waitFor("the refusal", () -> "该手机号已注册".equals(lastToast()));
        assertTrue(login.findViewById(R.id.Bt_login).isShown());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        login.findViewById(R.id.Tv_register).performClick();
        // The register fragment has its own Tv_register, the agreement link, so it is looked up
        // from the fragment's view.
        over("RegisterFragment").findViewById(R.id.Tv_register).performClick();
        Intent protocol = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        login.findViewById(R.id.Tv_personal).performClick();
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZQInformationActivity.class.getName(), protocol.getComponent().getClassName());
        // The ACTION extra picks the page that ZQInformationActivity shows: 1 for the agreement
        // and 2 for privacy.
        assertEquals(1, protocol.getIntExtra("ACTION", 0));
        assertEquals(2, privacy.getIntExtra("ACTION", 0));
        assertTrue(screen(launch(protocol)).contains("用户注册服务协议"));
        assertTrue(screen(launch(privacy)).contains("隐私政策"));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeThenTheNewOneLogsIn() {
        fillRegister("13600000304", "");
        login.findViewById(R.id.YesORno).performClick();
        login.findViewById(R.id.Bt_register).performClick();
        waitFor("the registration", () -> backend.user("13600000304") != null);
        // A fresh login screen is used, since the first one now shows the registration result.
        login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginFragmentActivity.class));
        login.findViewById(R.id.Tv_forgetPassword).performClick();
        View forget = over("ForgetPasswordFragment");
        type(R.id.Edit_mobile, "13600000304");
        login.findViewById(R.id.Bt_sendVerifyCode).performClick();
        waitFor("the verify code", () -> backend.lastCode("13600000304") != null);
        type(R.id.Edit_verifyCode, backend.lastCode("13600000304"));
        type(R.id.Edit_newPassword, "xyz789");
        forget.findViewById(R.id.bar_Relative_Right).performClick();
        // The reset fragment's button is gone once the screen is back at login.
        waitFor("the reset, back on the login screen", () -> login.findViewById(R.id.Bt_sendVerifyCode) == null);
        // Every toast shown so far is searched, since later toasts may follow the reset message.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .anyMatch(t -> ((TextView) t.getView()).getText().toString().equals("密码重置完成")));
        tryLogin("13600000304", "abc123");
        waitFor("the old password refused", () -> "密码错误".equals(lastToast()));
        tryLogin("13600000304", "xyz789");
        waitFor("the login", login::isFinishing);
        assertEquals("13600000304", BaseApplication.getApp().getUserInfo().getMobile());
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownMobileAndAWeakPassword() {
        login.findViewById(R.id.Tv_forgetPassword).performClick();
        View forget = over("ForgetPasswordFragment");
        type(R.id.Edit_mobile, "13600000398");
        forget.findViewById(R.id.Bt_sendVerifyCode).performClick();
        waitFor("the stand-in's answer", () -> "该手机号未注册".equals(lastToast()));
        type(R.id.Edit_verifyCode, "123456");
        type(R.id.Edit_newPassword, "abcdef");
        forget.findViewById(R.id.bar_Relative_Right).performClick();
        // Refused without waiting, so this password is rejected before any request is made.
        assertEquals("登录密码应为6-18位字符，包括英文字母、数字或符号", lastToast());
    }
}
