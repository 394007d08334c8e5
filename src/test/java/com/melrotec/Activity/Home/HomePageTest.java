package com.melrotec.Activity.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.melrotec.Activity.Products.ProductDetailActivity;
import com.melrotec.Activity.Setting.AnnounceActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomePageTest extends AppTest {

    @Test
    public void guestSeesBannerNoticesAndProductAndTapsGoWhereTheCodeSends() {
        Activity main = launchApp();
        waitFor("the notices and the product", () -> screen(main).contains("关于资金存管系统升级的公告") && screen(main).contains("大赚"));
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.Ll_RollViewPager)).getChildAt(0);
        waitFor("the banner image", () -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        banner.getChildAt(0).performClick();
        Activity page = next();
        assertEquals("https://www.p2p-lender.example/app/page/newcomer", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
        banner.getChildAt(1).performClick();
        assertEquals("https://www.p2p-lender.example/app/page/invite?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token(),
                shadowOf((WebView) next().findViewById(R.id.web_about)).getLastLoadedUrl());

        main.findViewById(R.id.Ll_Notification).performClick();
        page = next();
        assertTrue(screen(page).contains("公告详情") && screen(page).contains("更多"));
        assertEquals("https://www.p2p-lender.example/app/page/notice-3", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
        page.findViewById(R.id.bar_Relative_Right).performClick();
        assertEquals(AnnounceActivity.class, next().getClass());

        main.findViewById(R.id.bt_time).performClick();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.hasExtra("INVEST"));
    }

    @Test
    public void loggedInUserSeesTheirFigures() {
        launchApp();
        login("13800138000");
        Activity main = launchApp();
        JsonObject account = backend.account("13800138000");
        String balance = StringUtil.formatLocalCurrency(account.get("availableAmount").getAsDouble());
        waitFor("the account card", () -> main.findViewById(R.id.Tv_banlanceAmount).isShown()
                && screen(main).contains(balance) && screen(main).contains("大赚"));
        assertTrue(screen(main).contains(StringUtil.formatLocalCurrency(account.get("totalProfit").getAsDouble())));
        main.findViewById(R.id.Bt_invest).performClick();
        assertEquals(ProductDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
