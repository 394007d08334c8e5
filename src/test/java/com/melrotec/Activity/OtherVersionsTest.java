package com.melrotec.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melrotec.Activity.Account.ExperienceMoneyActivity;
import com.melrotec.Activity.Account.FundHistory.FundDeclareFragment;
import com.melrotec.Activity.Account.FundHistory.RechargeActivity;
import com.melrotec.Activity.Account.FundHistory.RechargeLimitFragment;
import com.melrotec.Activity.Account.FundHistory.RechargeSuccessFragment;
import com.melrotec.Activity.Account.FundHistory.WithdrawNoCardActivity;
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
import com.melrotec.Framework.BasePage;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens from other versions that nothing in the running app starts: each opens when started. */
public class OtherVersionsTest extends AppTest {

    private static Activity start(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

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
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<? extends Activity>) s[0]);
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
        for (Class<?>[] c : fragments) {
            @SuppressWarnings("unchecked")
            BaseActivity host = (BaseActivity) start((Class<? extends Activity>) c[1]);
            Fragment f = (Fragment) c[0].newInstance();
            host.addFragment(f, c[0].getSimpleName(), true);
            waitFor(c[0].getSimpleName() + " shown", () -> f.getView() != null && f.getView().isShown());
        }
    }

    @Test
    public void addingACardWithoutOneOpensTheWithdrawDeclaration() {
        BaseActivity a = (BaseActivity) start(WithdrawNoCardActivity.class);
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
        waitFor("the bound card", () -> ((TextView) recharge.findViewById(R.id.txt_myBankcard)).getText().toString().endsWith("|尾号7890"));
        ((EditText) recharge.findViewById(R.id.Edit_recharge)).setText("500");
        recharge.findViewById(R.id.Bt_recharge).performClick();
        waitFor("the pay screen", () -> shadowOf(recharge).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(recharge).getNextStartedActivityForResult().intent;
        assertTrue(pay.getStringExtra("PAY_TOKEN").startsWith("BF"));
        Activity baofoo = launch(pay);
        shadowOf(recharge).receiveResult(pay, shadowOf(baofoo).getResultCode(), shadowOf(baofoo).getResultIntent());
        assertEquals("支付服务暂不可用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, backend.account("13900139000").get("availableAmount").getAsDouble(), 0.001);
    }

    @Test
    public void productPagersShowTheProductsOfTheBackend() {
        Activity host = start(WithdrawNoCardActivity.class);
        BasePage[] pagers = {new ShortProductPager(host), new MiddleProductPager(host), new LongProductPager(host)};
        String[] shown = {"可购份额（元）", "大赚3个月", "特赚12个月"};
        for (int i = 0; i < pagers.length; i++) {
            ((ViewGroup) host.findViewById(android.R.id.content)).addView(pagers[i].getContentView());
            pagers[i].initData();
            View page = pagers[i].getContentView();
            String text = shown[i];
            waitFor(text, () -> texts(page).contains(text));
            ((ViewGroup) host.findViewById(android.R.id.content)).removeView(page);
        }
    }

    @Test
    public void theDescriptionRowsWithoutADescriptionOpenNothing() {
        Activity a = start(CurrentProductDescriptionActivity.class);
        a.findViewById(R.id.rl_debtInfo).performClick();
        a.findViewById(R.id.rl_guarantee_way).performClick();
        a.findViewById(R.id.rl_invert_deal).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theRiskReportOfAShortProductOpens() {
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
        detail.findViewById(R.id.Bt_next).performClick();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        login("13652000052");
        shadowOf(detail).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(OpenEscrowAccountActivity.class, next().getClass());
    }

    @Test
    public void shortProductPurchaseOpensItsDetails() {
        ShortProductPager pager = new ShortProductPager(start(WithdrawNoCardActivity.class));
        pager.initData();
        TextView rate = (TextView) pager.getContentView().findViewById(R.id.Tv_yearRate);
        waitFor("the short product", () -> rate.length() > 0);
        pager.getContentView().findViewById(R.id.Bt_purchase).performClick();
        Activity details = next();
        assertEquals(ProductDetailsActivity.class, details.getClass());
        assertEquals(rate.getText().toString(), ((TextView) details.findViewById(R.id.Tv_interest)).getText().toString());
    }
}
