/*
 * Shows an email verification screen built on the fragment_unbindcard layout with its own title.
 * Only the back bar is wired up, and it clears every fragment from the host activity. initData
 * does nothing.
 */
package com.melrotec.Activity.Account.Security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

public class EmailAuthenticationFragment extends BaseFragment{

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_unbindcard, null);
        // Injection runs over this view, but this class has no annotated fields for it to fill.
        ViewUtils.inject(this, view);
        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("邮箱验证");
        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                ((BaseActivity) ct).removeAllFragment();
                break;

            default:
                break;
        }
    }

}
