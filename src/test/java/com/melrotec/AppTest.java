package com.melrotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.melrotec.Bean.AccessToken;
import com.melrotec.Database.DataBaseUtils;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.HttpEngine.RestHttpClient;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.Activity.Guide.GuideActivity;
import com.melrotec.Utils.SharePrefUtil;
import com.melrotec.standin.Backend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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

    /**
     * Each test is a new launch of the app: after it, the shared request queue and database helper, static in the
     * app, are dropped, and the requests still in flight are cancelled, so that no answer reaches the next test's app
     * and no request whose answer is lost with this test's main looper holds back its twins.
     */
    @After
    public void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {RestHttpClient.class, DataBaseUtils.class}) {
            Field f = c.getDeclaredField(c == RestHttpClient.class ? "requestQueue" : "instance");
            f.setAccessible(true);
            if (f.get(null) instanceof RequestQueue) {
                RequestQueue queue = (RequestQueue) f.get(null);
                queue.cancelAll(request -> true);
                queue.stop();
            }
            f.set(null, null);
        }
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
                throw new AssertionError("timed out waiting for " + what + " (last toast: " + lastToast() + ")");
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
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the app from the launcher as a returning user (guide already seen) and returns MainActivity. */
    public static Activity launchApp() {
        SharePrefUtil.saveBoolean(RuntimeEnvironment.getApplication(), "firstLaunch", false);
        Robolectric.buildActivity(GuideActivity.class).setup();
        return next();
    }

    /** The text of the last toast shown (the app's toasts are TextViews). */
    public static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Waits, as a user looks at a new screen, until the app's requests have been answered. */
    public static void settle() {
        waitFor("the app's requests answered", () -> inFlight().isEmpty());
    }

    /** The requests of the app's shared queue that are not answered yet. */
    public static Set<?> inFlight() {
        try {
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Field q = RestHttpClient.class.getDeclaredField("requestQueue");
            q.setAccessible(true);
            return q.get(null) == null ? Set.of() : (Set<?>) f.get(q.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Copies of all rows of a collection of the stand-in as they are now, for restore. */
    public static List<JsonElement> snapshot(String collection) {
        List<JsonElement> rows = new ArrayList<>();
        synchronized (backend) {
            backend.state().getAsJsonArray(collection).forEach(r -> rows.add(r.deepCopy()));
        }
        return rows;
    }

    /** Puts a collection of the stand-in back as the snapshot had it. */
    public static void restore(String collection, List<JsonElement> rows) {
        synchronized (backend) {
            JsonArray live = backend.state().getAsJsonArray(collection);
            while (live.size() > 0) live.remove(0);
            rows.forEach(r -> live.add(r.deepCopy()));
        }
    }

    /** Takes this user's rows out of a collection of the stand-in. */
    public static void takeOut(String collection, String mobile) {
        synchronized (backend) {
            backend.records(collection, mobile).forEach(backend.state().getAsJsonArray(collection)::remove);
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

    /** Gets an access token from the stand-in as the app's start does, unless the app has one. */
    public static void token() {
        BaseApplication app = BaseApplication.getApp();
        if (app.getAccessToken().getAccess_token() == null) {
            new CommonService(app).accessToken(app.getSource(), app.getVersion(), app.getAndroidId(), app.getSystem(),
                    "0", "0", r -> {
                        AccessToken t = new AccessToken();
                        t.setAccess_token((String) r.getData());
                        app.setAccessToken(t);
                    }, null);
            waitFor("an access token", () -> app.getAccessToken().getAccess_token() != null);
        }
    }

    /** Logs in with password abc123 on the login screen the app asked for last, or on a new one. */
    public static void login(String mobile) {
        token();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Intent intent = asked != null && asked.getComponent().getClassName().equals(LoginFragmentActivity.class.getName())
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : new Intent(RuntimeEnvironment.getApplication(), LoginFragmentActivity.class);
        ActivityController<LoginFragmentActivity> login = Robolectric.buildActivity(LoginFragmentActivity.class, intent).setup();
        Activity a = login.get();
        ((EditText) a.findViewById(R.id.Edit_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.Edit_password)).setText("abc123");
        a.findViewById(R.id.Bt_login).performClick();
        waitFor("the login of " + mobile, a::isFinishing);
        login.pause().stop().destroy();
    }

    /** Touches the view at (x, y) with the action. */
    public static void touch(View v, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags one finger over the cells of a 3x3 lock grid (digits row*3+column), then lifts it. */
    public static void draw(View grid, String cells) {
        float size = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
        float x = 0, y = 0;
        for (int i = 0; i < cells.length(); i++) {
            int n = cells.charAt(i) - '0';
            x = (grid.getWidth() - 3 * size) / 2 + size * (n % 3 + 0.5f);
            y = (grid.getHeight() - 3 * size) / 2 + size * (n / 3 + 0.5f);
            touch(grid, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(grid, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Launches the app and logs in as this user (password abc123) from the account tab; returns MainActivity on it. */
    public static Activity loginFromAccountTab(String mobile) {
        Activity main = launchApp();
        main.findViewById(R.id.rb_account).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        login(mobile);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        waitFor("the account", () -> BaseApplication.getApp().getAccount() != null);
        return main;
    }

    /** Plays the browser on the escrow page the activity's WebView was given: fills its form (name=value), confirms it on the stand-in, hands the result to the page's bridge and returns it. */
    public static String playEscrowPage(Activity activity, String... typed) {
        waitFor("an escrow page", () -> activity.findViewById(R.id.yeepayWebview) != null
                && shadowOf((WebView) activity.findViewById(R.id.yeepayWebview)).getLastLoadedUrl() != null);
        WebView web = activity.findViewById(R.id.yeepayWebview);
        String json = backend.confirm(String.join("&", shadowOf(web).getLastLoadedUrl(), String.join("&", typed)));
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
}
