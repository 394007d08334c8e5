/*
 * Shows a one-section table of banks with their per-transaction, daily and monthly recharge
 * limits, built from values fixed in this class rather than loaded from anywhere. initView
 * inflates the layout, injects the table and makes this fragment its delegate. initData then fills
 * dataList and asks the table to redraw, so it relies on initView having run first. The table
 * calls back into the count and item-view methods, which read dataList and itemImage by the same
 * position. The back area clears every fragment from the host activity.
 */
package com.melrotec.Activity.Account.FundHistory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.BankCard;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.Utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @注释 支持银行及限额
 *
 */
public class RechargeLimitFragment extends BaseFragment implements
		ESTableView.ESTableViewDelegate {

	@ViewInject(R.id.ES_tableView_limit)
	private ESTableView esTableView;
	// 数据源
	private List<BankCard> dataList = new ArrayList<BankCard>();
	/**
	 * Logo resource ids in the same order as the cases in initBankList, because
	 * getESTableViewItemView picks the logo by list position. The array needs at least as many
	 * entries as dataList (13 each here), or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	private int[] itemImage = { R.mipmap.bank_gongshang,
			R.mipmap.bank_jianshe, R.mipmap.bank_zhaoshang,

	R.mipmap.bank_china, R.mipmap.bank_guangda, R.mipmap.bank_xingye,
			R.mipmap.bank_guangfa,

			R.mipmap.bank_pufa, R.mipmap.bank_minsheng,
			R.mipmap.bank_zhongxin,
			R.mipmap.bank_pingan, R.mipmap.bank_huaxia, R.mipmap.bank_guangzhou };

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_recharge_limit, null);
		// Fills the @ViewInject field esTableView from this view; it stays null until this runs,
		// so the delegate assignment below must come after it.
		ViewUtils.inject(this, view);
		((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("支持银行及限额");

		RelativeLayout backLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		// The fragment is its own click listener, so taps on the back area arrive in processClick.
		backLayout.setOnClickListener(this);

		ImageView backImg = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		backImg.setImageResource(R.drawable.button_back);

		// From here on the table asks this fragment for its section and row counts and views.
		esTableView.delegate = this;
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// 添加假数据
		initBankList();
	}

	/**
	 * Back removes all fragments from the host, not only this one, and casts ct to BaseActivity,
	 * so the host must be one.
	 */
	@Override
	protected void processClick(View v) {
		// 返回
		if (v.getId() == R.id.bar_Relative_Left) {
			((BaseActivity) ct).removeAllFragment();
		}
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
		// Row count for the single section; sectionPosition is ignored because every bank sits in
		// that section.
		return dataList.size();
	}

	@Override
	public View getESTableViewItemView(ESTableView tableView,
			View convertView, int sectionPosition, int position, ViewGroup parent) {
		// Reuses a recycled row when the table passes one; otherwise it inflates a new row with no
		// parent.
		if (convertView == null) {
			convertView = LinearLayout.inflate(ct, R.layout.item_recharge_limit,
					null);
		}
		TextView Tv_bankName = (TextView) convertView
				.findViewById(R.id.Tv_bankName);
		TextView Tv_dealLimit = (TextView) convertView
				.findViewById(R.id.Tv_dealLimit);
		TextView Tv_dayLimit = (TextView) convertView
				.findViewById(R.id.Tv_dayLimit);
		TextView Tv_monthLimit = (TextView) convertView
				.findViewById(R.id.Tv_monthLimit);
		ImageView Imgv_bank = (ImageView) convertView
				.findViewById(R.id.Imgv_bank);

		// Position indexes straight into dataList, which works because one section holds every
		// entry.
		BankCard limitObj = dataList.get(position);
		Tv_bankName.setText(limitObj.getBankName());
		Tv_dealLimit.setText("单笔限额"
				+ StringUtil.formatLocalCurrency(limitObj.getDealLimit()) + "元");
		Tv_dayLimit.setText("单日限额"
				+ StringUtil.formatLocalCurrency(limitObj.getDayLimit()) + "元");

		// 如果为1表示单月限额无上限
		if (1 == limitObj.getMonthLimit()) {
			Tv_monthLimit.setText("单月限额无上限");
		} else {
			// Any other value is printed as an amount. For example, a month limit of 100000 shows
			// the month label, then 100000 formatted by formatLocalCurrency, then the currency
			// suffix. None of the fixed entries uses the value 1.
			Tv_monthLimit.setText("单月限额"
					+ StringUtil.formatLocalCurrency(limitObj.getMonthLimit())
					+ "元");
		}
		// Position 0 gets the first logo, which matches case 0 of initBankList, and so on down the
		// list.
		Imgv_bank.setImageResource(itemImage[position]);
		return convertView;
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
		// All banks are in one section, so the section view is just an empty placeholder View.
		return 1;
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView,
			View convertView, int sectionPosition, ViewGroup parent) {
		return new View(ct);
	}

	/**
	 * Taps on sections and rows do nothing on this page.
	 */
	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {

	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition,
			int position) {

	}

	/**
	 * Builds one BankCard per index 0 to 12 in order, sets its type to the index and fills its
	 * name and limits through the switch. Each card is added before its fields are set, which
	 * works because the list holds the same object. The refresh at the end makes the table re-read
	 * the counts.
	 */
	private void initBankList() {
		// Each number here must match a case below and a slot in itemImage.
		int[] itemInt = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
		for (int i : itemInt) {
			BankCard limit = new BankCard();
			dataList.add(limit);
			limit.setType(i);
			switch (i) {
			case 0:
				limit.setBankName("工商银行");
				limit.setDealLimit(10000);
				limit.setDayLimit(20000);
				limit.setMonthLimit(20000);
				break;
			case 1:
				limit.setBankName("建设银行");
				limit.setDealLimit(5000);
				limit.setDayLimit(10000);
				limit.setMonthLimit(50000);
				break;
			case 2:
				limit.setBankName("招商银行");
				limit.setDealLimit(5000);
				limit.setDayLimit(5000);
				limit.setMonthLimit(5000);
				break;
			case 3:
				limit.setBankName("中国银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 4:
				limit.setBankName("光大银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 5:
				limit.setBankName("兴业银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 6:
				limit.setBankName("广发银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 7:
				limit.setBankName("浦发银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(20000);
				limit.setMonthLimit(100000);
				break;
			case 8:
				limit.setBankName("民生银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 9:
				limit.setBankName("中信银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 10:
				limit.setBankName("平安银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 11:
				limit.setBankName("华夏银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			case 12:
				limit.setBankName("广州银行");
				limit.setDealLimit(20000);
				limit.setDayLimit(50000);
				limit.setMonthLimit(100000);
				break;
			// Not reached for the indices listed above.
			default:
				break;
			}
		}
		// 刷新表格
		esTableView.refreshTableView();
	}
}
