/*
 * Runs the splash start-up: from a saved token and the last user id it decides whether to load the
 * user's info or request a fresh access token, then routes to the gesture lock, the guide pages or
 * MainActivity. Network callbacks never start screens themselves; they post messages or a delayed
 * GetSplash to the shared handler, whose switch performs the move. GetSplash shows the guide pages
 * only on the first launch, and the last guide page reports its buttons back through
 * guideSelectAction. A second back press within two seconds ends the process.
 */
package com.melrotec.Activity.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.Security.OpenRealNameAccountActivity;
import com.melrotec.Activity.Account.Security.gesturelock.LockActivity;
import com.melrotec.Activity.Account.login.RegisterFragment;
import com.melrotec.Bean.AccessToken;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.Setting;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.BaseService;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.SharePrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动引导界面
 */
public class GuideActivity extends BaseActivity implements GuideForthFragment.guideDelegate
{
	/**
	 * MAIN shares the value 0 with MSG_SUCCESS, so a MAIN message is handled as MSG_SUCCESS and
	 * opens MainActivity.
	 */
	public static final int MAIN = 0;
	public static final int REGISTER = 1;
	public static final int MSG_SUCCESS = 0;
	public static final int MSG_GUESTURE = 1;
	public static final int MSG_GUIDE = 2;
	/**
	 * MSG_YEEPAY is acted on in guideSelectAction; the handler's switch falls to default for the
	 * value 3.
	 */
	public static final int MSG_YEEPAY = 3;
	/**
	 * Action codes the guide pages pass to guideSelectAction.
	 */
	public static final int ACTION_OK = 0;
	public static final int ACTION_CANCEL = 1;
	/**
	 * Static and replaced on every initData; all callbacks below post to it, and it is assigned
	 * before any request is sent.
	 */
	private static Handler handler;
	private int DELAY = 400;		// 启动跳转延时时间(毫秒)
	@ViewInject(R.id.Imgv_guide)
	private ImageView guideImageView;
	@ViewInject(R.id.Viewpager_guide)
	private ViewPager guidePager;// 引导页的ViewPager
	private UserService userService;
	private boolean firstLaunch;
	/**
	 * Time of the last back press that showed the exit toast; 0 until then.
	 */
	private long exitTime;
	private CommonService commonService;

