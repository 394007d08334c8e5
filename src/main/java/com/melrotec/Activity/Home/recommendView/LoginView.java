/*
 * Panel that shows the user's account totals and one recommended product, and passes investment
 * clicks to a delegate. Account figures arrive through the application's observer channel 1, which
 * initView registers and onDestroy removes. setLayoutWithProduct turns the raw product payload
 * into a typed bean, stores it, and sends it to one of three renderers that set the name, rate,
 * term and button state. A single shared CountDownTimer counts down to a sale start. Its ticks and
 * its finish go through timerHandler, and a finish asks a HomePage delegate to reload the
 * recommendation five seconds later.
 */
package com.melrotec.Activity.Home.recommendView;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrotec.Activity.Home.HomePage;
import com.melrotec.Bean.CommendData;
import com.melrotec.Bean.CurrentProduct;
import com.melrotec.Bean.InvestProduct;
import com.melrotec.Bean.ShortProduct;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.Observer;
import com.melrotec.R;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;

public class LoginView extends ViewGroup implements View.OnClickListener, Observer {

	/**
	 * Receives selectProduct from onClick. When it is a HomePage, timerHandler also uses it to
	 * request a fresh recommendation.
	 */
	public CommendProductDelegate delegate;

	/**
	 * Set when the view is constructed. The countdown code subtracts it and then adds it back, so
	 * the remaining time comes out as the target time minus the current time.
	 */
	public long currentTimeStemp = System.currentTimeMillis();

	private LinearLayout productLayout;

	/**
	 * Inflated layout that holds every child view below. setLayoutWithProduct invalidates it after
	 * redrawing.
	 */
	public View contentView;
	public TextView balanceText;
	public TextView totalProfitText;
	public TextView investAmountText;
	public TextView productNameText;
	public TextView investRateText;
	public ImageView productImageView;
	public TextView investPiecesText;
	public TextView unitText;
	public TextView liftTimeText;
	private TextView availablePieceText;
	public Button investButton;
	/**
	 * Last product passed to setLayoutWithProduct, with its object already replaced by the parsed
	 * bean. onClick sends it to the delegate.
	 */
	private CommendData dataObj;

