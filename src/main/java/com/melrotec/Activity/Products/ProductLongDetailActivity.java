/*
 * Shows one investment product passed in the launching intent under "INVEST", and routes taps to
 * login, escrow-account opening, the invest config screen, description pages or an investor list
 * fragment. loadView inflates the layout, injects the annotated views and wires every clickable
 * row to processClick. initData reads the product, fills the screen through setLayoutWithProduct,
 * and sends a "FINANCE_USER" broadcast for a logged-in user without an identify value.
 * setLayoutWithProduct picks date and payment texts by invest type, calls showView for description
 * rows and tabs, then sets the common fields, the progress ring and the button from invest status.
 * processClick and onActivityResult apply the same login and identify checks before opening
 * InvestConfigActivity.
 */
package com.melrotec.Activity.Products;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.InvestHistory.InvestorListFragment;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenEscrowAccountActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Bean.DescriptionObject;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;
import com.melrotec.SpecialView.RoundProgressBar;
import com.melrotec.Utils.StringUtil;

public class ProductLongDetailActivity extends BaseActivity {
    
    /**
     * Not injected; loadView assigns it with findViewById, as it does iv_title and the two
     * publish-time rows.
     */
    private TextView Tv_payway;
    @ViewInject(R.id.Tv_investExpireTimes)
    private TextView Tv_investExpireTimes;
    @ViewInject(R.id.Tv_profitStartTimes)
    private TextView Tv_profitStartTimes;
    @ViewInject(R.id.Bt_next)
    private Button investButton;
    @ViewInject(R.id.Tv_title)
    private TextView investNameText;
    @ViewInject(R.id.Tv_yibao_pay)
    private TextView yeepayText;
    @ViewInject(R.id.Tv_interest)
    private TextView yearIncomeText;
    @ViewInject(R.id.Tv_date)
    private TextView investLiftTimeText;
    @ViewInject(R.id.Tv_unit)
    private TextView unitTimeText;
    @ViewInject(R.id.Tv_moneyNumber1)
    private TextView investTotalAmountText;
    @ViewInject(R.id.Tv_moneyNumber2)
    private TextView investMinAmountText;
    @ViewInject(R.id.Linear_content)
    private LinearLayout contentLayout;
    
    @ViewInject(R.id.Relative_investHistory)
    private RelativeLayout investHistoryLayout;
    @ViewInject(R.id.Relative_productDes)
    private RelativeLayout productDesLayout;
    @ViewInject(R.id.Relative_debtInfo)
    private RelativeLayout debtInfoLayout;
    @ViewInject(R.id.Rl_profitGuarantee)
    private RelativeLayout profitGuaranteeLayout;
    /**
     * Hidden for invest type 1, which has no publish window; shown with dates for type 2.
     */
    private RelativeLayout Rl_publishTime;
    private RelativeLayout Rl_publishEndTime;
    @ViewInject(R.id.Tv_publishTime)
    private TextView investPublishTime;
    @ViewInject(R.id.Tv_publishEndTime)
    private TextView investEndTime;
    @ViewInject(R.id.View_Progress)
    private RoundProgressBar roundProgressBar;
    /**
     * Set in initData from the "INVEST" extra and read again by processClick and
     * involkForConfigAcitivity when the user taps.
     */
    private InvestProduct product;
    private ImageView iv_title;
    
    private BitmapUtils bitmapUtils;
    
