/*
 * The first test opens share from settings as a guest and logs in on the login screen. It hands
 * the result back to main, which then starts the share screen, and checks the invitees, their
 * count and the toasts of the popup's share actions. The second test resolves the weibo SDK
 * callback intent against the manifest.
 */
package com.melrotec.Activity.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.WBShareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareActivityTest extends AppTest {

    @Test
    public void guestLogsInThenSeesInviteesAndShares() {
        Activity main = launchApp();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_share).performClick();
        Activity login = next();
        ((EditText) login.findViewById(R.id.Edit_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.Edit_password)).setText("abc123");
        login.findViewById(R.id.Bt_login).performClick();
        waitFor("the login", login::isFinishing);
        // Delivers RESULT_OK for the login intent to main, as on return from login; main answers
        // by starting the share screen.
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        Activity share = next();

        // Counts from the live state the users whose inviterUid is 1, the uid this login is
        // expected to have.
        int invitees = 0;
        for (JsonElement u : backend.state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().has("inviterUid") && u.getAsJsonObject().get("inviterUid").getAsLong() == 1) invitees++;
        }
        final String count = String.valueOf(invitees);
        waitFor("the invitees", () -> screen(share).contains("李四") && screen(share).contains("139****9000"));
        // texts puts each TextView on its own line, so the label, count and unit appear on
        // separate lines.
        assertTrue(screen(share).contains("已邀请好友：\n" + count + "\n人"));

        share.findViewById(R.id.btn_share).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.Ll_weixin).performClick();
        assertEquals("分享成功", lastToast());
        popup.findViewById(R.id.Ll_sina).performClick();
        assertEquals("分享成功", lastToast());
    }

    @Test
    public void weiboClientCallsBackIntoWBShareActivity() {
        // An intent with the SDK's action, the default category and the app's package;
        // resolveActivity gives the manifest activity declaring that filter, and a null result
        // would fail on activityInfo.
        Intent callback = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage("com.melrotec");
        assertEquals(WBShareActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(callback, 0).activityInfo.name);
    }
}
