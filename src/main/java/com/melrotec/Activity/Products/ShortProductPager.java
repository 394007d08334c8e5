/*
 * Shows one short-term product fetched from ProductService: year rate, available amount and a
 * purchase button whose text and state follow the product status. initView injects the views and
 * seeds both timestamps from the device clock. initData always requests the product; a response
 * with error code 0 stores the server time and device time together, parses the product and calls
 * setProductLayoutWithData. For status 1 a CountDownTimer posts the remaining milliseconds to
 * timerHandler, which writes them on the button, and on finish the product is requested again. A
 * purchase tap opens ProductDetailsActivity for result 3001.
 */
package com.melrotec.Activity.Products;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.ProgressView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

import org.apache.http.Header;

public class ShortProductPager extends BasePage {
    @ViewInject(R.id.Tv_yearRate)
    private TextView yearRateText;
    @ViewInject(R.id.Tv_investDesc)
    private TextView investDescripte;
    @ViewInject(R.id.Tv_investAmount)
    private TextView investAmountText;
    @ViewInject(R.id.Tv_investTips)
    private TextView investTipsText;
    @ViewInject(R.id.Bt_purchase)
    private Button purchaseButton;
    
    /**
     * Stays null until the first response parses; processClick passes whatever it holds at tap
     * time.
     */
    private ShortProduct datasource;
    
    /**
     * Server time from the last response; with localTimeStamp it lets the countdown use server
     * time instead of the device clock.
     */
    private long currentTimeStamp;
    /** Device time when currentTimeStamp was taken. */
    private long localTimeStamp;
    private ProductService productService;
    /**
     * At most one countdown runs: each branch cancels and clears the old timer before replacing
     * it.
     */
    private CountDownTimer timers = null;
    
    /**
     * msg.obj carries the remaining milliseconds as a Long.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {

            // The else branch runs only for zero or less while a timer is held; it shows zeros and
            // drops the timer.
            if ((Long) msg.obj > 0) {
                purchaseButton.setText(StringUtil
                        .formatCountDownTime((Long) msg.obj));
            } else if (timers != null) {
                purchaseButton.setText("00:00:00");
                timers.cancel();
                timers = null;
            }
            return true;
        }
    });
    private ProgressView mProgressView;
    
    public ShortProductPager(Context context) {

        super(context);
    }
    
    @Override
    protected View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.pager_shortproduct, null);
        ViewUtils.inject(this, view);
        purchaseButton.setOnClickListener(this);
        mProgressView = (ProgressView) view.findViewById(R.id.View_progress);
        mProgressView.setWithText(false);
        // Both start equal, so the delta in the status 1 branch is zero until a server time
        // arrives.
        currentTimeStamp = System.currentTimeMillis();
        localTimeStamp = currentTimeStamp;
        return view;
    }
    
    @Override
    public void initData() {

        // Either branch makes the same request, so every call, including the one from a finished
        // countdown, refetches the product.
        if (datasource == null) {
            shortInvestProductRequest();
        } else {
            shortInvestProductRequest();
        }
    }
    
    private void shortInvestProductRequest() {

        if (productService == null) {
            productService = new ProductService(ct);
        }
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {

                // A failure only shows the body as a toast, when there is one; the layout and
                // timestamps stay as they were.
                if (responseString != null) {
                    showToast(responseString);
                }
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String responseString) {

                // The layout changes only on status 200 with a body whose error code is 0.
                if (statusCode == 200 && responseString != null) {
                    LogUtils.v(responseString);
                    Gson gson = new Gson();
                    JsonResult result = gson.fromJson(responseString,
                            JsonResult.class);
                    if (result != null
                            && result.getErrorCode() == 0) {
                        currentTimeStamp = result.getTimeStamp();
                        // Recorded together with the server time so the later delta measures only
                        // the time since this response.
                        localTimeStamp = System.currentTimeMillis();
                        datasource = GsonUtils.changeGsonToBean(gson,
                                result.getData(), ShortProduct.class);
                        setProductLayoutWithData();
                    }
                }
            }
        };
        productService.getShortProducts(handler);
    }
    
    private void setProductLayoutWithData() {

        if (datasource != null) {
            yearRateText.setText(datasource.getYieldRate());
            investTipsText.setText("可购份额（元）");
            // Status -1 clears the amount and disables the button, 0 enables it, 1 starts a
            // countdown; any other status leaves the layout unchanged.
            switch (datasource.getStatus()) {
                case -1:
                    // Cancelled so a countdown from an earlier response cannot keep overwriting
                    // the button text.
                    if (timers != null) {
                        timers.cancel();
                        timers = null;
                    }
                    investAmountText.setText("0.00");
                    purchaseButton.setText("已售罄");
                    purchaseButton.setEnabled(false);
                    break;
                case 0:
                    if (timers != null) {
                        timers.cancel();
                        timers = null;
                    }
                    investAmountText.setText(StringUtil
                            .formatLocalCurrency(datasource.getAvailableAmount()));
                    purchaseButton.setText("立即抢购");
                    purchaseButton.setEnabled(true);
                    break;
                case 1:
                    // Time passed since the server timestamp was taken. Remaining = beginTime -
                    // currentTimeStamp - delta, e.g. 1000000 - 990000 - 2000 = 8000 ms, which
                    // equals beginTime minus server time now.
                    long deltaStamp = System.currentTimeMillis()
                            - localTimeStamp;
                    purchaseButton.setText(StringUtil
                            .formatCountDownTime(datasource.getBeginTime()
                                    - currentTimeStamp - deltaStamp));
                    purchaseButton.setEnabled(false);
                    investAmountText.setText(StringUtil
                            .formatLocalCurrency(datasource.getAvailableAmount()));
                    if (timers != null) {
                        timers.cancel();
                        timers = null;
                    }
                    // Counts the same remaining milliseconds down, ticking once a second. A begin
                    // time the server had passed when it sent the product starts no timer, as a
                    // refetch would bring back the same status.
                    timers = new CountDownTimer(datasource.getBeginTime()
                            - deltaStamp - currentTimeStamp, 1000) {// millisInFuture
                                                              // =
                                                              // 倒计时总时间(如60S)
                                                              // ,countDownInterval
                                                              // = 隔多少时间(如1S)执行一次方法onTick
                        
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Only positive remaining times are posted; the Handler runs
                            // handleMessage on the thread that created the pager, which sets the
                            // button text.
                            if (millisUntilFinished > 0) {
                                timerHandler.obtainMessage(0,
                                        millisUntilFinished).sendToTarget();
                            }
                        }
                        
                        @Override
                        public void onFinish() {

                            // initData fetches the product again, and the new status decides
                            // whether a fresh timer starts.
                            purchaseButton.setText("00:00:00");
                            // 倒计时结束后重新获取数据
                            initData();
                            if (timers != null) {
                                timers.cancel();
                                timers = null;
                            }
                        }
                    };
                    if (datasource.getBeginTime() > currentTimeStamp) {
                        timers.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    protected void processClick(View v) {

        if (v.getId() == R.id.Bt_purchase) {
            // Request code 3001 goes to the hosting activity's onActivityResult; ct must be a
            // BaseActivity or the cast throws ClassCastException.
            Intent intent = new Intent(ct, ProductDetailsActivity.class);
            intent.putExtra("SHORTPRODUCT", datasource);
            ((BaseActivity)ct).startActivityForResult(intent,
                    3001);
        }
    }
}
