/*
 * Shows a current-product account screen: a title bar, three balance fields, four tab buttons over
 * a ViewPager of four history fragments, and an operation view. requestCurrentProduct fetches the
 * product through ProductService. A successful response stores the product and the server
 * timestamp, then setCurrentInvestView fills the balances and sets the operation view's status.
 * The fetch runs in initData, in onResume and after results 10001 and 10002. Tab taps, page
 * swipes, the CTYPE extra and results 10003/10004 all go through setButtonStatus, which keeps
 * selectedStatus, the pager page, the button colors and the red bar in step. The operation view
 * reads the product, account and times back through three callback interfaces.
 */
package com.melrotec.Activity.Account.Currect;

import android.app.Activity;
import android.content.Intent;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.view.ViewHelper;
import com.melrotec.Activity.Products.CurrentProduct.CurrentContractFragment;
import com.melrotec.Activity.Products.CurrentProduct.CurrentOperateView;
import com.melrotec.Activity.Products.CurrentProduct.CurrentTradeHistory.CurrentHistoryFragment;
import com.melrotec.Bean.CurrentProduct;
import com.melrotec.Bean.CurrentProductAccount;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.AppFragmentPagerAdapter;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three CurrentOperateView callback interfaces, so the operation view pulls invest
 * id, account, balance and time from this activity on demand instead of holding copies.
 */
public class CurrentProductsActivity extends BaseActivity implements CurrentOperateView.CurrentDataDelegate,CurrentOperateView.CurrentToAccountTime,CurrentOperateView.CurrentResidueAmount  {
    private ViewPager mViewPager;

    @ViewInject(R.id.OperationView)
    private CurrentOperateView operateView;

    /**
     * Tab indices double as ViewPager page positions and as the red bar's slot, so their order
     * must match the order fragments are added in loadView.
     */
    public final static int EARNINGS = 0;
    public final static int ROLLIN = 1;
    public final static int ROLLOUT = 2;
    public final static int AUTO = 3;

    /**
     * Starts at EARNINGS, so setButtonStatus(EARNINGS, ...) is skipped until another tab has been
     * chosen; the pager and buttons stay as inflated.
     */
    private int selectedStatus = EARNINGS;

    public ProductService productService;



    private View redBarView;

    private Button bt_earnings;
    private Button bt_rollIn;
    private Button bt_rollOut;
    private Button bt_auto;

    private CurrentProduct mCurrentProduct;
    private CurrentProductAccount mCurrentAccount;

    private TextView tv_yesterdayProfit;
    private TextView tv_current_amount;
    private TextView tv_accumulated_earningss;

