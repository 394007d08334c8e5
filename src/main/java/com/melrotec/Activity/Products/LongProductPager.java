/*
 * Shows long-term investment products from the server as a single-section list inside a page
 * hosted by an activity. initView inflates the layout, injects the table view and makes this page
 * its delegate. initData sends a request through ProductService with product type 2. A successful
 * response with error code 0 and a non-empty list replaces the shared datasource and refreshes the
 * table, which then calls back here for counts and row views. Each row is bound from the product
 * at its position, and its look is chosen by investStatus.
 */
package com.melrotec.Activity.Products;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.RoundProgressBar;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class LongProductPager extends BasePage implements ESTableView.ESTableViewDelegate {
    /**
     * Shared by the response handler and the table callbacks. It is only replaced when a non-empty
     * list arrives, so a failed or empty response leaves the previous rows on screen.
     */
    private List<InvestProduct> datasource = new ArrayList<InvestProduct>();
    /**
     * Null until ViewUtils.inject runs in initView.
     */
    @ViewInject(R.id.ES_tableView)
    private ESTableView tableView;
    /**
     * Created on the first request and reused by later ones.
     */
    private ProductService productService;
    public LongProductPager(Context context) {
        super(context);
    }
    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.pager_longproduct,null);
        // Injection must come before the delegate assignment, because tableView is still null
        // until inject fills it.
        ViewUtils.inject(this, view);
        this.tableView.delegate = this;
        return view;
    }

    @Override
    public void initData() {
        // Both branches send the same request, so every initData call refetches whether or not
        // data is already held.
        if (this.datasource.size() <= 0) {
            this.longInvestProductRequest();


        }else{
            this.longInvestProductRequest();
        }
    }

    private void longInvestProductRequest() {
        if (productService == null) {
            productService = new ProductService(ct);
        }

        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a null body shows nothing, and no retry is made.
                if (responseString != null) {
                    showToast(responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 with a body is parsed. Any other status is ignored.
                if (statusCode==200&&responseString!=null){
                    LogUtils.v(responseString);
                    Gson gson = new Gson();
                    JsonResult jsonResult =gson.fromJson(responseString, JsonResult.class);
                    // The server's error code must be 0 before the data field is used. Any other
                    // code is dropped without a message.
                    if (jsonResult!=null&&jsonResult.getErrorCode()==0){
                        List<InvestProduct> datasource = GsonUtils.changeGsonBeanList(gson,jsonResult.getData(),InvestProduct.class);
                        // An empty or null list is ignored, which keeps the old rows.
                        if (datasource!=null&&datasource.size() > 0) {

                            // The same list object is refilled rather than replaced, so the table
                            // keeps reading the field it already uses.
                            LongProductPager.this.datasource.clear();
                            LongProductPager.this.datasource.addAll(datasource);
                            LongProductPager.this.tableView.refreshTableView();

                        }
                    }
                }

            }
        };
        // 2 = long-term products
        productService.getProducts(2, responseHandler);
    }

    /**
     * Left empty because row taps are handled by the listener set in getESTableViewItemView.
     */
    @Override
    protected void processClick(View v) {

    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        // All products go in one section.
        return 1;
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int section) {
        return this.datasource.size();
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView,
                                          View convertView, int section, ViewGroup parent) {
        // A new empty View is returned each time as the section header, so sections show no header
        // content.
        return new View(this.ct);
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int section, int position, ViewGroup parent) {
        // The product is fetched before the recycling check. The position must be within
        // datasource.
        final InvestProduct product = datasource.get(position);
        // The listener is attached only when a view is first created. It reads the row from the
        // view's tag instead of capturing position, because a recycled view later shows other
        // rows.
        if (convertView == null){
            convertView = LinearLayout.inflate(this.ct,R.layout.item_choiceness_product,null);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int Tag = (Integer) v.getTag();
                    InvestProduct product = datasource.get(Tag);
                    if (product.getInvestStatus()!=2){//不是即将发售的产品进入详情
                        Intent intent = new Intent(ct, ProductLongDetailActivity.class);
                        intent.putExtra("INVEST", product);
                        ((BaseActivity)ct).startActivityForResult(intent,3001);
                    }
                }
            });
        }
        // The tag is reset on every bind so the click listener finds the row the view now shows.
        convertView.setTag(position);
        RoundProgressBar View_Progress = (RoundProgressBar) convertView.findViewById(R.id.View_Progress);
        ImageView iv_title = (ImageView)convertView.findViewById(R.id.iv_title);//产品图标
        TextView Tv_investName = (TextView)convertView.findViewById(R.id.Tv_investName);//产品名称
        TextView Tv_yearIncome = (TextView)convertView.findViewById(R.id.Tv_yearIncome);//年收益率
        TextView Tv_availableAmount = (TextView) convertView.findViewById(R.id.Tv_availableAmount);//剩余可购份额
        TextView Tv_data = (TextView) convertView.findViewById(R.id.Tv_data);//存期

        TextView Tv_unit = (TextView) convertView.findViewById(R.id.Tv_unit);//存期单位
        TextView Tv_progressNumber = (TextView) convertView.findViewById(R.id.Tv_progressNumber);//进度百分比

        Button Bt_status = (Button) convertView.findViewById(R.id.Bt_status);//状态按钮
        TextView Tv_canpay = (TextView) convertView.findViewById(R.id.Tv_canpay);//可购份额标签

        TextView textview =(TextView)convertView.findViewById(R.id.textview);

        Tv_investName.setText(product.getInvestName());
        Tv_yearIncome.setText(StringUtil.formatNumber(product.getInvestYearRate(), "##.00%"));
        Tv_data.setText(""+product.getInvestLifeTime());
        iv_title.setBackgroundResource(R.mipmap.product_money_login3);
        // The percentage sold. For example, 2500 invested of 10000 total gives 25. Negative values
        // are raised to 0, but values are not capped at 100.
        double progressnumber = product.getInvestAmount()*100/product.getInvestTotalAmount();
        if (progressnumber < 0) {
            progressnumber = 0;
        }
        Tv_unit.setText(stringWithTimeUnit(product.getInvestUnitTime()));
        // Only statuses 1 to 7 and 100 are handled. Any other status sets none of these views, so
        // a recycled view keeps the previous row's text and progress.
        if (product.getInvestStatus()==1) {
            Bt_status.setText("未上线");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.white));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_3);
            Tv_canpay.setText("可购份额(元)");
            // Status 1 always shows 0 progress whatever has been invested. The remaining amount is
            // still shown as total minus invested.
            Tv_progressNumber.setText("0");
            View_Progress.setProgress(0.0f);
            textview.setVisibility(View.VISIBLE);
            Tv_availableAmount.setText(StringUtil.formatLocalCurrency(product.getInvestTotalAmount() - product.getInvestAmount()));
        }else if (product.getInvestStatus()==2) {
            Bt_status.setText("即将发售");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.white));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_3);
            // For status 2 the availability field shows the publish time instead of an amount, and
            // the extra text view is hidden.
            Tv_canpay.setText("发售时间");
            Tv_progressNumber.setText("待售");
            View_Progress.setProgress(0.0f);
            textview.setVisibility(View.GONE);
            Tv_availableAmount.setText(StringUtil.formatUnixTime(product.getPublishTime(),"yyyy-MM-dd HH:mm"));
        }else if (product.getInvestStatus()==3) {
            Bt_status.setText("立即抢购");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.white));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_3);
            Tv_canpay.setText("可购份额(元)");
            // Status 3 is the only case that uses the computed percentage. The int cast truncates,
            // so 33.7 shows as "33" while the ring gets 33.7.
            Tv_progressNumber.setText(""+(int)progressnumber);
            View_Progress.setProgress((float)progressnumber);
            textview.setVisibility(View.VISIBLE);
            Tv_availableAmount.setText(StringUtil.formatLocalCurrency(product.getInvestTotalAmount() - product.getInvestAmount()));
        }else if (product.getInvestStatus() == 4|| product.getInvestStatus() == 7) {
            Bt_status.setText("已售罄");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.radio_textColor_unselected));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_finish);
            Tv_canpay.setText("可购份额(元)");
            Tv_progressNumber.setText("100");
            View_Progress.setProgress(100.0f);
            Tv_availableAmount.setText("0.00");
            textview.setVisibility(View.VISIBLE);

        }else if (product.getInvestStatus()==5) {
            Bt_status.setText("还款中");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.radio_textColor_unselected));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_finish);
            Tv_canpay.setText("可购份额(元)");
            Tv_progressNumber.setText("100");
            View_Progress.setProgress(100.0f);
            Tv_availableAmount.setText("0.00");
            textview.setVisibility(View.VISIBLE);

        }else if (product.getInvestStatus()==6) {
            Bt_status.setText("已完成");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.radio_textColor_unselected));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_finish);
            Tv_canpay.setText("可购份额(元)");
            Tv_progressNumber.setText("100");
            View_Progress.setProgress(100.0f);
            Tv_availableAmount.setText("0.00");
            textview.setVisibility(View.VISIBLE);

        }else if (product.getInvestStatus()==100) {
            Bt_status.setText("已满标");
            Bt_status.setTextColor(ct.getResources().getColor(R.color.radio_textColor_unselected));
            Bt_status.setBackgroundResource(R.drawable.button_kuaizhuan_finish);
            Tv_canpay.setText("可购份额(元)");
            Tv_progressNumber.setText("100");
            View_Progress.setProgress(100.0f);
            Tv_availableAmount.setText("0.00");
            textview.setVisibility(View.VISIBLE);

        }

        return convertView;
    }

    /**
     * 格式化时间单位字符串
     */
    public String stringWithTimeUnit(int timeUnit){
        // Unit codes 1, 2 and 3 map to day, month and year. Any other code falls back to the month
        // text, so for example code 9 displays as months.
        String unitStr = "个月";
        switch(timeUnit){
            case 1:
                unitStr = "天";
                break;
            case 2:
                unitStr = "个月";
                break;
            case 3:
                unitStr = "年";
                break;
        }
        return unitStr;
    }
    @Override
    public void OnclickedSection(ESTableView tableView, int section) {

    }

    @Override
    public void OnclickedItem(ESTableView tableView, int section, int postion) {
        // Only logs the tap. Opening the detail screen is done by each row view's own click
        // listener.
        LogUtils.v("tableView sectionPosition position"+section +"  "+postion);
    }


}
