/*
 * Shows a bind-bank-card prompt whose hint text gets part of it colored orange-red. The next
 * button starts a YeepayFragment set to the bank card binding mode on the host activity. The back
 * bar clears every fragment from the host. initView must run before initData, because initData
 * reads the hint view that initView looks up.
 */
package com.melrotec.Activity.Account.Security;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotec.Activity.Account.FundHistory.YeepayFragment;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

public class BindBankCardFragment extends BaseFragment {
    private TextView tips;
    private Button bt_next;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_bindbankcard, null);
        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("绑定银行卡");
        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);

        bt_next = (Button) view.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(this);
        tips = (TextView) view.findViewById(R.id.Txt_tips);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The span works on a copy of the layout's hint text, so the TextView has to be inflated
        // before this runs.
        final SpannableStringBuilder style = new SpannableStringBuilder(tips.getText().toString());
        final ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_orangeRed));
        // The span covers indexes 6 through 9, which is four characters because the end index 10
        // is exclusive. The hint must therefore be at least 10 characters long, or setSpan throws.
        style.setSpan(redSpan, 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setText(style);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                YeepayFragment yeepayFragment = new YeepayFragment();
                // The mode is set on the new instance before it is added, so YeepayFragment
                // already has it when its own setup runs.
                yeepayFragment.payType = YeepayFragment.BINDBANKCARD;
                ((BaseActivity) ct).addFragment(yeepayFragment, "YeepayFragment", true);
                break;
            // Back does not pop one level; it clears all fragments the host activity holds.
            case R.id.bar_Relative_Left:

                ((BaseActivity) ct).removeAllFragment();
                break;
            default:
                break;
        }
    }


}
