/*
 * Inflates the first guide page's layout and injects its views; it handles no clicks and loads no
 * data.
 */
package com.melrotec.Activity.Guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

/**
 * 引导页第一页
 */
public class GuideFirstFragment extends BaseFragment
{
	/**
	 * Its type is this class's own nested guideDelegate, separate from the interface GuideActivity
	 * implements.
	 */
	public guideDelegate delegate;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container)
	{
		View view = inflater.inflate(R.layout.fragment_guide_first,null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void processClick(View v)
	{
		
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{

	}
	
	//定义向activity通信的接口
	public interface guideDelegate {
        /**
         * Takes an action code such as GuideActivity.ACTION_OK.
         */
        void guideSelectAction(int action);
    }

}
