/*
 * Confirms an investment in the product passed as the "PRODUCT" intent extra. The user changes the
 * amount by typing or by long-pressing the step buttons. Each change recomputes the expected
 * profit and the amount to pay, using the current voucher: type 1 adds its rate to the interest,
 * type 2 takes its amount off the payment. Vouchers come from UserService and are picked in
 * SelectDiscountFragment, which reports back through selectDiscountWithTypeAndData. Confirming
 * runs the amount, balance and agreement checks before a YeepayFragment purchase is opened. The
 * screen registers as an observer under key 1 in loadView, removes itself in onDestroy, and
 * refreshes the balance when a UserAccount change arrives.
 */
package com.melrotec.Activity.Products;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Bean.InterestDiscount;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.Observer;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.SpecialView.IncrementButton;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 投资确认
 */
public class InvestConfigActivity extends BaseActivity implements Observer, View.OnLongClickListener, SelectDiscountFragment.SelectDiscountDelegate {

    @ViewInject(R.id.Tv_availableAmount)
    private TextView availableAmountText; //可用余额
    @ViewInject(R.id.Tv_discountContent)
    private TextView discountText; //选取的折扣券
    @ViewInject(R.id.Tv_leftInvest)
    private TextView investAmountText; //剩余可投金额
    @ViewInject(R.id.Tv_profitAmount)
    private TextView profitAmountText; //预计收益
    @ViewInject(R.id.Rg_selectPaybackType)
    private RadioGroup paybackTypeRadioGroup;
    @ViewInject(R.id.Rb_myAccount)
    private RadioButton selectAccountRadioButton; //账户余额
    @ViewInject(R.id.Rb_myBankCard)
    private RadioButton selectBankRadioButton;
    @ViewInject(R.id.Relative_discount)
    private RelativeLayout selectDiscountLayout;  //折扣券(投资券，利息券)
    @ViewInject(R.id.Bt_decrement)
    private IncrementButton deButton;
    @ViewInject(R.id.Bt_increment)
    private IncrementButton inButton;

    @ViewInject(R.id.Bt_next)
    private Button configButton;
    private Button Bt_recharge; //充值
    private TextView Tv_register; //协议链接

    @ViewInject(R.id.Imgv_rechargeTips)//同意协议
    private ImageView iv_agree;

    private String agreeTips;  //组装要调的协议

    /**
     * Step size for the plus and minus buttons, which also sets the whole-number amounts they
     * produce.
     */
    private int defaultIncrease = 100;  //默认加减金额
    /**
     * Starts at 0 and is replaced in initData by the product minimum when that is positive. It is
     * both the decrement floor and the fallback for unparseable text.
     */
    private double defaultMinAmount = 0;  //默认的最小投资金额
    /**
     * Takes defaultMinAmount's value at construction, so it starts at 0. It is not updated when
     * initData raises the minimum; only text changes and the step buttons move it.
     */
    private double investAmount = defaultMinAmount ;
    /**
     * Formats with no decimals and the default half-even rounding, so 250.6 becomes "251" once a
     * step button writes it back.
     */
    private DecimalFormat decimalFormat =new DecimalFormat("######0");
    private InvestProduct originalProduct;
    private UserService userService;
    /**
     * Current voucher. profitWithInvestAmount clears it whenever allows rejects the amount, so it
     * can vanish without the user choosing.
     */
    private InterestDiscount discount;  //选择的加息券/投资券
    /**
     * Filled only by a successful voucher request. The same list object is handed to
     * SelectDiscountFragment.
     */
    private List<InterestDiscount> dataSource = new ArrayList<>();

    private EditText Et_money;//投资金额
    private TextView Tv_payMoney;//支付金额

