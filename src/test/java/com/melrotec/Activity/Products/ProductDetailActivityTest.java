/*
 * Tests the fixed-term product detail screen: its figures, a countdown that ticks while the screen
 * lives and stops once it is destroyed, the document and investors rows, and the escrow check that
 * sends a user without an escrow account to OpenRealNameAccountActivity before buying.
 */
package com.melrotec.Activity.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w360dp-h2000dp")
public class ProductDetailActivityTest extends AppTest {

    @Test
    public void showsTheProductItsDocumentsAndItsInvestors() {
        Activity main = ProductPageTest.productTab();
        ProductPageTest.tap(main, "特赚12个月");
        Activity detail = next();
        String s = screen(detail);
        assertTrue(s, s.contains("特赚12个月") && s.contains("10.00") && s.contains("+0.5%") && s.contains("1,000,000.00")
                && s.contains("12个月") && s.contains("按月付息，到期还本") && s.contains("立即抢购"));
        TextView countdown = detail.findViewById(R.id.Tv_countTime);
        // The countdown reads days, then hh:mm:ss. Either 23 or 24 days is accepted, e.g.
        // "23天05:12:09", so the match does not hinge on exactly when the run starts.
        waitFor("the countdown", () -> countdown.getText().toString().matches("2[34]天\\d\\d:\\d\\d:\\d\\d"));

        detail.findViewById(R.id.Relative_productDes).performClick();
        Activity doc = next();
        assertEquals(ZQInformationActivity.class, doc.getClass());
        waitFor("the document", () -> shadowOf((WebView) doc.findViewById(R.id.web_about)).getLastLoadedUrl() != null);
        assertEquals("https://www.p2p-lender.example/app/page/project", shadowOf((WebView) doc.findViewById(R.id.web_about)).getLastLoadedUrl());

        detail.findViewById(R.id.Relative_investHistory).performClick();
        // The investors list loads after the tap, so a masked mobile from it is awaited before the
        // amount column is checked.
        waitFor("the investors", () -> screen(detail).contains("138****8000"));
        assertTrue(screen(detail).contains("20,000.00"));
    }

    @Test
    public void theCountdownStopsWhenTheScreenCloses() {
        ProductPageTest.tap(ProductPageTest.productTab(), "特赚12个月");
        // Building the activity from the intent the tap queued gives the test an
        // ActivityController, so the test itself can drive pause, stop and destroy.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ProductDetailActivity> detail = Robolectric.buildActivity(ProductDetailActivity.class, shown).setup();
        TextView countdown = detail.get().findViewById(R.id.Tv_countTime);
        waitFor("the countdown", () -> countdown.length() > 0);
        detail.pause().stop().destroy();
        String left = countdown.getText().toString();
        // Idling the main looper for 3 seconds of Robolectric's clock would fire any pending
        // countdown ticks. The unchanged text shows that none remain after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, countdown.getText().toString());
    }

    @Test
    public void buyingAsksAUserWithoutEscrowToOpenItFirst() {
        Activity main = ProductPageTest.productTab();
        login("13652000052");
        ProductPageTest.tap(main, "大赚3个月");
        next().findViewById(R.id.Bt_next).performClick();
        assertEquals(OpenRealNameAccountActivity.class, next().getClass());
    }
}
