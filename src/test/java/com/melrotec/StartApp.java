/*
 * Launches GuideActivity and pages the guide to the page with the start button, then clicks it and
 * launches the MainActivity it asks for. It waits until the home tab shows its buy button text,
 * prints the screen's texts and draws the decor view into target/screen.png. Native graphics mode
 * lets Robolectric draw real pixels into the bitmap.
 */
package com.melrotec;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melrotec.Activity.Guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README): launches GuideActivity against the backend stand-in, goes on past the guide to
 * MainActivity, prints the texts on screen and writes target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        // Prints the backend address the app is sent to.
        System.out.println("backend stand-in: " + backend.base());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitFor("the guide pages", () -> guide.findViewById(R.id.Viewpager_guide).isShown());
        ((ViewPager) guide.findViewById(R.id.Viewpager_guide)).setCurrentItem(2);
        waitFor("the start button", () -> guide.findViewById(R.id.Bt_start) != null && guide.findViewById(R.id.Bt_start).isShown());
        guide.findViewById(R.id.Bt_start).performClick();
        Activity main = next();
        waitFor("the home tab filled", () -> screen(main).contains("立即抢购"));
        System.out.println(screen(main));
        View root = main.getWindow().getDecorView();
        // Measures and lays out the tree at exactly 1080x1920 pixels, so it fills the bitmap of
        // the same size drawn below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so Bitmap.compress ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
