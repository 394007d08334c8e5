/*
 * Exercises the gesture lock end to end. Each test logs a user in and sets a pattern, then reaches
 * the lock screen either at a cold start through GuideActivity or on a return from the background.
 * It then draws patterns and checks which screen opens next, and what becomes of the stored user
 * and settings. Started screens are read from the application's queue of started activities, so
 * reads must follow the order in which the app starts them.
 */
package com.melrotec.Activity.Guide;

import static com.melrotec.Activity.Account.Security.GestureLockSettingsTest.lock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.melrotec.Activity.Account.Security.gesturelock.LockActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.AppTest;
import com.melrotec.Bean.Setting;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GestureLockUnlockTest extends AppTest {

    /**
     * Turns the lock back off so the next test starts unlocked. It is skipped when no user is
     * logged in, as after the forgotten-pattern and lockout tests, which both clear the user.
     */
    @After
    public void lockOff() {
        if (BaseApplication.getApp().getUserInfo() != null) {
            lock(null);
        }
    }

    /** The class of the screen started last. */
    private static String nextScreen() {
        // Waits with a peek, which leaves the intent queued, then takes it with
        // getNextStartedActivity, which removes it, so consecutive calls return successive
        // screens.
        waitFor("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    /** Logs in, turns the lock on and starts the app from the launcher; returns the lock screen. */
    private static Activity lockAtStart() {
        // User and pattern are set before GuideActivity is built, and the assertion below expects
        // the lock screen to be the first screen it opens.
        login("13700137000");
        lock("01258");
        Robolectric.buildActivity(GuideActivity.class).setup();
        Activity lock = next();
        assertEquals(LockActivity.class, lock.getClass());
        return lock;
    }

    /** Sends the app to the background and back, as the home button and the task switcher do. */
    private static void leaveAndReturn(ActivityController<MainActivity> main) {
        main.pause().stop();
        main.restart().resume();
        // Runs the work the lifecycle calls posted to the main looper, so a lock screen started on
        // resume is already queued when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startWithLockAsksPatternThenGoesHome() {
        Activity lock = lockAtStart();
        draw(lock.findViewById(R.id.lock_pattern), "3478");
        // After the first wrong pattern the message counts four tries left.
        assertTrue(screen(lock).contains("密码错误，还可以再输入4次"));
        draw(lock.findViewById(R.id.lock_pattern), "01258");
        assertEquals(MainActivity.class.getName(), nextScreen());
        // The right pattern both starts MainActivity and finishes the lock screen.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPatternClearsUserAndLock() {
        Activity lock = lockAtStart();
        // Read before the reset because getUserInfo returns null afterwards, while the stored
        // settings are still looked up by this id.
        long uid = BaseApplication.getApp().getUserInfo().getUid();
        lock.findViewById(R.id.lock_forget).performClick();
        // Confirms the dialog. The checks below expect the user gone, the switch off and the
        // pattern null for that uid, and MainActivity started.
        ShadowDialog.getLatestDialog().findViewById(R.id.password_mistake_yes).performClick();
        assertNull(BaseApplication.getApp().getUserInfo());
        Setting stored = BaseApplication.getApp().settingDB.querySettings(uid);
        assertFalse(stored.isGestrueSwitch());
        assertNull(stored.getGestruePWD());
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void fiveMissesAfterReturningFromBackgroundLeadToLogin() {
        login("13700137000");
        lock("01258");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        leaveAndReturn(main);
        Activity lock = next();
        assertEquals(LockActivity.class, lock.getClass());
        // The first miss leaves four tries, so the fifth wrong draw uses up the last one and logs
        // the user out.
        for (int i = 0; i < 5; i++) {
            draw(lock.findViewById(R.id.lock_pattern), "3478");
        }
        assertNull(BaseApplication.getApp().getUserInfo());
        // The login screen is queued before MainActivity, and the two reads must keep that order.
        assertEquals(LoginFragmentActivity.class.getName(), nextScreen());
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void noJumpSkipsTheLockOnceAndLockOffNever() {
        login("13700137000");
        lock("01258");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With noJump set, the first return starts nothing. The second return shows the lock
        // again, so the flag covers a single return.
        main.get().setNoJump(true);
        leaveAndReturn(main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        leaveAndReturn(main);
        assertEquals(LockActivity.class.getName(), nextScreen());
        // With the lock turned off, a later return starts no screen at all.
        lock(null);
        leaveAndReturn(main);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
