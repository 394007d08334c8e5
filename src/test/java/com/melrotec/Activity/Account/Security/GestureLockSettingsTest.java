/*
 * Exercises the gesture-lock settings of SecurityActivity: turning the lock on by drawing a
 * pattern twice, the setup screen's rules for short and mismatched patterns, changing the pattern
 * after redrawing the old one, and turning the lock off with the login password. Patterns are
 * written as digit strings passed to draw on the lock grid. Results are read back from the
 * settings database through stored(). That is why each test sets its state through lock() and the
 * @After hook turns the lock off again. The setup screen's result is handed back to
 * SecurityActivity by hand with receiveResult, using the intent the switch started.
 */
package com.melrotec.Activity.Account.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrotec.Activity.Account.Security.gesturelock.LockModifyActivity;
import com.melrotec.Activity.Account.Security.gesturelock.LockSetupActivity;
import com.melrotec.AppTest;
import com.melrotec.Bean.Setting;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GestureLockSettingsTest extends AppTest {

    /** The logged-in user's settings row as the settings database holds it. */
    static Setting stored() {
        BaseApplication app = BaseApplication.getApp();
        return app.settingDB.querySettings(app.getUserInfo().getUid());
    }

    /**
     * Turns the lock on with the pattern (off for null) as SecurityActivity does; the settings database outlives a
     * test, so each test sets the state it needs and leaves the lock off.
     */
    public static void lock(String pattern) {
        Setting st = BaseApplication.getApp().getSetting();
        // The switch follows whether a pattern was given, so lock(null) clears both the flag and
        // the pattern.
        st.setGestrueSwitch(pattern != null);
        st.setGestruePWD(pattern);
        // The changed Setting is passed back through setSetting rather than left as a change to
        // the fetched object.
        BaseApplication.getApp().setSetting(st);
    }

    @After
    public void lockOff() {
        // Only done while a user is logged in, since the lock state belongs to the current user's
        // settings.
        if (BaseApplication.getApp().getUserInfo() != null) {
            lock(null);
        }
    }

    private static SecurityActivity security(String pattern) {
        login("13700137000");
        // The lock state is set before the activity is built, so the screen is created with it.
        lock(pattern);
        return Robolectric.buildActivity(SecurityActivity.class).setup().get();
    }

    private static void tap(View v) {
        // The switch is tapped with raw down and up touches at (1, 1) inside the view rather than
        // through performClick.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * Kept so the setup result can be returned against the very intent the switch started.
     */
    private Intent setupIntent;

    /** Turns the switch on and draws the patterns on the setup screen it opens. */
    private Activity setUp(SecurityActivity security, String... drawings) {
        tap(security.findViewById(R.id.Switch_gestrue));
        // Taken from the queue so the test can launch the setup screen itself and later answer
        // with the same intent.
        setupIntent = shadowOf(security).getNextStartedActivity();
        Activity setup = launch(setupIntent);
        assertEquals(LockSetupActivity.class, setup.getClass());
        for (String d : drawings) {
            draw(setup.findViewById(R.id.lock_pattern), d);
        }
        return setup;
    }

    @Test
    public void switchOnAndDrawTwiceKeepsThePattern() {
        SecurityActivity security = security(null);
        Activity setup = setUp(security, "01258");
        assertTrue(screen(setup).contains("请再次绘制手势密码"));
        draw(setup.findViewById(R.id.lock_pattern), "01258");
        assertTrue(setup.isFinishing());
        // Only after the setup screen's result code reaches SecurityActivity is the pattern
        // expected in the settings database.
        shadowOf(security).receiveResult(setupIntent, shadowOf(setup).getResultCode(), null);
        assertTrue(stored().isGestrueSwitch());
        assertEquals("01258", stored().getGestruePWD());
    }

    @Test
    public void setupRefusesFewDotsAndMismatchThenStartsOver() {
        SecurityActivity security = security(null);
        Activity setup = setUp(security, "012");
        // A three-dot drawing is below the four-dot minimum and is refused.
        assertTrue(screen(setup).contains("至少连接4个点，请重新绘制"));
        draw(setup.findViewById(R.id.lock_pattern), "0125");
        draw(setup.findViewById(R.id.lock_pattern), "3478");
        // A second drawing that differs from the first is refused, and the screen stays open.
        assertTrue(screen(setup).contains("与上次绘制不一致，请重新绘制"));
        assertFalse(setup.isFinishing());
        draw(setup.findViewById(R.id.lock_pattern), "3478");
        // After a mismatch, the setup starts over, so the same pattern drawn twice finishes the
        // screen.
        draw(setup.findViewById(R.id.lock_pattern), "3478");
        assertTrue(setup.isFinishing());
    }

    @Test
    public void modifyAsksOldPatternAgainOnRetryThenNewTwice() {
        SecurityActivity security = security("01258");
        security.findViewById(R.id.Relative_gesture).performClick();
        Activity modify = next();
        assertEquals(LockModifyActivity.class, modify.getClass());
        View grid = modify.findViewById(R.id.lock_pattern);
        draw(grid, "3456");
        assertTrue(screen(modify).contains("绘制原始密码错误，请重新绘制"));
        // Tapping the prompt after a wrong old pattern asks for the old pattern again, and the
        // next wrong one is refused the same way.
        modify.findViewById(R.id.lock_setup_status_prompt).performClick();
        assertTrue(screen(modify).contains("请绘制原始手势密码"));
        draw(grid, "3478");
        assertTrue(screen(modify).contains("绘制原始密码错误，请重新绘制"));
        draw(grid, "01258");
        assertTrue(screen(modify).contains("请绘制新手势密码"));
        draw(grid, "3478");
        draw(grid, "3478");
        assertTrue(modify.isFinishing());
        // The new pattern is stored, and the switch stays on.
        assertEquals("3478", stored().getGestruePWD());
        assertTrue(stored().isGestrueSwitch());
    }

    @Test
    public void switchOffNeedsTheLoginPassword() {
        SecurityActivity security = security("01258");
        tap(security.findViewById(R.id.Switch_gestrue));
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // The password field is the first child of the dialog's custom layout.
        EditText password = (EditText) dialog.customLayout.getChildAt(0);
        password.setText("abc124");
        dialog.getPositiveButton().performClick();
        waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // A wrong login password is refused by a toast and leaves the lock on; the right one turns
        // it off and closes the dialog.
        assertTrue(stored().isGestrueSwitch());
        password.setText("abc123");
        dialog.getPositiveButton().performClick();
        waitFor("the lock turned off", () -> !stored().isGestrueSwitch());
        assertFalse(dialog.isShowing());
    }
}
