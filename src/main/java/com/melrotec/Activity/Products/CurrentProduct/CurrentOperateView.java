/*
 * Bar with buy and sell buttons for a current product, embedded in a BaseActivity. A click passes
 * through setDealAction, which first routes users who are not logged in to login and users with no
 * identity to real-name account opening. Buying then opens the roll-in screen when auto transfer
 * is on, or otherwise pushes the authorization fragment. Selling opens the roll-out screen. The
 * three public callback fields supply the extras that go into those intents, and each one is
 * optional.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.R;

import java.io.Serializable;

/**
 * Function: 活期购买出借操作
 */

public class CurrentOperateView extends LinearLayout implements View.OnClickListener {

    /**
     * Action codes passed from onClick to setDealAction.
     */
    public static final int BUY = 0;
    public static final int SALE = 1;

    private Context mContext;
    private Button mBuyButton;
    private Button mSaleButton;

    public CurrentDataDelegate delegate;
    public CurrentToAccountTime toAccountTime;
    public CurrentResidueAmount residueAmount;

    public CurrentOperateView(Context context) {
        this(context, null);
    }

    public CurrentOperateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated without a parent and then added with MATCH_PARENT size, so the inner
     * layout fills this view.
     */
    public CurrentOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = LinearLayout.inflate(context, R.layout.layout_current_operator, null);
        mBuyButton = (Button) view.findViewById(R.id.Btn_buyCurrent);
        mSaleButton = (Button) view.findViewById(R.id.Btn_saleCurrent);

        // Clicks are only wired for buttons found in the layout; setOperationStatus assumes both
        // exist.
        if (mBuyButton != null) {
            mBuyButton.setOnClickListener(this);
        }
        if (mSaleButton != null) {
            mSaleButton.setOnClickListener(this);
        }
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置买入和卖出按钮状态
     * 
     * @param buy
     *            true 买入变为可用，false 买入变为不可用
     * @param sale
     *            true 卖出变为可用，false 卖出变为不可用
     */
    public void setOperationStatus(boolean buy, boolean sale) {

        // Enabling or disabling each button also switches its text colour: orange for buy, blue
        // for sell, and gray when disabled.
        if (buy) {
            mBuyButton.setEnabled(true);
            mBuyButton.setTextColor(getResources().getColor(R.color.color_darkOrange));
        } else {
            mBuyButton.setEnabled(false);
            mBuyButton.setTextColor(getResources().getColor(R.color.color_darkGray));
        }

        if (sale) {
            mSaleButton.setEnabled(true);
            mSaleButton.setTextColor(getResources().getColor(R.color.color_dodgerBlue));
        } else {
            mSaleButton.setEnabled(false);
            mSaleButton.setTextColor(getResources().getColor(R.color.color_darkGray));
        }
    }

    @Override
    public void addView(View child) {
        // Each addView overload only forwards to LinearLayout.
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        if (vId == R.id.Btn_buyCurrent) {
            setDealAction(BUY);
        } else if (vId == R.id.Btn_saleCurrent) {
            setDealAction(SALE);
        }
    }

    /**
     * The mContext cast to BaseActivity requires this view to live inside a BaseActivity; any
     * other context makes it throw ClassCastException.
     */
    protected void setDealAction(int type) {

        UserInfo users = BaseApplication.getApp().getUserInfo();
        // A missing user or a uid of 0 or below counts as logged out, so the login screen starts
        // with request code 10001.
        if (users == null || users.getUid() <= 0) {
            Intent intent = new Intent(mContext, LoginFragmentActivity.class);
            ((BaseActivity) mContext).startActivityForResult(intent, 10001);
        } else {
            // A logged-in user with no identity value is sent to real-name account opening before
            // any buy or sell.
            if(users == null || users.getIdentify() == null){
                Intent i = new Intent(mContext, OpenRealNameAccountActivity.class);
                mContext.startActivity(i);
            }else {
                if (type == BUY) {
					// Buying needs auto transfer. Without it, the authorization fragment is pushed
					// instead of the roll-in screen.
					if(users.isAutoTransfer()){
						Intent mIntent = new Intent(mContext, CurrentRollInActivity.class);
						// Each extra is added only if its provider is set, so the roll-in screen
						// may receive any subset of the id, the to-account time and the remaining
						// amount.
						if (delegate != null) {
							mIntent.putExtra("INVESTID", delegate.getCurrentInvestId());
						}
						if (toAccountTime != null) {
							mIntent.putExtra("TOACCOUNTTIME", toAccountTime.getCurrentToAccountTime());
						}
						if (residueAmount != null) {
							mIntent.putExtra("RESIDUEAMOUNT", residueAmount.getCurrentResidueAmount());
						}
						((BaseActivity) mContext).startActivityForResult(mIntent, 10003);
					}else{
						CurrentOpenAutoTransferFragment mFragment=new CurrentOpenAutoTransferFragment();
						((BaseActivity) mContext).addFragment(mFragment, "CurrentOpenAutoTransferFragment", true);
					}
                } else if (type == SALE) {
                    Intent mIntent = new Intent(mContext, CurrentRollOutActivity.class);
                    if (delegate != null) {
                        // Selling passes the delegate's parameter at index 1 under
                        // "CurrentProductAccount" and starts the screen with request code 10004.
                        mIntent.putExtra("CurrentProductAccount", delegate.getParameterWithIndex(1));
                    }
                    ((BaseActivity) mContext).startActivityForResult(mIntent, 10004);
                }
            }

        }
    }

    /**
     * 当前产品id代理
     */
    public interface CurrentDataDelegate {
        /**
         * Provides the product id for a buy, and an indexed Serializable value; setDealAction only
         * asks for index 1.
         */
        long getCurrentInvestId();
        Serializable getParameterWithIndex(int parameterIndex);
    }
    public interface CurrentToAccountTime {
        /**
         * Supplies the time sent as "TOACCOUNTTIME" when buying.
         */
        long getCurrentToAccountTime();
    }
    public interface CurrentResidueAmount {
        /**
         * Supplies the amount sent as "RESIDUEAMOUNT" when buying.
         */
        double getCurrentResidueAmount();
    }
}
