package com.melrotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Bean.AccessToken;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.CommonService;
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

    /** Logs in with password abc123 on the login screen the app asked for last, or on a new one; a token is fetched first as the app's start does. */
    public static void login(String mobile) {
        BaseApplication app = BaseApplication.getApp();
        if (app.getAccessToken().getAccess_token() == null) {
            new CommonService(app).accessToken(app.getSource(), app.getVersion(), app.getDeviceId_2(), app.getSystem(), "1080", "1920", r -> {
                AccessToken token = new AccessToken();
                token.setAccess_token((String) r.getData());
                app.setAccessToken(token);
            }, null);
            waitFor("an access token", () -> app.getAccessToken().getAccess_token() != null);
        }
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity login = asked != null && asked.getComponent().getClassName().equals(LoginFragmentActivity.class.getName())
                ? next() : launch(new Intent(RuntimeEnvironment.getApplication(), LoginFragmentActivity.class));
        ((EditText) login.findViewById(R.id.Edit_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.Edit_password)).setText("abc123");
        login.findViewById(R.id.Bt_login).performClick();
        waitFor("the login of " + mobile, login::isFinishing);
    }

    /** Plays the browser on the escrow page shown in a: confirms it at the stand-in, hands the result to the page's bridge and returns it. */
    public static String playEscrowPage(Activity a) {
        waitFor("the escrow page", () -> a.findViewById(R.id.yeepayWebview) != null
                && shadowOf((WebView) a.findViewById(R.id.yeepayWebview)).getLastLoadedUrl() != null);
        WebView web = a.findViewById(R.id.yeepayWebview);
        String json = backend.confirm(shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("appwebviewobj");
        try {
            Method put = bridge.getClass().getMethod("putResult", String.class);
            put.setAccessible(true);
            put.invoke(bridge, json);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return json;
    }

    /** The text of the last toast shown, or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
