/*
 * Walks a first launch. GuideActivity shows the guide pager, and the test moves to the third page
 * and taps its start button. It then checks that MainActivity opens and its home tab fills with
 * the notice and the product the backend serves.
 */
package com.melrotec.Activity.Guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.melrotec.AppTest;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsGuideThenHomeFilledFromBackend() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitFor("the guide pages", () -> guide.findViewById(R.id.Viewpager_guide).isShown());
        ((ViewPager) guide.findViewById(R.id.Viewpager_guide)).setCurrentItem(2);
        // The start button is looked up on every check, since findViewById returns null until the
        // pager has built that page.
        waitFor("the last guide page", () -> guide.findViewById(R.id.Bt_start) != null && guide.findViewById(R.id.Bt_start).isShown());
        guide.findViewById(R.id.Bt_start).performClick();
        Activity main = next();
        assertEquals(MainActivity.class, main.getClass());
        waitFor("the home tab filled", () -> screen(main).contains("关于资金存管系统升级的公告"));
        assertTrue(screen(main).contains("大赚"));
    }
}
