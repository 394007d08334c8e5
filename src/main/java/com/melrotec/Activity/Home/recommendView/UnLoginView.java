/*
 * Shows one recommended product as a home-page card. setLayoutWithProduct converts the raw object
 * inside a CommendData into a typed bean chosen by a type code. One of three fill methods then
 * writes the name, rate, term, available amount, progress and purchase-button state into widgets
 * that initView inflated from view_home_unlogin. Pre-sale statuses start a CountDownTimer held in
 * the timers field, and most other status branches cancel and clear it first. Ticks and countdown
 * ends go through timerHandler, which writes the remaining time on the button and, five seconds
 * after an end, asks a HomePage delegate to reload recommendations; a tap on the button hands the
 * stored CommendData to the delegate.
 */
package com.melrotec.Activity.Home.recommendView;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrotec.Activity.Home.HomePage;
import com.melrotec.Bean.CommendData;
import com.melrotec.Bean.CurrentProduct;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.R;
import com.melrotec.SpecialView.ProgressView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

/**
 * Listens only to its own purchase button, wired in initView; onClick ignores clicks from any
 * other view id.
 */
public class UnLoginView extends ViewGroup implements View.OnClickListener {
    private ImageView productImageView;              //产品图片
    private TextView productTextView;
    private TextView availableTextView;           //可购份额的值
    private Button purchaseButton;
    private ProgressView progressView;
    private TextView availableTipsText;           //可购份额的Tips
    private TextView investTimeTips;              //周期/期限标签
    private TextView Tv_yearRate;             //年化收益率
    private TextView tv_qixian_time;
    private TextView unitText;
    /**
     * Last CommendData accepted by setLayoutWithProduct. Its object is replaced in place by the
     * parsed bean, so the caller's instance is changed too.
     */
    private CommendData dataObj;
    /**
     * Gets taps through selectProduct, and gets the reload request after a countdown ends only
     * when it is a HomePage. When it is null, taps and reloads do nothing.
     */
    public CommendProductDelegate delegate;
    /**
     * Root of the inflated card, set once in initView; setLayoutWithProduct calls postInvalidate
     * on it after each fill.
     */
    public View contentView;
    /**
     * Time this view was created. The countdown code subtracts it and then adds it back, so its
     * value cancels out: with a begin time 10,000 ms after now, begin - (now - stamp) - stamp =
     * 10,000 for any stamp.
     */
    public long currentTimeStemp = System.currentTimeMillis();
    /**
     * The running countdown, or null. Status branches cancel and replace it, and a timer's own
     * onFinish clears it.
     */
    private CountDownTimer timers = null;

    /**
     * Countdown timers post here so the button text is changed on the thread that built the view.
     * A positive what is a tick whose obj holds the remaining milliseconds as a Long. -1 means a
     * countdown ended. Other values are ignored.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what > 0){
                purchaseButton.setText(StringUtil.formatCountDownTime((Long) msg.obj));
            } else if (msg.what == -1){
                //倒计时结束刷新首页推荐产品
                timerHandler.postDelayed(new Runnable() {
                    public void run() {
                        // A delegate that is not a HomePage gets no reload, so the card keeps
                        // showing 00:00:00 or its previous label.
                        if (delegate!= null && delegate instanceof HomePage){
                            ((HomePage)delegate).commendProductRequest();
                        }
                    }
                }, 5 * 1000);
            }

            // Returning true marks every message as handled, including the what values that are
            // ignored.
            return true;
        }
    });

  public UnLoginView(Context context) {
        this(context, null);
    }


    public UnLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Both shorter constructors chain here, so the widgets are inflated and bound before any fill
     * method can run.
     */
    public UnLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Left empty, so this ViewGroup places no children; the inflated card is reached through
     * contentView.
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {

    }

