package com.melrotec.Activity.Account.TradeHistory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

public class TradeHistoryTest extends AppTest {

    private static String tab(Activity a, int i) {
        View v = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(i + "").getView();
        return texts(v);
    }

    @Test
    public void fourTabsShowTradesByType() {
        login("13800138000");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_account).performClick();
        main.findViewById(R.id.Ll_tradingRecord).performClick();
        Activity trades = next();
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

        List<JsonObject> awards = backend.records("trades", "13800138000").stream()
                .filter(t -> t.get("kind").getAsInt() == 5).collect(Collectors.toList());
        trades.findViewById(R.id.Bt_tradehistory_award).performClick();
        waitFor("awards", () -> tab(trades, 3).contains(awards.isEmpty() ? "暂无数据" : awards.get(0).get("dealDescription").getAsString()));
    }
}
