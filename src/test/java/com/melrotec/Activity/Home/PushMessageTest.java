/*
 * Plays the push service's broadcasts to check how notifications reach the app. A received notice
 * is stored as unread, lights the bell dot on the home tab and is listed in MessageCenterActivity.
 * Opening the item then shows an in-app web page or hands the URL to the system, depending on the
 * action field of its extra JSON. push builds each broadcast with the push library's action and
 * extra names and the app's package as category.
 */
package com.melrotec.Activity.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

public class PushMessageTest extends AppTest {

    /** Plays the push service: the broadcast it sends when a notification arrives. */
    static void push(String action, String title, String extra) {
        // The alert is the title plus a fixed suffix, which is the second line the centre is
        // expected to list.
        Intent push = new Intent(action).addCategory("com.melrotec").putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                .putExtra(JPushInterface.EXTRA_ALERT, title + "，详情请查看").putExtra(JPushInterface.EXTRA_EXTRA, extra);
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    @Test
    public void pushShowsOnTheBellAndTheMessageCentreListsAndOpensIt() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新品上线",
                "{\"userid\":0,\"url\":\"https://www.p2p-lender.example/app/page/newcomer\",\"action\":\"0\",\"time\":1700000000000}");
        // Counted for user id 0, the same userid the extra carries.
        waitFor("the notice stored", () -> BaseApplication.getApp().noticesDB.unReadNoticeCount(0) == 1);
        Activity main = launchApp();
        // The home tab's root is taken as the parent of the banner container, so the ids below are
        // looked up only inside the home tab.
        View home = (View) main.findViewById(R.id.Ll_RollViewPager).getParent();
        assertEquals(View.VISIBLE, home.findViewById(R.id.Imgv_point).getVisibility());

        home.findViewById(R.id.bar_Relative_Right).performClick();
        Activity center = next();
        assertTrue(screen(center).contains("新品上线") && screen(center).contains("新品上线，详情请查看"));
        // Opening the centre marks the notice as read.
        assertEquals(0, BaseApplication.getApp().noticesDB.unReadNoticeCount(0));

        ListView list = ((PullToRefreshListView) center.findViewById(R.id.pullRefreshView)).getRefreshableView();
        shadowOf(list).performItemClick(0);
        Activity page = next();
        assertEquals("https://www.p2p-lender.example/app/page/newcomer", shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl());

        center.findViewById(R.id.bar_Relative_Left).performClick();
        // Robolectric does not hand results back on its own, so the centre's cancelled result is
        // delivered to the main screen here, after which the dot is hidden.
        shadowOf(main).receiveResult(new Intent(main, MessageCenterActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, home.findViewById(R.id.Imgv_point).getVisibility());
    }

    @Test
    public void tappedNotificationOpensTheCentreAndABrowserMessageOpensTheBrowser() {
        String extra = "{\"userid\":0,\"url\":\"http://weibo.com/u/0000000000\",\"action\":\"1\",\"time\":1700000000000}";
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "活动", extra);
        // Opening a notification that was received starts the message centre.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "活动", extra);
        Activity center = next();
        assertEquals(MessageCenterActivity.class, center.getClass());
        ListView list = ((PullToRefreshListView) center.findViewById(R.id.pullRefreshView)).getRefreshableView();
        // Action "1" sends the item's URL to the system with ACTION_VIEW, where action "0" in the
        // first test loads it in an in-app web page.
        shadowOf(list).performItemClick(0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://weibo.com/u/0000000000"), view.getData());
    }

    @Test
    public void eachUnreadNoticeCounts() {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新品上线", "{\"userid\":0,\"url\":\"\",\"action\":\"0\",\"time\":1700000000000}");
        // Same user, a different title and a time 60000 ms later: the two are kept as two unread
        // notices.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "活动", "{\"userid\":0,\"url\":\"\",\"action\":\"0\",\"time\":1700000060000}");
        waitFor("both notices counted", () -> BaseApplication.getApp().noticesDB.unReadNoticeCount(0) == 2);
    }
}