	@Override
	protected View loadView()
	{
		View view = View.inflate(this, R.layout.layout_activity_guide, null);
		ViewUtils.inject(this, view);
		setRootViewId(R.id.fl_main);
		return view;
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData(Bundle savedInstanceState)
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				// Opens the home screen and finishes, so back does not return to the splash.
				case MSG_SUCCESS:
					Intent intent = new Intent(ct, MainActivity.class);
					startActivity(intent);
					finish();
					break;
				// Logged-in path: gestureGuide decides between the lock screen and home.
				case MSG_GUESTURE:
					gestureGuide();
					break;
				case MSG_GUIDE:
					showGuideView();
					break;
				default:
					break;
				}
			};
		};
		AccessToken token = BaseApplication.getApp().getAccessToken();
		long userId = SharePrefUtil.getLong(getApplicationContext(), "lastUserId", 0);
		BaseService mBaseService = new BaseService();
		// A saved token plus a positive lastUserId marks a prior login; lastUserId reads 0 when
		// absent, which forces a new token request.
		if (mBaseService.savedAccessToken() != null && userId > 0)
		{
			// Logs only whether a token is present, not its value.
			LogUtils.v("accessToken present=" + (token.getAccess_token() != null));
			userInfoRequest();
		} else
		{
			remoteGetAccessToken();
		}
	}

	/**
	 * 事件处理
	 */
	@Override
	protected void processClick(View v)
	{

	}

	/**
	 * 展示引导页
	 */
	private void showGuideView()
	{
		// Swaps the splash image for the pager, filled with the pages first, second and forth in
		// that order; only the forth page gets a delegate, as it holds the buttons.
		guideImageView.setVisibility(View.GONE);
		guidePager.setVisibility(View.VISIBLE);
		List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
		GuideFirstFragment firstFragment = new GuideFirstFragment();
		GuideSecondFragment secondFragment = new GuideSecondFragment();
		GuideForthFragment forthFragment = new GuideForthFragment();
		forthFragment.delegate = this;
		fragmentList.add(firstFragment);
		fragmentList.add(secondFragment);
		fragmentList.add(forthFragment);
		GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), fragmentList);
		guidePager.setAdapter(adapter);
	}

	/**
	 * 引导界面点击 ACTION_OK 进入首页 ACTION_CANCEL 进入注册页
	 * @param action
	 */
	@Override
	public void guideSelectAction(int action)
	{
		if (action == ACTION_OK)
		{
			handler.obtainMessage(MAIN).sendToTarget();
		} else if (action == ACTION_CANCEL)
		{
			// Registration opens as a fragment inside this activity, with this activity set as its
			// guideDelegate.
			RegisterFragment fragment = new RegisterFragment();
			fragment.guideDelegate = this;
			addFragment(fragment, "RegisterFragment", true);
		} else if (action == MSG_YEEPAY) 
		{
			// 进入首页
			Intent intent = new Intent(ct, MainActivity.class);
			// Home is started first and the real-name screen on top of it, then the splash
			// finishes, so back from that screen lands on home.
			startActivity(intent);
			// 进入易宝认证
			Intent i = new Intent(ct, OpenRealNameAccountActivity.class);
			startActivity(i);
			finish();
		}
	}

	/**
	 * 获取token
	 */
	private void remoteGetAccessToken()
	{
		if (commonService == null)
		{
			commonService = new CommonService(ct);
		}
		// Sends device details from the application object: source, version, Android id, system,
		// and screen width and height as strings.
		commonService.accessToken(BaseApplication.getApp().getSource(), BaseApplication
				.getApp().getVersion(), BaseApplication.getApp().getAndroidId(),
				BaseApplication.getApp().getSystem(), BaseApplication.getApp().getWidth()
						+ "", BaseApplication.getApp().getHeight() + "", new Response.Listener<JsonResult>()
				{
					@Override
					public void onResponse(JsonResult response)
					{
						// Only errorCode 0 stores the returned data as the new token; any other
						// reply keeps the current token, and GetSplash is scheduled either way.
						if (response != null && response.getErrorCode() == 0)
						{
							AccessToken accessToken = new AccessToken();
							if (response.getErrorCode() == 0)
							{
								String tokenStr = (String) response.getData();
								accessToken.setAccess_token(tokenStr);
							} else
							{
								accessToken.setAccess_token("123");
							}
							BaseApplication.getApp().setAccessToken(accessToken);
						}
						handler.postDelayed(new GetSplash(), DELAY);
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// A failed request installs a fixed token string, then continues to
						// GetSplash just as a reply does.
						AccessToken accessToken = new AccessToken();
						accessToken.setAccess_token("123");
						BaseApplication.getApp().setAccessToken(accessToken);
						handler.postDelayed(new GetSplash(), DELAY);
					}
				});
	}

	/**
	 * 获取用户信息
	 */
	private void userInfoRequest()
	{
		if (userService == null)
		{
			userService = new UserService(ct);
		}
		userService.getUserInfo(new Response.Listener<JsonResult>()
		{
			@Override
			public void onResponse(JsonResult response)
			{
				if (response != null && response.getErrorCode() == 0)
				{
					Gson gson = new Gson();
					UserInfo users = GsonUtils.changeGsonToBean(gson, response.getData(),
							UserInfo.class);
					// Caches the user globally, then lets gestureGuide choose between lock and
					// home.
					BaseApplication.getApp().setUser(users);
					handler.obtainMessage(MSG_GUESTURE).sendToTarget();
				} else
				{
					// A non-zero errorCode clears the user but keeps the token, then continues as
					// a logged-out start.
					AccessToken token = BaseApplication.getApp().getAccessToken();
					BaseApplication.getApp().setUser(null);
					BaseApplication.getApp().setAccessToken(token);
					handler.postDelayed(new GetSplash(), DELAY);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// A network failure clears the user and falls back to requesting a new token,
				// which then schedules GetSplash.
				BaseApplication.getApp().setUser(null);
				remoteGetAccessToken();
			}
		});
	}

	/**
	 * 手势密码引导
	 */
	private void gestureGuide()
	{
		// The lock screen opens only for a user with a positive uid whose settings have the
		// gesture switch on; every other case goes home.
		if (BaseApplication.getApp().getUserInfo() != null
				&& BaseApplication.getApp().getUserInfo().getUid() > 0)
		{
			Setting setting = BaseApplication.getApp().getSetting();
			if (setting.isGestrueSwitch())
			{
				Intent intent = new Intent(ct, LockActivity.class);
				startActivity(intent);
				finish();
			} else
			{
				handler.obtainMessage(MSG_SUCCESS).sendToTarget();
			}
		} else
		{
			handler.obtainMessage(MSG_SUCCESS).sendToTarget();
		}
	}
	
	/**
	 * 延时后执行的启动任务：首次启动展示引导页，否则进入首页
	 */
	public class GetSplash implements Runnable
	{
		@Override
		public void run()
		{
			// firstLaunch reads true when never saved, so a fresh install sees the guide once; the
			// flag is saved as false before the guide is shown.
			firstLaunch = SharePrefUtil.getBoolean(getBaseContext(), "firstLaunch", true);
			if (firstLaunch)
			{
				// 修改首次启动标识，并存储到SharePreferences中
				SharePrefUtil.saveBoolean(ct, "firstLaunch", false);
				// 展示引导页
				handler.obtainMessage(MSG_GUIDE).sendToTarget();
			} else
			{
				handler.obtainMessage(MSG_SUCCESS).sendToTarget();
			}
		}
	}

	/**
	 *	引导页适配器
	 */
	public class GuidePagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * Pages are returned by position from this list, and the page count is its size.
		 */
		List<BaseFragment> list;

		public GuidePagerAdapter(FragmentManager fm, List<BaseFragment> list)
		{
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return list.get(position);
		}
	}

	/**
	 * 捕获返回按钮点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// 两秒内点击退出
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次 退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else
			{
				// 退出程序
				finish();
				// Ends the whole process after finishing this activity.
				System.exit(0);
			}
			// Back is always consumed here, so it never reaches the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
