/*
 * Hosts a three-tab earnings-plan screen: a ViewPager of three fragments, three tab buttons, a red
 * indicator bar and a back area in the title bar. Tab clicks and page swipes both pass through
 * setButtonStatus. That method keeps selectedStatus, the pager position, the button colours and
 * the bar offset in step, logs an analytics event and asks the newly shown fragment to refresh.
 * Button order and fragment order must both match the index constants 0, 1 and 2.
 */
package com.melrotec.Activity.Account.ProfitPlan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.AppFragmentPagerAdapter;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 收益计划界面
 */
public class ProfitPlanActivity extends BaseActivity {
    @Override
    protected View loadView() {
        View view = LinearLayout.inflate(ct, R.layout.activity_profitplan, null);
        // Binds any annotated views of this activity against the freshly inflated layout before
        // the manual lookups below.
        ViewUtils.inject(this, view);
        TextView barTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
        barTitle.setText("收益计划");


        //切换按钮
        EarningsViewPager = (ViewPager) view.findViewById(R.id.ViewPager);
        Bt_all_earnings = (Button) view.findViewById(R.id.Bt_all_earnings);
        Bt_return_earnings = (Button) view.findViewById(R.id.Bt_return_earnings);
        Bt_none_earnings = (Button) view.findViewById(R.id.Bt_none_earnings);
        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        //返回的图片
        ImageView backImageView = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        backImageView.setImageResource(R.drawable.button_back);

        View_redbar = view.findViewById(R.id.View_redbar);

        /* 所有自定view添加到适配器上 */
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        // The order of this list fixes each fragment's page index: 0, 1 and 2 match ALLEARNINGS,
        // RETURNEARNINGS and NONEEARNINGS, and setButtonStatus casts the list entries by these
        // same indices.
        fragmentList.add(new AllEarningsFragment());
        fragmentList.add(new ReturnEarningsFragment());
        fragmentList.add(new NoneEarningsFragment());
        /*ViewPager的适配器*/
        fragmentAdapter = new EarningsFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        EarningsViewPager.setAdapter(fragmentAdapter);
        Bt_all_earnings.setOnClickListener(this);
        Bt_return_earnings.setOnClickListener(this);
        Bt_none_earnings.setOnClickListener(this);

        // Swipes go through setButtonStatus with animation on, which keeps the button colours and
        // the red bar in step with the page the user scrolled to.
        EarningsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setButtonStatus(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View view) {
        // Tab clicks switch pages without a scroll animation, while the title bar's left area
        // closes the screen.
        switch (view.getId()) {
            case R.id.Bt_all_earnings:
                setButtonStatus(ALLEARNINGS, false);
                break;
            case R.id.Bt_return_earnings:
                setButtonStatus(RETURNEARNINGS, false);
                break;
            case R.id.Bt_none_earnings:
                setButtonStatus(NONEEARNINGS, false);
                break;
            case R.id.bar_Relative_Left:
                finish();
                break;
        }
    }

    /*setting状态*/
    protected void setButtonStatus(int status, boolean isAnimal) {
        // Re-selecting the current tab does nothing, not even a refresh. Because selectedStatus
        // starts at 0, the first tab is never refreshed through this method until another tab has
        // been chosen first.
        if (status != selectedStatus) {
            // Set first, so the onPageSelected that setCurrentItem calls back does nothing.
            selectedStatus = status;
            EarningsViewPager.setCurrentItem(status, isAnimal);
            /* 设置按钮的颜色 操作的ViewPager */
            int buttonWidth = Bt_all_earnings.getWidth();
            switch (status) {
                case ALLEARNINGS:
                    MobclickAgent.onEvent(ct, "ksycu01");
                    Bt_all_earnings.setTextColor(getResources().getColor(R.color.color_dimGray));
                    Bt_return_earnings.setTextColor(getResources().getColor(R.color.color_lightGray));
                    Bt_none_earnings.setTextColor(getResources().getColor(R.color.color_lightGray));
                    View_redbar.setTranslationX(buttonWidth * ALLEARNINGS);
                    // This cast relies on index 0 of the adapter list holding the
                    // AllEarningsFragment added in loadView; the other two cases rely on indices 1
                    // and 2 in the same way.
                    AllEarningsFragment allFragment = (AllEarningsFragment) fragmentAdapter.list.get(0);
                    allFragment.refreshData();
                    break;
                case RETURNEARNINGS:
                    MobclickAgent.onEvent(ct, "ksycu02");
                    Bt_all_earnings.setTextColor(getResources().getColor(R.color.color_lightGray));
                    Bt_return_earnings.setTextColor(getResources().getColor(R.color.color_dimGray));
                    Bt_none_earnings.setTextColor(getResources().getColor(R.color.color_lightGray));
                    View_redbar.setTranslationX(buttonWidth * RETURNEARNINGS);
                    ReturnEarningsFragment returnFragment = (ReturnEarningsFragment) fragmentAdapter.list.get(1);
                    returnFragment.refreshData();
                    break;
                case NONEEARNINGS:
                    MobclickAgent.onEvent(ct, "ksycu03");
                    Bt_all_earnings.setTextColor(getResources().getColor(R.color.color_lightGray));
                    Bt_return_earnings.setTextColor(getResources().getColor(R.color.color_lightGray));
                    Bt_none_earnings.setTextColor(getResources().getColor(R.color.color_dimGray));
                    View_redbar.setTranslationX(buttonWidth * NONEEARNINGS);
                    NoneEarningsFragment noneFragment = (NoneEarningsFragment) fragmentAdapter.list.get(2);
                    noneFragment.refreshData();
                    break;
                default:
                    break;
            }
        }
    }

    /*收益页面的ViewPager*/
    private ViewPager EarningsViewPager;
    //页面切换标识
    private final int ALLEARNINGS = 0;
    private final int RETURNEARNINGS = 1;
    private final int NONEEARNINGS = 2;
    //切换按钮
    private Button Bt_all_earnings, Bt_return_earnings, Bt_none_earnings;
    private View View_redbar;

    /**
     * Index of the tab now shown. It starts at 0 to match the pager's first page.
     */
    private int selectedStatus = 0;
    private EarningsFragmentPagerAdapter fragmentAdapter;

    /*所有的自定义收益View*/
    protected class EarningsFragmentPagerAdapter extends AppFragmentPagerAdapter {

        public List<BaseFragment> list;

        public EarningsFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }


        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        protected String getTag(int position) {
            // The tag is the position as a decimal string, for example "2" for the third page.
            return position + "";
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    @Override
    public void onResume() {
        // Page tracking starts here and is closed by the matching onPageEnd call in onPause under
        // the same page name.
        MobclickAgent.onPageStart("ksyjhp");//统计页面
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ksyjhp");
        super.onPause();
    }
}
