/*
 * Lists the investment products passed in under the "INVEST" intent extra as a grid of term cells.
 * The user can pick one whose status is 3, and the summary views then show that product's
 * remaining amount, profit dates and a day number. The adapter's selectedPosition is the state
 * every path shares: getView auto-selects the first status-3 row it renders while nothing is
 * chosen, and onItemClick replaces that choice. processClick reads it to open the config screen,
 * the debt or guarantee description screen, or the investor list fragment. initData uses the grid
 * that loadView looks up, so loadView must already have run.
 */
package com.melrotec.Activity.Products;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.InvestHistory.InvestorListFragment;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;
import com.melrotec.Utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InvestDeadlineActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.Relative_debtInfo)
	private RelativeLayout debtInfoLayout;
	@ViewInject(R.id.Relative_profitGuarantee)
	private RelativeLayout profitGuaranteeLayout;
	@ViewInject(R.id.Relative_investHistory)
	private RelativeLayout investHistoryLayout;
	@ViewInject(R.id.Tv_availableAmount)
	private TextView availableAmountText;
	@ViewInject(R.id.Tv_profitBeginTime)
	private TextView profitBeginText;
	@ViewInject(R.id.Tv_profitEndTime)
	private TextView profitEndText;
	private GridView mGirdView;
	/**
	 * Starts as an empty list, but initData replaces it with the intent extra, so it is null when
	 * that extra is missing.
	 */
	private List<InvestProduct> productData = new ArrayList<InvestProduct>();
	private MyAdapter mAdapter;
	private Button Bt_next;
	private TextView Tv_DateNumber;
	private RelativeLayout Rl_deadline;
	/**
	 * Holds the text last shown in Tv_DateNumber, which is always the selected position plus 7.
	 */
	private String DateNumber;
	
	@Override
	protected View loadView() {
		View view = LinearLayout.inflate(ct,
				R.layout.activity_invest_deadline, null);
		// Injection fills the @ViewInject fields from this inflated view, so it must come before
		// the setOnClickListener calls on debtInfoLayout and the other two layouts below.
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);
		TextView barTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
		barTitle.setText("请选择投资期限(天)");
		RelativeLayout leftLayout = (RelativeLayout) view
				.findViewById(R.id.bar_Relative_Left);
		leftLayout.setOnClickListener(this);
		ImageView leftImage = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
		leftImage.setImageResource(R.drawable.button_back);
		mGirdView = (GridView) view.findViewById(R.id.gridView);
		mGirdView.setOnItemClickListener(this);
		Bt_next = (Button) view.findViewById(R.id.Bt_next);
		Bt_next.setOnClickListener(this);
		Tv_DateNumber = (TextView) view.findViewById(R.id.Tv_DateNumber);
		debtInfoLayout.setOnClickListener(this);
		profitGuaranteeLayout.setOnClickListener(this);
		investHistoryLayout.setOnClickListener(this);
		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initData(Bundle savedInstanceState) {
		productData = (List<InvestProduct>) getIntent().getSerializableExtra(
				"INVEST");
		// Without the extra no adapter is created and mAdapter stays null, so the grid stays
		// empty.
		if (productData != null) {
			mAdapter = new MyAdapter(ct);
			mGirdView.setAdapter(mAdapter);
		}

	}

	class MyAdapter extends BaseAdapter {

		private Context context;
		/**
		 * -1 means nothing is selected; it changes only through the auto-select in getView and
		 * through setSelectedPosition from onItemClick.
		 */
		private int selectedPosition = -1;

		MyAdapter(Context context) {
			this.context = context;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;

		}

		public int getSelectedPosition() {
			return selectedPosition;

		}

		@Override
		public int getCount() {
			return productData.size();
		}

		@Override
		public Object getItem(int position) {
			return productData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused as they are, and every branch below resets the cell's
			// background and text colour, so colours from a previous row do not carry over.
			if (convertView == null) {
				convertView = LinearLayout
						.inflate(ct, R.layout.item_gridview, null);
			}
			if (productData.size() > position) {
				InvestProduct productObj = productData.get(position);
				// While nothing is chosen, the first rendered row with status 3 becomes the
				// selection and fills the day number and the description rows, so the summary has
				// content before any tap.
				if (selectedPosition == -1
						&& productObj.getInvestStatus() == 3) {
					selectedPosition = position;
					selectAvailableViewWithProduct(productObj, selectedPosition);
				}
				Rl_deadline = (RelativeLayout) convertView
						.findViewById(R.id.Rl_deadline);
				TextView Tv_deadline = (TextView) convertView
						.findViewById(R.id.Tv_deadline);
				TextView Tv_status = (TextView) convertView
						.findViewById(R.id.Tv_status);
				Tv_deadline.setText(productObj.getInvestLifeTime() + "天");
				// Status 2 cells are greyed and labelled not started, status 3 cells are
				// selectable, and any other status is greyed and labelled sold out.
				if (productObj.getInvestStatus() == 2) {
					Rl_deadline.setBackgroundColor(getResources().getColor(
							R.color.lightgrey));
					Tv_deadline.setTextColor(getResources().getColor(
							R.color.radio_textColor_unselected));
					Tv_status.setVisibility(View.VISIBLE);
					Tv_status.setText("未开始");
				} else if (productObj.getInvestStatus() == 3 || productObj.getInvestStatus() == 2) {
					if (selectedPosition == position) {
						Tv_deadline.setTextColor(getResources().getColor(
								R.color.white));
						Rl_deadline.setBackgroundColor(getResources().getColor(
								R.color.radio_textColor_selected));
						// The summary views belong to the activity, so they are written while the
						// selected cell is being bound; the remaining amount is total minus
						// invested, e.g. 10000 - 2500 gives 7500 before formatting.
						availableAmountText.setText(StringUtil.formatLocalCurrency(productObj.getInvestTotalAmount()-productObj.getInvestAmount()));
						profitBeginText.setText(StringUtil.formatUnixTime(productObj.getProfitStartTime(), "yyyy-MM-dd"));
						profitEndText.setText(StringUtil.formatUnixTime(productObj.getProfitEndTime(), "yyyy-MM-dd"));
						// This matches what selectAvailableViewWithProduct writes: position 0
						// shows 7 and position 3 shows 10.
						DateNumber=String.valueOf(position + 7);
						Tv_DateNumber.setText(DateNumber);
					} else {
						Rl_deadline.setBackgroundColor(getResources().getColor(
								R.color.white));
						Tv_deadline.setTextColor(getResources().getColor(
								R.color.radio_textColor_unselected));
					}
				} else {
					Rl_deadline.setBackgroundColor(getResources().getColor(
							R.color.lightgrey));
					Tv_deadline.setTextColor(getResources().getColor(
							R.color.radio_textColor_unselected));
					Tv_status.setVisibility(View.VISIBLE);
					Tv_status.setText("售罄");
				}
			}
			return convertView;
		}

	}

	@Override
	protected void onPause() {
		// The page name must match the one in onResume so that the analytics start and end calls
		// pair up.
		MobclickAgent.onPageEnd("ekztqp");
		super.onPause();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ekztqp");
		super.onResume();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.Bt_next:
			// Every action below indexes productData with the selected position, so it needs a
			// non-empty list and a selection; the null test runs first, so mAdapter is not read
			// when initData skipped creating it.
			if (productData == null || productData.size() == 0 || mAdapter.getSelectedPosition() < 0)
				break;
			// The event id is the prefix followed by the selected position and "1", e.g. position
			// 2 appends "21".
			MobclickAgent.onEvent(ct, "ekzrqqru" + mAdapter.getSelectedPosition()+"1", "0#");
			InvestProduct obj = productData.get(mAdapter
					.getSelectedPosition());
			Intent intent = new Intent(ct, InvestConfigActivity.class);
			intent.putExtra("PRODUCT", obj);
			startActivity(intent);
			break;
		case R.id.Relative_debtInfo:
			if (productData == null || productData.size() == 0 || mAdapter.getSelectedPosition() < 0)
				break;
			MobclickAgent.onEvent(ct, "ekzrqzqu" + mAdapter.getSelectedPosition()+"1", "0#");
			// The same screen serves both the debt and the guarantee pages: the ACTION extra picks
			// which, URL carries the product's description and POSITION carries the selected
			// index.
			Intent debtIntent = new Intent(ct, ZQInformationActivity.class);
			debtIntent.putExtra("URL",
					productData.get(mAdapter.getSelectedPosition())
							.getDebtDescription());
			debtIntent.putExtra("POSITION", mAdapter.getSelectedPosition());
			debtIntent.putExtra("ACTION", ZQInformationActivity.DEBT);
			startActivity(debtIntent);
			break;
		case R.id.Relative_profitGuarantee:
			if (productData == null || productData.size() == 0 || mAdapter.getSelectedPosition() < 0)
				break;
			MobclickAgent.onEvent(ct, "ekzrqbxu" + mAdapter.getSelectedPosition()+"1");
			Intent profitintent = new Intent(ct, ZQInformationActivity.class);
			profitintent.putExtra("URL",
					productData.get(mAdapter.getSelectedPosition())
							.getGuaranteeDescription());
			profitintent.putExtra("ACTION", ZQInformationActivity.PROFIT_GUARANTEE);
			profitintent.putExtra("POSITION", mAdapter.getSelectedPosition());
			startActivity(profitintent);
			break;
		case R.id.Relative_investHistory:
			if (productData == null || productData.size() == 0 || mAdapter.getSelectedPosition() < 0)
				break;
			// The investor history opens as a fragment inside this activity and gets the product's
			// investId as its argument.
			InvestorListFragment fragment = new InvestorListFragment();
			MobclickAgent.onEvent(ct, "ekzrqjlu" + mAdapter.getSelectedPosition()+"1");
			Bundle bundle = new Bundle();
			bundle.putLong("investId", productData.get(mAdapter.getSelectedPosition()).getInvestId());
			fragment.setArguments(bundle);
			addFragment(fragment, "InvestorListFragment", true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Only status 3 products can be picked, and taps on other cells change nothing. Calling
		// notifyDataSetChanged after storing the new position rebinds the visible cells, which
		// moves the highlight and rewrites the amount and date summary.
		if (productData.size() > position) {
			InvestProduct productObj = productData.get(position);
			if (productObj.getInvestStatus() == 3) {
				selectAvailableViewWithProduct(productObj, position);
				MobclickAgent.onEvent(ct, "ekzrqxzu" + position+"1");
				mAdapter.setSelectedPosition(position);
				mAdapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Writes the day number for the position, then hides the debt or guarantee row when that
	 * description is null and shows it otherwise.
	 */
	private void selectAvailableViewWithProduct(InvestProduct obj, int position) {
		DateNumber=String.valueOf(position + 7);
		Tv_DateNumber.setText(DateNumber);
		if (obj.getDebtDescription() == null)
			debtInfoLayout.setVisibility(View.GONE);
		else
			debtInfoLayout.setVisibility(View.VISIBLE);
		if (obj.getGuaranteeDescription() == null)
			profitGuaranteeLayout.setVisibility(View.GONE);
		else
			profitGuaranteeLayout.setVisibility(View.VISIBLE);
	}
}
