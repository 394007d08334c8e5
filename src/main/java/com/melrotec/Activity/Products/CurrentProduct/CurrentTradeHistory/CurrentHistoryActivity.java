/*
 * Shows the current product's transaction records as three swipeable pages of
 * CurrentHistoryFragment, with three tab buttons and a red bar under them marking the active page.
 * loadView inflates the layout, binds the annotated views and builds the pager, and initData may
 * switch to the third page when the intent asks for it. Button clicks and page swipes both go
 * through setButtonStatus, which moves the pager, recolors the buttons, slides the bar and asks
 * the chosen fragment to load. The field selectType records the page last handled there, and it is
 * the state these paths share.
 */
package com.melrotec.Activity.Products.CurrentProduct.CurrentTradeHistory;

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
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;

import java.util.ArrayList;
import java.util.List;

public class CurrentHistoryActivity extends BaseActivity {



    /**
     * ViewUtils.inject in loadView fills this and the other annotated views below, so they are
     * null until then.
     */
    @ViewInject(R.id.View_redbar)
    private View redBarView;
    @ViewInject(R.id.ViewPager)
    private ViewPager currentHistoryViewPager;
    @ViewInject(R.id.btn_profit)
    private Button profitButton;
    @ViewInject(R.id.btn_transferIn)
    private Button transferInButton;
    @ViewInject(R.id.btn_transferOut)
    private Button transferOutButton;

    /**
     * Page index last applied by setButtonStatus. It starts at 0, so the first page counts as
     * selected, and a call for PROFIT does nothing until another page has been chosen.
     */
    private int selectType = 0;

    /**
     * Pages in pager order. The adapter keeps this same list, so setButtonStatus reaches these
     * fragment instances through adapter.list.
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Page positions, also indexes into fragmentList. setButtonStatus multiplies them by a button
     * width to place the red bar.
     */
    public static final int PROFIT= 0;
    public static final int TRANSFERIN= 1;
    public static final int TRANSFEROUT= 2;
    public UserService userService;


    @Override
    protected View loadView() {
        View v = LinearLayout.inflate(ct, R.layout.activity_current_history, null);
        // Fills the @ViewInject fields from v. Every later use of the pager and buttons in this
        // class depends on it.
        ViewUtils.inject(this, v);

        TextView name = (TextView) v.findViewById(R.id.bar_Tv_Title);
        name.setText("我的记录");
        RelativeLayout backLayout = (RelativeLayout) v.findViewById(R.id.bar_Relative_Left);
        // The activity itself is the click listener, and processClick finishes the screen when the
        // back area is tapped.
        backLayout.setOnClickListener(this);
        ImageView backImage = (ImageView) v.findViewById(R.id.bar_Imgv_Left);
        backImage.setImageResource(R.drawable.button_back);
        v.findViewById(R.id.bar_Relative_Right).setOnClickListener(this);



        // Each fragment sends its selectType with its history request. Position 0 gets TRANSFEROUT
        // (2) and position 2 gets PROFIT (0), while the tabs and the red bar follow the pager
        // position.
        CurrentHistoryFragment mProfitFragment = new CurrentHistoryFragment();
        mProfitFragment.selectType = TRANSFEROUT;

        fragmentList.add(mProfitFragment);
        CurrentHistoryFragment mTransferIn = new CurrentHistoryFragment();
        mTransferIn.selectType = TRANSFERIN;
        fragmentList.add(mTransferIn);
        CurrentHistoryFragment mTransferOut = new CurrentHistoryFragment();
        mTransferOut.selectType = PROFIT;
        fragmentList.add(mTransferOut);
        CurrentHistoryAdapter adapter =
                new CurrentHistoryAdapter(getSupportFragmentManager(),fragmentList);
        currentHistoryViewPager.setAdapter(adapter);


        currentHistoryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes take the same path as button clicks, so the colors, the bar and data
                // loading follow the visible page.
                setButtonStatus(position, true);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        profitButton.setOnClickListener(this);
        transferInButton.setOnClickListener(this);
        transferOutButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A missing extra gives 0, the page already shown. Only TRANSFEROUT causes a switch, so a
        // value of 1 also leaves the first page in place.
        int type = getIntent().getIntExtra("STATE", 0);
        if(type == TRANSFEROUT)
            setButtonStatus(TRANSFEROUT, true);
    }

    //state,表示当前页,移动偏移量
    protected  void setButtonStatus(int state,boolean isAnimal){
        // Does nothing when state is already selected. Otherwise it pages the pager, highlights
        // one button, slides the bar and calls refreshData on the fragment at that position, which
        // loads only when that fragment's list is empty.
        if(state != selectType) {
            currentHistoryViewPager.setCurrentItem(state, isAnimal);

            // The bar shift is the position times the first button's width. With 360 px buttons,
            // TRANSFERIN moves it 360 px and TRANSFEROUT 720 px. Before layout, getWidth returns 0
            // and the bar stays at the start.
            int offset = profitButton.getWidth();
            switch (state) {
                case PROFIT:
                    profitButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_selected));
                    transferInButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_unselected));
                    transferOutButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(offset * PROFIT);

                    CurrentHistoryAdapter adapter = (CurrentHistoryAdapter) currentHistoryViewPager.getAdapter();
                    CurrentHistoryFragment fragment = (CurrentHistoryFragment) adapter.list.get(0);
                    fragment.refreshData();
                    break;

                case TRANSFERIN:
                    profitButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_unselected));
                    transferInButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_selected));
                    transferOutButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(offset * TRANSFERIN);

                    adapter = (CurrentHistoryAdapter) currentHistoryViewPager.getAdapter();
                    fragment = (CurrentHistoryFragment) adapter.list.get(1);
                    fragment.refreshData();
                    break;

                case TRANSFEROUT:
                    profitButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_unselected));
                    transferInButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_unselected));
                    transferOutButton.setTextColor(getResources().getColor
                            (R.color.radio_textColor_selected));
                    redBarView.setTranslationX(offset * TRANSFEROUT);
                    adapter = (CurrentHistoryAdapter) currentHistoryViewPager.getAdapter();
                    fragment = (CurrentHistoryFragment) adapter.list.get(2);
                    fragment.refreshData();
                    break;
            }

            // Set only after the work above, so a later request for this same page is ignored.
            selectType = state;
        }
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()){
            case R.id.bar_Relative_Left:
                this.finish();
                break;
            case R.id.btn_profit:
                setButtonStatus(PROFIT, true);
                break;
            case R.id.btn_transferIn:
                setButtonStatus(TRANSFERIN,true);
                break;
            case R.id.btn_transferOut:
                setButtonStatus(TRANSFEROUT,true);
                break;

        }
    }


    /**
     * Pager adapter over a fixed fragment list. getItem returns the list's own instances, and each
     * page's tag is its position as text, e.g. "2" for the third page.
     */
    protected class CurrentHistoryAdapter extends AppFragmentPagerAdapter {

        /* 所有选项卡的选项要单独写的  （选项卡ID和 选项卡对应的fragment没有规律）*/
        List<BaseFragment> list;


        public CurrentHistoryAdapter(FragmentManager fm,List<BaseFragment> list) {

            super(fm);
            this.list =list;
        }


        @Override
        public Fragment getItem(int i) {

            return list.get(i);
        }

        @Override
        protected String getTag(int position) {

            return ""+position;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
