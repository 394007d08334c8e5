/*
 * Shows the user's coupons for an investment as a pull-to-refresh list and hands the chosen one
 * back through SelectDiscountDelegate. The caller sets type, investAmount and delegate, and may
 * preload dataSource. initData then either starts a pull refresh, whose listener calls
 * interestDiscountRequest, or refilters the preloaded list. Both paths run discountDataRule, which
 * adds the coupons whose cap fits investAmount to dataSource. The ESTableView delegate methods
 * read that shared list for the row count and row views. A tap goes through OnclickedItem, which
 * reports only acceptable coupons and then removes the fragment from its BaseActivity.
 */
package com.melrotec.Activity.Products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.InterestDiscount;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectDiscountFragment extends BaseFragment implements ESTableView.ESTableViewDelegate{
    @ViewInject(R.id.Pull_tableView)
    private PullToRefreshTableView refreshTableView;
    /**
     * Created on the first request and reused for every later refresh.
     */
    private UserService userService;
    /**
     * Public so a caller can preload coupons, in which case initData refilters them instead of
     * fetching. Each successful response clears and rebuilds this list, and every table callback
     * indexes into it by row position.
     */
    public List<InterestDiscount> dataSource = new ArrayList<>();
    /**
     * Sent with each server request; initData shifts it once per call (0 to 1, 1 to 2, 2 to 3), so
     * pulls made after that send the shifted value.
     */
    public int type;//选择产品 查询出的红包和体验金，选择后返回给产品页的类型
    public SelectDiscountDelegate delegate;
    /**
     * Compared with each coupon's maximum investment amount both while filtering and when a row is
     * tapped, so it must be set before data loads.
     */
    public double investAmount; //投资金额

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_select_discount,null);
        ViewUtils.inject(this,view);
        TextView barTvTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
        barTvTitle.setText("选择投资券");
        RelativeLayout barReLeft = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        barReLeft.setOnClickListener(this);
        ImageView barImgLeft = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        barImgLeft.setImageResource(R.drawable.button_back);
        // Row count, row views and taps come back to this fragment through ESTableViewDelegate.
        refreshTableView.getRefreshableView().delegate = this;
        // Only pull-down refresh is on, with no paging, so each request replaces the whole list
        // rather than adding a page.
        refreshTableView.setScrollLoadEnabled(false);
        refreshTableView.setPullRefreshEnabled(true);
        refreshTableView.setPullLoadEnabled(false);
        refreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // Reads the type field at the moment of the pull, not the value it held when the
                // listener was attached.
                interestDiscountRequest(type,true);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                interestDiscountRequest(type,false);
            }
        });
        return view;
    }
    /**
     * On errorCode 0 this clears dataSource, parses the response data into InterestDiscount items,
     * filters them and redraws the table. Both refresh indicators are stopped on success and on
     * failure, because either pull direction may have started the request. A null response or a
     * nonzero error code leaves the current list on screen.
     */
    private void interestDiscountRequest(int type, final boolean isRefresh) {
        if(userService == null){
            userService = new UserService(ct);
        }
        userService.getAllInvestDiscount(type, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                refreshTableView.onPullUpRefreshComplete();
                refreshTableView.onPullDownRefreshComplete();
                if(response!=null && response.getErrorCode() == 0){
                    Gson gson = new Gson();
                    //清空数据源
                    dataSource.clear();
                    List<InterestDiscount> items = GsonUtils.changeGsonBeanList(gson,response.getData(), InterestDiscount.class);
                    discountDataRule(items);
                    refreshTableView.getRefreshableView().refreshTableView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshTableView.onPullUpRefreshComplete();
                refreshTableView.onPullDownRefreshComplete();
            }
        });
    }

    //数据筛选
    private void discountDataRule(List<InterestDiscount> items) {
        // Appends rather than replaces, so the caller must clear or swap dataSource first. A
        // coupon is kept when its cap is 0 or less or when investAmount does not exceed the cap.
        // With a cap of 10000, an amount of 5000 keeps it and 20000 drops it.
        if (items != null && items.size() > 0) {
            for (int i = 0;i<items.size();i++){
                InterestDiscount db = items.get(i);
                if (db.getMaxinvestmentamount() > 0) {
                    if (investAmount > db.getMaxinvestmentamount()) {
                        //投资金额超过券的额度，不显示
                    } else {
                        dataSource.add(db);
                    }
                } else {
                    dataSource.add(db);
                }
            }
        }
        // Checks the whole list, not just this batch. When nothing is left, the user sees a toast
        // and the delegate gets type -1 with no discount, but the fragment stays open.
        if (dataSource.size() == 0){
            showToast("暂时没有可用红包哟~");
            if(delegate!=null) delegate.selectDiscountWithTypeAndData(-1,null);
        }
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // An empty list means nothing was preloaded, so a pull refresh fetches from the server;
        // otherwise the preloaded list is filtered against investAmount with no request.
        if(dataSource.size()<=0){
            refreshTableView.doPullRefreshing(true,150);
        }else{
            // dataSource gets a fresh list before filtering because discountDataRule adds into
            // dataSource; passing in the same list would add to the list being iterated.
            List<InterestDiscount> items = dataSource;
            dataSource = new ArrayList<>();
            discountDataRule(items);
        }
        // Runs after the refresh is started and again on every call to initData, so a type of 1
        // becomes 2 here and 3 on a second call; 3 and any other value stay as they are.
        switch (type){
            //加息券
            case 0:type=1;break;
            //体验金
            case 1:type=2;break;
            case 2:type=3;break;
        }
    }
    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        return dataSource.size();
    }
    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
        // The layout is chosen by coupon type: types 1 and 2 inflate their own item layouts, and
        // any other type keeps convertView as passed in. Rows of type 1 or 2 get a newly inflated
        // view each time instead of the recycled one.
        InterestDiscount discount = dataSource.get(position);
        if (discount.getType() == 1){
            convertView = LinearLayout.inflate(ct, R.layout.item_add_interest,null);
        }
        else if (discount.getType() == 2){
            convertView = LinearLayout.inflate(ct, R.layout.item_experience_money,null);
        }
        convertView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position comes from the tag set below, so the listener does not capture
                // it; the section is always 0 because the table has one section.
                int p = (int) v.getTag();
                OnclickedItem(refreshTableView.getRefreshableView(),0,p);
            }
        });
        convertView.setTag(position);
        if (discount.getType() == 1){
            RelativeLayout Rl_redpacket_status = (RelativeLayout) convertView.findViewById(R.id.Rl_redpacket_status);
            TextView Tv_insterest_rate = (TextView) convertView.findViewById(R.id.Tv_insterest_rate);
            TextView Tv_red_date = (TextView) convertView.findViewById(R.id.Tv_red_date);
            ImageView iv_redpacket_status = (ImageView) convertView.findViewById(R.id.iv_redpacket_status);
            TextView Tv_Rate = (TextView) convertView.findViewById(R.id.Tv_Rate);
            TextView Tv_RMB = (TextView) convertView.findViewById(R.id.Tv_RMB);
            TextView Tv_use_regulation = (TextView) convertView.findViewById(R.id.Tv_use_regulation);
            Tv_red_date.setText("有效期至：" + StringUtil.formatUnixTime( discount.getEndtime(),"yyyy-MM-dd"));
            // Usedstate "1" draws the normal look, "2" and "5" the greyed look, and "3" a third
            // background and icon; any other value keeps what the inflated layout shows.
            if ("1".equals(discount.getUsedstate())){
                Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_1);
                Tv_Rate.setTextColor(getResources().getColor(R.color.white));
                Tv_insterest_rate.setTextColor(getResources().getColor(R.color.white));
                Tv_RMB.setTextColor(getResources().getColor(R.color.white));
                Tv_red_date.setTextColor(getResources().getColor(R.color.white));
                Tv_use_regulation.setTextColor(getResources().getColor(R.color.white));
                Tv_use_regulation.setText(stringOfInvestWarning(discount.getTrialrange(), (int) discount.getMaxinvestmentamount()));
                // The earnings rate is multiplied by 100 before formatting, so a stored 0.015 is
                // shown from 1.5. The patterns in the three branches all end in 0.00 and differ
                // only in optional leading digits.
                Tv_insterest_rate.setText(StringUtil.formatNumber(discount.getEarningsrate() * 100, "#########0.00"));
                iv_redpacket_status.setImageResource(R.mipmap.add_insterest_status_1);
                // Coupons whose cap is below investAmount land here greyed out, and OnclickedItem
                // will not accept them. Coupons with no cap (0 or less) stay selectable.
                if (!discount.allows(investAmount)){
                    Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_2);
                    Tv_Rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                    Tv_insterest_rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                    Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                    Tv_red_date.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                    Tv_use_regulation.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                    Tv_use_regulation.setText(stringOfInvestWarning(discount.getTrialrange(), (int) discount.getMaxinvestmentamount()));
                }
            }else if ("2".equals(discount.getUsedstate()) || "5".equals(discount.getUsedstate())){
                Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_2);
                Tv_Rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                Tv_insterest_rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                Tv_red_date.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                Tv_use_regulation.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                Tv_use_regulation.setText(stringOfInvestWarning(discount.getTrialrange(), (int) discount.getMaxinvestmentamount()));
                Tv_insterest_rate.setText(StringUtil.formatNumber(discount.getEarningsrate() * 100, "###0.00"));
                iv_redpacket_status.setImageResource(R.mipmap.add_insterest_status_2);
            }else if ("3".equals(discount.getUsedstate())){
                Rl_redpacket_status.setBackgroundResource(R.mipmap.add_insterest_3);
                Tv_Rate.setTextColor(getResources().getColor(R.color.white));
                Tv_insterest_rate.setTextColor(getResources().getColor(R.color.white));
                Tv_RMB.setTextColor(getResources().getColor(R.color.white));
                Tv_red_date.setTextColor(getResources().getColor(R.color.white));
                Tv_use_regulation.setTextColor(getResources().getColor(R.color.white));
                Tv_use_regulation.setText(stringOfInvestWarning(discount.getTrialrange(), (int) discount.getMaxinvestmentamount()));
                Tv_insterest_rate.setText(StringUtil.formatNumber(discount.getEarningsrate() * 100, "############0.00"));
                iv_redpacket_status.setImageResource(R.mipmap.add_insterest_status_3);
            }
        }else if (discount.getType() == 2){
            RelativeLayout Rl_redpacket_status = (RelativeLayout) convertView.findViewById(R.id.Relative_experience);
            TextView Tv_experience_rate = (TextView) convertView.findViewById(R.id.Tv_experience_rate);
            TextView Tv_RMB = (TextView) convertView.findViewById(R.id.Tv_RMB);
            TextView Tv_red_date = (TextView) convertView.findViewById(R.id.Tv_red_date);
            TextView Tv_tips = (TextView) convertView.findViewById(R.id.Tv_tips);
            TextView Tv_name = (TextView) convertView.findViewById(R.id.Tv_Type);
            ImageView iv_redpacket_status = (ImageView) convertView.findViewById(R.id.iv_redpacket_status);
            // Type 2 rows show the coupon amount instead of a rate, and their rule text is set
            // before the state branch, so every state shows it.
            Tv_name.setText("投资红包");
            Tv_red_date.setText("有效期至：" + StringUtil.formatUnixTime( discount.getEndtime(),"yyyy-MM-dd"));
            Tv_tips.setText(stringOfInvestWarning(discount.getTrialrange(),(int)discount.getMaxinvestmentamount()));
            Tv_experience_rate.setText(StringUtil.formatNumber(discount.getAmount(),"############0.00"));
            if ("1".equals(discount.getUsedstate())){
                Rl_redpacket_status.setBackgroundResource(R.mipmap.my_money_1);
                Tv_experience_rate.setTextColor(getResources().getColor(R.color.white));
                Tv_RMB.setTextColor(getResources().getColor(R.color.white));
                iv_redpacket_status.setImageResource(R.mipmap.experience_money_status_1);
                // Unlike type 1, only the background and amount colors change here; the status
                // icon keeps the state "1" image.
                if (!discount.allows(investAmount)){
                    Rl_redpacket_status.setBackgroundResource(R.mipmap.my_money_2);
                    Tv_experience_rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                    Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                }
            }else if ("2".equals(discount.getUsedstate()) || "5".equals(discount.getUsedstate())){
                Rl_redpacket_status.setBackgroundResource(R.mipmap.my_money_2);
                Tv_experience_rate.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                Tv_RMB.setTextColor(getResources().getColor(R.color.color_redpacket_status1));
                iv_redpacket_status.setImageResource(R.mipmap.experience_money_status_2);
            }else if ("3".equals(discount.getUsedstate())){
                Rl_redpacket_status.setBackgroundResource(R.mipmap.my_money_3);
                Tv_experience_rate.setTextColor(getResources().getColor(R.color.white));
                Tv_RMB.setTextColor(getResources().getColor(R.color.white));
                iv_redpacket_status.setImageResource(R.mipmap.experience_money_status_3);
            }
        }
        return convertView;
    }

    /**
     * Builds the rule line shown on each coupon. A null or empty code list, or a cap of exactly
     * 50000, gives the amount form, so a cap of 50000 adds "额度低于50000元人民币" after the prefix. A cap
     * of 100000000 or more gives a fixed two-product label. Otherwise codes "1", "2" and "3" each
     * append a product label, "产品专用" closes the text, and unknown codes add nothing. Callers pass
     * the cap cast to int, so any fraction is dropped before these comparisons.
     */
    private String stringOfInvestWarning(ArrayList<String> list, int maxInvestmentAmount){
        String content = "使用规则：投资";
        if (list == null || list.size() == 0|| maxInvestmentAmount == 50000){
            content += "额度低于"+maxInvestmentAmount+"元人民币";
        }else if (maxInvestmentAmount >= 100000000){
            content += "大赚、特赚产品专用";
        }else {
            for (int i=0;i<list.size();i++){
                String temp = list.get(i);
                if ("1".equals(temp)){
                    content+="快赚";
                }else if ("2".equals(temp)){
                    // A separator goes only before codes 2 and 3, and only when they are not first
                    // in the list; code 1 never gets one before it, so codes 1 then 2 are joined
                    // by a single separator.
                    if (i>0){
                        content+="、";
                    }
                    content += "大赚";
                }else if ("3".equals(temp)){
                    if (i>0){
                        content+="、";
                    }
                    content += "特赚";
                }
            }
            content += "产品专用";
        }
        return content;
    }

    /**
     * A single section whose header is an empty View, so the rows appear with no visible heading.
     */
    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }
    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        return new View(ct);
    }
    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {
    }
    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
        // Taps do nothing when no delegate is set. A coupon that passes the check is returned with
        // its own type, and the fragment then closes; any other row stays on screen with no
        // response.
        if(delegate!=null){
            InterestDiscount interestDiscount = dataSource.get(position);
            // 只有未使用且额度不低于投资金额（或不限额度）的券可以选择
            if ("1".equals(interestDiscount.getUsedstate()) && interestDiscount.allows(investAmount)){
                delegate.selectDiscountWithTypeAndData(interestDiscount.getType(), dataSource.get(position));
                closeFragment();
            }
        }
    }

    @Override
    protected void processClick(View v) {
        // The left bar area was given this fragment as its click listener in initView, so a tap on
        // it arrives here and closes the screen.
        if(v.getId() == R.id.bar_Relative_Left){
            closeFragment();
        }
    }
    //返回
    private void closeFragment(){
        ((BaseActivity)ct).removeFragment(this);
    }
    /**
     * Receives the coupon's type and the chosen coupon, or -1 and null when filtering leaves
     * nothing to pick.
     */
    public interface SelectDiscountDelegate{
        public void selectDiscountWithTypeAndData(int type, InterestDiscount discount);
    }
}
