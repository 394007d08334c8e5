/*
 * Checks the my-investments list and the investment detail opened from it, for a fixed user whose
 * list is opened from the account tab of a freshly built main activity. The detail activity hosts
 * two fragments, found by tag, for the income plan and the investor list. Its right bar button
 * opens the contract as a VIEW intent whose link carries an investment id read from the backend
 * records. Other tests cover a contract tap while the detail request is held, a list request made
 * after the access token was disabled in backend state, the state filter in a popup window, and
 * loading a further page by dragging past the end of the list. Every test first waits for a named
 * product to appear in the list.
 */
package com.melrotec.Activity.Account.InvestHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class InvestHistoryTest extends AppTest {

    private static Activity myInvestments() {
        login("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_account).performClick();
        main.findViewById(R.id.Ll_myInvest).performClick();
        Activity list = next();
        waitFor("my investments", () -> screen(list).contains("特赚12个月"));
        return list;
    }

    private static View fragment(Activity a, String tag) {
        // Looks up the fragment by tag in the support fragment manager and returns its root view.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    @Test
    public void investmentOpensItsDetailPlanInvestorsAndContract() {
        Activity list = myInvestments();
        assertTrue(screen(list).contains("30,000.00"));
        // The pull-to-refresh wrapper holds the actual ListView, and item clicks go to that inner
        // list.
        ListView rows = ((PullToRefreshTableView) list.findViewById(R.id.ES_tableView)).getRefreshableView();
        // Clicks position 1 of the inner list; the last test shows the list counts one position
        // more than the user's investment records.
        shadowOf(rows).performItemClick(1);
        Activity detail = next();
        assertEquals(InvestHistoryDetailActivity.class, detail.getClass());
        waitFor("the detail", () -> screen(detail).contains("投资合同"));
        assertTrue(screen(detail).contains("投资金额(元)20,000.00"));
        assertTrue(screen(detail).contains("￥2,300.00"));

        detail.findViewById(R.id.Bt_earnings_plan).performClick();
        waitFor("the income plan", () -> fragment(detail, "InvestProfitPlanFragment") != null
                && texts(fragment(detail, "InvestProfitPlanFragment")).contains("第 1 期"));
        String plan = texts(fragment(detail, "InvestProfitPlanFragment"));
        // The text joins the view texts with newlines, so 2,300.00, the received-income label and
        // 0.00 must appear in exactly that order.
        assertTrue(plan.contains("2,300.00\n已收收益（元）\n0.00"));
        assertTrue(plan.contains("￥175.00\n待返收益"));
        // Leaves the plan fragment through its left bar button before the investor list is opened.
        fragment(detail, "InvestProfitPlanFragment").findViewById(R.id.bar_Relative_Left).performClick();

        detail.findViewById(R.id.Rl_invest_detail).performClick();
        waitFor("the investors", () -> fragment(detail, "InvestorListFragment") != null
                && texts(fragment(detail, "InvestorListFragment")).contains("138****8000\n"));
        assertTrue(texts(fragment(detail, "InvestorListFragment")).contains("20,000.00"));
        fragment(detail, "InvestorListFragment").findViewById(R.id.bar_Relative_Left).performClick();

        detail.findViewById(R.id.bar_Relative_Right).performClick();
        Intent contract = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, contract.getAction());
        // The expected link ends with the investId of this user's investment whose pid is 301, so
        // it follows the backend data rather than a fixed id.
        assertEquals("https://www.p2p-lender.example/app/page/contract?investId="
                + backend.records("invests", "13800138000").stream().filter(i -> i.get("pid").getAsInt() == 301)
                .findFirst().get().get("investId").getAsLong(), contract.getDataString());

        // The last list position holds the oldest investment, whose plan has reached its third
        // period.
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        Activity paid = next();
        waitFor("the oldest investment's detail", () -> screen(paid).contains("投资合同") && screen(paid).contains("大赚3个月"));
        paid.findViewById(R.id.Bt_earnings_plan).performClick();
        waitFor("its income plan", () -> fragment(paid, "InvestProfitPlanFragment") != null
                && texts(fragment(paid, "InvestProfitPlanFragment")).contains("第 3 期"));
        // Two received periods of 70.83 give the 141.66 shown as received income.
        assertTrue(texts(fragment(paid, "InvestProfitPlanFragment")).contains("70.83\n已收收益（元）\n141.66"));
    }

    @Test
    public void contractTappedBeforeTheDetailLoadsOpensNothing() throws Exception {
        Activity list = myInvestments();
        shadowOf((ListView) ((PullToRefreshTableView) list.findViewById(R.id.ES_tableView)).getRefreshableView()).performItemClick(1);
        // Only waits until an activity start is queued and peeks at it without consuming it, so
        // the detail can be created by hand while its request is held.
        waitFor("the detail asked for", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<InvestHistoryDetailActivity> detail = Robolectric.buildActivity(InvestHistoryDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Inside the try, the investDetail endpoint is held, and a contract tap made then must
        // start no activity.
        try (AutoCloseable late = backend.hold("/app/invest/investDetail")) {
            detail.setup().get().findViewById(R.id.bar_Relative_Right).performClick();
            assertNull(shadowOf(detail.get()).getNextStartedActivity());
        }
        waitFor("the detail", () -> screen(detail.get()).contains("投资合同"));
        detail.get().findViewById(R.id.bar_Relative_Right).performClick();
        // Once the detail text shows, the same tap starts an intent that carries data.
        assertNotNull(shadowOf(detail.get()).getNextStartedActivity().getData());
    }

    @Test
    public void listRefusedByTheServerClosesItsProgressDialog() {
        Activity list = myInvestments();
        // Locks the backend while setting the current access token's entry in its token table to
        // 0; the list reload that follows is expected to be refused.
        synchronized (backend) {
            backend.state().getAsJsonObject("tokens").addProperty(BaseApplication.getApp().getAccessToken().getAccess_token(), 0);
        }
        list.findViewById(R.id.bar_Relative_Right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_end).performClick();
        // Picking the ended filter shows the progress dialog at once, and it must be gone after
        // settle().
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filterShowsTheInvestmentsInThatStateOnly() {
        Activity list = myInvestments();
        list.findViewById(R.id.bar_Relative_Right).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(R.id.btn_end).performClick();
        // The ended filter drops the product the list was opened with, keeps another one, and
        // closes the popup on selection.
        waitFor("the ended investments", () -> !screen(list).contains("特赚12个月"));
        assertTrue(screen(list).contains("快赚7天"));
        assertFalse(filter.isShowing());

        list.findViewById(R.id.bar_Relative_Right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_investing).performClick();
        // For this user the in-progress filter yields the empty-list text.
        waitFor("no investment in progress", () -> screen(list).contains("暂无投资记录"));
        assertFalse(screen(list).contains("快赚7天"));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageWithoutRepeatingRows() {
        Activity list = myInvestments();
        PullToRefreshTableView pull = list.findViewById(R.id.ES_tableView);
        ListView rows = pull.getRefreshableView();
        int shown = rows.getCount();
        // Selects the last row and waits until the list cannot scroll further down, so the drag
        // below starts at the end of the list.
        rows.setSelection(shown - 1);
        waitFor("the end of the list", () -> !rows.canScrollVertically(1));
        // Each pair is an action and a y position at x 100: the finger goes down at 300 and lifts
        // at 50, an upward drag of 250 pixels.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), e[0], 100, e[1], 0));
        }
        // The drag must show the progress dialog, and the test then waits for it to close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor("the next page", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The count is unchanged after the load: the first page already held all records plus one,
        // and the next page must not repeat any.
        assertEquals(shown, rows.getCount());
        assertEquals(1 + backend.records("invests", "13800138000").size(), shown);
    }
}
