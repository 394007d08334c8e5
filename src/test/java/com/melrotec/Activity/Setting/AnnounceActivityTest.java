/*
 * Opens the announcements from the settings tab and waits for a known notice. It checks that the
 * newest message's date text comes before the notices, in the order that the backend sorts them by
 * createtime. It then clicks a row and checks the notice page's title and loaded URL.
 */
package com.melrotec.Activity.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.StringUtil;

import org.junit.Test;

public class AnnounceActivityTest extends AppTest {

    @Test
    public void announcementsListByDayAndOpenTheNotice() {
        Activity main = launchApp();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_announcement).performClick();
        Activity announce = next();
        waitFor("the announcements", () -> screen(announce).contains("春节期间提现到账时间说明"));
        // The expected date is built from the live state with the app's own formatter, so the
        // check holds whatever day the rows carry.
        long newest = backend.state().getAsJsonArray("messages").get(0).getAsJsonObject().get("createtime").getAsLong();
        String list = screen(announce);
        assertTrue(list.indexOf(StringUtil.formatUnixTime(newest, "yyyy-MM-dd")) < list.indexOf("关于资金存管系统升级的公告"));
        assertTrue(list.indexOf("关于资金存管系统升级的公告") < list.indexOf("特赚24个月即将发售"));

        // Clicks position 1 of the inner ListView through its shadow, which needs no laid-out row
        // view.
        shadowOf(((PullToRefreshTableView) announce.findViewById(R.id.refreshTableView_all)).getRefreshableView()).performItemClick(1);
        Activity page = next();
        assertTrue(screen(page).contains("公告详情"));
        assertEquals("https://www.p2p-lender.example/app/page/notice-3", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());
    }
}
