package com.melrotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melrotec.Activity.Guide.GuideActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.standin.Backend;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend stand-in on loopback, as a user would: screens are started from
 * the intents the app sends, and the main looper is idled while the app's requests travel.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            backend = Backend.start(0);
        }
        System.setProperty("melrotec.api", "http://127.0.0.1:" + backend.port());
    }

    /** Idles the main looper, moving its clock on, until the condition holds; fails after 20 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the screen the app asked for last (waiting for the request), and returns it. */
    public static Activity next() {
        waitFor("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** All texts of the shown views below root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    public static String screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Launches the app and goes past the first-launch guide; returns MainActivity. */
    public static Activity launchApp() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitFor("the last guide page", () -> {
            View pager = guide.findViewById(R.id.Viewpager_guide);
            if (pager != null && pager.isShown()) {
                ((ViewPager) pager).setCurrentItem(2);
            }
            return guide.findViewById(R.id.Bt_start) != null && guide.findViewById(R.id.Bt_start).isShown();
        });
        guide.findViewById(R.id.Bt_start).performClick();
        return next();
    }

    /** Launches the app and logs in as this user (password abc123) from the account tab; returns MainActivity on it. */
    public static Activity login(String mobile) {
        Activity main = launchApp();
        main.findViewById(R.id.rb_account).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity login = next();
        ((EditText) login.findViewById(R.id.Edit_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.Edit_password)).setText("abc123");
        login.findViewById(R.id.Bt_login).performClick();
        waitFor("the login", login::isFinishing);
        shadowOf(main).receiveResult(request, shadowOf(login).getResultCode(), null);
        waitFor("the account", () -> BaseApplication.getApp().getAccount() != null);
        return main;
    }

    /** Plays the browser on the escrow page shown in a: confirms it at the stand-in and hands the result to the page's bridge. */
    public static String playEscrowPage(Activity a) {
        waitFor("the escrow page", () -> a.findViewById(R.id.yeepayWebview) != null
                && shadowOf((WebView) a.findViewById(R.id.yeepayWebview)).getLastLoadedUrl() != null);
        WebView web = a.findViewById(R.id.yeepayWebview);
        String json = backend.confirm(shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("appwebviewobj");
        try {
            Method putResult = bridge.getClass().getMethod("putResult", String.class);
            putResult.setAccessible(true);
            putResult.invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return json;
    }

    /** The text of the last toast shown. */
    public static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