	public LoginView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

	}

	public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	public LoginView(Context context) {
		this(context, null);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	}

	/**
	 * set Layout with Account
	 * 
	 * @param account
	 */
	public void setLayoutWithAccount(UserAccount account) {

		// A null account leaves the previous figures in place.
		if (account != null) {

			this.totalProfitText.setText(StringUtil.formatLocalCurrency(account
					.getTotalProfit()));
			// The invested figure is the sum of the two amounts, so 2,000 quick plus 8,000
			// invested shows as the currency form of 10,000.
			this.investAmountText.setText(StringUtil
					.formatLocalCurrency(account.getQuickAmount()
							+ account.getInvestTotalAmount()));
			this.balanceText.setText(StringUtil.formatLocalCurrency(account
					.getAvailableAmount()));
		}

	}

	/**
	 * setlayout with product
	 */
	public void setLayoutWithProduct(int datatype, CommendData data) {

		// Null data or a null payload returns before anything is stored, so the previous product
		// and button stay on screen.
		if (data==null||data.getObject()==null) {
			return;
		}

		dataObj = data;

		// In each matched case the payload is replaced in place by the parsed bean, so later
		// clicks hand the delegate a typed object. Codes 2 and 3 both parse an InvestProduct, and
		// setCommonProductView then branches on the bean's own investType. Any other code keeps
		// the raw payload and redraws nothing.
		switch (datatype) {
			case 1:// 量化灵活
				Gson gson = new Gson();
				ShortProduct sProduct=GsonUtils.changeGsonToBean(gson, data.getObject(), ShortProduct.class);
				dataObj.setObject(sProduct);
				this.setShortProductView(sProduct);
				break;
			case 2:// 大赚
			case 3:// 特赚
				Gson gsoninvest = new Gson();
				InvestProduct iProduct=GsonUtils.changeGsonToBean(gsoninvest, data.getObject(), InvestProduct.class);
				dataObj.setObject(iProduct);
				this.setCommonProductView(iProduct);
				break;
			case 10:// 日日盈
				Gson gsoncurrent = new Gson();
				CurrentProduct curProduct=GsonUtils.changeGsonToBean(gsoncurrent, data.getObject(), CurrentProduct.class);
				dataObj.setObject(curProduct);
				this.setCurrentProductView(curProduct);
				break;
		default:
				break;

		}

		contentView.postInvalidate();

	}

	/**
	 * 量化灵活
	 * 
	 * @param mProduct
	 */
	protected void setShortProductView(ShortProduct mProduct) {

		productImageView.setBackgroundResource(R.mipmap.short_able);
		productNameText.setText(getResources().getString(
				R.string.shortProduct));
		productNameText.setTextColor(getResources().getColor(
				R.color.radio_textColor_selected));
		liftTimeText
				.setText("7-30");
		availablePieceText.setText("可购份额（元）");
		investRateText.setText(mProduct.getYieldRate());
		investPiecesText.setText(StringUtil.formatNumber(
				mProduct.getAvailableAmount(), "##############0.00"));
		unitText.setText("天");
		switch (mProduct.getStatus()) {
			case -1://已售罄
				// Overrides the available amount written above.
				this.investPiecesText.setText("0.00");
				this.investButton.setText("已售罄");
				this.investButton.setEnabled(false);
				this.investButton.setBackgroundResource(R.drawable.button_gray);
				break;
			case 0://立即抢购
				this.investButton.setText("立即抢购");
				this.investButton.setEnabled(true);
				this.investButton.setBackgroundResource(R.drawable.button_gray_color);
				break;
			case 1://即将发售
				// The button first shows the time left until beginTime, measured against the
				// current clock. The timer's ticks then replace this text.
				this.investButton.setText(StringUtil.formatCountDownTime(mProduct.getBeginTime()
								- System.currentTimeMillis()));
				this.investButton.setEnabled(false);
				this.investButton.setBackgroundResource(R.drawable.button_gray_color);
				// Only one countdown may run, because every tick writes to the same button. The
				// old timer is cancelled before a new one starts.
				if (timers != null) {
					timers.cancel();
					timers = null;
				}
				
					// deltaStamp plus currentTimeStemp equals the current time, so the duration is
					// beginTime minus now. A start 90,000 ms away gives a 90-second timer that
					// ticks every 1000 ms. A start that has already passed creates no timer, and
					// the button stays disabled.
					long deltaStamp = System.currentTimeMillis()-this.currentTimeStemp;
				
					if (mProduct.getBeginTime() - deltaStamp-currentTimeStemp >= 0) {
						timers = new CountDownTimer(mProduct.getBeginTime() - deltaStamp-currentTimeStemp, 1000) {
							
							@Override
							public void onTick(long millisUntilFinished) {
								// Ticks go through timerHandler rather than touching the button
								// directly, and only while time remains.
								if (millisUntilFinished > 0) {
									// The remaining milliseconds travel as the message's Long obj.
									timerHandler.obtainMessage(1, millisUntilFinished).sendToTarget();
								}
							}
							
							@Override
							public void onFinish() {
								// The zero text is written directly, and the -1 message then
								// schedules the reload.
								investButton.setText("00:00:00");
								timerHandler.obtainMessage(-1).sendToTarget();
								// Clears the shared field so the next render does not try to
								// cancel a finished timer.
								if (timers!=null) {
									timers.cancel();
									timers=null;
								}
							}
						}.start();
					}
				
				break;
			case 6://已完成
			this.investButton.setEnabled(false);
			this.investButton.setText("已完成");
			this.investButton.setBackgroundResource(R.drawable.button_gray);
				break;
		default:
			break;
		}

	}

	/**
	 * 大赚、特赚
	 * 
	 * @param mProduct
	 */
	protected void setCommonProductView(InvestProduct mProduct) {

		// investType picks the layout. Types 1 and 2 set the name, icon and term, and then
		// investStatus sets the button. Any other type skips both, and only the rate and unit at
		// the end are written.
		switch (mProduct.getInvestType()) {

			case 1: {// 大赚
				this.productNameText.setText("大赚");
				this.unitText.setText("期限");
				this.productImageView
						.setBackgroundResource(R.mipmap.middle_able);
				this.productNameText.setTextColor(getResources().getColor(
						R.color.color_money));
				this.liftTimeText.setText("" + mProduct.getInvestLifeTime());
				this.availablePieceText.setText("可购份额（元）");
				// The remaining amount is the total minus the invested amount, so 100,000 total
				// with 40,000 taken shows 60,000.
				this.investPiecesText.setText(StringUtil
						.formatLocalCurrency(mProduct.getInvestTotalAmount()
								- mProduct.getInvestAmount()));
				switch (mProduct.getInvestStatus()) {

					case 1:
					case 2: {// 预热
						// These statuses leave the button disabled with its earlier text until
						// countdown ticks replace it, or keep that text for good when no timer
						// starts.
						this.investButton.setEnabled(false);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray_color);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						long deltaStamp = System.currentTimeMillis()-this.currentTimeStemp;
							// Same arithmetic as the short product: the duration is publishTime
							// minus now.
							if (mProduct.getPublishTime() -deltaStamp-this.currentTimeStemp >= 0) {
								timers = new CountDownTimer(
										mProduct.getPublishTime()
												- deltaStamp-currentTimeStemp, 1000) {

									@Override
									public void onTick(long millisUntilFinished) {
										if (millisUntilFinished > 0) {
											timerHandler.obtainMessage(1,
													millisUntilFinished)
													.sendToTarget();
										}
									}

									@Override
									public void onFinish() {
										investButton.setText("00:00:00");
										timerHandler.obtainMessage(-1)
												.sendToTarget();
										if (timers != null) {
											timers.cancel();
											timers = null;
										}
									}
								}.start();
							}

						break;
					}
					case 3: {
						this.investButton.setEnabled(true);
						this.investButton.setText("立即抢购");
						this.investButton
								.setBackgroundResource(R.drawable.button_gray_color);
						break;
					}

					case 4:
					case 7: {
						this.investButton.setText("已售罄");
						this.investButton.setEnabled(false);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
					case 5: {
						this.investButton.setText("还款中");
						this.investButton.setEnabled(false);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
					case 6: {
						this.investButton.setEnabled(false);
						this.investButton.setText("已完成");
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						this.availablePieceText.setText("可购份额（元）");
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						// Finished products rewrite the remainder in plain number format instead
						// of the currency format used above.
						this.investPiecesText
								.setText(StringUtil.formatNumber(
								mProduct.getInvestTotalAmount()
										- mProduct.getInvestAmount(),
								"#######################0.00"));
						break;

					}
				default:
					break;
				}

				break;
			}
			case 2: {// 特赚
				this.productNameText.setText("特赚");
				this.unitText.setText("期限");
				this.productImageView
						.setBackgroundResource(R.mipmap.long_able);
				this.productNameText.setTextColor(getResources().getColor(
						R.color.radio_textColor_selected));
				this.liftTimeText
						.setText("" + mProduct.getInvestLifeTime());
				// Unlike type 1, the remaining amount is written only for statuses 3 and 6. The
				// preheat statuses show the publish time in that slot instead.
				switch (mProduct.getInvestStatus()) {
					case 1:
					case 2: {// 预热
						this.investButton.setEnabled(false);
						this.availablePieceText.setText("发售时间");
						this.investPiecesText.setText(StringUtil.formatUnixTime(
								mProduct.getPublishTime(), "MM-dd HH:mm"));
						this.investButton.setText("即将发售");
						this.investButton
								.setBackgroundResource(R.drawable.button_gray_color);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						long deltaStamp = System.currentTimeMillis()-currentTimeStemp;
							if (mProduct.getPublishTime() - deltaStamp-currentTimeStemp >= 0) {
								timers = new CountDownTimer(
										mProduct.getPublishTime()
												- deltaStamp-currentTimeStemp, 1000) {

									// Ticks are ignored here, so the button keeps its fixed text
									// and only the finish triggers the reload.
									@Override
									public void onTick(long millisUntilFinished) {
									}

									@Override
									public void onFinish() {
										timerHandler.obtainMessage(-1)
												.sendToTarget();
										if (timers != null) {
											timers.cancel();
											timers = null;
										}
									}
								}.start();
							}

						break;
					}
					case 3: {
						this.investButton.setEnabled(true);
						this.investButton.setText("立即抢购");
						this.availablePieceText.setText("可购份额（元）");
						this.investButton
								.setBackgroundResource(R.drawable.button_gray_color);
						this.investPiecesText.setText(StringUtil
								.formatNumber(mProduct.getInvestTotalAmount()
										- mProduct.getInvestAmount(),
										"#######################0.00"));
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
					case 4:
					case 7: {
						this.investButton.setText("已售罄");
						this.investButton.setEnabled(true);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
					case 5: {
						this.investButton.setText("还款中");
						this.investButton.setEnabled(true);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
					case 6: {
						this.investButton.setText("已完成");
						this.investButton.setEnabled(true);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						this.availablePieceText.setText("可购份额（元）");
						this.investPiecesText.setText(StringUtil
								.formatNumber(mProduct.getInvestTotalAmount()
										- mProduct.getInvestAmount(),
										"#######################0.00"));
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
					case 100: {
						this.investButton.setText("已满标");
						this.investButton.setEnabled(true);
						this.investButton
								.setBackgroundResource(R.drawable.button_gray);
						if (timers != null) {
							timers.cancel();
							timers = null;
						}
						break;
					}
				default:
					break;
				}
				
				break;
			}
		default:
			break;
		}

		// Runs after the branch for every investType, including unmatched ones.
		this.investRateText.setText(StringUtil.formatNumber(
				mProduct.getInvestYearRate(), "##0.00%"));
		// Overwrites the term label set in the branches with the label from stringWithTimeUnit, so
		// unit code 2 gives the month label.
		this.unitText.setText(stringWithTimeUnit(mProduct.getInvestUnitTime()));

	}

	/**
	 * 日日盈
	 * 
	 * @param mProduct
	 */
	protected void setCurrentProductView(CurrentProduct mProduct) {

		this.productImageView
				.setBackgroundResource(R.mipmap.icon_current);
		this.productNameText.setText("日日盈");
		this.productNameText.setTextColor(getResources().getColor(
				R.color.radio_textColor_selected));
		this.liftTimeText.setText("随时赎回");
		this.unitText.setText("");
		this.availablePieceText.setText("可购份额（元）");
		// The yield rate is shown as received, with a percent sign appended.
		this.investRateText.setText(mProduct.getYieldRate() + "%");

		this.investPiecesText.setText(StringUtil
				.formatLocalCurrency(mProduct.getAvailableAmount()));

		// Status 1 cancels any running countdown but starts none, so the button shows fixed text.
		// Status 0 leaves any running timer alone.
		switch (mProduct.getStatus()) {
			case -1://已售罄
				if (timers != null) {
					timers.cancel();
					timers = null;
				}
				// Replaces the available amount written above with zero.
				this.investPiecesText.setText("0.00");
				this.investButton.setText("已售罄");
				this.investButton.setEnabled(true);
				this.investButton.setBackgroundResource(R.drawable.button_gray);
				break;
			case 0://立即抢购
				this.investButton.setText("立即抢购");
				this.investButton.setEnabled(true);
				this.investButton
						.setBackgroundResource(R.drawable.button_gray_color);
				break;
			case 1: {// 即将发售

				this.investButton.setText("即将发售");
				this.investButton.setEnabled(true);
				this.investButton
						.setBackgroundResource(R.drawable.button_gray_color);
				if (timers != null) {
					timers.cancel();
					timers = null;
				}

				break;
			}
			case 6: {// 已完成
				this.investButton.setEnabled(true);
				this.investButton.setText("已完成");
				this.investButton.setBackgroundResource(R.drawable.button_gray);
				break;
			}
		default:
			break;

		}

	}

	/**
	 * Maps unit codes 1, 2 and 3 to the day, month and year labels. Any other code, such as 0,
	 * falls back to the month label.
	 */
	public String stringWithTimeUnit(int unitType) {
		// 1天2月3年
		String res;
		switch (unitType) {
			case 1: {
				res = "天";
				break;
			}
			case 2: {
				res = "个月";
				break;
			}
			case 3: {
				res = "年";
				break;
			}
		default:
			res = "个月";
			break;
		}

		return res;
	}

	private void initView(Context context, AttributeSet attrs) {

		// Inflated with no parent, so the layout params are set by hand to make the content fill
		// this view.
		View view = LinearLayout.inflate(context, R.layout.view_home_login,
				null);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.contentView = view;

		this.totalProfitText = (TextView) view.findViewById(R.id.Tv_totalProfit);
		this.investAmountText = (TextView) view.findViewById(R.id.Tv_totalInvestAmount);
		this.balanceText = (TextView) view.findViewById(R.id.Tv_banlanceAmount);

		this.productNameText = (TextView) view.findViewById(R.id.Tv_productName);
		this.investRateText = (TextView) view.findViewById(R.id.tv_earnings2);
		this.investPiecesText = (TextView) view.findViewById(R.id.tv_buy_money);
		this.productImageView = (ImageView) view.findViewById(R.id.Tv_productImage);
		this.liftTimeText = (TextView) view.findViewById(R.id.tv_qixian_time);
		this.unitText = (TextView) view.findViewById(R.id.tv_qixian_day);
		this.availablePieceText = (TextView) view.findViewById(R.id.tv_buy_protion);

		this.investButton = (Button) view.findViewById(R.id.Bt_invest);
		// Both the button and the product row send their clicks to onClick.
		this.investButton.setOnClickListener(this);
		this.productLayout = (LinearLayout) view.findViewById(R.id.Ll_product);
		this.productLayout.setOnClickListener(this);

		// Registering under key 1 makes observeValueChanged receive account updates. onDestroy
		// must remove the registration with the same key.
		BaseApplication.getApp().addObserver(this, 1);

	}

	@Override
	public void onClick(View v) {
		// Only the invest button acts, and clicks on the product row stop here. Nothing is sent
		// until a product has been set.
		if (v.getId() == R.id.Bt_invest) {
			if (delegate != null && dataObj != null) {
				delegate.selectProduct(dataObj.getType(), dataObj);
			}
		}
	}

	/**
	 * Removes the account observer added in initView; the hosting page calls it when destroyed.
	 */
	public void onDestroy() {
		BaseApplication.getApp().removeObserver(this, 1);
	}

	/*** 观察者模式 */
	@Override
	public void observeValueChanged(Object changedObj) {
		// Notifications of any other type are ignored.
		if ((changedObj != null) && (changedObj instanceof UserAccount)) {
			this.setLayoutWithAccount((UserAccount) changedObj);
			// Redraws this view after the three text fields change.
			this.postInvalidate();
		}
	}

	/**
	 * 定时器刷新数据
	 */
	private CountDownTimer timers = null;
	/**
	 * Built when the view is created, so it delivers messages on the thread that constructs the
	 * view. It is where tick text and the reload after a finish are handled.
	 */
	private Handler timerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// A positive what is a tick carrying the remaining milliseconds in obj; -1 is the
			// finish signal from onFinish.
			if (msg.what > 0) {
				// msg.obj 毫秒数
				investButton.setText(StringUtil.formatCountDownTime((Long) msg.obj));
			} else if (msg.what == -1) {

				// After a finish the reload waits 5000 ms, and it runs only if the delegate is a
				// HomePage.
				timerHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (delegate != null && delegate instanceof HomePage) {
							((HomePage) delegate).commendProductRequest();
						}
					}
				}, 5000);

			}

			// Returning true marks every message as handled, whatever its what code.
			return true;
		}
	});

}
