/*
 * Starts screens and fragments one at a time and checks that each shows and acts on its input:
 * titles, protocol pages, card unbinding, recharge, product pagers and product details. Screens
 * are started with launch, and fragments are added with BaseActivity.addFragment to a screen able
 * to host them. Fields a caller would fill are set directly before the fragment is added. Tests
 * that change the backend save its products with snapshot, change them with setProduct or
 * clockAhead, and restore them in a finally block.
 */
package com.melrotec.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrotec.Activity.Account.ExperienceMoneyActivity;
import com.melrotec.Activity.Account.FundHistory.FundDeclareFragment;
import com.melrotec.Activity.Account.FundHistory.RechargeActivity;
import com.melrotec.Activity.Account.FundHistory.RechargeLimitFragment;
import com.melrotec.Activity.Account.FundHistory.RechargeSuccessFragment;
import com.melrotec.Activity.Account.FundHistory.WithdrawNoCardActivity;
import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Activity.Account.InvestHistory.ProductStateActivity;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenEscrowAccountActivity;
import com.melrotec.Activity.Account.Security.BindCardSuccessFragment;
import com.melrotec.Activity.Account.Security.SecurityActivity;
import com.melrotec.Activity.Account.Security.EmailAuthenticationFragment;
import com.melrotec.Activity.Account.Security.UnBindBankCardIngFragment;
import com.melrotec.Activity.Account.Security.UnBindCardFailedFragment;
import com.melrotec.Activity.Account.Security.UnBindCardSuccessFragment;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Account.login.ServiceProtocolFragment;
import com.melrotec.Activity.Guide.GuideThirdFragment;
import com.melrotec.Activity.Products.CurrentProduct.CurrentDebtInfoFragment;
import com.melrotec.Activity.Products.CurrentProduct.CurrentProductDescriptionActivity;
import com.melrotec.Activity.Products.CurrentProduct.CurrentTradeHistory.CurrentHistoryActivity;
import com.melrotec.Activity.Products.LongProductPager;
import com.melrotec.Activity.Products.MiddleProductPager;
import com.melrotec.Activity.Products.ProductDetailsActivity;
import com.melrotec.Activity.Products.ProductLongDetailActivity;
import com.melrotec.Activity.Products.ShortProductPager;
import com.melrotec.AppTest;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BasePage;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The screens from other versions that nothing in the running app starts: each opens when started. */
public class OtherVersionsTest extends AppTest {

