/*
 * Shows the last guide page with a start button and a register button, and reports which one was
 * tapped to the delegate as GuideActivity.ACTION_OK or ACTION_CANCEL. GuideActivity sets delegate
 * before the pager shows this page.
 */
package com.melrotec.Activity.Guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

/**
 * 引导页第四页
 */
public class GuideForthFragment extends BaseFragment
{
	public guideDelegate delegate;
	@ViewInject(R.id.Bt_register)
	private Button Bt_register;
	@ViewInject(R.id.Bt_start)
	private Button Bt_start;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_guide_forth,null);
		ViewUtils.inject(this, view);
		// The fragment is the listener for both buttons, and processClick tells them apart by view
		// id.
		Bt_start.setOnClickListener(this);
		Bt_register.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{

	}

	@Override
	protected void processClick(View v)
	{
		int viewId = v.getId();
		switch (viewId)
		{
		// With a null delegate, a tap on either button does nothing.
		case R.id.Bt_start:
			// 点击按钮，进入首页
			if(delegate!=null)
			{
				delegate.guideSelectAction(GuideActivity.ACTION_OK);
			}
			
			break;

		case R.id.Bt_register:
			// 点击按钮，进入注册页
			if(delegate!=null)
			{
				delegate.guideSelectAction(GuideActivity.ACTION_CANCEL);
			}
			break;

		default:
			break;
		}
	}
	
	//定义向activity通信的接口
	public interface guideDelegate {
        /**
         * GuideActivity implements this interface; each of the other guide pages declares its own
         * interface with the same name.
         */
        void guideSelectAction(int action);
    }

}
