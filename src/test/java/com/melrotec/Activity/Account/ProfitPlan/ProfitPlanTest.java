/*
 * Checks the profit-plan screen opened from the account tab. Its fragments tagged "0", "1" and "2"
 * list all, returned and pending repayments, and three buttons switch between them. Each tab is
 * read as the newline-joined text of its fragment's view, so expectations pair an amount with the
 * label that follows it. Paging is driven by scrolling the all-tab list far down. The last test
 * removes this user's plan records from the backend and restores them, to show that a tab first
 * loaded empty fills in on a later load; a finally block restores the snapshot so later tests see
 * the original records.
 */
package com.melrotec.Activity.Account.ProfitPlan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ProfitPlanTest extends AppTest {

    private static Activity open() {
        login("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_account).performClick();
        main.findViewById(R.id.Ll_benefitPlan).performClick();
        // Returns the activity the benefit-plan tap started, without waiting for data, so the
        // empty-list test can use it.
        return next();
    }

    private static Activity profitPlan() {
        Activity plan = open();
        // Waits until the all tab lists a product before handing the screen on.
        waitFor("all repayments", () -> tab(plan, 0).contains("快赚7天\n"));
        return plan;
    }

    private static String tab(Activity a, int i) {
        // Fragment tags are the tab index as a string, so i + "" turns 0 into "0".
        View v = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(i + "").getView();
        return texts(v);
    }

    @Test
    public void threeTabsShowAllReturnedAndPendingRepayments() {
        Activity plan = profitPlan();
        assertTrue(tab(plan, 0).contains("￥5,005.75\n已收本息"));

        plan.findViewById(R.id.Bt_return_earnings).performClick();
        waitFor("the returned ones", () -> tab(plan, 1).contains("大赚3个月\n"));
        assertTrue(tab(plan, 1).contains("￥70.83\n已收利息"));
        assertFalse(tab(plan, 1).contains("待收"));

        plan.findViewById(R.id.Bt_none_earnings).performClick();
        waitFor("the pending ones", () -> tab(plan, 2).contains("大赚3个月\n"));
        assertTrue(tab(plan, 2).contains("￥10,070.83\n待收本息"));
        assertTrue(tab(plan, 2).contains("特赚12个月\n"));
        assertFalse(tab(plan, 2).contains("已收"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        Activity plan = profitPlan();
        ListView list = ((PullToRefreshTableView) plan.findViewById(R.id.refreshTableView_all)).getRefreshableView();
        int firstPage = list.getCount();
        // Scrolls 100,000 pixels over 2 seconds, far past the first page, so the list reaches its
        // end and a larger count is awaited.
        list.smoothScrollBy(100000, 2000);
        waitFor("the next page", () -> list.getCount() > firstPage);
        list.smoothScrollBy(100000, 2000);
        // A second long scroll reaches the end of the later page, where the reward repayment of
        // 200.00 is expected.
        waitFor("the add-interest repayment at the end", () -> tab(plan, 0).contains("￥200.00\n待收奖励"));
    }

    @Test
    public void aTabFirstFoundEmptyShowsTheRepaymentsOfALaterLoad() {
        // Snapshot of the plan records, taken before any removal so every restore brings back the
        // full set.
        List<JsonElement> was = snapshot("plans");
        takeOut("plans", "13800138000");
        try {
            Activity plan = open();
            // With this user's records removed, the all tab shows the no-data text.
            waitFor("no repayments", () -> tab(plan, 0).contains("暂无数据"));
            plan.findViewById(R.id.Bt_return_earnings).performClick();
            waitFor("none returned", () -> tab(plan, 1).contains("暂无数据"));
            // Records come back before the all button is tapped again, so that tap's load must
            // replace the no-data text.
            restore("plans", was);
            plan.findViewById(R.id.Bt_all_earnings).performClick();
            waitFor("all repayments", () -> tab(plan, 0).contains("快赚7天\n"));
            plan.findViewById(R.id.Bt_return_earnings).performClick();
            waitFor("the returned ones", () -> tab(plan, 1).contains("大赚3个月\n"));

            takeOut("plans", "13800138000");
            plan.findViewById(R.id.Bt_none_earnings).performClick();
            waitFor("none pending", () -> tab(plan, 2).contains("暂无数据"));
            // The pending tab, found empty, is left and the records are restored; tapping it again
            // must then show the pending repayments.
            plan.findViewById(R.id.Bt_return_earnings).performClick();
            restore("plans", was);
            plan.findViewById(R.id.Bt_none_earnings).performClick();
            waitFor("the pending ones", () -> tab(plan, 2).contains("大赚3个月\n"));
        } finally {
            restore("plans", was);
        }
    }
}
