/*
 * Robolectric tests of the trade history screen. Each test logs in one fixed mobile, opens the
 * screen from the account tab of MainActivity, reads a tab's page as plain text and checks it
 * against the shared backend's trade records. Tests that change those records take a snapshot
 * first and restore it in finally, so later tests see the original data. Every edit to the
 * backend's state happens under its lock.
 */
package com.melrotec.Activity.Account.TradeHistory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class TradeHistoryTest extends AppTest {

    /**
     * Button order matches the fragment tags: the page for TABS[i] is tagged with the string of i,
     * and the tests index both with the same number.
     */
    private static final int[] TABS = {R.id.Bt_tradehistory_all, R.id.Bt_tradehistory_invest, R.id.Bt_tradehistory_profit, R.id.Bt_tradehistory_award};

    private static View page(Activity a, int i) {
        // Pages are found by a tag that is the tab index as text. The tab's page must have been
        // added before it is read.
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(i + "").getView();
    }

    private static String tab(Activity a, int i) {
        return texts(page(a, i));
    }

    private static Activity trades() {
        // The user logs in before MainActivity is built, so the account tab opens the account page
        // instead of asking for a login.
        login("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_account).performClick();
        main.findViewById(R.id.Ll_tradingRecord).performClick();
        // next() yields the activity the record row started, the trade history screen.
        return next();
    }

    /** Adds to the stand-in a cash red packet the user took after the last trade (an award), and returns it. */
    private static JsonObject award() {
        // Holds the backend's lock, as the other edits in these tests do, so a request being
        // answered never sees the list half changed.
        synchronized (backend) {
            JsonObject last = backend.records("trades", "13800138000").stream()
                    .max(Comparator.comparingLong(t -> t.get("dealTime").getAsLong())).get();
            JsonObject cash = last.deepCopy();
            cash.addProperty("kind", 5);
            cash.addProperty("dealDescription", "现金红包领取");
            cash.addProperty("type", 1);
            cash.addProperty("dealAmount", 50.0);
            // One millisecond past the latest trade makes this the newest record, and kind 5 is
            // what fourTabsShowTradesByType counts as an award.
            cash.addProperty("dealTime", last.get("dealTime").getAsLong() + 1);
            backend.state().getAsJsonArray("trades").add(cash);
            return cash;
        }
    }

    /** Drags the list down by 600 pixels and lets go, as a user asks for a refresh. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // Ten moves of 60 pixels take the finger from y=500 to y=1100, which is 600 in all, one
        // millisecond apart.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 500 + 60 * i, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 1100, 0));
    }

    @Test
    public void fourTabsShowTradesByType() {
        Activity trades = trades();
        waitFor("all trades", () -> tab(trades, 0).contains("投资 特赚12个月\n"));
        assertTrue(tab(trades, 0).contains("-20,000.00"));
        assertTrue(tab(trades, 0).contains("提现\n"));

        trades.findViewById(R.id.Bt_tradehistory_invest).performClick();
        waitFor("investments", () -> tab(trades, 1).contains("投资 快赚7天\n"));
        assertFalse(tab(trades, 1).contains("提现"));

        trades.findViewById(R.id.Bt_tradehistory_profit).performClick();
        waitFor("returns", () -> tab(trades, 2).contains("投资返本息 快赚7天\n"));
        assertTrue(tab(trades, 2).contains("+5,005.75"));
        assertFalse(tab(trades, 2).contains("投资 "));

        // The award tab's expected text depends on the data: the empty-list text when the user has
        // no kind 5 record, else the first award's description.
        List<JsonObject> awards = backend.records("trades", "13800138000").stream()
                .filter(t -> t.get("kind").getAsInt() == 5).collect(Collectors.toList());
        trades.findViewById(R.id.Bt_tradehistory_award).performClick();
        waitFor("awards", () -> tab(trades, 3).contains(awards.isEmpty() ? "暂无数据" : awards.get(0).get("dealDescription").getAsString()));
    }

    @Test
    public void aTabFirstFoundEmptyShowsTheTradesOfALaterLoad() {
        // was is the original data, and all is that data plus one award. takeOut empties the
        // user's trades so the first loads find nothing.
        List<JsonElement> was = snapshot("trades");
        award();
        List<JsonElement> all = snapshot("trades");
        try {
            takeOut("trades", "13800138000");
            Activity history = trades();
            waitFor("no trades", () -> tab(history, 0).contains("暂无数据"));
            history.findViewById(TABS[1]).performClick();
            waitFor("no investments", () -> tab(history, 1).contains("暂无数据"));
            // The data comes back while the screen stays open, so clicking a tab again must load
            // anew rather than keep its empty result.
            restore("trades", all);
            history.findViewById(TABS[0]).performClick();
            waitFor("all trades", () -> tab(history, 0).contains("现金红包领取\n"));
            history.findViewById(TABS[1]).performClick();
            waitFor("investments", () -> tab(history, 1).contains("投资 特赚12个月\n"));

            // Tabs 2 and 3 are opened here for the first time, so their first load finds nothing
            // before the data returns.
            takeOut("trades", "13800138000");
            history.findViewById(TABS[2]).performClick();
            waitFor("no returns", () -> tab(history, 2).contains("暂无数据"));
            history.findViewById(TABS[3]).performClick();
            waitFor("no awards", () -> tab(history, 3).contains("暂无数据"));
            restore("trades", all);
            history.findViewById(TABS[2]).performClick();
            waitFor("returns", () -> tab(history, 2).contains("投资返本息 快赚7天\n"));
            history.findViewById(TABS[3]).performClick();
            waitFor("awards", () -> tab(history, 3).contains("现金红包领取\n"));
        } finally {
            // Restoring was also drops the award added above.
            restore("trades", was);
        }
    }

    @Test
    public void aPendingLabelGoesWhenARefreshFindsTheTradeDone() {
        List<JsonElement> was = snapshot("trades");
        List<JsonObject> pending = new ArrayList<>();
        // The pending set is the new award plus the newest trade of kind 3 and of kind 4. Status 0
        // makes each show the processing label.
        pending.add(award());
        for (int kind : new int[]{3, 4}) {
            pending.add(backend.records("trades", "13800138000").stream().filter(t -> t.get("kind").getAsInt() == kind)
                    .max(Comparator.comparingLong(t -> t.get("dealTime").getAsLong())).get());
        }
        try {
            synchronized (backend) {
                pending.forEach(t -> t.addProperty("status", 0));
            }
            Activity history = trades();
            for (int i = 0; i < TABS.length; i++) {
                // A final copy of i for the lambdas below.
                int n = i;
                history.findViewById(TABS[n]).performClick();
                waitFor("a pending trade on tab " + n, () -> tab(history, n).contains("处理中"));
                synchronized (backend) {
                    // Marked done before the pull, so only a refresh can remove the label.
                    pending.forEach(t -> t.addProperty("status", 1));
                }
                View list = page(history, n).findViewById(R.id.ES_tableView);
                pull(list);
                // downRefreshing is read by reflection. True right after the pull proves the drag
                // started a refresh, and waiting for false waits for it to end.
                assertTrue((Boolean) ReflectionHelpers.getField(list, "downRefreshing"));
                waitFor("the refresh", () -> !(Boolean) ReflectionHelpers.getField(list, "downRefreshing"));
                assertFalse(tab(history, n).contains("处理中"));
                synchronized (backend) {
                    // Back to pending so that the next tab also starts with a label to clear.
                    pending.forEach(t -> t.addProperty("status", 0));
                }
            }
        } finally {
            restore("trades", was);
        }
    }
}
