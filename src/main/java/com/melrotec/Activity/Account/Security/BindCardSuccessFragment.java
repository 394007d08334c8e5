/*
 * Shown after a bank card is bound. It sends FINANCE_ACCOUNT and FINANCE_USER broadcasts and tells
 * the host SecurityActivity to refresh, so the host must be a SecurityActivity or the cast fails.
 * It then counts down about four seconds on screen and clears all fragments when the count ends.
 * The timer field is shared with onDestroy, which cancels it and sets it to null so that late
 * callbacks do nothing.
 */
package com.melrotec.Activity.Account.Security;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

public class BindCardSuccessFragment extends BaseFragment {
    private TextView Tv_timedown;
    private CountDownTimer timer;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_bindcard_success, null);
        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("绑定银行卡");
        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);
        Tv_timedown = (TextView) view.findViewById(R.id.Tv_timedown);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The broadcasts and the refresh run once, on setup, before the countdown starts.
        Intent mIntent=new Intent();
        mIntent.setAction("FINANCE_ACCOUNT");
        ct.sendBroadcast(mIntent);
        Intent zIntent=new Intent();
        zIntent.setAction("FINANCE_USER");
        ct.sendBroadcast(zIntent);
        ((SecurityActivity)ct).onResh();
        // The countdown lasts 4000 ms and ticks every 1000 ms. The shown value is integer
        // division, so 3998 ms left displays "3".
        timer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
                // timer is null only after onDestroy, so this check keeps ticks and the finish
                // from touching a view or host that is going away.
                if(timer!=null){
                    Tv_timedown.setText("" + millisUntilFinished / 1000);
                }
            }
            public void onFinish() {
                if(timer!=null){
                    ((BaseActivity)ct).removeAllFragment();
                }
            }
        };
        timer.start();
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                ((BaseActivity)ct).removeAllFragment();
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel runs after super.onDestroy, and nulling the field makes the null checks in the
        // callbacks take effect.
        timer.cancel();
        timer=null;
    }

}
