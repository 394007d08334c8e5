/*
 * Robolectric tests of the discover tab, which loads the backend's discover link into a WebView.
 * When the backend marks the link secure, the app appends the current access token. When the link
 * is plain, it loads unchanged, even after the token is renewed.
 */
package com.melrotec.Activity.Finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;

import org.junit.Test;

public class FinderPageTest extends AppTest {

    /** Marks the stand-in's discover link secure or plain. */
    private static void setSecure(boolean secure) {
        synchronized (backend) {
            backend.state().getAsJsonObject("finder").addProperty("secure", secure);
        }
    }

    private static String openFinder() {
        Activity main = launchApp();
        main.findViewById(R.id.rb_finder).performClick();
        WebView web = (WebView) main.findViewById(R.id.web_about);
        // The page loads some time after the tab click, so this waits until the web view has
        // loaded a URL.
        waitFor("the discover page", () -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void secureLinkLoadsWithTheToken() {
        String url = openFinder();
        String token = BaseApplication.getApp().getAccessToken().getAccess_token();
        // The appended token must be one the backend issued.
        assertTrue(backend.state().getAsJsonObject("tokens").has(token));
        assertEquals("https://www.p2p-lender.example/app/page/finder?access_token=" + token, url);
    }

    @Test
    public void plainLinkLoadsAsGiven() {
        setSecure(false);
        try {
            assertEquals("https://www.p2p-lender.example/app/page/finder", openFinder());
        } finally {
            setSecure(true);
        }
    }

    @Test
    public void plainLinkGetsNoTokenWhenTheTokenIsRenewed() {
        setSecure(false);
        try {
            Activity main = launchApp();
            main.findViewById(R.id.rb_finder).performClick();
            WebView web = (WebView) main.findViewById(R.id.web_about);
            waitFor("the discover page", () -> shadowOf(web).getLastLoadedUrl() != null);
            String old = BaseApplication.getApp().getAccessToken().getAccess_token();
            // The HTTP_AUTHENTICATE broadcast makes the app fetch a new token, which the next line
            // waits for.
            main.sendBroadcast(new Intent("HTTP_AUTHENTICATE"));
            waitFor("a new token", () -> !old.equals(BaseApplication.getApp().getAccessToken().getAccess_token()));
            main.findViewById(R.id.rb_home).performClick();
            // Leaving and reopening the tab must still load the plain link with no token added.
            main.findViewById(R.id.rb_finder).performClick();
            assertEquals("https://www.p2p-lender.example/app/page/finder", shadowOf(web).getLastLoadedUrl());
        } finally {
            setSecure(true);
        }
    }
}
