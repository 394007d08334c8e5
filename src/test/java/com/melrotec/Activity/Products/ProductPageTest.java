/*
 * Drives the products tab of MainActivity under Robolectric against the backend state that AppTest
 * holds. productTab builds the activity, switches to the tab and waits for a known product. After
 * that, tap, findList and pull act on the refreshable list under R.id.ES_tableView. The first test
 * covers listing, pull-up paging, pull-down refresh, the period filter popup and which activity a
 * tapped row starts. The second test removes the investType 0 products from the shared state,
 * loads the list, restores them and checks the quick row after a refresh brings it back.
 */
package com.melrotec.Activity.Products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.google.gson.JsonElement;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Activity.Products.CurrentProduct.ProductCurrentActivity;
import com.melrotec.AppTest;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * A tall screen lets the list lay out more rows as children; tap and the row check in the second
 * test only search laid-out children, so a row off screen would not be found.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class ProductPageTest extends AppTest {

    /**
     * All shown texts under the list's wrapper, one per line; views that are not shown are skipped
     * by texts.
     */
    static String list(Activity main) {
        return texts(main.findViewById(R.id.ES_tableView));
    }

    /** Opens the products tab of a new MainActivity and waits for its list. */
    static Activity productTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_product).performClick();
        waitFor("the product list", () -> list(main).contains("特赚12个月"));
        return main;
    }

    /** Taps the row whose texts contain name. */
    static void tap(Activity main, String name) {
        // ES_tableView is a wrapper, so the ListView inside is found by a depth-first search.
        ListView list = findList(main.findViewById(R.id.ES_tableView));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) {
                // Children are only the rows on screen, so the adapter position is the first
                // visible position plus the child index; for example, first visible 3 and child 1
                // give position 4.
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        // The failure message lists the texts that were visible, to show what the list held
        // instead.
        throw new AssertionError("no row " + name + " in\n" + texts(list));
    }

    /**
     * Depth-first, returning the first ListView met in child order, or null when the subtree has
     * none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /**
     * Synthesizes one finger dragging from y=500 by dy in ten equal moves, 1 ms apart, then
     * lifting. For dy -600 the moves reach 440, 380 and so on down to -100, which pulls the list
     * up; a positive dy pulls it down.
     */
    private static void pull(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 500 + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
    }

    @Test
    public void listsPagesFiltersAndOpensProductsByType() {
        Activity main = productTab();
        String s = list(main);
        assertTrue(s, s.contains("日日盈") && s.contains("快赚") && s.contains("大赚3个月") && s.contains("特赚新手标"));

        ListView list = findList(main.findViewById(R.id.ES_tableView));
        int rows = list.getAdapter().getCount();
        // Pulling up asks for the next page, and the loading footer text must show while it is
        // fetched.
        pull(main.findViewById(R.id.ES_tableView), -600);
        assertTrue(list(main).contains("正在加载..."));
        // The wrapper's upRefreshing flag is read by reflection, and the test waits until it
        // clears, meaning the page request has ended.
        waitFor("page 2", () -> !(Boolean) ReflectionHelpers.getField(main.findViewById(R.id.ES_tableView), "upRefreshing"));
        // Neither the extra page nor the refresh changes the row count here.
        assertEquals(rows, list.getAdapter().getCount());
        pull(main.findViewById(R.id.ES_tableView), 600);
        assertTrue((Boolean) ReflectionHelpers.getField(main.findViewById(R.id.ES_tableView), "downRefreshing"));
        waitFor("the refresh", () -> !(Boolean) ReflectionHelpers.getField(main.findViewById(R.id.ES_tableView), "downRefreshing"));
        assertEquals(rows, list.getAdapter().getCount());

        View page = main.findViewById(R.id.ES_tableView);
        while (page.findViewById(R.id.bar_Relative_Right) == null) page = (View) page.getParent();
        page.findViewById(R.id.bar_Relative_Right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RadioGroup period = popup.getContentView().findViewById(R.id.Rg_01);
        // The period group must show exactly one option, and clicking it is expected to filter the
        // list to short terms.
        assertEquals("1个月以内", texts(period).trim());
        period.getChildAt(0).performClick();
        // Waits until the reload drops a three-month product, so the checks below see the filtered
        // list.
        waitFor("the filtered list", () -> !list(main).contains("大赚3个月"));
        s = list(main);
        assertTrue(s, s.contains("日日盈") && s.contains("快赚") && s.contains("特赚新手标") && !s.contains("特赚12个月"));

        tap(main, "特赚新手标");
        Activity detail = next();
        assertEquals(ProductDetailActivity.class, detail.getClass());
        // The serializable INVEST extra must carry the id the backend state gives this product.
        assertEquals(303, ((InvestProduct) detail.getIntent().getSerializableExtra("INVEST")).getInvestId());
        // next() only builds the started activity, so main stays usable for a second tap.
        tap(main, "日日盈");
        assertEquals(ProductCurrentActivity.class, next().getClass());
    }

    @Test
    public void quickProductRowShowsNoExtraRateLeftInItsView() {
        // Without the quick products, 大赚3个月 and its +0.5% take the row that 快赚 takes when they come back.
        List<JsonElement> was = snapshot("products");
        // Changes the shared JSON under the backend's lock, as snapshot and restore do, so a
        // request thread never reads it half changed.
        synchronized (backend) {
            // Gson's asList is a live view, so removeIf takes the rows out of the backend's array
            // itself.
            backend.state().getAsJsonArray("products").asList().removeIf(e -> e.getAsJsonObject().get("investType").getAsInt() == 0);
        }
        Activity main;
        try {
            main = productTab();
            assertTrue(list(main), !list(main).contains("快赚") && list(main).contains("+0.5%"));
        } finally {
            restore("products", was);
        }
        // This refresh runs after restore, so the reloaded list has the quick products again.
        pull(main.findViewById(R.id.ES_tableView), 600);
        waitFor("快赚 back", () -> list(main).contains("快赚"));
        ListView list = findList(main.findViewById(R.id.ES_tableView));
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = texts(list.getChildAt(i));
            // A row holding the quick product must show no "+" rate, which would be a leftover
            // from the row the three-month product took before.
            assertTrue(row, !row.contains("快赚") || !row.contains("+"));
        }
    }
}
