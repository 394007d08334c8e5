/*
 * Screen that asks the user to turn on automatic bidding authorization. It reuses the
 * activity_current_rollin layout, and the open button pushes a YeepayFragment with payType set to
 * OPENAUTOTRANSFER. The bar's back area removes this fragment from the host BaseActivity.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

/**
 * Function: 开通自动投标授权
 */

public class CurrentOpenAutoTransferFragment extends BaseFragment {


    /**提交申请按钮*/
    private Button Bt_open;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {

        // The layout is inflated without a parent, so the fragment base class is responsible for
        // attaching the returned view.
        View view =LinearLayout.inflate(ct,R.layout.activity_current_rollin,null);

        //标题
        TextView title = (TextView) view.findViewById(R.id.bar_Tv_Title);
        title.setText("开通自动投标授权");

        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);


        Bt_open= (Button) view.findViewById(R.id.Bt_open);
        Bt_open.setOnClickListener(this);

        return view;
    }


    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bar_Relative_Left) {
            ((BaseActivity) ct).removeFragment(this);
        } else if (viewId == R.id.Bt_open) {
            // The payType is set before the fragment is added, so the Yeepay screen knows which
            // operation to start.
            YeepayFragment fragment = new YeepayFragment();
            fragment.payType = YeepayFragment.OPENAUTOTRANSFER;
            ((BaseActivity) ct).addFragment(fragment, "YeepayFragment", true);
        }
    }
}