    @Override
    protected View loadView() {
        View view = LinearLayout.inflate(ct, R.layout.activity_invest_config,null);
        ViewUtils.inject(this, view);
        setRootViewId(R.id.fl_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((TextView)view.findViewById(R.id.bar_Tv_Title)).setText("投资确认");
        RelativeLayout backLayout = (RelativeLayout)view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        TextView cancelText = (TextView)view.findViewById(R.id.bar_Tv_Right);
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setText("不使用红包");
        cancelText.setTextSize(12);
        cancelText.setTextColor(getResources().getColor(R.color.color_text_description_02));
        RelativeLayout rightLayout = (RelativeLayout)view.findViewById(R.id.bar_Relative_Right);
        rightLayout.setOnClickListener(this);
        ((ImageView)view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);

        Et_money = (EditText)view.findViewById(R.id.Et_money);
        Tv_payMoney = (TextView)view.findViewById(R.id.Tv_payMoney);
        // This lookup replaces the view injected from Imgv_rechargeTips, and processClick matches
        // on R.id.iv_agree, so this view carries the agreement state.
        iv_agree = (ImageView) view.findViewById(R.id.iv_agree);
        Bt_recharge = (Button) view.findViewById(R.id.Bt_recharge);
        Tv_register = (TextView) view.findViewById(R.id.Tv_register);

        Tv_register.setOnClickListener(this);
        Bt_recharge.setOnClickListener(this);
        iv_agree.setOnClickListener(this);
        // The Boolean tag is the agreement flag read by configTradeInfoLogic. It must be set
        // before any click, or the cast there fails.
        iv_agree.setTag(false);//未选中

        // Only long presses are routed to the step logic. Each onLongClick call moves the amount
        // one step.
        deButton.setOnLongClickListener(this);
        inButton.setOnLongClickListener(this);
        Et_money.setOnClickListener(this);

        configButton.setOnClickListener(this);

        // Nine characters in total, counting a decimal point, limit how large a typed amount can
        // get.
        Et_money.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        // Concatenating the double gives "0.0", not "0". originalProduct is still unset here, so
        // the profit recompute this triggers does nothing.
        Et_money.setText(defaultMinAmount + "");
        Et_money.setSelection(Et_money.getText().toString().length());
        Et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every setText from the step buttons also lands here. The amount is reparsed from
                // the rounded text, and profit is recomputed a second time. Text that is no number,
                // such as a lone "." or only spaces, counts as empty.
                String sedtmoney =  Et_money.getText().toString().trim();
                if (s.length() > 0) {

                    try {
                        investAmount = Double.valueOf(sedtmoney);
                    } catch (NumberFormatException e) {
                        investAmount = defaultMinAmount;
                    }
                } else {
                    investAmount = defaultMinAmount;
                }
                profitWithInvestAmount(investAmount, originalProduct);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // Key 1 must match the removeObserver call in onDestroy, or the application keeps a
        // reference to this finished activity.
        BaseApplication.getApp().addObserver(this, 1);
        return view;
    }

    @Override
    public void onResume() {
        // The page name must match the onPageEnd call in onPause so each visit is timed as a pair.
        MobclickAgent.onPageStart("ekzrqqrp");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ekzrqqrp");
        super.onPause();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initData uses the views that loadView injected, and everything below depends on this
        // extra. agreeTips stays null for invest types other than 0 to 2.
        originalProduct = (InvestProduct)getIntent().getSerializableExtra("PRODUCT");
        if(originalProduct.getInvestType() == 0 || originalProduct.getInvestType() == 1){
            agreeTips="https://www.invest-app.example/CreditorAgreement.html";
        }else if(originalProduct.getInvestType() == 2){
            agreeTips="https://www.invest-app.example/bondContract.html";
        }

        // With no cached account, a FINANCE_ACCOUNT broadcast is sent instead. The balance label
        // is then set only in observeValueChanged.
        if(BaseApplication.getApp().getAccount()!=null){
            availableAmountText.setText(StringUtil.formatLocalCurrency(BaseApplication.getApp().getAccount().getAvailableAmount()));
        }else {
            Intent mIntent=new Intent();
            mIntent.setAction("FINANCE_ACCOUNT");
            ct.sendBroadcast(mIntent);
        }

        if(BaseApplication.getApp().getUserInfo() != null && BaseApplication.getApp().getUserInfo().getUid()>0){
            Intent zIntent = new Intent();
            zIntent.setAction("FINANCE_USER");
            ct.sendBroadcast(zIntent);
        }

        if (originalProduct != null) {
            //总投资金额－已投资金额
            investAmountText.setText(StringUtil.formatNumber(originalProduct.getInvestTotalAmount() - originalProduct.getInvestAmount(), "##.00"));
            if (originalProduct.getInvestMinAmount() > 0) {
                defaultMinAmount = originalProduct.getInvestMinAmount();
            }
            // The field is still the "0.0" written in loadView, so this step sets the text to
            // "100" whatever the product minimum is.
            calculatorFunction(1);
            //获取投资券项目
            interestDiscountRequest(originalProduct.getInvestType(),false);
        }

    }

    /**获取投资券 加息券*/
    private void interestDiscountRequest(int type,final boolean isRefresh){
        if (userService == null) {
            userService = new UserService(ct);
        }
        // Maps invest types 0, 1 and 2 to request types 1, 2 and 3; any other value is sent
        // unchanged.
        switch (type){
            case 0: type = 1;break;
            case 1: type = 2;break;
            case 2: type = 3;break;
            default:break;
        }
        userService.getAllInvestDiscount(type,new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // A null response or a nonzero error code leaves dataSource and the current
                // voucher untouched. The error listener does nothing either.
                if (response != null && response.getErrorCode() == 0) {
                    Gson gson = new Gson();
                    dataSource.clear();
                    List<InterestDiscount> list = GsonUtils.changeGsonBeanList(gson, response.getData(), InterestDiscount.class);
                    if (list == null || list.size() == 0) {
                        discount = null;
                        discountText.setText("暂无可用投资券");
                    } else {
                        dataSource.addAll(list);
                        //设置点击事件
                        setClickaction();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**设置点击事件*/
    private void setClickaction() {
        selectDiscountLayout.setOnClickListener(this);
    }

    /**加减运算*/
    private void calculatorFunction(int type) {
        String stredt =  Et_money.getText().toString().trim();
        // Text that is no number, such as a lone ".", counts as empty.
        try {
            Double.valueOf(stredt);
        } catch (NumberFormatException e) {
            stredt = "";
        }
        // Type 0 steps down and type 1 steps up. Any other type changes nothing but still
        // recomputes profit.
        switch (type) {
            case 0:
                if (stredt.length() > 0) {
                    investAmount = Double.valueOf(stredt);
                    // With a minimum of 100, "350" goes to 250, while "150" drops only to the
                    // floor of 100 because the step would pass it. Empty text leaves the amount
                    // unchanged.
                    if (investAmount - defaultMinAmount >= defaultIncrease) {
                        investAmount -= defaultIncrease;
                    } else {
                        investAmount = defaultMinAmount;
                    }
                    // Calling setText fires onTextChanged, which reparses this rounded text and
                    // recomputes profit before the call below does it again.
                    Et_money.setText(decimalFormat.format(investAmount));
                    //保持游标位于最右端
                    Et_money.setSelection(Et_money.getText().length());
                }
                break;
            case 1:
                // Empty or unparseable text keeps the last investAmount and adds 100 to it.
                if (stredt.length() > 0) {
                    investAmount = Double.valueOf(stredt);
                }
                investAmount += defaultIncrease;
                Et_money.setText(decimalFormat.format(investAmount));
                //保持游标位于最右端
                Et_money.setSelection(Et_money.getText().length());
                break;
            default:
                break;
        }
        profitWithInvestAmount(investAmount, originalProduct);
    }

    /**
     * 交易的投资确认逻辑
     */
    private void configTradeInfoLogic() {
        // Reads the Boolean tag kept by the agreement toggle in processClick.
        boolean imageFlag=(Boolean)iv_agree.getTag();

        String tradeAmountString  = Et_money.getText().toString().trim();
        UserAccount account = BaseApplication.getApp().getAccount();
        if (tradeAmountString == null || tradeAmountString.length() <= 0) {
            showToast("请正确输入金额");
        } else {

            double amount;
            try {
                amount = Double.parseDouble(tradeAmountString);
            } catch (NumberFormatException e) {
                showToast("请正确输入金额");
                return;
            }
            // The fixed 100 floor comes first, then the product minimum in defaultMinAmount.
            if (amount < 100){
                showToast("购买份额不可小于100元");
            }else if (amount < defaultMinAmount){
                showToast("购买份额不可小于" + decimalFormat.format(defaultMinAmount) + "元");
            }else if (Double.valueOf(tradeAmountString) > Double.valueOf(investAmountText.getText().toString())) {
                showToast("购买份额不可大于可购份额");
            } else if (account != null && account.getAvailableAmount() < paymentAmount(amount, discount)) {
                final CustomDialog dialog = new CustomDialog(ct);
                dialog.setTitle("提示");
                dialog.setContent("您的余额不足，请充值后操作");
                dialog.setPositiveTitle("充值");
                dialog.setNegativeTitle("取消");
                dialog.setOnNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(ct, "ekztzcznu");
                        dialog.dismiss();
                    }
                });
                dialog.setOnPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        MobclickAgent.onEvent(ct, "ekzczu");//充值
                        rechargeDialog();
                    }
                });
                dialog.show();
            } else if (!imageFlag) {
				showToast("请同意示例理财投资协议");

            } else {
                MobclickAgent.onEvent(ct, "ekztztzu");
                YeepayFragment fragment = new YeepayFragment();
                // payAmount gets the full entered amount. The voucher, if any, is passed only as
                // its id and type.
                fragment.payAmount = amount;
                if (discount != null) {
                    fragment.discountId = discount.getId();
                    fragment.discountType = discount.getType();
                }
                fragment.payType = YeepayFragment.PURCHASE;
                if (originalProduct != null) {
                    fragment.pid = originalProduct.getInvestId();
                }
                addFragment(fragment, "YeepayFragment", true);
            }


        }

    }

    /**支付金额*/
    private double paymentAmount(double investAmount, InterestDiscount discount) {

        // Only a type 2 voucher lowers the payment, by its face amount. Type 1 and any other type
        // leave it equal to the investment.
        double amount = investAmount;
        if (discount != null) {
            switch (discount.getType()) {
                case 2:
                    amount = investAmount - discount.getAmount();
                    break;
            }
        }
        return amount;
    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bar_Relative_Left) {
            finish();
        } else if (viewId == R.id.Bt_next) {
            configTradeInfoLogic();
        }
        //同意  未同意
         else if(viewId == R.id.iv_agree) {
             boolean flag = (Boolean) iv_agree.getTag();
             // A true tag switches the image to unchecked and stores false; a false tag does the
             // reverse.
             iv_agree.setImageResource(flag == true ? R.mipmap.image_no : R.mipmap.image_yes);
             iv_agree.setTag(!flag);

         }else if (viewId == R.id.Bt_recharge) {//充值
            UserInfo users = BaseApplication.getApp().getUserInfo();
            // Users without an identity are sent to open a real-name account with request code
            // 2006. The others get the recharge notice.
            if (users.getIdentify() == null) {  //未实名
                MobclickAgent.onEvent(ct, "ekzrqkhu");//未开户
                Intent intent = new Intent(ct, OpenRealNameAccountActivity.class);
                startActivityForResult(intent, 2006);
            } else {

                MobclickAgent.onEvent(ct, "ekzljczu");//立即充值
                rechargeDialog();
            }

        } else if (viewId == R.id.Tv_register) {//协议
            Intent intent = new Intent(ct, ZQInformationActivity.class);
            // agreeTips was set in initData from the invest type and may still be null.
            intent.putExtra("URL", agreeTips);
            intent.putExtra("ACTION", ZQInformationActivity.INVEST_PROTOCOL);
            startActivity(intent);

        } else if (viewId == R.id.Relative_discount) {
            MobclickAgent.onEvent(ct, "ekztzqu");//投资券
            SelectDiscountFragment fragment = new SelectDiscountFragment();
            fragment.delegate = this;
            fragment.type = originalProduct.getInvestType();
            // The fragment receives the shared list and the current amount. Its choice returns
            // through selectDiscountWithTypeAndData.
            fragment.dataSource = dataSource;
            fragment.investAmount = investAmount;
            addFragment(fragment, "SelectDiscountFragment", true);
        } else if (viewId == R.id.bar_Relative_Right) {//不使用红包
            MobclickAgent.onEvent(ct, "ekzjxqnu");
            // Type 0 with a null voucher clears the selection and recomputes profit.
            selectDiscountWithTypeAndData(0, null);
        }
    }

    /**计算预计收益*/
    private void profitWithInvestAmount(double investAmount, InvestProduct product) {

        if (product != null) {
            BigDecimal rest = new BigDecimal(0);
            //用于加上加息券每个周期利息
            BigDecimal interestAmount = new BigDecimal("0");
            BigDecimal amount = new BigDecimal(investAmount);
            // Term and rate go into BigDecimal. The rate is first rounded to four decimals through
            // its formatted string.
            BigDecimal time = new BigDecimal(product.getInvestLifeTime());
            BigDecimal rate = new BigDecimal(StringUtil.formatNumber(product.getInvestYearRate(), "###0.0000"));

            // A selected voucher is dropped as soon as the amount exceeds its maximum (a maximum of
            // 0 or less is no cap), and the label is blanked. This also runs when no voucher is
            // selected, so every recompute overwrites the label with an empty string.
            if (discount != null && discount.allows(investAmount)) {
            } else {
                discount = null;
                discountText.setText("");
            }

            // Unit 1 is days, 2 is months and 3 is whole terms of the yearly rate. Any other unit
            // leaves profit at 0.00.
            switch (product.getInvestUnitTime()) {
                case 1: //本金*期限*(利率/365)单位(天)
                    rest = amount.multiply(time).multiply(rate);
                    // ROUND_DOWN truncates profit to two decimals: 10000 for 30 days at 0.0800
                    // gives 24000 / 365 = 65.7534, shown as 65.75.
                    rest = rest.divide(new BigDecimal("365"), 2, BigDecimal.ROUND_DOWN);
                    if (discount != null && discount.allows(investAmount) && discount.getType() == 1) {
                        // The voucher rate is computed on the same base and added separately. For
                        // example, 0.0100 on 10000 for 30 days gives 3000 / 365 = 8.21, so the
                        // total shown is 65.75 + 8.21 = 73.96.
                        interestAmount = amount.multiply(time).multiply(new BigDecimal(StringUtil.formatNumber(discount.getEarningsrate(), "###0.0000"))).divide(new BigDecimal("365"), 2, BigDecimal.ROUND_DOWN);
                    }
                    break;
                case 2: //本金*期限*(利率/12)单位(月)
                    rest = amount.multiply(time).multiply(rate);
                    // For example, 10000 for 6 months at 0.0900 gives 5400 / 12 = 450.00.
                    rest = rest.divide(new BigDecimal("12"), 2, BigDecimal.ROUND_DOWN);
                    if (discount != null && discount.allows(investAmount) && discount.getType() == 1) {
                        interestAmount = amount.multiply(time).multiply(new BigDecimal(StringUtil.formatNumber(discount.getEarningsrate(), "###0.0000"))).divide(new BigDecimal("12"), 2, BigDecimal.ROUND_DOWN);
                    }
                    break;
                case 3://本金*期限*利率
                    // There is no divisor here. For example, 10000 for a term of 1 at 0.0800 gives
                    // 800.00.
                    rest = amount.multiply(time).multiply(rate).setScale(2, BigDecimal.ROUND_DOWN);
                    if (discount != null && discount.allows(investAmount) && discount.getType() == 1) {
                        interestAmount = amount.multiply(time).multiply(new BigDecimal(StringUtil.formatNumber(discount.getEarningsrate(), "###0.0000"))).setScale(2, BigDecimal.ROUND_DOWN);
                    }

                    break;
            }

            // If allows rejected the voucher, it was already cleared above, so only a still-valid
            // type 2 voucher reaches this branch.
            if(discount != null && discount.getType() == 2){
                BigDecimal subAmountDec = new BigDecimal(StringUtil.formatNumber(discount.getAmount(),"###############.00"));
                // For example, 1000 with a 50.00 voucher shows a payment of 950.00, truncated to
                // two decimals.
                double payAmount = amount.subtract(subAmountDec).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                Tv_payMoney.setText(StringUtil.formatLocalCurrency(payAmount));
            }else{
                Tv_payMoney.setText(StringUtil.formatLocalCurrency(investAmount));
            }

            profitAmountText.setText(StringUtil.formatNumber(rest.add(interestAmount).doubleValue(), "###########0.00"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made with key 1 in loadView.
        BaseApplication.getApp().removeObserver(this, 1);
    }

    @Override
    public void observeValueChanged(Object changedObj) {
        // Only UserAccount changes update the balance; any other changed object is ignored.
        if (changedObj != null && changedObj instanceof UserAccount) {
            availableAmountText.setText(StringUtil.formatLocalCurrency(((UserAccount) changedObj).getAvailableAmount()));
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.Bt_increment) {
            calculatorFunction(1);
        } else if (viewid == R.id.Bt_decrement) {
            calculatorFunction(0);
        }
        // Returning true consumes the long press, so no click event follows it.
        return true;
    }

    @Override
    public void selectDiscountWithTypeAndData(int type, InterestDiscount discount) {
        LogUtils.v("" + discount);
        // A negative type clears the voucher and sets the empty-list label without recomputing
        // profit.
        if (type < 0) {
            this.discount = null;
            discountText.setText("暂无可用投资券");
        } else if (discount == null) {
            this.discount = null;
            MobclickAgent.onEvent(ct, "ekzjxqyu");
            profitWithInvestAmount(investAmount, originalProduct);
        } else if (type == 1) {
            this.discount = discount;
            // The rate is shown as a percentage, so 0.015 reads "加息1.50%".
            discountText.setText("加息" + StringUtil.formatNumber(discount.getEarningsrate(), "###0.00%"));
            profitWithInvestAmount(investAmount, originalProduct);
        } else if (type == 2) {
            this.discount = discount;
            discountText.setText(StringUtil.formatNumber(discount.getAmount(), "###0.00") + "元投资红包");

            profitWithInvestAmount(investAmount, originalProduct);
        }

    }

    /**充值弹框*/
    private void rechargeDialog(){
        final CustomDialog dialog = new CustomDialog(ct);
        dialog.setTitle("提示");
        dialog.setContent("请通过示例理财PC端进行充值操作\n网址:www.invest-app.example");
        dialog.setPositiveTitle("确定");
        // The dialog shows only its confirm button, which just dismisses it.
        dialog.setnegativeButtonGone();
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


}