    /**
     * Server timestamp from the last successful product response; read by getCurrentToAccountTime.
     */
    private long toAccountTime;
    @Override
    protected View loadView() {
        View view = LinearLayout.inflate(ct, R.layout.activity_current_products, null);
        // Injection must run before operateView is read below, since that field is filled only by
        // the @ViewInject annotation.
        ViewUtils.inject(this, view);//注入view和事件
        setRootViewId(R.id.fl_main);
        //标题
        TextView tv = (TextView) view.findViewById(R.id.bar_Tv_Title);
        tv.setText("日日盈");
        View imgv = view.findViewById(R.id.bar_Relative_Left);
        imgv.setOnClickListener(this);
        ImageView imgv_left = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        imgv_left.setImageResource(R.drawable.button_back);

        RelativeLayout bar_rl_right = (RelativeLayout) view.findViewById(R.id.bar_Relative_Right);
        bar_rl_right.setOnClickListener(this);
        TextView detailText = (TextView) view.findViewById(R.id.bar_Tv_Right);
        detailText.setText("合同");
        detailText.setVisibility(View.VISIBLE);
        detailText.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));

        mViewPager = (ViewPager)view.findViewById(R.id.ViewPager);
        redBarView = view.findViewById(R.id.View_redbar);

        bt_earnings = (Button) view.findViewById(R.id.bt_earnings);
        bt_rollIn = (Button) view.findViewById(R.id.bt_rollIn);
        bt_rollOut = (Button) view.findViewById(R.id.bt_rollOut);
        bt_auto = (Button) view.findViewById(R.id.bt_auto);
        bt_earnings.setOnClickListener(this);
        bt_rollIn.setOnClickListener(this);
        bt_rollOut.setOnClickListener(this);
        bt_auto.setOnClickListener(this);

        tv_yesterdayProfit = (TextView)view.findViewById(R.id.tv_yesterdayProfit);
        tv_current_amount = (TextView)view.findViewById(R.id.tv_current_amount);
        tv_accumulated_earningss = (TextView)view.findViewById(R.id.tv_accumulated_earningss);

        // If injection found no OperationView, none of the three callbacks are wired and the
        // operation view gets no data from this activity.
        if (operateView != null) {
            operateView.delegate = this;
        }
        if(operateView != null){
            operateView.toAccountTime = this;
        }
        if (operateView != null){
            operateView.residueAmount = this;
        }


        // Pages are added in tab order EARNINGS, ROLLIN, ROLLOUT, AUTO, but their selectType
        // values are 2, 1, 0, 3, so selectType is not the page index.
        List<BaseFragment> fragmentList = new ArrayList<>();
        CurrentHistoryFragment mProfitFragment = new CurrentHistoryFragment();
        mProfitFragment.selectType = 2;
        fragmentList.add(mProfitFragment);

        CurrentHistoryFragment inFragment = new CurrentHistoryFragment();
        inFragment.selectType = 1;
        fragmentList.add(inFragment);

        CurrentHistoryFragment outFragment = new CurrentHistoryFragment();
        outFragment.selectType = 0;
        fragmentList.add(outFragment);

        CurrentHistoryFragment autoFragment = new CurrentHistoryFragment();
        autoFragment.selectType = 3;
        fragmentList.add(autoFragment);


        CurrentProductsHistoryAdapter adapter = new CurrentProductsHistoryAdapter(getSupportFragmentManager(),fragmentList);
        mViewPager.setAdapter(adapter);
        // A swipe reports the new page here, and it goes through setButtonStatus just like a
        // button tap, so colors and the red bar follow the page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                setButtonStatus(i,true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // CTYPE picks the opening tab; without it the screen opens on EARNINGS.
        int type = getIntent().getIntExtra("CTYPE",EARNINGS);
        setButtonStatus(type,false);
        requestCurrentProduct();

    }

    /**
     * Creates ProductService on first use and reuses it for later refreshes.
     */
    public void requestCurrentProduct(){
        if (productService == null){
            productService = new ProductService(ct);
        }
        productService.getCurrentProduct(new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                if (response != null) {
                    // Only errorCode 0 is handled; a null response or any other code leaves the
                    // product, account and views unchanged.
                    if (response.getErrorCode() == 0) {
                        Gson gson = new Gson();
                        // mCurrentProduct is set before setCurrentInvestView runs, because that
                        // method reads the product status to configure the operation view.
                        mCurrentProduct = GsonUtils.changeGsonToBean(gson,response.getData(),CurrentProduct.class);
                        toAccountTime = response.getTimeStamp();
                        // Without an extra the account fields keep their earlier values, though
                        // the product and timestamp are still replaced.
                        if(response.getExtra() != null){
                            CurrentProductAccount currentInvest = GsonUtils.changeGsonToBean(gson,response.getExtra(),CurrentProductAccount.class);
                            setCurrentInvestView(currentInvest);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null){
                        // Only an HTTP 408 with a message shows a toast; every other failure is
                        // silent.
                        if (error.networkResponse.statusCode == 408){
                            if (error.getMessage() != null) {
                                showToast(error.getMessage());
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Stores the account for getParameterWithIndex, then chooses the yesterday-profit text. Total
     * 0 and profit 0 gives "暂无收益"; total 500 and profit 0 gives "客官别急"; profit 1.23 gives the
     * formatted currency. A null account changes nothing.
     */
    protected void setCurrentInvestView(CurrentProductAccount mAccount){
        mCurrentAccount = mAccount;
        if (mAccount != null) {
            if (mAccount.getTotalAmount() <= 0 && mAccount.getYesterdayProfit() <= 0) {
                tv_yesterdayProfit.setText("暂无收益");
            } else {
                if(mAccount.getYesterdayProfit() > 0){
                    tv_yesterdayProfit.setText(StringUtil.formatLocalCurrency(mAccount.getYesterdayProfit()));
                }
                else {
                    tv_yesterdayProfit.setText("客官别急");
                }
            }
            tv_current_amount.setText(StringUtil.formatLocalCurrency(mAccount.getTotalAmount()));
            tv_accumulated_earningss.setText(StringUtil.formatLocalCurrency(mAccount.getTotalProfit()));

            // Product status -1 gives setOperationStatus(false, true), 0 gives (true, true) and 1
            // gives (false, false); any other status leaves the operation view as it was.
            switch (mCurrentProduct.getStatus()){
                case -1:
                    operateView.setOperationStatus(false,true);
                    break;
                case 0:
                    operateView.setOperationStatus(true,true);

                    break;
                case 1:
                    operateView.setOperationStatus(false,false);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();

        // Each tab button selects its tab with animation. The left bar area closes the screen, and
        // the right one ("合同") adds a CurrentContractFragment under that tag.
        if (viewId == R.id.bt_earnings) {
            setButtonStatus(EARNINGS, true);
        } else if (viewId == R.id.bt_rollIn) {
            setButtonStatus(ROLLIN, true);
        } else if (viewId == R.id.bt_rollOut) {
            setButtonStatus(ROLLOUT, true);
        } else if (viewId == R.id.bt_auto) {
            setButtonStatus(AUTO, true);
        } else if (viewId == R.id.bar_Relative_Left) {
            finish();
        } else if (viewId == R.id.bar_Relative_Right){
            CurrentContractFragment fragment = new CurrentContractFragment();
            addFragment(fragment,"CurrentContractFragment",true);
        }
    }

    @Override
    public long getCurrentInvestId() {
        // Returns 0 until the first successful product response has arrived.
        return mCurrentProduct != null ? mCurrentProduct.getInvestId() : 0;
    }

    @Override
    public Serializable getParameterWithIndex(int index) {
        Serializable resObj = null;
        switch (index) {
            case 1:
                resObj = mCurrentAccount;
                break;
            default:
                break;
        }
        return resObj;
    }

    //获取余额
    @Override
    public double getCurrentResidueAmount() {
        // Available amount of the loaded product, or 0 before it loads.
        return mCurrentProduct != null ? mCurrentProduct.getAvailableAmount() : 0;
    }

    @Override
    public long getCurrentToAccountTime() {
        // Adds 1000*60*60*24 = 86,400,000, one day in milliseconds, to the stored timestamp: a
        // timestamp T gives T + 86,400,000. Before any response, toAccountTime is 0, so the result
        // is 86,400,000.
        return toAccountTime + 1000 * 60 * 60 * 24;
    }


    @Override
    public void onResume(){
        super.onResume();
        // Refetches on each resume, so balances reflect changes made on screens opened from here.
        requestCurrentProduct();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Results 10001 and 10002 only reload the product and account data.
        if (requestCode == 10001 && resultCode == Activity.RESULT_OK){
            requestCurrentProduct();
        }
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK){
            requestCurrentProduct();
        }
        // Result 10003 switches to the roll-in tab and refreshes page 1 directly. The index 1 must
        // stay in line with the roll-in fragment's position in loadView.
        if (requestCode == 10003 && resultCode == Activity.RESULT_OK){
            setButtonStatus(ROLLIN,true);
            CurrentProductsHistoryAdapter adapter = (CurrentProductsHistoryAdapter)mViewPager.getAdapter();
            CurrentHistoryFragment fragment = (CurrentHistoryFragment)adapter.list.get(1);
            fragment.refresh();

        }
        // Result 10004 does the same for the roll-out tab at page 2.
        if (requestCode == 10004 && resultCode == Activity.RESULT_OK){
            setButtonStatus(ROLLOUT,true);
            CurrentProductsHistoryAdapter adapter = (CurrentProductsHistoryAdapter)mViewPager.getAdapter();
            CurrentHistoryFragment fragment = (CurrentHistoryFragment)adapter.list.get(2);
            fragment.refresh();
        }
    }

    /**
     * Moves the pager, recolors the four buttons and slides the red bar to the chosen tab;
     * isAnimal is passed as the pager's smooth-scroll flag. Repeating the current status does
     * nothing. Only 0 to 3 have a case in the switch.
     */
    protected void setButtonStatus(int status,boolean isAnimal){
        if (status != selectedStatus){
            mViewPager.setCurrentItem(status,isAnimal);

            // Each tab is a quarter of the screen width. On a 1080-pixel display the offset is
            // 270, so ROLLOUT (2) puts the bar at 540 and AUTO (3) at 810.
            int positionOffset = getWindowManager().getDefaultDisplay().getWidth()/4;
            switch (status) {
                case EARNINGS:
                    bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    bt_rollIn.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_rollOut.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_auto.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    ViewHelper.setTranslationX(redBarView, positionOffset * EARNINGS);
                    break;
                case ROLLIN:
                    bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_rollIn.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    bt_rollOut.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_auto.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    ViewHelper.setTranslationX(redBarView, positionOffset * ROLLIN);
                    break;
                case ROLLOUT:
                    bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_rollIn.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_rollOut.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    bt_auto.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    ViewHelper.setTranslationX(redBarView, positionOffset * ROLLOUT);
                    break;
                case AUTO:
                    bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_rollIn.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_rollOut.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    bt_auto.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
                    ViewHelper.setTranslationX(redBarView, positionOffset * AUTO);
                    break;
            }
            // Recorded only after the view updates, and it is the value the guard above compares
            // against.
            selectedStatus = status;
        }
    }

    /**
     * Serves the fixed fragment list to the pager. onActivityResult reaches the list field
     * directly to refresh a page.
     */
    protected class CurrentProductsHistoryAdapter extends AppFragmentPagerAdapter{
        List<BaseFragment> list;
        public CurrentProductsHistoryAdapter(FragmentManager fm,List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return this.list.get(position);
        }

        @Override
        protected String getTag(int position) {
            // Tags are the page positions as strings, "0" to "3".
            return ""+position;
        }

        @Override
        public int getCount() {
            return this.list.size();
        }
    }



}
