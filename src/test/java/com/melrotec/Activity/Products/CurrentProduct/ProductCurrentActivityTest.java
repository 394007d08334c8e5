/*
 * Exercises the current-product page for a guest. The rate and a yuan figure load, and the
 * product-info row reveals the details. The agreement row starts an activity whose URL extra is
 * the agreement page, the history row lists masked lenders, and roll-in sends the guest to the
 * login screen.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ProductCurrentActivityTest extends AppTest {

    @Test
    public void showsProductItsAgreementAndItsLenders() {
        ProductCurrentActivity a = Robolectric.buildActivity(ProductCurrentActivity.class).setup().get();
        waitFor("the product", () -> screen(a).contains("6.50"));
        assertTrue(screen(a).contains("￥1.78"));
        a.findViewById(R.id.rl_productInfo).performClick();
        assertTrue(a.findViewById(R.id.tv_product_details_02).isShown());
        // The agreement row is tapped again on each poll until a start is queued, as it may start
        // nothing before the description has loaded. Peeking leaves the intent queued for the
        // getNextStartedActivity call below.
        waitFor("the description", () -> {
            a.findViewById(R.id.rl_invest_agreement).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.p2p-lender.example/app/page/quick-agreement", agreement.getStringExtra("URL"));
        a.findViewById(R.id.rl_invest_history).performClick();
        waitFor("the lenders", () -> screen(a).contains("136****600"));
    }

    @Test
    public void rollInAsksAGuestToLogInFirst() {
        ProductCurrentActivity a = Robolectric.buildActivity(ProductCurrentActivity.class).setup().get();
        waitFor("the product", () -> screen(a).contains("6.50"));
        a.findViewById(R.id.bt_rollIn).performClick();
        assertEquals(LoginFragmentActivity.class, next().getClass());
    }
}
