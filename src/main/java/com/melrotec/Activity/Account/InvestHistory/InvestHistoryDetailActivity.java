/*
 * Shows the details of one investment. initData reads the InvestHistory passed in the intent,
 * InvestDetail requests the full record through UserService, and setLayoutWithInvestHistory fills
 * the product view, amounts and buttons from the reply. The loaded InvestDetail is kept in a field
 * that processClick reads, so the profit plan, investor list and contract taps do nothing until a
 * reply has arrived. The debt information row still opens before then. Each follow-up screen is
 * either pushed as a fragment through addFragment or started as a separate activity.
 */
package com.melrotec.Activity.Account.InvestHistory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.melrotec.Activity.Products.ProductDetailView;
import com.melrotec.Bean.InvestDetail;
import com.melrotec.Bean.InvestHistory;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

public class InvestHistoryDetailActivity extends BaseActivity {

    // 布局文件
    @ViewInject(R.id.detailView)
    private ProductDetailView detailView;
    private Button Bt_earnings_plan;
    private RelativeLayout Rl_invest_detail;
    private RelativeLayout Rl_information;
    private RelativeLayout bar_rl_right;
    private TextView bar_tv_right;
    private TextView Tv_earningsMoney, Tv_invest_money, Tv_publishTime,
            Tv_monad;

    /**
     * The history entry from the intent. Only its investId is used, as the key for the detail
     * request.
     */
    private InvestHistory investObj;
    private UserService userService;
    private String investId = "0";
    /**
     * Stays null until the detail request succeeds. processClick checks it before each action that
     * needs the loaded record.
     */
    private InvestDetail investDetail;
    private long investID;

    @Override
    protected View loadView() {
        // Inflates the screen, lets ViewUtils fill the @ViewInject fields such as detailView, and
        // registers this activity as the click listener for every control that processClick
        // switches on.
        View view = LinearLayout.inflate(ct,
                R.layout.activityfragment_investhistory_detail, null);
        ViewUtils.inject(this, view);
        TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
        title.setText("投资详情");
        setRootViewId(R.id.Fragment_main); // 设置根据按钮绑定点击事件根目录控件
        // 右侧按钮（合同）
        bar_rl_right = (RelativeLayout) view.findViewById(R.id.bar_Relative_Right);
        bar_rl_right.setOnClickListener(this);
        bar_tv_right = (TextView) view.findViewById(R.id.bar_Tv_Right);
        // The contract label is shown at once. Its text and whether it can be tapped are set once
        // the detail loads.
        bar_tv_right.setVisibility(View.VISIBLE);
        Bt_earnings_plan = (Button) view.findViewById(R.id.Bt_earnings_plan);
        Bt_earnings_plan.setOnClickListener(this);
        Rl_invest_detail = (RelativeLayout) view.findViewById(R.id.Rl_invest_detail);
        Rl_invest_detail.setOnClickListener(this);
        // 返回按钮
        RelativeLayout back_layout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        back_layout.setOnClickListener(this);
        ImageView back = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        back.setImageResource(R.drawable.button_back);
        Tv_earningsMoney = (TextView) view
                .findViewById(R.id.Tv_earningsMoney);
        Tv_invest_money = (TextView) view.findViewById(R.id.Tv_invest_money);
        Rl_information = (RelativeLayout) view.findViewById(R.id.Rl_information);
        Rl_information.setOnClickListener(this);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without the INVEST_HISTORY extra no request is sent, and the screen keeps its layout
        // defaults.
        investObj = (InvestHistory) getIntent().getSerializableExtra(
                "INVEST_HISTORY");
        if (investObj != null) {
            investId = investObj.getInvestId();
            InvestDetail(investId);
        }
    }

    // 投资详情接口
    protected void InvestDetail(String investId) {
        if (userService == null)
            userService = new UserService(ct);
        userService.getInvestDetail(investId,
                new Response.Listener<JsonResult>() {
                    @Override
                    public void onResponse(JsonResult response) {
                        // Only errorCode 0 counts as success. Any other code, or a null response,
                        // leaves the screen unchanged and shows no message.
                        if (response != null && response.getErrorCode() == 0) {
                            Gson gson = new Gson();
                            investDetail = GsonUtils
                                    .changeGsonToBean(gson, response.getData(), InvestDetail.class);
                            setLayoutWithInvestHistory(investDetail);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A 408 status shows the network_error string. Other failures show the
                        // error's own message, and an error with neither is dropped silently.
                        if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408) {
                            showToast(ct.getResources().getString(R.string.network_error));
                        } else if (error != null && error.getMessage() != null) {
                            showToast(error.getMessage());
                        }
                    }
                });
    }

