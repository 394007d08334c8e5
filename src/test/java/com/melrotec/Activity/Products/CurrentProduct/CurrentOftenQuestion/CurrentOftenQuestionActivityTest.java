/*
 * Checks the FAQ screen reached from the current product: the right bar button opens
 * CurrentOftenQuestionActivity, its first tab lists the earnings question, and the roll-out button
 * swaps in the roll-out questions.
 */
package com.melrotec.Activity.Products.CurrentProduct.CurrentOftenQuestion;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.melrotec.Activity.Products.CurrentProduct.ProductCurrentActivity;
import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CurrentOftenQuestionActivityTest extends AppTest {

    @Test
    public void faqTabsFilledFromTheRawResource() {
        ProductCurrentActivity product = Robolectric.buildActivity(ProductCurrentActivity.class).setup().get();
        product.findViewById(R.id.bar_Relative_Right).performClick();
        Activity faq = next();
        assertEquals(CurrentOftenQuestionActivity.class, faq.getClass());
        // The question is waited for rather than asserted at once, since the list may fill only
        // after the activity has started.
        waitFor("the earnings tab", () -> screen(faq).contains("日日盈的收益如何计算？"));
        faq.findViewById(R.id.Bt_question_RollOut).performClick();
        waitFor("the roll-out tab", () -> screen(faq).contains("日日盈可以随时转出吗？"));
    }
}
