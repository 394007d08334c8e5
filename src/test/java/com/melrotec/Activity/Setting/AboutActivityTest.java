/*
 * Checks the settings about screens. Each row either starts an activity whose WebView load is
 * checked, sends an ACTION_VIEW intent, or copies text to the clipboard with a toast. The hotline
 * test checks that the dialog's positive button sends ACTION_CALL and closes the dialog.
 */
package com.melrotec.Activity.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AboutActivityTest extends AppTest {

    /**
     * Pops the next started intent without launching it, unlike next(), so browser intents can be
     * checked without an activity class.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String loaded(Activity page) {
        // The last URL loaded into the page's web_about WebView, as recorded by its Robolectric
        // shadow; null if nothing was loaded.
        return shadowOf((WebView) page.findViewById(R.id.web_about)).getLastLoadedUrl();
    }

    @Test
    public void aboutRowsOpenTheirPagesAndTheBrowser() {
        Activity main = launchApp();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_about).performClick();
        Activity about = next();

        about.findViewById(R.id.Rl_about_us).performClick();
        // The about-us row starts a page that is launched here and checked in one step.
        assertEquals("http://static.bank.example/app/h5/aboutus/aboutus.html", loaded(next()));
        about.findViewById(R.id.Rl_safety_control).performClick();
        Activity safety = next();
        assertTrue(screen(safety).contains("安全保障"));
        assertEquals("http://static.fintech.example/app/h5/sMobile/Security.html", loaded(safety));

        about.findViewById(R.id.Rl_official_website).performClick();
        Intent site = nextIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.bank.example"), site.getData());
        about.findViewById(R.id.Rl_sina).performClick();
        assertEquals(Uri.parse("http://weibo.com/u/0000000000"), nextIntent().getData());

        about.findViewById(R.id.Rl_weixin).performClick();
        assertEquals("已复制", lastToast());
        assertEquals("示例理财", ((ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void hotlineDialogCalls() {
        Activity main = launchApp();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_hotline).performClick();
        // The latest dialog is cast to the app's CustomDialog, which throws if another dialog was
        // shown last.
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("400-000-0000", dialog.getTitleView().getText().toString());
        dialog.getPositiveButton().performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The title shows the number with dashes, but the tel: URI carries digits only.
        assertEquals(Uri.parse("tel:4000000000"), call.getData());
        assertTrue(!dialog.isShowing());
    }
}