    /**
     * Launches the class with a plain intent that carries no extras.
     */
    private static Activity start(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /**
     * Reads the title bar these screens share.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.bar_Tv_Title)).getText().toString();
    }

    @Test
    public void eachScreenOpensWithItsTitle() {
        Object[][] screens = {
                {ProductDetailsActivity.class, "产品详情"}, {ProductLongDetailActivity.class, "产品详情"},
                {ExperienceMoneyActivity.class, "体验券"}, {CurrentProductDescriptionActivity.class, "产品说明"},
                {CurrentHistoryActivity.class, "我的记录"}, {RechargeActivity.class, "充值"},
                {WithdrawNoCardActivity.class, "提现"}, {ProductStateActivity.class, "产品说明"}};
        // Each row pairs a screen with its expected title. The class goes into the assertion
        // message, so a failure names the screen.
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) s[0]);
            // Waits for the window to show so the title is read from a displayed screen.
            waitFor(s[0] + " shown", () -> a.getWindow().getDecorView().isShown());
            assertEquals(s[0].toString(), s[1], title(a));
        }
    }

    @Test
    public void eachFragmentOpensOverItsScreen() throws Exception {
        Class<?>[][] fragments = {{CurrentDebtInfoFragment.class, CurrentProductDescriptionActivity.class},
                {RechargeLimitFragment.class, RechargeActivity.class}, {RechargeSuccessFragment.class, RechargeActivity.class},
                {FundDeclareFragment.class, WithdrawNoCardActivity.class}, {BindCardSuccessFragment.class, SecurityActivity.class},
                {EmailAuthenticationFragment.class, SecurityActivity.class}, {UnBindBankCardIngFragment.class, SecurityActivity.class},
                {UnBindCardSuccessFragment.class, SecurityActivity.class}, {UnBindCardFailedFragment.class, SecurityActivity.class},
                {ServiceProtocolFragment.class, LoginFragmentActivity.class}, {GuideThirdFragment.class, WithdrawNoCardActivity.class}};
        // Each row pairs a fragment with a screen that can host it. The host is cast to
        // BaseActivity for addFragment, and newInstance needs the fragment's public no-argument
        // constructor.
        for (Class<?>[] c : fragments) {
            @SuppressWarnings("unchecked")
            BaseActivity host = (BaseActivity) start((Class<? extends Activity>) c[1]);
            Fragment f = (Fragment) c[0].newInstance();
            host.addFragment(f, c[0].getSimpleName(), true);
            // The fragment's view is null until the fragment manager has created it, hence the
            // null check before isShown.
            waitFor(c[0].getSimpleName() + " shown", () -> f.getView() != null && f.getView().isShown());
        }
    }

    /** The unbind waiting screen of a user with a bound card, given the name, ID number and code typed before it. */
    private static BaseActivity unbinding(String code) {
        // The user is logged in before the host starts, so the screen is built for them.
        login("13900139000");
        BaseActivity host = (BaseActivity) start(SecurityActivity.class);
        UnBindBankCardIngFragment f = new UnBindBankCardIngFragment();
        // The fields are set before addFragment, so they are in place when the fragment's view is
        // created.
        f.realname = "王五";
        f.idcard = "110101199001010023";
        f.verifycode = code;
        host.addFragment(f, "UnBindBankCardIngFragment", true);
        waitFor("the waiting screen", () -> f.getView() != null && f.getView().isShown());
        return host;
    }

    @Test
    public void tappingTheUnbindWaitSendsTheRequestAndShowsItsAnswer() {
        BaseActivity host = unbinding("000000");
        // The tap sends the unbind request. With code 000000 only the failure fragment is added,
        // and the card record keeps status 1.
        host.findViewById(R.id.iv_unbinding).performClick();
        waitFor("the refusal", () -> host.getSupportFragmentManager().findFragmentByTag("UnBindCardFailedFragment") != null);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("UnBindCardSuccessFragment"));
        assertEquals(1, backend.records("cards", "13900139000").get(0).get("status").getAsInt());
    }

    @Test
    public void unbindWaitThatTimesOutSaysSo() throws Exception {
        // With the unbind answer held back the waiting screen gets no reply. No tap is made here,
        // so the network error comes from a request sent as the screen is shown.
        try (AutoCloseable held = backend.hold("/app/user/unbindBankcard")) {
            BaseActivity host = unbinding("000000");
            waitFor("the network error", () -> host.getString(R.string.network_error).equals(lastToast()));
        }
    }

    @Test
    public void protocolScreensLoadTheirPages() {
        BaseActivity host = (BaseActivity) start(LoginFragmentActivity.class);
        String[] pages = {"privacy_policy.html", "registration_agreement.html"};
        // The type doubles as the index into pages, so PERSONAL must be 0 and REGISTER 1 for the
        // names to line up; type 1, for example, expects a URL ending in
        // /registration_agreement.html.
        for (int type : new int[] {ServiceProtocolFragment.PERSONAL, ServiceProtocolFragment.REGISTER}) {
            ServiceProtocolFragment f = new ServiceProtocolFragment();
            f.type = type;
            // The same tag is reused: each new fragment is added over the previous one, and only
            // its own view is checked.
            host.addFragment(f, "ServiceProtocolFragment", true);
            waitFor("the protocol screen", () -> f.getView() != null && f.getView().isShown());
            String url = shadowOf((WebView) f.getView().findViewById(R.id.WebView)).getLastLoadedUrl();
            assertTrue(url, url != null && url.endsWith("/" + pages[type]));
        }
    }

