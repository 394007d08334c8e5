/*
 * Hosts a four-page ViewPager of reward lists, with a row of four tab buttons and a sliding
 * indicator bar under them. loadView builds the pages in a fixed order whose indices match the
 * ADDINSTEREST to EXPERIENCE constants. Tab clicks and page swipes both go through
 * setButtonStatus. That method keeps the pager item, the button colours, the bar offset and
 * selectedStatus in step, and asks the chosen page to load its data. The public userService field
 * starts null here and is filled in lazily by the pages that share it.
 */
package com.melrotec.Activity.Account.Discount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Framework.AppFragmentPagerAdapter;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DiscountActivity extends BaseActivity {

	@ViewInject(R.id.Bt_addInsterest)
	private Button addInsterestButton;
	@ViewInject(R.id.Bt_discount)
	private Button discountButton;
	@ViewInject(R.id.Bt_cashDiscount)
	private Button cashDiscountButton;
	@ViewInject(R.id.Bt_experienceDiscount)
	private Button experienceButton;
	@ViewInject(R.id.ViewPager_discount)
	private ViewPager discountViewPager;

	/**
	 * Tab indices. Each must equal the position of its fragment in the list built in loadView,
	 * because setButtonStatus uses the same number as the pager item and as the list index.
	 */
	private final int ADDINSTEREST = 0;
	private final int REDPACKET = 1;
	private final int CASHDISCOUNT = 2;
	private final int EXPERIENCE = 3;
	/**
	 * Starts on the first tab. Until another tab is chosen, setButtonStatus(ADDINSTEREST, ...)
	 * returns early, so it neither recolours the tabs nor calls that page's initData.
	 */
	private int selectedStatus = ADDINSTEREST;

	private DiscountFragmentPagerAdapter adapter;

	private View View_redbar;
	
	/**
	 * Shared request service, left null here. A page fragment creates it on first use by casting
	 * its context to this activity.
	 */
	public UserService userService;
	
	@Override
	protected View loadView() {
		View contentView = LinearLayout.inflate(ct, R.layout.activity_discount,
				null);
		// Injection must run before any @ViewInject field below is touched, otherwise the buttons
		// and the pager would still be null.
		ViewUtils.inject(this, contentView);

		((TextView) contentView.findViewById(R.id.bar_Tv_Title)).setText("\u5956\u52b1\u7ba1\u7406");
		RelativeLayout backLayout = (RelativeLayout) contentView.findViewById(R.id.bar_Relative_Left);
		backLayout.setOnClickListener(this);
		ImageView backImage = (ImageView) contentView.findViewById(R.id.bar_Imgv_Left);
		backImage.setImageResource(R.drawable.button_back);

		View_redbar = contentView.findViewById(R.id.View_redbar);
		// The order of these adds fixes which fragment each tab constant selects and which class
		// setButtonStatus casts each index to.
		List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		fragmentList.add(new AddInsterestFragment());
		fragmentList.add(new DiscountFragment());
		fragmentList.add(new CashDiscountFragment());
		fragmentList.add(new experienceDiscountFragment());

		adapter = new DiscountFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentList);
		discountViewPager.setAdapter(adapter);

		discountButton.setOnClickListener(this);
		addInsterestButton.setOnClickListener(this);
		cashDiscountButton.setOnClickListener(this);
		experienceButton.setOnClickListener(this);

		// A swipe reports the new position and goes through the same path as a tab click, with
		// smooth scrolling requested. If the position is already selected, nothing happens.
		discountViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setButtonStatus(position, true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		return contentView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	/**
	 * Holds the page list by reference. setButtonStatus reads adapter.list directly to reach a
	 * page's initData.
	 */
	protected class DiscountFragmentPagerAdapter extends
			AppFragmentPagerAdapter {
		List<BaseFragment> list;

		public DiscountFragmentPagerAdapter(FragmentManager fm,
				List<BaseFragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int index) {
			return list.get(index);
		}

		@Override
		protected String getTag(int position) {
			// The page tag is simply the index as text, for example "2" for the third page.
			return position + "";
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	@Override
	protected void processClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.Bt_addInsterest:
			// Clicks pass false, so the pager jumps straight to the page without smooth scrolling.
			setButtonStatus(ADDINSTEREST, false);
			addInsterestButton.postInvalidate();
			break;
		case R.id.Bt_discount:
			setButtonStatus(REDPACKET, false);
			discountButton.postInvalidate();
			break;
		case R.id.Bt_cashDiscount:
			setButtonStatus(CASHDISCOUNT, false);
			cashDiscountButton.postInvalidate();
			break;
		case R.id.Bt_experienceDiscount:
			setButtonStatus(EXPERIENCE, false);
			experienceButton.postInvalidate();
			break;
		// The left side of the title bar closes this screen.
		case R.id.bar_Relative_Left://返回
			DiscountActivity.this.finish();
			break;
		}
	}

	/**
	 * 针对不同状态进行不同界面的更新
	 */
	protected void setButtonStatus(int status, boolean isAnimal) {
		// Reselecting the current tab does nothing: no reload, no analytics event and no
		// recolouring.
		if(selectedStatus == status){
			return;
		}
		discountViewPager.setCurrentItem(status, isAnimal);
		// Every tab is assumed to be as wide as the first button, so the bar moves by a whole
		// multiple of that width. For example, 180 px tabs put index 2 at 360 px.
		int tabWidth = addInsterestButton.getWidth();
		switch (status) {
		case ADDINSTEREST:
			MobclickAgent.onEvent(ct, "mjlglcu01");
			discountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			addInsterestButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
			cashDiscountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			experienceButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			View_redbar.setTranslationX(tabWidth * 0);

			// This cast depends on the list order from loadView. initData on the chosen page
			// decides for itself whether to fetch data; DiscountFragment fetches only when its
			// list is empty.
			AddInsterestFragment addInsterestFragment = (AddInsterestFragment) adapter.list
					.get(0);
			addInsterestFragment.initData(null);
			break;
		case REDPACKET:
			MobclickAgent.onEvent(ct, "mjlglcu02");
			discountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
			addInsterestButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			cashDiscountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			experienceButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			View_redbar.setTranslationX(tabWidth * 1);

			DiscountFragment discountFragment = (DiscountFragment) adapter.list
					.get(1);
			discountFragment.initData(null);
			break;
		case CASHDISCOUNT:
			MobclickAgent.onEvent(ct, "mjlglcu03");
			discountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			addInsterestButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			cashDiscountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
			experienceButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			View_redbar.setTranslationX(tabWidth * 2);

			CashDiscountFragment cashDiscountFragment = (CashDiscountFragment) adapter.list
					.get(2);
			cashDiscountFragment.initData(null);
			break;
		// Unlike the other three tabs, this one records no analytics event.
		case EXPERIENCE:
			discountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			addInsterestButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			cashDiscountButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
			experienceButton
					.setTextColor(getResources().getColor(R.color.radio_textColor_selected));
			View_redbar.setTranslationX(tabWidth * 3);

			experienceDiscountFragment experienceFragment = (experienceDiscountFragment) adapter.list
					.get(3);
			experienceFragment.initData(null);
			break;
		}
		// Recorded only after all the updates, so the early-return check compares against the last
		// fully applied tab.
		selectedStatus = status;

	}


	@Override
	public void onResume() {
		// Page-view tracking starts here and ends in onPause under the same key, so the two calls
		// stay paired.
		MobclickAgent.onPageStart("mjlglp");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("mjlglp");
		super.onPause();
	}
}
