/*
 * Drives a first roll-in by a user whose backend record has autoTransfer off. The roll-in tap
 * shows the authorisation button instead of the roll-in screen, and the escrow page is played. The
 * backend flag, the success toast and the app's cached user are then checked before a second tap
 * reaches CurrentRollInActivity.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.AppTest;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CurrentOpenAutoTransferFragmentTest extends AppTest {

    @Test
    public void firstRollInAsksForTheAutoTenderAuthorisationOnTheEscrowPage() {
        login("13600136001");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(backend.user("13600136001").get("autoTransfer").getAsBoolean());
        ProductCurrentActivity a = Robolectric.buildActivity(ProductCurrentActivity.class).setup().get();
        waitFor("the product", () -> screen(a).contains("6.50"));
        a.findViewById(R.id.bt_rollIn).performClick();
        waitFor("the authorisation", () -> a.findViewById(R.id.Bt_open) != null && a.findViewById(R.id.Bt_open).isShown());
        a.findViewById(R.id.Bt_open).performClick();
        playEscrowPage(a);
        assertTrue(backend.user("13600136001").get("autoTransfer").getAsBoolean());
        assertEquals("自动投标授权开通成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The second tap goes by the app's cached user, not the backend, so the test waits for the
        // refresh; tapping earlier could still see the flag off.
        waitFor("the user refreshed", () -> BaseApplication.getApp().getUserInfo().isAutoTransfer());
        a.findViewById(R.id.bt_rollIn).performClick();
        assertEquals(CurrentRollInActivity.class, next().getClass());
    }
}