    /**
     * Called only from the success path, where detail and the investDetail field are the same
     * object, so the lines below may read either.
     */
    private void setLayoutWithInvestHistory(InvestDetail detail) {
        if (detail != null) {
            investID = detail.getInvestId();
            // With no contract URL yet, the right bar reads "合同生成中" and is disabled. Once a URL
            // exists, it reads "投资合同" and can be tapped.
            if (detail.getContractUrl() == null) {
                bar_tv_right.setText("合同生成中");
                bar_rl_right.setEnabled(false);
            } else if (detail.getContractUrl() != null) {
                bar_tv_right.setText("投资合同");
                bar_rl_right.setEnabled(true);
            }
            detailView.setProductViewWithHistory(
                    detail.getInvestType(),
                    detail.getInvestName(),
                    detail.getInvestTotalAmount(),
                    detail.getInvestAmount(),
                    detail.getInvestYearRate(),
                    detail.getProfitStartTime(),
                    detail.getProfitEndTime(),
                    detail.getInvestLifeTime() + "",
                    detail.getInvestUnitTime(),
                    detail.getPayBackWay(),
                    detail.getInvestStatus());
            detailView.setExtraInterestView(
                    detail.getInvestYearRate(),
                    0.0f,
                    0.0f);
            if (investDetail.getInvestStatus() != 1) {
                if (investDetail.getInvestStatus() == 100) {
                }
            }
            // Statuses below 2 disable the plan button. This method never enables it, so for any
            // other status the button keeps the state it had from the layout.
            if (investDetail.getInvestStatus() < 2)
                Bt_earnings_plan.setEnabled(false);
            Tv_earningsMoney.setText("￥" + StringUtil.formatLocalCurrency(investDetail.getProfitAmount()));
            Tv_invest_money.setText("投资金额(元)" + StringUtil.formatLocalCurrency(investDetail.getInvestAmount()));
            payBackWay(investDetail.getPayBackWay());
            // Hides the debt information row when the detail carries no description for it.
            if (investDetail.getDebtDescription() == null)
                Rl_information.setVisibility(View.GONE);
        }
    }

    /**
     * 投资标页面显示时间的单位（15天，六个月）
     */
    public String stringWithTimeUnit(int unitType) {
        // Maps a time unit code to its suffix: 1 gives "天", 2 gives "个月" and 3 gives "年". Any
        // other code falls back to "个月", so a 15-day term with unit 1 reads "15天".
        String res;
        switch (unitType) {
            case 1:
                res = "天";
                break;
            case 2:
                res = "个月";
                break;
            case 3:
                res = "年";
                break;
            default:
                res = "个月";
                break;
        }
        return res;
    }

    protected void payBackWay(int payWay) {
        switch (payWay) {
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }

    protected String investLifeTime(int investUnitTime) {
        // Same mapping as stringWithTimeUnit, except that an unknown code yields the empty string
        // instead of "个月".
        String str = "";
        switch (investUnitTime) {
            case 1:
                str = "天";
                break;
            case 2:
                str = "个月";
                break;
            case 3:
                str = "年";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * The plan, the investor list and the contract open only after the detail has loaded. Before
     * that, taps on them do nothing.
     */
    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.Bt_earnings_plan:
                if (investDetail != null) {
                    MobclickAgent.onEvent(ct, "ltzsyjhu01");
                    InvestProfitPlanFragment planFragment = new InvestProfitPlanFragment();
                    planFragment.investDetail = investDetail;
                    addFragment(planFragment, "InvestProfitPlanFragment", true);
                }
                break;
            case R.id.Rl_invest_detail:
                if (investDetail != null) {
                    InvestorListFragment fragment = new InvestorListFragment();
                    Bundle bundle = new Bundle();
                    // The list fragment reads this under the key "investId", but the value passed
                    // is the detail's target id.
                    bundle.putLong("investId", investDetail.getTargetId());
                    fragment.setArguments(bundle);
                    addFragment(fragment, "InvestorListFragment", true);
                }
                break;
            case R.id.bar_Relative_Left:
                finish();
                break;
            case R.id.Rl_information:
                // This row opens even before the detail loads. In that case the activity starts
                // with only the ACTION extra and no URL.
                Intent intent = new Intent(ct, ZQInformationActivity.class);
                if (investDetail != null)
                    intent.putExtra("URL", investDetail.getDebtDescription());
                intent.putExtra("ACTION", ZQInformationActivity.DEBT);
                startActivity(intent);
                break;
            case R.id.bar_Relative_Right:
                MobclickAgent.onEvent(ct, "ltzhtu01");
                // Opens the contract URL with whichever app handles ACTION_VIEW. The null check
                // covers taps made before any detail has loaded.
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (investDetail != null) {
                    i.setData(Uri.parse(investDetail.getContractUrl()));
                    startActivity(i);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics
        // library can pair them for each visit.
        MobclickAgent.onPageStart("ltzxqp01");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ltzxqp01");
        super.onPause();
    }
}