    @Override
    protected View loadView() {
        View view = LinearLayout.inflate(ct, R.layout.activity_product_details_jing, null);
        // Injection must follow the inflate and come before the listener calls below, since every
        // @ViewInject field is null until then.
        ViewUtils.inject(this, view);
        TextView titleView = (TextView)view.findViewById(R.id.bar_Tv_Title);
        titleView.setText("产品详情");
        setRootViewId(R.id.Fragment_main);
        
        investButton.setOnClickListener(this);
        bitmapUtils = new BitmapUtils(ct);
        RelativeLayout backLayout = (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ImageView imageView = (ImageView)view.findViewById(R.id.bar_Imgv_Left);
        imageView.setImageResource(R.drawable.button_back);
        investHistoryLayout.setOnClickListener(this);
        productDesLayout.setOnClickListener(this);
        debtInfoLayout.setOnClickListener(this);
        profitGuaranteeLayout.setOnClickListener(this);
        
        Rl_publishTime = (RelativeLayout)view.findViewById(R.id.Rl_publishTime);
        Rl_publishTime.setOnClickListener(this);
        Rl_publishEndTime = (RelativeLayout)view.findViewById(R.id.Rl_publishEndTime);
        Rl_publishEndTime.setOnClickListener(this);
        
        Tv_payway=(TextView)view.findViewById(R.id.Tv_payway);
        iv_title=(ImageView)view.findViewById(R.id.iv_title);
        return view;
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {

        // Null when the extra is missing; setLayoutWithProduct then leaves the whole layout at its
        // defaults.
        product = (InvestProduct)this.getIntent().getSerializableExtra("INVEST");
        setLayoutWithProduct();
        UserInfo users = BaseApplication.getApp().getUserInfo();
		// The broadcast goes out only when a user exists but has no identify; with no user at all
		// nothing is sent.
		if (users != null) {
			if (users.getIdentify() == null) {
				Intent mIntent = new Intent();
				mIntent.setAction("FINANCE_USER");
				ct.sendBroadcast(mIntent);
			}
		}
    }
    
    /**
     * Hides each description row whose text is null and appends one clickable row per tab. It is
     * called only from the type 1 and type 2 branches, and every call appends rows again, so it
     * must run once per product.
     */
    protected void showView() {
        int i;
        if (product.getGuaranteeDescription() == null) {
            profitGuaranteeLayout.setVisibility(View.GONE);
        }
        if (product.getInvestProjectDescription() == null) {
            productDesLayout.setVisibility(View.GONE);
        }
        if (product.getDebtDescription() == null) {
            debtInfoLayout.setVisibility(View.GONE);
        }
        // The null check sits in the loop condition, so a null tab list adds no rows instead of
        // failing.
        for (i = 0; product.getTabsList() != null && i < product.getTabsList().size(); i++) {
            View view = LinearLayout.inflate(ct, R.layout.item_product_content, null);
            TextView titleView = (TextView)view.findViewById(R.id.Tv_content);
            DescriptionObject desObj = product.getTabsList().get(i);
            titleView.setText(desObj.getTitle());
            contentLayout.addView(view);
            // The clicked view carries its own DescriptionObject, so the listener reads the tab
            // from the view it receives rather than from the loop.
            view.setTag(desObj);
            // 添加事件
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    DescriptionObject obj = (DescriptionObject)v.getTag();
                    Intent intent = new Intent(ct, ZQInformationActivity.class);
                    intent.putExtra("URL", obj.getUrl());
                    intent.putExtra("TITLE", obj.getTitle());
                    // ACTIVITY marks a tab page, apart from the DEBT, PROFIT_GUARANTEE and
                    // PRODUCT_DES actions that processClick sends for the fixed rows.
                    intent.putExtra("ACTION", ZQInformationActivity.ACTIVITY);
                    startActivity(intent);
                }
            });
        }
    }
    
    private void setLayoutWithProduct() {

        if (product != null) {
            // Type 1 uses fixed texts for profit start and payment; the expiry date is written
            // only when profitEndTime is positive, otherwise the layout's text remains.
            if (product.getInvestType() == 1) {
                Rl_publishTime.setVisibility(View.GONE);
                Rl_publishEndTime.setVisibility(View.GONE);
                Tv_profitStartTimes.setText("当日计息");
                iv_title.setBackgroundResource(R.mipmap.product_money_login2);
                Tv_payway.setText("按月付息,到期还本");
                if (product.getProfitEndTime() > 0) {                					
                	 Tv_investExpireTimes.setText(StringUtil.formatUnixTime(
                            product.getProfitEndTime(), "yyyy-MM-dd"));
                }

                showView();
            }
            // A separate if, not else: types other than 1 and 2 match neither branch, so showView
            // never runs and the description rows stay visible.
            if (product.getInvestType() == 2) {
                iv_title.setBackgroundResource(R.mipmap.product_money_login3);
                
                investPublishTime.setText(StringUtil.formatUnixTime(
                        product.getPublishTime(), "yyyy-MM-dd"));
                investEndTime.setText(StringUtil.formatUnixTime(
                        product.getEndTime(), "yyyy-MM-dd"));
                
                Tv_payway.setText(this.stringWithPayBackType(product
                        .getPayBackWay()));
                // For statuses 2, 3, 4 and 7 no real dates are shown; the expiry text appends life
                // time and unit, e.g. life 3 with unit 2 gives the text followed by "3个月".
                if (product.getInvestStatus() == 2
                        || product.getInvestStatus() == 3
                        || product.getInvestStatus() == 4
                        || product.getInvestStatus() == 7)
                    	{
                			Tv_profitStartTimes.setText("满标审核通过下一日");
                			Tv_investExpireTimes.setText("满标审通过核后"
                								+ product.getInvestLifeTime() + this.stringWithTimeUnit(product.getInvestUnitTime()));
                		}
                else {
					// Every other status shows real dates, each one only when its timestamp is
					// positive.
					if (product.getProfitStartTime() > 0) {
						Tv_profitStartTimes.setText(StringUtil.formatUnixTime(
								product.getProfitStartTime(), "yyyy-MM-dd"));
					}
				
					if (product.getProfitEndTime() > 0) {
						Tv_investExpireTimes.setText(StringUtil.formatUnixTime(
								product.getProfitEndTime(), "yyyy-MM-dd"));
					}
            }
                showView();
            }
            
            investNameText.setText(product.getInvestName());
            yearIncomeText.setText(StringUtil.formatNumber(
                    product.getInvestYearRate(), "##.00%"));
            investLiftTimeText.setText(product.getInvestLifeTime() + "");
            unitTimeText.setText(stringWithTimeUnit(product.getInvestUnitTime()));
            investTotalAmountText.setText(StringUtil
                    .formatLocalCurrency(product.getInvestTotalAmount()));
            investMinAmountText.setText(StringUtil.formatLocalCurrency(product
                    .getInvestMinAmount()));
            // Percent of the total already invested, e.g. 25000 of 100000 gives 25.0; a negative
            // result is raised to 0, with no cap above.
            double progress = product.getInvestAmount() * 100 / product.getInvestTotalAmount();
            if (progress < 0) {
                progress = 0;
            }
            
            // Only status 3 shows the real ratio; a status above 3 shows a full ring and below 3
            // an empty one.
            if (product.getInvestStatus() == 3) {
                roundProgressBar.setProgress((float)progress);
            } else if (product.getInvestStatus() > 3) {
                roundProgressBar.setProgress(100f);
            } else if (product.getInvestStatus() < 3) {
                roundProgressBar.setProgress(0f);
            }
            // Only status 3 enables the button. Other statuses disable it and set a label for 100,
            // 4 or 7, 5 and 6; any other status keeps the layout's label.
            if (product.getInvestStatus() == 3) {
                investButton.setEnabled(true);
                investButton.setBackgroundResource(R.drawable.button_gray_color);
            }else {
            	investButton.setBackgroundColor(getResources().getColor(R.color.color_progress_bar));
                investButton.setEnabled(false);
                if (product.getInvestStatus() == 100) {
                    investButton.setText("已满标");
                }
                else if (product.getInvestStatus() == 4 || product.getInvestStatus() == 7) {
                    investButton.setText("已售罄");
                }
                else if (product.getInvestStatus() == 5) {
                    investButton.setText("还款中");
                }
                else if (product.getInvestStatus() == 6) {
                    investButton.setText("已完成");
                }
                
            }
        }
    }
    
    /**
     * Maps 1, 2 and 3 to day, month and year labels; any other value gets the month label, the
     * same as 2.
     */
    public String stringWithTimeUnit(int unitType) {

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
        }
        return res;
    }
    
    /**
     * Returns true only for status 3, the same status that enables the invest button.
     */
    private boolean isInvestingWithStatus(int status) {

        boolean res = false;
        switch (status) {
            case 3:
                res = true;
                break;
            default:
                break;
        }
        return res;
    }
    
    /**
     * Only types 1 and 2 have labels; any other value returns an empty string, which leaves the
     * payment text blank.
     */
    private String stringWithPayBackType(int paybackType) {

        String res = "";
        switch (paybackType) {
            case 1:
                res = "按月付息,到期还本";
                break;
            case 2:
                res = "一次性还本付息";
                break;
        }
        return res;
    }
    
    private void involkForConfigAcitivity() {

        // InvestConfigActivity receives the whole product object under "PRODUCT".
        Intent configIntent = new Intent(ct, InvestConfigActivity.class);
        configIntent.putExtra("PRODUCT", product);
        startActivity(configIntent);
    }
    
    @Override
    protected void processClick(View v) {

        int viewId = v.getId();
        if (viewId == R.id.bar_Relative_Left) {
            this.finish();
        } else if (viewId == R.id.Bt_next) {
            UserInfo users = BaseApplication
                    .getApp().getUserInfo();
            // A user counts as logged out when absent or when uid is zero or negative; request
            // code 10001 is the one onActivityResult waits for.
            if (users == null
                    || users.getUid() <= 0L) {
                // 没有登录
                Intent intent = new Intent(ct,
                        LoginFragmentActivity.class);
                this.startActivityForResult(intent, 10001);
            } else {
                // 已经登录
                if (users != null) {
                    // A null identify sends the user to open the escrow account, and the config
                    // page is skipped until one exists.
                    if (users.getIdentify() == null) {
                        // 没有开通托管账户
                        Intent i = new Intent(ct,
                                OpenEscrowAccountActivity.class);
                        startActivity(i);
                    } else {
                        // 有托管账户
                        if (product != null) {
                            /****** 投资页面 *******/
                            this.involkForConfigAcitivity();
                        }
                    }
                }
            }
        } else if (viewId == R.id.Relative_debtInfo) {
            Intent intent = new Intent(ct,
                    ZQInformationActivity.class);
            // The URL extra carries the description value itself, which showView also uses to
            // decide whether this row is visible.
            intent.putExtra("URL", product.getDebtDescription());
            intent.putExtra("ACTION", ZQInformationActivity.DEBT);
            startActivity(intent);
        } else if (viewId == R.id.Rl_profitGuarantee) {
            Intent intent = new Intent(ct,
                    ZQInformationActivity.class);
            intent.putExtra("URL", product.getGuaranteeDescription());
            intent.putExtra("ACTION", ZQInformationActivity.PROFIT_GUARANTEE);
            startActivity(intent);
        } else if (viewId == R.id.Relative_investHistory) {
            InvestorListFragment fragment = new InvestorListFragment();
            Bundle bundle = new Bundle();
            // The fragment finds its product through the investId argument alone.
            bundle.putLong("investId", product.getInvestId());
            fragment.setArguments(bundle);
            this.addFragment(fragment, "InvestorListFragment", true);
        } else if (viewId == R.id.Relative_productDes) {
            Intent intent = new Intent(ct,
                    ZQInformationActivity.class);
            intent.putExtra("URL", product.getInvestProjectDescription());
            intent.putExtra("ACTION", ZQInformationActivity.PRODUCT_DES);
            startActivity(intent);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the same identify check as in processClick decides between the
        // escrow account screen and the config page.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            UserInfo users = BaseApplication.getApp().getUserInfo();
            if (users != null && users.getIdentify() == null) {
                startActivity(new Intent(ct, OpenEscrowAccountActivity.class));
            } else {
                this.involkForConfigAcitivity();
            }
        }
    }
}
