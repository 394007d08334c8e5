/*
 * Drives the home tab of MainActivity against the backend. It checks what a guest and a logged-in
 * user see and which screen each tap opens. It also checks how the page behaves when answers are
 * held back, come back empty, or arrive after the screen is destroyed. launchApp serves tests that
 * need loaded content. openMain keeps the ActivityController so a test can pause, stop and destroy
 * the screen, and requesting looks through the requests still in flight. Tests that change the
 * backend restore or release it in finally or try-with-resources blocks, so later tests see the
 * seeded state.
 */
package com.melrotec.Activity.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Guide.GuideActivity;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Activity.Products.ProductDetailActivity;
import com.melrotec.Activity.Setting.AnnounceActivity;
import com.melrotec.AppTest;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.Utils.SharePrefUtil;
import com.melrotec.Utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class HomePageTest extends AppTest {

    @Test
    public void guestSeesBannerNoticesAndProductAndTapsGoWhereTheCodeSends() {
        Activity main = launchApp();
        waitFor("the notices and the product", () -> screen(main).contains("关于资金存管系统升级的公告") && screen(main).contains("大赚"));
        // The banner's ViewPager is the first child of its container, and its own children are the
        // banner images.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.Ll_RollViewPager)).getChildAt(0);
        waitFor("the banner image", () -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);

        // The first banner opens a web page screen with the newcomer page loaded. The second opens
        // the invite page with the current access token appended as a query parameter.
        banner.getChildAt(0).performClick();
        Activity page = next();
        assertEquals("https://www.p2p-lender.example/app/page/newcomer", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
        banner.getChildAt(1).performClick();
        assertEquals("https://www.p2p-lender.example/app/page/invite?access_token=" + BaseApplication.getApp().getAccessToken().getAccess_token(),
                shadowOf((WebView) next().findViewById(R.id.web_about)).getLastLoadedUrl());

        // The notice opens a detail screen whose right-hand title bar button leads to
        // AnnounceActivity.
        main.findViewById(R.id.Ll_Notification).performClick();
        page = next();
        assertTrue(screen(page).contains("公告详情") && screen(page).contains("更多"));
        assertEquals("https://www.p2p-lender.example/app/page/notice-3", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
        page.findViewById(R.id.bar_Relative_Right).performClick();
        assertEquals(AnnounceActivity.class, next().getClass());

        main.findViewById(R.id.bt_time).performClick();
        // Read from the queue without launching it, since only the target class and the INVEST
        // extra are checked.
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertTrue(buy.hasExtra("INVEST"));
    }

    @Test
    public void loggedInUserSeesTheirFigures() {
        // One launch is made before logging in and another after, so the checked main screen is
        // built for the logged-in user.
        launchApp();
        login("13800138000");
        Activity main = launchApp();
        JsonObject account = backend.account("13800138000");
        // Formatted with the app's own StringUtil, so the expected text matches however the amount
        // is written on screen.
        String balance = StringUtil.formatLocalCurrency(account.get("availableAmount").getAsDouble());
        waitFor("the account card", () -> main.findViewById(R.id.Tv_banlanceAmount).isShown()
                && screen(main).contains(balance) && screen(main).contains("大赚"));
        assertTrue(screen(main).contains(StringUtil.formatLocalCurrency(account.get("totalProfit").getAsDouble())));
        main.findViewById(R.id.Bt_invest).performClick();
        assertEquals(ProductDetailActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the app as launchApp does, but keeps the main screen's controller and waits for no answer. */
    private static ActivityController<MainActivity> openMain() {
        // Marks the launch as not the first, so GuideActivity goes to the main screen instead of
        // the guide pages.
        SharePrefUtil.saveBoolean(RuntimeEnvironment.getApplication(), "firstLaunch", false);
        Robolectric.buildActivity(GuideActivity.class).setup();
        waitFor("the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Built from the very intent GuideActivity started, so MainActivity receives the extras it
        // would get in the app.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static boolean requesting(String path) {
        // inFlight yields plain objects; each is cast to a Volley Request so its URL can be
        // matched by substring.
        for (Object r : inFlight()) {
            if (((Request<?>) r).getUrl().contains(path)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerStillOpensItsPageAfterARefreshBringsNoBanners() {
        Activity main = launchApp();
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.Ll_RollViewPager)).getChildAt(0);
        waitFor("the banner image", () -> banner.getChildCount() > 0 && ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        // The seeded banners are saved so the finally block can put them back for later tests.
        List<JsonElement> saved = snapshot("carousel");
        restore("carousel", List.of());
        try {
            // Advances the main looper's clock by eight minutes, so refreshes due in that span run
            // and fetch the now empty list. settle then lets their answers be handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
            settle();
            // The banner kept from the first load still opens the newcomer page after the empty
            // refresh.
            banner.getChildAt(0).performClick();
            Activity page = next();
            assertEquals(ZQInformationActivity.class, page.getClass());
            assertEquals("https://www.p2p-lender.example/app/page/newcomer", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
        } finally {
            restore("carousel", saved);
        }
    }

    @Test
    public void buyTapBeforeTheProductArrivesIsIgnored() throws Exception {
        // While the product answer is held back, the buy button has no product and its tap must
        // start nothing.
        try (AutoCloseable held = backend.hold("/app/product/recommend")) {
            Activity main = openMain().get();
            main.findViewById(R.id.bt_time).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // Runs after the hold is released, so the delayed answer is handled before the next test.
        settle();
    }

    @Test
    public void closedMainScreenNoLongerRefreshesOrUpdatesTheHomePage() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        settle();
        TextView balance = controller.get().findViewById(R.id.Tv_banlanceAmount);
        // The screen is destroyed before time moves, so any refresh or update it still triggers
        // would show up in the checks below.
        controller.pause().stop().destroy();
        try (AutoCloseable held = backend.hold("/app/common/carousel")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
            // A held request stays in flight, so a carousel refresh made during the nine idle
            // minutes would be found here.
            assertFalse(requesting("common/carousel"));
            BaseApplication.getApp().setAccount(new Gson().fromJson("{\"availableAmount\": 4321}", UserAccount.class));
            // The balance view kept from before destroy must not pick up the account set
            // afterwards.
            assertFalse(balance.getText().toString().contains(StringUtil.formatLocalCurrency(4321)));
        }
    }
}
