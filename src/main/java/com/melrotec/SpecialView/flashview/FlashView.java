/*
 * Shows images from URIs in a ViewPager that moves on one page every 4 s and wraps to the first
 * after the last. A row of dots below marks the current page by opacity. setImageUris rebuilds the
 * image list, the dots and the paging from scratch and restarts the timer. The pager adapter reads
 * imageViews directly, so that list alone defines the pages. Each image goes to
 * BitmapUtils.display, and a tap on page i passes i to the FlashViewListener.
 */
package com.melrotec.SpecialView.flashview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.melrotec.SpecialView.flashview.listener.FlashViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片广告栏, 底部圆点指示当前页, 点击图片回调FlashViewListener
 */
public class FlashView extends FrameLayout {

    /**
     * Delay in ms both before the first auto-advance and between advances.
     */
    private static final long FLASH_INTERVAL = 4000;

    private final ViewPager viewPager;
    private final LinearLayout dotLayout;
    private final BitmapUtils bitmapUtils;
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private FlashViewListener listener;

    private final Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps from the last page back to 0, e.g. with 3 images page 2 goes to 0.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
            postDelayed(this, FLASH_INTERVAL);
        }
    };

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapUtils = new BitmapUtils(context);
        viewPager = new ViewPager(context);
        addView(viewPager);
        dotLayout = new LinearLayout(context);
        // The dots overlay the pager, centred at its bottom with an 8 dp margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = dp(8);
        addView(dotLayout, params);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is one reused ImageView, added when the pager needs it and removed in
                // destroyItem when the pager drops it.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged discard every current page, so views
                // from an earlier setImageUris call are removed and rebuilt.
                return POSITION_NONE;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Full opacity marks the selected dot and 40% the rest; the placeholder page has
                // no dots, so the loop does nothing.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    dotLayout.getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置图片地址并重新开始轮播, 列表为空时显示一张占位图
     */
    public void setImageUris(List<String> imageUris) {
        // Cancels the pending advance first so the timer never runs against a list that is being
        // rebuilt.
        removeCallbacks(flashRunnable);
        imageViews.clear();
        dotLayout.removeAllViews();
        // An empty list leaves a single placeholder page with no dot and no click handler, and the
        // timer is not started for it.
        if (imageUris.isEmpty()) imageViews.add(newImageView());
        for (int i = 0; i < imageUris.size(); i++) {
            ImageView image = newImageView();
            imageViews.add(image);
            bitmapUtils.display(image, imageUris.get(i));
            // The listener field is read at click time, so setOnPageClickListener may be called
            // before or after this method.
            final int position = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(position);
                }
            });
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFFFFFFF);
            View dotView = new View(getContext());
            dotView.setBackground(dot);
            // The first dot starts highlighted to match the reset to page 0 below.
            dotView.setAlpha(i == 0 ? 1f : 0.4f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
            params.leftMargin = params.rightMargin = dp(3);
            dotLayout.addView(dotView, params);
        }
        // Must follow the rebuild so the pager reads getCount again and, through POSITION_NONE,
        // recreates every page.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        // Auto-advance runs only with two or more pages; a single page never scrolls.
        if (imageViews.size() > 1) postDelayed(flashRunnable, FLASH_INTERVAL);
    }

    private ImageView newImageView() {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFFEEEEEE);
        return image;
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        this.listener = listener;
    }
}
