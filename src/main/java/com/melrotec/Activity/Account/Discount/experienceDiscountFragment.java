/*
 * Shows an experience-fund account summary above a paged list of experience records, inside a
 * pull-to-refresh table that this fragment feeds as its own delegate. A pull-down, whether from
 * the user, from initData or after a successful withdrawal, reloads page 1 of the list and the
 * account. Scrolling to the end loads the page held in the page counter. The section header shows
 * the account figures and a withdraw button whose state comes from the loaded account. The header
 * text views are assigned only when the table builds its section view, and setExperienceAmount
 * writes to those same fields.
 */
package com.melrotec.Activity.Account.Discount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.Experience;
import com.melrotec.Bean.ExperienceAccount;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class experienceDiscountFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{
    @ViewInject(R.id.ES_tableView)
    private PullToRefreshTableView    refreshTableView;
    private UserService               userService;
    private TextView                  experienceAmountText;   //体验金额
    private TextView                  experienceProfitText;   //体验收益
    private TextView                  withdrawText;  //可提现金额
    private Button                    Bt_withdraw;   //提现按钮
    private ExperienceAccount         experienceAccount;
    /**
     * Next page number to request; it only changes inside a successful list response.
     */
    private int                       page = 1;
    /**
     * Backs both the row count and the row views; it is cleared only when a refresh response
     * arrives.
     */
    private List<Experience>          dataSource = new ArrayList<Experience>();
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container){
        View view = LinearLayout.inflate(ct, R.layout.activity_experience_money, null);
        ViewUtils.inject(this, view);
        refreshTableView = (PullToRefreshTableView)view.findViewById(R.id.ES_tableView);
        // Setting the delegate makes the table call the count and view methods of this fragment.
        refreshTableView.getRefreshableView().delegate = this;
        // Loading more is triggered by scrolling to the end rather than by a pull-up gesture;
        // pull-down refresh stays on.
        refreshTableView.setScrollLoadEnabled(true);
        refreshTableView.setPullLoadEnabled(false);
        refreshTableView.setPullRefreshEnabled(true);
        refreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>(){
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView){
                // A refresh always asks for page 1 and also reloads the account, because the
                // header figures come from that second request.
                experienceDiscountsRequest(1,true);
                experienceAccountRequest();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView){
                // Uses the page value left by the last successful response.
                experienceDiscountsRequest(page,false);
            }
            
        });
        return view;
    }
    
    @Override
    public void initData(Bundle savedInstanceState){
        // Starts a pull-down refresh in code, which runs onPullDownToRefresh and so loads both the
        // list and the account.
        refreshTableView.doPullRefreshing(true, 150);
    }
    
    //体验金收益明细
    private void experienceDiscountsRequest(final int pages, final boolean isRefresh){
        if (userService == null){
            userService = new UserService(ct);
        }
        userService.getExperienceProject(pages,new Response.Listener<JsonResult>(){
            
            @Override
            public void onResponse(JsonResult response){
                // Both indicators are stopped whichever gesture started the request, so one
                // handler serves refresh and load-more.
                refreshTableView.onPullUpRefreshComplete();
                refreshTableView.onPullDownRefreshComplete();
                if (response != null){
                    Gson gson = new Gson();
                    // Example: a refresh response sets page to 1, then the increment makes it 2; a
                    // following scroll-load requests 2 and, on success, leaves 3. A null response
                    // changes neither page nor list, so the next load asks for the same page
                    // again.
                    if (isRefresh){
                        page = 1;
                        dataSource.clear();
                    }
                    page ++;
                    List<Experience> list = GsonUtils.changeGsonBeanList(gson, response.getData(), Experience.class);
                    dataSource.addAll(list);
                    // Redraws rows and the section header from the current data.
                    refreshTableView.getRefreshableView().refreshTableView();
                }
            }
        },new Response.ErrorListener(){
            
            @Override
            public void onErrorResponse(VolleyError error){
                // On error only the indicators stop; the page and list stay as they were, so the
                // same page is requested again next time.
                refreshTableView.onPullUpRefreshComplete();
                refreshTableView.onPullDownRefreshComplete();
            }
        });
    }
    
    //体验金账户
    private void experienceAccountRequest(){
        if (userService == null){
            userService = new UserService(ct);
        }
        userService.experienceDiscountAccount(new Response.Listener<JsonResult>(){
            
            @Override
            public void onResponse(JsonResult response){
                if (response != null){
                    Gson gson = new Gson();
                    // Stored in the field so the section view can compute the withdraw button
                    // state; the redraw below rebuilds that header.
                    experienceAccount = GsonUtils.changeGsonToBean(gson, response.getData(), ExperienceAccount.class);
                    setExperienceAmount(experienceAccount);
                    refreshTableView.getRefreshableView().refreshTableView();
                }
            }
        },null);
    }

    @Override
	public void onResume() {
    	// Page-tracking name paired with onPageEnd in onPause.
    	MobclickAgent.onPageStart("jtyqp");
    	super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("jtyqp");
		super.onPause();
	}
	
    private void setExperienceAmount(ExperienceAccount account){
    	// A missing account is replaced by a default ExperienceAccount, so the header shows that
    	// object's default figures instead of keeping old text.
    	if( account == null ){
    		account = new ExperienceAccount();
    	}
        experienceAmountText.setText(StringUtil.formatLocalCurrency(account.getBalanceAmount()));
        experienceProfitText.setText(StringUtil.formatLocalCurrency(account.getInterest()));
        withdrawText.setText(StringUtil.formatLocalCurrency(account.getWithdrawLine()));
    }

    
    //提现刷新数据
    private void experienceWithdraw(double amount){
        if (userService == null){
            userService = new UserService(ct);
        }
        userService.experienceWithdraw(amount,new Response.Listener<JsonResult>(){
            @Override
            public void onResponse(JsonResult response){
                if (response != null){
                    // Error code 0 counts as success and starts a full pull-down refresh,
                    // reloading page 1 and the account so the header reflects the withdrawal; any
                    // other code shows the server message.
                    if(response.getErrorCode() == 0){
                    	refreshTableView.doPullRefreshing(true,50);
                    }else{
                    	showToast(response.getErrorMessage());
                    }
                }
            }
        },null);
    }
    
    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition){
        // The table has a single section, so its row count is the whole list.
        return dataSource.size();
    }
    
    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent){
        // Recycled row views are reused, but every child view is looked up again on each call.
        if (convertView == null){
            convertView =  LinearLayout.inflate(ct, R.layout.item_experience_money_other, null);
        }
        RelativeLayout  backgroundLayout =(RelativeLayout)convertView.findViewById(R.id.Relative_experience);
        TextView titleText =(TextView)convertView.findViewById(R.id.Tv_title);
        TextView statusText =(TextView)convertView.findViewById(R.id.Tv_status);
        TextView amountText =(TextView)convertView.findViewById(R.id.Tv_experience_rate);
        TextView profitText =(TextView)convertView.findViewById(R.id.Tv_red_date);
        TextView liftTimeText =(TextView)convertView.findViewById(R.id.Tv_invest_date);
        TextView timeText =(TextView)convertView.findViewById(R.id.Tv_Time);
        TextView yearRateText =(TextView)convertView.findViewById(R.id.Tv_earnings);
        Experience experienceObj = dataSource.get(position);
        titleText.setText(experienceObj.getName());
        statusText.setText(stringWithExperienceStatus(experienceObj.getStatus()));
        amountText.setText(StringUtil.formatLocalCurrency(experienceObj.getAmount()));
        profitText.setText("预期收益：￥"+StringUtil.formatLocalCurrency(experienceObj.getIncome()));
        timeText.setText("获得时间："+StringUtil.formatUnixTime(experienceObj.getCreatetime(), "yyyy-MM-dd"));
        yearRateText.setText("年化收益率："+StringUtil.formatNumber(experienceObj.getYearrate(), "##0.00%"));
        liftTimeText.setText("投资周期："+experienceObj.getPeriod()+"天");
        // Status 1 and 2 each get their own background; for any other status no background is set
        // here.
        if( experienceObj.getStatus() == 1 ){
        	backgroundLayout.setBackgroundResource(R.mipmap.experience_money_1);
        }else if( experienceObj.getStatus() == 2 ){
        	backgroundLayout.setBackgroundResource(R.mipmap.experience_money_2);
        }
        return convertView;
    }
    
    /**
     * Maps status codes to labels; any code other than 1 or 2 gives an empty string.
     */
    private String stringWithExperienceStatus(int status){
        String res = "";
        switch (status){
            case 1:
                res = "投资中";
                break;
            case 2:
                res = "投资完成";
                break;
            default:
                break;
        }
        return res;
    }
    
    @Override
    public int getESTableViewSectionCount(ESTableView tableView){
        // One section only, which is the account header built below.
        return 1;
    }
    
    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent){
        if (convertView == null){
            convertView = LinearLayout.inflate(ct, R.layout.item_experience_money_first, null);
        }
        // These fields are reassigned each time the header is built, so they always point at the
        // header the table currently shows.
        experienceAmountText =(TextView)convertView.findViewById(R.id.Tv_Amount);
        experienceProfitText =(TextView)convertView.findViewById(R.id.Tv_profit);
        withdrawText =(TextView)convertView.findViewById(R.id.Tv_withdrawAmount);
        Bt_withdraw =(Button)convertView.findViewById(R.id.Bt_withdraw);
        if( experienceAccount != null ){
        	double amount = experienceAccount.getWithdrawLine() > experienceAccount.getInterest() ? experienceAccount.getInterest():experienceAccount.getWithdrawLine();
            // The button is enabled and given a click handler only when that amount is positive;
            // otherwise, or with no account loaded, it is disabled.
            if( amount > 0 ){
            	Bt_withdraw.setEnabled(true);
            	// Logged each time the header is built with a positive amount, not when the button
            	// is tapped.
            	MobclickAgent.onEvent(ct, "jtxsyu");
                Bt_withdraw.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View view){
                        // Recomputed at tap time from the current account, so a listener attached
                        // before a refresh still sends the latest amount.
                        double amount = experienceAccount.getWithdrawLine() > experienceAccount.getInterest() ? experienceAccount.getInterest():experienceAccount.getWithdrawLine();
                        experienceWithdraw(amount);
                    }
                });
            }else{
            	Bt_withdraw.setEnabled(false);
            }
        }else{
        	Bt_withdraw.setEnabled(false);
        }
        return  convertView;
    }
    
    /**
     * Taps on the section and on rows do nothing.
     */
    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition){
        
    }
    
    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position){
        
    }

    @Override
    protected void processClick(View v){
        
    }
}
