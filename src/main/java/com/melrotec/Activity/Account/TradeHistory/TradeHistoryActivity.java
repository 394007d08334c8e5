/*
 * Shows trade history as four pages in a ViewPager, with a row of tab buttons and a red indicator
 * bar above it. Tapping a button and swiping a page both lead into setButtonStatus. That method
 * keeps selectedStatus, the pager's current item, the button colors and the bar position in step,
 * then asks the chosen fragment to refresh. The page index constants must match the order in which
 * loadView adds fragments to the adapter. Two static helpers turn numeric codes into display text
 * for list rows, and onResume/onPause report page start and end to Umeng analytics.
 */
package com.melrotec.Activity.Account.TradeHistory;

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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Framework.AppFragmentPagerAdapter;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TradeHistoryActivity extends BaseActivity {

    /**
     * These are page indices into the adapter's fragment list, not button order. PROFIT is 2 and
     * AWARD is 3 because loadView adds the profit fragment before the award fragment, and
     * setButtonStatus casts list entries found by these indices.
     */
    private final int ALL = 0;
    private final int INVEST = 1;
    private final int AWARD = 3;
    private final int PROFIT = 2;


    @ViewInject(R.id.Bt_tradehistory_all)
    private Button allButton;
    @ViewInject(R.id.Bt_tradehistory_invest)
    private Button investButton;
    @ViewInject(R.id.Bt_tradehistory_award)
    private Button awardButton;
    @ViewInject(R.id.Bt_tradehistory_profit)
    private Button profitButton;
    @ViewInject(R.id.ViewPager)
    private ViewPager tradeHistoryViewPager;

    @ViewInject(R.id.View_redbar)
    private View redBarView;

    /**
     * 当前选择的位置
     */
    private int selectedStatus = 0;


    /**
     * Pager adapter over a fixed list of fragments; setButtonStatus reads the list field directly
     * to reach a page's fragment by index.
     */
    protected class InvestHistoryAdapter extends AppFragmentPagerAdapter {
        List<BaseFragment> list;

        public InvestHistoryAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        protected String getTag(int position) {
            // Tags each page with its index as text, for example "2" for index 2.
            return position + "";
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    @Override
    protected View loadView() {
        View view = LinearLayout.inflate(ct, R.layout.activity_tradehistory,
                null);
        // Fills the @ViewInject fields from this view; the buttons, pager and bar stay null until
        // this runs, so it must come before the listener setup below.
        ViewUtils.inject(this, view);
        TextView Tv_title = (TextView) view.findViewById(R.id.bar_Tv_Title);
        Tv_title.setText("交易记录");
        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        // The activity itself listens for clicks on the back area and the four tab buttons;
        // processClick switches on their ids.
        backLayout.setOnClickListener(this);
        ImageView backImageView = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        backImageView.setImageResource(R.drawable.button_back);
        allButton.setOnClickListener(this);
        investButton.setOnClickListener(this);
        awardButton.setOnClickListener(this);
        profitButton.setOnClickListener(this);


        List<BaseFragment> fragmentList = new ArrayList<>();
        TradeHistoryAllFragment allFragment = new TradeHistoryAllFragment();
        TradeHistoryInvestFragment investFragment = new TradeHistoryInvestFragment();
        TradeHistoryAwardFragment awardFragment = new TradeHistoryAwardFragment();
        TradeHistoryProfitFragment profitFragment = new TradeHistoryProfitFragment();

        // The add order fixes the page indices: all 0, invest 1, profit 2, award 3.
        // setButtonStatus casts list.get(n) to a specific fragment class, so changing this order
        // would throw ClassCastException.
        fragmentList.add(allFragment);
        fragmentList.add(investFragment);
        fragmentList.add(profitFragment);
        fragmentList.add(awardFragment);

        InvestHistoryAdapter adapter = new InvestHistoryAdapter(getSupportFragmentManager(), fragmentList);
        tradeHistoryViewPager.setAdapter(adapter);
        tradeHistoryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe arrives here and is animated; a button tap goes through processClick
                // with isSmoothScroll false instead.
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
    protected void processClick(View v) {
        // Buttons map to the page constants rather than to their position on screen; the award
        // button selects index 3.
        switch (v.getId()) {
            case R.id.Bt_tradehistory_all:
                setButtonStatus(ALL, false);
                break;
            case R.id.Bt_tradehistory_invest:
                setButtonStatus(INVEST, false);
                break;
            case R.id.Bt_tradehistory_award:
                setButtonStatus(AWARD, false);
                break;
            case R.id.Bt_tradehistory_profit:
                setButtonStatus(PROFIT, false);
                break;
            case R.id.bar_Relative_Left:
                this.finish();
                break;
        }
    }

    /**
     * @param status       按钮选择
     * @param isSmoothScroll 是否平滑移动
     */
    protected void setButtonStatus(int status, boolean isSmoothScroll) {
        // Reselecting the current page does nothing, so no analytics event or refresh fires.
        // Because selectedStatus starts at 0, choosing ALL before any other page also does
        // nothing.
        if (status != selectedStatus) {
            // Set first, so the onPageSelected that setCurrentItem calls back does nothing.
            selectedStatus = status;
            tradeHistoryViewPager.setCurrentItem(status, isSmoothScroll);
            // Every page uses allButton's width as the step, so the bar lands at index times that
            // width; with a 270 px button, PROFIT (2) gives 540 px and AWARD (3) gives 810 px.
            int positionOffset = allButton.getWidth();
            switch (status) {
                case ALL:
                    // Each case logs its analytics event, gives its own button the selected color
                    // and the other three the unselected color, moves the bar, and calls
                    // refreshData on the fragment at the same index.
                    MobclickAgent.onEvent(ct, "njyjlcu01");
                    allButton.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    investButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    awardButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    profitButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(ALL * positionOffset);

                    InvestHistoryAdapter adapter = (InvestHistoryAdapter) tradeHistoryViewPager.getAdapter();
                    TradeHistoryAllFragment fragment = (TradeHistoryAllFragment) adapter.list.get(0);
                    fragment.refreshData();
                    break;
                case INVEST:
                    MobclickAgent.onEvent(ct, "njyjlcu02");
                    allButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    investButton.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    awardButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    profitButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(INVEST * positionOffset);

                    adapter = (InvestHistoryAdapter) tradeHistoryViewPager.getAdapter();
                    TradeHistoryInvestFragment investFragment = (TradeHistoryInvestFragment) adapter.list.get(1);
                    investFragment.refreshData();

                    break;
                case AWARD:
                    MobclickAgent.onEvent(ct, "njyjlcu03");
                    allButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    investButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    awardButton.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    profitButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(AWARD * positionOffset);

                    adapter = (InvestHistoryAdapter) tradeHistoryViewPager.getAdapter();
                    // Index 3 holds the award fragment, matching AWARD and the add order in
                    // loadView.
                    TradeHistoryAwardFragment awardFragment = (TradeHistoryAwardFragment) adapter.list.get(3);
                    awardFragment.refreshData();
                    break;
                case PROFIT:
                    MobclickAgent.onEvent(ct, "njyjlcu04");
                    allButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    investButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    awardButton.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    profitButton.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    redBarView.setTranslationX(PROFIT * positionOffset);

                    adapter = (InvestHistoryAdapter) tradeHistoryViewPager.getAdapter();
                    TradeHistoryProfitFragment profitFragment = (TradeHistoryProfitFragment) adapter.list.get(2);
                    profitFragment.refreshData();
                    break;
            }
        }
    }

    public void onResume (){
        // Pairs with onPageEnd in onPause under the same page name so this screen is timed as one
        // page view.
        MobclickAgent.onPageStart("njyjlp");
        super.onResume();
    }

    protected void onPause()
    {
        MobclickAgent.onPageEnd("njyjlp");
        super.onPause();
    }

    /**
     * 交易类型
     *
     * @param pType
     * @return
     */
    public static String stringWithPaybackType(int pType) {
        // Codes 1 to 22 map to fixed labels; any other code, including 0 and negative values,
        // yields an empty string rather than null.
        String res = "";
        switch (pType) {
            case 1:
                res = "充值";
                break;
            case 2:
                res = "提现";
                break;
            case 3:
                res = "投资";
                break;
            case 4:
                res = "日日盈本金转入";
                break;
            case 5:
                res = "投资返息";
                break;
            case 6:
                res = "投资返本息";
                break;
            case 7:
                res = "日日盈收益返还";
                break;
            case 8:
                res = "日日盈债权到期退出";
                break;
            case 9:
                res = "体验金利息提取";
                break;
            case 10:
                res = "现金红包领取";
                break;
            case 11:
                res = "提现手续费";
                break;
            case 12:
                res = "代金券使用";
                break;
            case 13:
                res = "定期服务费支出";
                break;
            case 14:
                res = "日日盈债权自动匹配";
                break;
            case 15:
                res = "加息券加息";
                break;
            case 16:
                res = "邀请好友收入";
                break;
            case 17:
                res = "员工投资";
                break;
            case 18:
                res = "日日盈赎回、本金返还";
                break;
            case 19:
                res = "转账";
                break;
            case 20:
                res = "日日盈服务费支出";
                break;
            case 21:
                res = "工资";
                break;
            case 22:
                res = "现金奖励";
                break;
        }
        return res;
    }

    /**
     * 金额正负号
     *
     * @param type
     * @return
     */
    public static String stringByOperator(int type) {
        // Direction code 0 gives a minus sign, 1 gives a plus sign, and anything else gives an
        // empty string; the row view pairs it with an absolute amount so only one sign shows.
        String res = "";
        switch (type) {
            case 0:
                res = "-";
                break;
            case 1:
                res = "+";
                break;
        }
        return res;
    }


}
