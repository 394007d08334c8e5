/*
 * Covers the update check. offered raises the backend's version record to code 99 with a given
 * type, launches the app and returns the update dialog. Type 0 gives a dialog whose positive
 * button starts UpdateService; type 1 gives one with no cancel button, only exit. The record is
 * put back to code 1, type 0 before offered returns, so other launches see no dialog.
 */
package com.melrotec.Activity.Guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melrotec.AppTest;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

public class UpdateTest extends AppTest {

    /**
     * Set by offered so a test can check the main screen after acting on the dialog. The last test
     * uses its own local instead.
     */
    private static Activity main;

    /** Starts the app while the stand-in offers version 99 of the given type, and returns the update dialog. */
    private static CustomDialog offered(int type) {
        JsonObject version = backend.state().getAsJsonObject("version");
        // Changes to the backend's state are made while holding the backend's monitor.
        synchronized (backend) {
            version.addProperty("code", 99);
            version.addProperty("type", type);
        }
        try {
            main = launchApp();
            waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
            return (CustomDialog) ShadowDialog.getLatestDialog();
        } finally {
            // Runs even when the launch or the wait fails, so a failed test does not leave version
            // 99 on offer.
            synchronized (backend) {
                version.addProperty("code", 1);
                version.addProperty("type", 0);
            }
        }
    }

    private static View button(CustomDialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns null both when no view carries the text and when the first one found is hidden,
        // so null means no visible button with that text.
        return found.isEmpty() || !found.get(0).isShown() ? null : found.get(0);
    }

    @Test
    public void newerVersionDownloadsThePackageAndOpensTheInstaller() throws Exception {
        CustomDialog dialog = offered(0);
        assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("版本更新\n1. 优化产品列表\n2. 修复已知问题\n取消\n立即更新"));
        dialog.getPositiveButton().performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The started service is only recorded, so the test creates it and delivers the start
        // command itself, with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("stand-in update package\n", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void forcedUpdateOffersOnlyExit() {
        CustomDialog dialog = offered(1);
        assertEquals(null, button(dialog, "取消"));
        assertFalse(shadowOf(dialog).isCancelable());
        button(dialog, "退出").performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkOnTheLatestVersionSaysSo() {
        // This local hides the static field; this test opens no update dialog.
        Activity main = launchApp();
        main.findViewById(R.id.rb_setting).performClick();
        main.findViewById(R.id.Relative_update).performClick();
        waitFor("the answer", () -> "当前已是最新版本".equals(lastToast()));
    }
}