    /**
     * Inflates the card without a parent, gives it MATCH_PARENT params, and caches each widget;
     * the fill methods call setters on these fields with no null checks.
     */
    private void initView(Context context, AttributeSet attrs) {
        View view = LinearLayout.inflate(context, R.layout.view_home_unlogin, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        contentView = view;
        productImageView = (ImageView)view.findViewById(R.id.iv_productView);
        productTextView = (TextView)view.findViewById(R.id.tv_productName);

        availableTextView = (TextView)view.findViewById(R.id.tv_money);
        purchaseButton = (Button)view.findViewById(R.id.bt_time);
        progressView = (ProgressView)view.findViewById(R.id.View_progress);

        // The view handles its own button click; see onClick.
        purchaseButton.setOnClickListener(this);
        availableTipsText = (TextView)view.findViewById(R.id.Tv_availableTips);
        Tv_yearRate = (TextView)view.findViewById(R.id.Tv_yearRate);
        tv_qixian_time = (TextView)view.findViewById(R.id.tv_qixian_time);
        investTimeTips = (TextView) view.findViewById(R.id.Txt_investTime_tips);
        unitText = (TextView)view.findViewById(R.id.unitText);
    }

    /**
     * type selects the bean: 1 becomes ShortProduct, 2 or 3 InvestProduct, 10 CurrentProduct. Any
     * other value stores data with its raw object unchanged and only invalidates. Null data or a
     * null object returns before dataObj changes, so an earlier product stays clickable.
     */
    public void setLayoutWithProduct(int type , CommendData data) {
        if (null == data || data.getObject() == null) return;

        // Stored before conversion. The setObject calls below swap the raw object for the typed
        // bean in this same instance, and onClick later passes that instance on.
        dataObj = data;
        switch (type) {
            case 1: {
                //快赚产品
                Gson gson = new Gson();
                // A fresh Gson is built for each call; the fill method calls getters on the result
                // without a null check.
                ShortProduct sProduct = GsonUtils.changeGsonToBean(gson,data.getObject(), ShortProduct.class);
                dataObj.setObject(sProduct);
                setShortProductView(sProduct);
                break;
            }
            case 2:
            case 3: {
                //大赚/特赚
                Gson gson = new Gson();
                // Types 2 and 3 both become an InvestProduct; setCommonProductView then branches
                // on getInvestType, not on this type code.
                InvestProduct sProduct = GsonUtils.changeGsonToBean(gson,data.getObject(), InvestProduct.class);
                dataObj.setObject(sProduct);
                setCommonProductView(sProduct);
                break;
            }

            case 10:{
                //日日盈
                Gson gson = new Gson();
                // Type 10 is the only code that reaches setCurrentProductView, which never starts
                // a countdown.
                CurrentProduct sProduct = GsonUtils.changeGsonToBean(gson,data.getObject(), CurrentProduct.class);
                dataObj.setObject(sProduct);
                setCurrentProductView(sProduct);
                break;
            }
            default:
                break;
        }

        // postInvalidate can be called from any thread and schedules a redraw of the card.
        contentView.postInvalidate();
    }

    //快赚
    protected void setShortProductView(ShortProduct mProduct) {
        productImageView.setBackgroundResource(R.mipmap.short_able);
        productTextView.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
        productTextView.setText("快赚");
        Tv_yearRate.setText(mProduct.getYieldRate());
        tv_qixian_time.setText("7-30");
        unitText.setText("天");
        availableTipsText.setText("可购份额(元)");
        investTimeTips.setVisibility(View.VISIBLE);
        availableTextView.setText("" + mProduct.getAvailableAmount());
        switch (mProduct.getStatus()){
            case -1:{
                // 已售罄
                availableTextView.setText("0.00");
                purchaseButton.setText("已售罄");
                purchaseButton.setBackgroundResource(R.drawable.button_gray);
                purchaseButton.setEnabled(false);
                progressView.setProgress(100);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }

            }
            break;

            case 0 :{
                //可抢购
                progressView.setProgress(100);
                purchaseButton.setText("立即抢购");
                purchaseButton.setEnabled(true);
                purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }
            }
            break;

            case 1 :{
                //预售
                progressView.setProgress(100);
                // The label is set at once so the button is not blank until the first tick; a
                // begin time already past shows 0 through Math.max.
                purchaseButton.setText(StringUtil.formatCountDownTime(Math.max(0, mProduct.getBeginTime() - System.currentTimeMillis())));
                purchaseButton.setEnabled(false);
                purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }
                // deltaStamp plus currentTimeStemp equals now, so the remaining span is
                // getBeginTime minus now. A negative span starts no timer, and the button keeps
                // the label set above.
                long deltaStamp = System.currentTimeMillis() - (currentTimeStemp);
                if (mProduct.getBeginTime() - deltaStamp - currentTimeStemp >= 0) {
                    // Ticks every 1000 ms. onTick skips a zero remainder, and onFinish handles the
                    // end.
                    timers = new CountDownTimer(mProduct.getBeginTime() - deltaStamp - currentTimeStemp, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (millisUntilFinished > 0){
                                // The remaining milliseconds travel as the message's Long obj and
                                // are formatted by the handler.
                                timerHandler.obtainMessage(1, millisUntilFinished).sendToTarget();
                            }
                        }
                        @Override
                        public void onFinish() {
                            // The timer calls back on the thread that created it, so the button is
                            // set directly here; then what -1 schedules the delayed reload.
                            purchaseButton.setText("00:00:00");
                            timerHandler.obtainMessage(-1).sendToTarget();
                            // Clears the field once the countdown is over, so later branches find
                            // no timer to cancel.
                            if (timers != null) {
                                timers.cancel();
                                timers = null;
                            }
                        }
                    }.start();
                }
            }
            break;

            case 6 :{
                //完成
                progressView.setProgress(100);
                purchaseButton.setText("已完成");
                purchaseButton.setBackgroundResource(R.drawable.button_gray);
                purchaseButton.setEnabled(false);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }

            }
            break;
            default:
                break;
        }

    }

    //处理大赚和特赚
    protected void setCommonProductView(InvestProduct mProduct) {
        // Investment type 1 and type 2 each set their own name and status rules. Any other value
        // skips straight to the shared rate, term and unit lines at the end of this method.
        switch (mProduct.getInvestType()) {
            case 1: {
                productImageView.setBackgroundResource(R.mipmap.middle_able);
                productTextView.setText("大赚");
                productTextView.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                tv_qixian_time.setText(""+mProduct.getInvestLifeTime());
                // Available amount is total minus invested: a total of 100000 with 25000 invested
                // shows 75000, formatted as local currency.
                availableTextView.setText(StringUtil.formatLocalCurrency(mProduct.getInvestTotalAmount() - mProduct.getInvestAmount()));  //设置为可购
                availableTipsText.setText("可购份额(元)");
                investTimeTips.setVisibility(View.VISIBLE);

                // 1 and 2 are pre-sale, 3 buyable, 4 and 7 sold out, 5 repaying, 6 finished; other
                // statuses change nothing further.
                switch (mProduct.getInvestStatus()){
                    case 1:
                    case 2:{
                        //预热,预告
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                        // Progress is 0 before sale. No text is set here, so the button shows the
                        // countdown only from the first tick.
                        progressView.setProgress(0);
                        purchaseButton.setEnabled(false);
                        purchaseButton.setBackgroundResource(R.drawable.button_gray_color);

                        // Same arithmetic as the short-product pre-sale: the span is
                        // getPublishTime minus now, and a past publish time starts no timer.
                        long deltaStamp = System.currentTimeMillis() - (currentTimeStemp);
                        if (mProduct.getPublishTime() - deltaStamp - currentTimeStemp >= 0) {
                            timers = new CountDownTimer(mProduct.getPublishTime() - deltaStamp - currentTimeStemp, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (millisUntilFinished > 0){
                                        timerHandler.obtainMessage(1, millisUntilFinished).sendToTarget();
                                    }
                                }
                                @Override
                                public void onFinish() {
                                    purchaseButton.setText("00:00:00");
                                    System.out.println("onFinish---------");
                                    timerHandler.obtainMessage(-1).sendToTarget();
                                    if (timers != null) {
                                        timers.cancel();
                                        timers = null;
                                    }
                                }
                            }.start();
                        }
                    }
                    break;

                    case 3: {
                        //可抢
                        purchaseButton.setEnabled(true);
                        purchaseButton.setText("立即抢购");
                        purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                        // Percent is invested over total, times 100, truncated to int.
                        progressView.setProgress((int)((mProduct.getInvestAmount()/mProduct.getInvestTotalAmount()) * 100.0));
                    }break;
                    case 4:
                    case 7: {
                        // 已售罄
                        purchaseButton.setText("已售罄");
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        purchaseButton.setEnabled(false);
                        // Sold out, repaying and finished all show a zero amount and full
                        // progress, overriding the total-minus-invested value set above.
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                        progressView.setProgress(100);
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                    }break;
                    case 5: {
                        // 还款中
                        purchaseButton.setText("还款中");
                        progressView.setProgress(100);
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        purchaseButton.setEnabled(false);
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                    }break;

                    case 6: {
                        //完成
                        progressView.setProgress(100);
                        purchaseButton.setText("已完成");
                        purchaseButton.setEnabled(false);
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                    }break;
                    default:
                        break;

                }
            }
            break;
            // Before sale, this type uses the amount row to show the publish time under the label
            // 发售时间; statuses 3 and 6 put the label 可购份额(元) back.
            case 2: {
                //特赚
                productImageView.setBackgroundResource(R.mipmap.long_able);
                productTextView.setText("特赚");
                investTimeTips.setVisibility(View.VISIBLE);
                productTextView.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                tv_qixian_time.setText(""+mProduct.getInvestLifeTime());
                switch (mProduct.getInvestStatus()){
                    case 1:
                    case 2:    //即将发售
                    {
                        progressView.setProgress(0);
                        purchaseButton.setText("即将发售");
                        purchaseButton.setEnabled(false);
                        purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                        // Publish time is formatted by StringUtil.formatUnixTime with the pattern
                        // yyyy-MM-dd HH:mm.
                        availableTextView.setText(StringUtil.formatUnixTime(mProduct.getPublishTime(),"yyyy-MM-dd HH:mm"));
                        availableTipsText.setText("发售时间");
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                        long deltaStamp = System.currentTimeMillis() - (currentTimeStemp);
                        if (mProduct.getPublishTime() - deltaStamp - currentTimeStemp >= 0) {
                            // onTick is empty, so the button keeps 即将发售 for the whole wait; only
                            // the end is used, to trigger the delayed reload.
                            timers = new CountDownTimer(mProduct.getPublishTime() - deltaStamp - currentTimeStemp, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }
                                @Override
                                public void onFinish() {
                                    timerHandler.obtainMessage(-1).sendToTarget();
                                    if (timers != null) {
                                        timers.cancel();
                                        timers = null;
                                    }
                                }
                            }.start();
                        }
                    }
                    break;

                    case 3:   //可抢
                    {
                        purchaseButton.setEnabled(true);
                        purchaseButton.setText("立即抢购");
                        availableTipsText.setText("可购份额(元)");
                        purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                        // Buyable recomputes the amount as total minus invested, because a
                        // pre-sale fill may have left a date in this row.
                        availableTextView.setText(StringUtil.formatLocalCurrency(mProduct.getInvestTotalAmount() - mProduct.getInvestAmount()));
                        progressView.setProgress((int)((mProduct.getInvestAmount()/mProduct.getInvestTotalAmount()) * 100.0));
                        if (timers != null) {
                                timers.cancel();
                                timers = null;
                        }
                    }
                    break;

                    // Status 100 is handled only for this investment type; type 1 treats it as
                    // default and leaves the button unchanged.
                    case 100:{
                        //已满标
                        purchaseButton.setText("已满标");
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        purchaseButton.setEnabled(true);
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                        progressView.setProgress(100);
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                    }
                    break;
                    case 4:
                    case 7: {
                        // 已售罄
                        purchaseButton.setText("已售罄");
                        purchaseButton.setEnabled(true);
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                        progressView.setProgress(100);
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                    }break;

                    case 5: {
                        // 还款中
                        purchaseButton.setText("还款中");
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        progressView.setProgress(100);
                        purchaseButton.setEnabled(true);
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                    }
                    break;

                    case 6: {
                        if (timers != null) {
                            timers.cancel();
                            timers = null;
                        }
                        progressView.setProgress(100);
                        purchaseButton.setText("已完成");
                        purchaseButton.setBackgroundResource(R.drawable.button_gray);
                        purchaseButton.setEnabled(true);
                        availableTipsText.setText("可购份额(元)");
                        availableTextView.setText(StringUtil.formatLocalCurrency(0.0));
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;
        }
        // Shared by every investment type, including unknown ones. The rate uses the pattern
        // ##0.00%, the term is written again, and the unit comes from stringWithTimeUnit.
        Tv_yearRate.setText(StringUtil.formatNumber(mProduct.getInvestYearRate(), "##0.00%"));
        tv_qixian_time.setText(""+mProduct.getInvestLifeTime());
        unitText.setText(stringWithTimeUnit(mProduct.getInvestUnitTime()));
    }

    //日日盈
    protected void setCurrentProductView(CurrentProduct mProduct) {
        // The rate gets a percent sign appended, the term reads 随时赎回 with an empty unit, and the
        // term tips label is GONE. No countdown starts here; statuses -1, 0, 1 and 6 only clear
        // any running one.
        productImageView.setBackgroundResource(R.mipmap.icon_current);
        productTextView.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
        productTextView.setText("日日盈");
        Tv_yearRate.setText(mProduct.getYieldRate()+"%");
        tv_qixian_time.setText("随时赎回");
        unitText.setText("");
        investTimeTips.setVisibility(View.GONE);
        availableTipsText.setText("可购份额(元)");
        // Statuses -1 and 6 replace this with the literal 0.00 instead of a formatted currency
        // value.
        availableTextView.setText(StringUtil.formatLocalCurrency(mProduct.getAvailableAmount()));
        switch (mProduct.getStatus()){
            case -1:{
                // 已售罄
                availableTextView.setText("0.00");
                purchaseButton.setText("已售罄");
                purchaseButton.setEnabled(true);
                purchaseButton.setBackgroundResource(R.drawable.button_gray);
                progressView.setProgress(100);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }

            }
            break;

            case 0 :{
                //可抢购
                progressView.setProgress(100);
                purchaseButton.setText("立即抢购");
                purchaseButton.setEnabled(true);
                purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }
            }
            break;

            case 1 :{
                //预售
                progressView.setProgress(100);
                purchaseButton.setText("即将发售");
                purchaseButton.setEnabled(true);
                purchaseButton.setBackgroundResource(R.drawable.button_gray_color);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }
            }
            break;

            case 6 :{
                //完成
                progressView.setProgress(100);
                purchaseButton.setText("已完成");
                availableTextView.setText("0.00");
                purchaseButton.setBackgroundResource(R.drawable.button_gray);
                purchaseButton.setEnabled(true);
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Maps unit code 1 to 天, 2 to 个月 and 3 to 年; any other code, 0 included, also gives 个月.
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
                break;
        }
        return res;
    }

 @Override
    public void onClick(View view) {
        int id = view.getId();
        // The click passes on the product stored by the last setLayoutWithProduct that got past
        // its null check, with its object already converted to the typed bean. Taps before that
        // are ignored.
        if (R.id.bt_time == id) {
            // Passes the type stored inside the CommendData, not the type argument given to
            // setLayoutWithProduct.
            if (delegate != null && dataObj != null) {
                delegate.selectProduct(dataObj.getType(), dataObj);
            }
        }
    }
}