    @Test
    public void addingACardWithoutOneOpensTheWithdrawDeclaration() {
        BaseActivity a = (BaseActivity) start(WithdrawNoCardActivity.class);
        // Without a bound card, the add-card tap opens the declaration fragment, which has its own
        // title bar and add button.
        a.findViewById(R.id.Imgv_addBankcard).performClick();
        waitFor("the declaration", () -> a.getSupportFragmentManager().findFragmentByTag("FundDeclareFragment") != null);
        View declare = a.getSupportFragmentManager().findFragmentByTag("FundDeclareFragment").getView();
        assertEquals("提现", ((TextView) declare.findViewById(R.id.bar_Tv_Title)).getText().toString());
        assertTrue(declare.findViewById(R.id.Bt_addbankcard).isShown());
    }

    @Test
    public void boundCardRechargeReachesThePayScreenAndShowsItsUnpaidAnswer() {
        login("13900139000");
        double before = backend.account("13900139000").get("availableAmount").getAsDouble();
        Activity recharge = start(RechargeActivity.class);
        // Waits for the bound card's line to end with its last four digits, which shows the card
        // answer has arrived.
        waitFor("the bound card", () -> ((TextView) recharge.findViewById(R.id.txt_myBankcard)).getText().toString().endsWith("|尾号7890"));
        ((EditText) recharge.findViewById(R.id.Edit_recharge)).setText("12345678901");
        // 12345678901 is above the ten-million limit, so the tap shows the limit toast.
        recharge.findViewById(R.id.Bt_recharge).performClick();
        assertEquals("最大充值金额是1000万", lastToast());
        ((EditText) recharge.findViewById(R.id.Edit_recharge)).setText("500.5");
        recharge.findViewById(R.id.Bt_recharge).performClick();
        // 500.5 passes the check, and the pay screen is started for a result with a PAY_TOKEN in
        // its intent.
        waitFor("the pay screen", () -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertTrue(pay.getStringExtra("PAY_TOKEN").startsWith("BF"));
        // The pay screen is launched from the same intent, and its result code and data are handed
        // back to the recharge screen by hand.
        Activity baofoo = launch(pay);
        shadowOf(recharge).receiveResult(pay, shadowOf(baofoo).getResultCode(), shadowOf(baofoo).getResultIntent());
        assertEquals("支付服务暂不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The unpaid answer leaves the available balance unchanged, within 0.001.
        assertEquals(before, backend.account("13900139000").get("availableAmount").getAsDouble(), 0.001);
    }

    @Test
    public void passwordChangePageIsOpenedWithTheAccessToken() {
        // The token is fetched before the page is built, so the page URL can carry it.
        token();
        BaseActivity host = (BaseActivity) start(WithdrawNoCardActivity.class);
        YeepayFragment page = new YeepayFragment();
        // MODIFYPW selects the password change page. The amount and product id are filled in as a
        // caller would, but only the token in the URL is checked.
        page.payType = YeepayFragment.MODIFYPW;
        page.payAmount = 500;
        page.pid = 301;
        host.addFragment(page, "YeepayFragment", true);
        waitFor("the escrow page", () -> host.findViewById(R.id.yeepayWebview) != null
                && shadowOf((WebView) host.findViewById(R.id.yeepayWebview)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) host.findViewById(R.id.yeepayWebview)).getLastLoadedUrl();
        assertEquals(BaseApplication.getApp().getAccessToken().getAccess_token(), Uri.parse(url).getQueryParameter("access_token"));
    }

    @Test
    public void productPagersShowTheProductsOfTheBackend() {
        Activity host = start(WithdrawNoCardActivity.class);
        BasePage[] pagers = {new ShortProductPager(host), new MiddleProductPager(host), new LongProductPager(host)};
        // Expected texts in pager order: the short product's amount label, then the names of the
        // middle and long products.
        String[] shown = {"可购份额（元）", "大赚3个月", "特赚12个月"};
        // Each pager's view is added to the host's content view so it is shown while loading, and
        // it is removed after its check so only one pager is attached at a time.
        for (int i = 0; i < pagers.length; i++) {
            ((ViewGroup) host.findViewById(android.R.id.content)).addView(pagers[i].getContentView());
            pagers[i].initData();
            View page = pagers[i].getContentView();
            String text = shown[i];
            waitFor(text, () -> texts(page).contains(text));
            ((ViewGroup) host.findViewById(android.R.id.content)).removeView(page);
        }
    }

    /** Sets these fields of a seeded product on the stand-in; the test puts the products back with restore. */
    private static void setProduct(long id, JsonObject fields) {
        // Changes the product while holding the backend's monitor.
        synchronized (backend) {
            for (JsonElement e : backend.state().getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("investId").getAsLong() == id) {
                    // Each given field replaces or adds the product's field of that name, and only
                    // the first product with this id is changed.
                    fields.keySet().forEach(k -> p.add(k, fields.get(k)));
                    return;
                }
            }
        }
        // Reached only when no seeded product has the id, so a wrong id fails the test instead of
        // quietly changing nothing.
        throw new AssertionError("no product " + id);
    }

    private static JsonObject status(int status) {
        JsonObject o = new JsonObject();
        o.addProperty("investStatus", status);
        return o;
    }

    @Test
    public void pagerCountdownsRunOnTheServersClock() {
        // Publish is one day ahead. Counted on the server's clock the countdown shows about
        // 24:10:00, that is (24*3600 + 10*60) * 1000 = 87,000,000 ms, while the device clock would
        // give 24:00:00.
        long publish = System.currentTimeMillis() + 86400000L;
        JsonObject soon = status(2);
        soon.addProperty("publishTime", publish);
        // 快赚 waits for 快赚60天 once the other two are off sale, and 大赚3个月 opens with it; the server's clock is 10 minutes behind
        List<JsonElement> was = snapshot("products");
        setProduct(101, status(1));
        setProduct(102, status(1));
        setProduct(103, soon);
        setProduct(201, soon);
        backend.clockAhead(-600000);
        try {
            Activity host = start(WithdrawNoCardActivity.class);
            for (BasePage pager : new BasePage[] {new ShortProductPager(host), new MiddleProductPager(host)}) {
                pager.initData();
                TextView button = (TextView) pager.getContentView().findViewById(R.id.Bt_purchase);
                // The hours field accepts any number of digits, so a countdown longer than a day
                // still matches.
                waitFor("the countdown", () -> button.getText().toString().matches("\\d+:\\d\\d:\\d\\d"));
                String[] hms = button.getText().toString().split(":");
                long shown = (Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2])) * 1000;
                // The expected time left is measured from the server's clock, now minus 600000 ms,
                // with a 5000 ms margin for the time spent loading.
                assertEquals(pager.getClass().getSimpleName(), publish - (System.currentTimeMillis() - 600000), shown, 5000);
            }
        } finally {
            backend.clockAhead(0);
            restore("products", was);
        }
    }

    @Test
    public void middleProductPastItsPublishTimeStartsNoCountdownThatRefetches() {
        List<JsonElement> was = snapshot("products");
        // Only the status of product 201 changes; it keeps its seeded publish time.
        setProduct(201, status(1));
        try {
            MiddleProductPager pager = new MiddleProductPager(start(WithdrawNoCardActivity.class));
            // Collects every text the button is given. The watcher is added before initData, so
            // the first text is recorded too.
            List<String> shown = new ArrayList<>();
            ((TextView) pager.getContentView().findViewById(R.id.Bt_purchase)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void afterTextChanged(Editable s) {
                    shown.add(s.toString());
                }
            });
            pager.initData();
            waitFor("大赚3个月 not yet on sale", () -> shown.contains("未发售"));
            // Exactly one entry is expected: a countdown, or a refetch after one, would have put
            // more texts on the button.
            assertEquals(List.of("未发售"), shown);
        } finally {
            restore("products", was);
        }
    }

    @Test
    public void longProductRowShowsItsOwnStatusInAReusedView() {
        Activity host = start(WithdrawNoCardActivity.class);
        LongProductPager pager = new LongProductPager(host);
        View page = pager.getContentView();
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(page);
        pager.initData();
        // The first load shows product 302 as on sale soon. The snapshot is taken after it, and
        // the restore still returns the seeded products.
        waitFor("特赚24个月 on sale soon", () -> texts(page).contains("即将发售"));
        List<JsonElement> was = snapshot("products");
        setProduct(302, status(1));
        try {
            // The second load refills the same rows. The check below expects the row of 302 to
            // show its new status, keep no text from the old one, and still show its amount.
            pager.initData();
            waitFor("特赚24个月 not yet online", () -> texts(page).contains("未上线"));
            String s = texts(page);
            assertTrue(s, !s.contains("发售时间") && !s.contains("待售") && s.contains("2,000,000.00"));
        } finally {
            restore("products", was);
        }
    }

    @Test
    public void theDescriptionRowsWithoutADescriptionOpenNothing() {
        Activity a = start(CurrentProductDescriptionActivity.class);
        // On a screen started without extras, none of these three rows starts a screen when
        // tapped.
        a.findViewById(R.id.rl_debtInfo).performClick();
        a.findViewById(R.id.rl_guarantee_way).performClick();
        a.findViewById(R.id.rl_invert_deal).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRiskReportOfAShortProductOpens() {
        // The product has only a rate and a report URL, and the report screen is expected to load
        // that URL.
        ShortProduct product = new ShortProduct();
        product.setYieldRate("8.00%");
        product.setReport("https://www.p2p-lender.example/app/page/report");
        Activity details = launch(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class)
                .putExtra("SHORTPRODUCT", product));
        details.findViewById(R.id.Relative_fengkong).performClick();
        Activity report = next();
        assertEquals(ZQInformationActivity.class, report.getClass());
        assertEquals("风控报告", title(report));
        assertEquals(product.getReport(), shadowOf((WebView) report.findViewById(R.id.web_about)).getLastLoadedUrl());
    }

    @Test
    public void buyingALongProductAfterLoggingInAsksForTheEscrowAccountFirst() {
        InvestProduct product = new InvestProduct();
        product.setInvestId(201);
        product.setInvestType(1);
        product.setInvestStatus(3);
        product.setInvestName("大赚3个月");
        product.setInvestTotalAmount(500000);
        Activity detail = launch(new Intent(RuntimeEnvironment.getApplication(), ProductLongDetailActivity.class)
                .putExtra("INVEST", product));
        // A guest's tap starts a screen for a result. That intent is only peeked, and after
        // logging in it is answered with RESULT_OK, as a finished login screen would answer.
        detail.findViewById(R.id.Bt_next).performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        login("13652000052");
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
        // For the user logged in here, the detail screen next opens OpenEscrowAccountActivity.
        assertEquals(OpenEscrowAccountActivity.class, next().getClass());
    }

    @Test
    public void shortProductPurchaseOpensItsDetails() {
        ShortProductPager pager = new ShortProductPager(start(WithdrawNoCardActivity.class));
        pager.initData();
        TextView rate = (TextView) pager.getContentView().findViewById(R.id.Tv_yearRate);
        // The rate field stays empty until the product answer arrives, so a non-empty field means
        // the pager has its data.
        waitFor("the short product", () -> rate.length() > 0);
        pager.getContentView().findViewById(R.id.Bt_purchase).performClick();
        Activity details = next();
        assertEquals(ProductDetailsActivity.class, details.getClass());
        // The details screen shows the same rate text the pager showed.
        assertEquals(rate.getText().toString(), ((TextView) details.findViewById(R.id.Tv_interest)).getText().toString());
    }
}
