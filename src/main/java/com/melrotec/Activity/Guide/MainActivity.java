/*
 * Hosts the app's five-tab main screen: a RadioGroup of tab buttons drives a non-swipeable pager
 * whose pages are BasePage objects. A broadcast receiver lets other code switch tabs or refresh
 * the access token, finance account and user info held on BaseApplication. Tab changes go through
 * selectItem, which checks the matching radio button and moves the pager. The radio listener
 * records the previous and current button ids, so a tab that needs login can be reverted and
 * reopened after the login activity returns. initData uses the views injected in loadView, builds
 * the pages, registers the receiver and starts a silent version check.
 */
package com.melrotec.Activity.Guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.AccountPage;
import com.melrotec.Activity.Account.login.LoginFragmentActivity;
import com.melrotec.Activity.Finder.FinderPage;
import com.melrotec.Activity.Home.HomePage;
import com.melrotec.Activity.Products.ProductPage;
import com.melrotec.Activity.Setting.SettingPage;
import com.melrotec.Bean.AccessToken;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Bean.VersionCheck;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BasePage;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.SpecialView.CustomViewPager;
import com.melrotec.SpecialView.LazyViewPager;
import com.melrotec.Utils.AppManager;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	// 变量
	private MainPagerAdapter fragmentAdapter;
	/**
	 * Created lazily by remoteGetAccessToken or versionCheckRequest and then shared by both.
	 */
	private CommonService commonService;

	/**
	 * Created lazily on the first account or user-info request and reused afterwards.
	 */
	private UserService userService;

	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private BroadcastReceiver authenReceiver;
	/**
	 * Index of the page being shown (HOME..SETTING); saved across recreation under tab_checkid and
	 * used by onResume and onKeyDown to find the current page.
	 */
	private int defaultItem = 0;
	/**
	 * Time in milliseconds of the last unconsumed back press; it starts at 0, so the first press
	 * always shows the exit hint.
	 */
	private long exitTime;
	/**
	 * Radio button id of the checked tab, unlike defaultItem, which holds a page index.
	 */
	private int selectedIndex = R.id.rb_home;
	/**
	 * Radio button id to go back to when a tab switch is reverted, or to reopen after login.
	 */
	private int preIndex = selectedIndex;

	// 请求相关
	private boolean isCallingAccessToken = false;
	/**
	 * Together with isCallingAccessToken, these flags make the receiver drop a repeated broadcast
	 * while the matching request is still running; the success and error callbacks of each request
	 * clear its flag.
	 */
	private boolean isCallingAccount = false;
	private boolean isCallingUser = false;

	// 主界面切换的pager类型
	public static final int HOME = 0;
	/**
	 * These indexes, starting with HOME at 0, must match the order in which initData adds pages,
	 * since selectItem passes them straight to setCurrentItem.
	 */
	public static final int PRODUCT = 1;
	public static final int FINDER = 2;
	public static final int ACCOUNT = 3;
	public static final int SETTING = 4;

	// findbyid
	@ViewInject(R.id.main_radio)
	private RadioGroup mainGroup;

	@ViewInject(R.id.Viewpager_main)
	private CustomViewPager mainViewPager;

	// 方法
	@Override
	protected View loadView() {
		View view = RelativeLayout.inflate(ct, R.layout.layout_activity_main,
				null);
		ViewUtils.inject(this, view);
		// Every time a page is selected its initData runs, so page data reloads on each tab visit.
		mainViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				BasePage fragment = fragmentAdapter.pages
						.get(position);
				fragment.initData();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mainGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// selectItem itself calls mainGroup.check, and this guard keeps this listener from
				// acting again on a tab that is already selected.
				if (checkedId != selectedIndex) {
					if (checkedId == R.id.rb_home) {
						preIndex = selectedIndex;
						selectedIndex = R.id.rb_home;
						selectItem(HOME);
					} else if (checkedId == R.id.rb_product) {
						preIndex = selectedIndex;
						selectedIndex = R.id.rb_product;
						selectItem(PRODUCT);
					} else if (checkedId == R.id.rb_account) {
						preIndex = selectedIndex;
						selectedIndex = R.id.rb_account;
						// Example: from home, tapping account while logged out sets preIndex to
						// rb_home, starts login and checks rb_home again; that check re-enters
						// this listener, which sets preIndex to rb_account and shows HOME, so a
						// successful login result later checks rb_account.
						if (loginLogic()) {
							mainGroup.check(preIndex);
						} else {
							selectItem(ACCOUNT);
						}
					} else if (checkedId == R.id.rb_finder) {
						preIndex = selectedIndex;
						selectedIndex = R.id.rb_finder;
						selectItem(FINDER);
					} else {
						preIndex = selectedIndex;
						selectedIndex = R.id.rb_setting;
						selectItem(SETTING);
					}
				}
			}

		});

		return view;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the page index, not the radio id, so initData can pass it straight to selectItem.
		outState.putInt("tab_checkid", this.defaultItem);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("tab_checkid")) {
				defaultItem = savedInstanceState.getInt("tab_checkid");
			}
		}
		selectItem(defaultItem);
		authenReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// An action is handled only when its request is not already running; a repeat that
				// arrives while the request is busy matches no branch and is dropped.
				if (!isCallingAccessToken && action.equals("HTTP_AUTHENTICATE")) {
					isCallingAccessToken = true;
					remoteGetAccessToken();
				} else if (!isCallingAccount
						&& action.equals("FINANCE_ACCOUNT")) {
					isCallingAccount = true;
					financeAccountRequest();
				} else if (!isCallingUser && action.equals("FINANCE_USER")) {
					isCallingUser = true;
					financeUserInfoRequest();
				} else if (action.equals("PAGER_SELECTOR")) {
					// The ACTION extra carries a page index, and the current page is kept if it is
					// missing. Asking for ACCOUNT while logged out opens login and shows HOME
					// instead.
					int item = intent.getIntExtra("ACTION", defaultItem);
					if (item == ACCOUNT && loginLogic()) {
						selectItem(HOME);
					} else {
						defaultItem = item;
						selectItem(defaultItem);
					}
				}
			}
		};

		IntentFilter invalidAccessTokenFilter = new IntentFilter();
		invalidAccessTokenFilter.addAction("HTTP_AUTHENTICATE");
		invalidAccessTokenFilter.addAction("FINANCE_ACCOUNT");
		invalidAccessTokenFilter.addAction("PAGER_SELECTOR");
		invalidAccessTokenFilter.addAction("FINANCE_USER");
		registerReceiver(authenReceiver, invalidAccessTokenFilter);

		ArrayList<BasePage> fragmentList = new ArrayList<BasePage>();
		fragmentList.add(new HomePage(ct));
		fragmentList.add(new ProductPage(ct));
		fragmentList.add(new FinderPage(ct));
		fragmentList.add(new AccountPage(ct));
		fragmentList.add(new SettingPage(ct));
		fragmentAdapter = new MainPagerAdapter(fragmentList);
		mainViewPager.setAdapter(fragmentAdapter);
		// Swiping is off, so only the radio buttons and selectItem change pages.
		mainViewPager.setScrollable(false);
		BasePage homePage = fragmentList.get(HOME);
		// Loads the home page's data once at startup; the other pages load theirs when selected or
		// resumed.
		homePage.initData();
		// Account details are fetched at startup only for a logged-in user (uid above 0).
		if (BaseApplication.getApp().getUserInfo() != null
				&& BaseApplication.getApp().getUserInfo().getUid() > 0) {
			financeAccountRequest();
		}

		// Passing false suppresses the up-to-date toast, so the startup check shows nothing unless
		// an update exists.
		versionCheckRequest(false);
	}

	/**
	 * Each page is a plain object that owns a content view; the adapter adds that view to the
	 * pager and uses the view itself as the page key.
	 */
	public class MainPagerAdapter extends PagerAdapter {

		private ArrayList<BasePage> pages;

		public MainPagerAdapter(ArrayList<BasePage> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position).getContentView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is inserted at index 0 and returned as the key, which isViewFromObject
			// matches by identity.
			container.addView(pages.get(position).getContentView(), 0);
			return pages.get(position).getContentView();
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void financeUserInfoRequest() {
		if (userService == null) {
			userService = new UserService(ct);
		}
		userService.getUserInfo(new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				// A null response or a non-zero error code leaves the stored user unchanged; the
				// busy flag is cleared either way.
				if (response != null) {
					if (response.getErrorCode() == 0) {
						Gson gson = new Gson();
						UserInfo users = GsonUtils.changeGsonToBean(gson,
								response.getData(), UserInfo.class);
						BaseApplication.getApp().setUser(users);
					}
				}
				isCallingUser = false;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isCallingUser = false;
			}
		});
	}

	/**
	 * 获取金融账户详情
	 */
	private void financeAccountRequest() {
		if (userService == null) {
			userService = new UserService(ct);
		}
		userService.getAccount(new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				if (response != null) {
					// Same pattern as the user-info request: only error code 0 replaces the
					// account stored on BaseApplication.
					if (response.getErrorCode() == 0) {
						Gson gson = new Gson();
						UserAccount account = GsonUtils.changeGsonToBean(gson,
								response.getData(), UserAccount.class);
						BaseApplication.getApp().setAccount(account);
					}
				}
				isCallingAccount = false;
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isCallingAccount = false;
			}
		});
	}

	/**
	 * 获取accesstoken
	 */
	private void remoteGetAccessToken() {
		if (commonService == null) {
			commonService = new CommonService(ct);
		}
		// Sends the device details held on BaseApplication, with width and height turned into
		// strings.
		commonService.accessToken(BaseApplication.getApp().getSource(),
				BaseApplication.getApp().getVersion(), BaseApplication.getApp()
						.getAndroidId(), BaseApplication.getApp().getSystem(),
				BaseApplication.getApp().getWidth() + "",
				BaseApplication.getApp().getHeight() + "",
				new Response.Listener<JsonResult>() {

					@Override
					public void onResponse(JsonResult response) {
						// Every outcome (success, error code or network error) stores a token on
						// BaseApplication and clears the busy flag, so a later HTTP_AUTHENTICATE
						// broadcast can request again. On success the response data is cast to
						// String and used as the token.
						if (response.getErrorCode() != 0) {
							AccessToken accessToken = new AccessToken();
							accessToken.setAccess_token("123");
							accessToken.setExpires_in(0);
							BaseApplication.getApp().setAccessToken(
									accessToken);
						} else {
							AccessToken accessToken = new AccessToken();
							accessToken.setAccess_token((String) response
									.getData());
							BaseApplication.getApp().setAccessToken(
									accessToken);
						}
						isCallingAccessToken = false;
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isCallingAccessToken = false;
						AccessToken accessToken = new AccessToken();
						accessToken.setAccess_token("123");
						accessToken.setExpires_in(0);
						BaseApplication.getApp().setAccessToken(accessToken);
					}
				});
	}

	@Override
	protected void processClick(View v) {
	}

	/**
	 * Checks the page's radio button, which fires the radio listener when the selection changes.
	 * Logs an analytics event for every tab except FINDER, stores the index and moves the pager
	 * without animation. An index outside HOME..SETTING checks no button but is still stored and
	 * passed to the pager.
	 */
	public void selectItem(int selectIndex) {
		switch (selectIndex) {
		case HOME:
			MobclickAgent.onEvent(ct, "atju");
			mainGroup.check(R.id.rb_home);
			break;
		case PRODUCT:
			MobclickAgent.onEvent(ct, "dcpu");
			mainGroup.check(R.id.rb_product);
			break;
		case FINDER:
			mainGroup.check(R.id.rb_finder);
			break;
		case ACCOUNT:
			MobclickAgent.onEvent(ct, "hzhu");
			mainGroup.check(R.id.rb_account);
			break;
		case SETTING:
			MobclickAgent.onEvent(ct, "qgdu");
			mainGroup.check(R.id.rb_setting);
			break;
		default:
			break;
		}

		defaultItem = selectIndex;
		mainViewPager.setCurrentItem(selectIndex, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is created in initData, hence the guard; once it exists, the current page
		// reloads its data on every resume.
		if (fragmentAdapter != null && fragmentAdapter.pages != null) {
			BasePage fragment = fragmentAdapter.pages
					.get(defaultItem);
			fragment.initData();
		}
	}

	/**
	 * Returns true when no user is logged in (no UserInfo, or a uid of 0 or less), after logging
	 * an event and starting the login screen with request code 10001. Returns false for a
	 * logged-in user, and callers treat true as a blocked switch.
	 */
	private boolean loginLogic() {
		UserInfo userInfo = BaseApplication.getApp().getUserInfo();
		if (userInfo == null || userInfo.getUid() <= 0) {
			MobclickAgent.onEvent(ct, "idlu");
			Intent intent = new Intent(ct, LoginFragmentActivity.class);
			startActivityForResult(intent, 10001);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that exception is ignored here.
		try {
			unregisterReceiver(authenReceiver);
		} catch (IllegalArgumentException e) {

		}
		if (fragmentAdapter != null) {
			for (BasePage page : fragmentAdapter.pages) {
				page.onDestroy();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login (10001) checks preIndex, which the revert in the radio listener set
		// to the account tab, and a successful 10002 returns to home. Any other result, including
		// a cancelled login, goes to the page being shown.
		if (resultCode == RESULT_OK && requestCode == 10001) {
			mainGroup.check(preIndex);
		} else if (resultCode == RESULT_OK && requestCode == 10002) {
			mainGroup.check(R.id.rb_home);
		} else {
			int index = mainViewPager.getCurrentItem();
			BasePage page = fragmentAdapter.pages.get(index);
			page.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// The current page sees the key first; only keys it does not consume reach the handling
		// below.
		BasePage fragment = fragmentAdapter.pages.get(defaultItem);
		isConsumed = fragment.onKeyDown(keyCode, event);
		if (!isConsumed) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				// A back press more than 2000 ms after the last one shows a hint and stores its
				// time, while one within 2000 ms exits the app. Example: presses at 10000 and
				// 11500 ms exit, but presses at 10000 and 12500 ms show the hint again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(), "再按一次 退出程序",
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
					return true;
				} else {
					AppManager.getAppManager().AppExit(ct);
					return true;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return isConsumed;
	}

	/**
	 * 获取版本信息请求
	 */
	public void versionCheckRequest(final boolean isTips) {
		// The progress dialog is closed on both the success and the error path.
		showProgressDialog("");
		if (commonService == null) {
			commonService = new CommonService(ct);
		}
		commonService.checkVersion(new Response.Listener<JsonResult>() {

			@Override
			public void onResponse(JsonResult response) {
				closeProgressDialog();
				if (response != null) {
					if (response.getErrorCode() == 0) {
						Gson gson = new Gson();
						VersionCheck version = GsonUtils.changeGsonToBean(gson,
								response.getData(), VersionCheck.class);
						checkVersionLogic(version, isTips);

					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
			}
		});

	}

	/**
	 * 版本更新
	 * 
	 * @param versionCheck
	 */
	private void checkVersionLogic(final VersionCheck versionCheck,
			final boolean isTips) {
		if (versionCheck != null) {
			// Compares the installed version code with the server's; the update prompt appears
			// only when the server's code is greater.
			int code = Tools.getAppVersion(ct);
			if (code < versionCheck.getCode()) {
				final CustomDialog dialog = new CustomDialog(ct);
				dialog.setTitle("版本更新");

				if (versionCheck.getContent() != null) {
					dialog.setContent(versionCheck.getContent());
				} else {
					dialog.setContent("立即更新最新版本?");
				}

				// Type 0 is an optional update that can be cancelled. Any other type locks the
				// dialog and puts exiting the app in place of cancel.
				if (versionCheck.getType() == 0) {
					dialog.setNegativeTitle("取消");
					dialog.setOnNegativeListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} else {
					dialog.setLockDialog(true);
					dialog.setNegativeTitle("退出");
					dialog.setOnNegativeListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							AppManager.getAppManager().AppExit(ct);
						}
					});
				}

				dialog.setPositiveTitle("立即更新");
				// Starts UpdateService with the download address passed as the url extra.
				dialog.setOnPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent updateinte = new Intent(ct,
								UpdateService.class);
						updateinte.putExtra("url", versionCheck.getUrl());
						ct.startService(updateinte);
					}
				});
				dialog.show();
			} else if (isTips) {
				showToast("当前已是最新版本");
			}
		}
	}
}
