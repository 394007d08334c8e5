/*
 * Shows the logged-in user's invite list and lets them share an invite link to social platforms.
 * loadView wires a pull-to-refresh table whose delegate is this activity; initData prepares the
 * share image and starts the first refresh. requestInviteInfo loads pages from UserService into
 * mInvites, inviteCount and imageUrl and then redraws the table, which has one header section
 * followed by one row per invite. The share button opens a bottom popup that dims the window; each
 * platform entry builds a link carrying the user's mobile number and hands it to the Umeng share
 * SDK, whose outcome returns through umShareListener and onActivityResult.
 */
package com.melrotec.Activity.Setting;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.ImageUrl;
import com.melrotec.Bean.InviteObject;
import com.melrotec.Bean.Invitor;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomImageView;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;
import com.melrotec.Utils.StringUtil;
import com.melrotec.Utils.ViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity implements
		ESTableView.ESTableViewDelegate {

	@ViewInject(R.id.Pull_tableView)
	private PullToRefreshTableView pullToRefreshTableView;
	/**
	 * Created on the first request and reused for later pages.
	 */
	private UserService userService;
	private String shareTitle = "上市公司护航，银行资金存管，股东背景深厚，多重安全保障的高收益理财！";
	private String shareContent = "上市公司承保，第三方资金托管，投资期限7~365天，年化收益7%~15%，百元起投，安全又省心。";
	private UMImage img;
	/**
	 * Next page to request on pull-up; a successful refresh sets it to 2 and each later successful
	 * load adds 1.
	 */
	private int pages = 1;
	private PopupWindow mPopupWindow;
	/**
	 * Rows shown by the table, in load order; cleared only when a pull-down refresh succeeds.
	 */
	private ArrayList<Invitor> mInvites = new ArrayList<Invitor>();
	private int inviteCount = 0;
	/**
	 * Banner image and link from the response extra; a response without an extra keeps the earlier
	 * value.
	 */
	private ImageUrl imageUrl;
	
	@Override
	protected View loadView() {
		final View mView = LayoutInflater.from(ct).inflate(R.layout.activity_share,null);
		ViewUtils.inject(this, mView);

		((TextView) mView.findViewById(R.id.bar_Tv_Title)).setText("邀请好友");
		((RelativeLayout) mView.findViewById(R.id.bar_Relative_Left)).setOnClickListener(this);
		((ImageView) mView.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
		mView.findViewById(R.id.btn_share).setOnClickListener(this);
		
		//PullRefreshListener
		pullToRefreshTableView.getRefreshableView().delegate = this;
		pullToRefreshTableView.setScrollLoadEnabled(true);
		pullToRefreshTableView.setPullRefreshEnabled(true);
		// Context.getDrawable exists only from API 21, so older devices go through Resources.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			pullToRefreshTableView.getRefreshableView().setDivider(ct.getDrawable(R.mipmap.pic_line));
		} else {
			pullToRefreshTableView.getRefreshableView().setDivider(ct.getResources().getDrawable(R.mipmap.pic_line));
		}
		pullToRefreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {
					@Override
					public void onPullDownToRefresh(
							final PullToRefreshBase<ESTableView> refreshView) {
						// Pull-down always asks for page 1 and replaces the list; pull-up asks for
						// the page in pages and appends.
						requestInviteInfo(1,true);
					}

					@Override
					public void onPullUpToRefresh(
							final PullToRefreshBase<ESTableView> refreshView) {
						requestInviteInfo(pages,false);
					}
		});
		
		return mView;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	    // img must be set before WXFriend, WXFriendCricle or qqFriend run, since they pass it as
	    // media.
	    img = new UMImage(ct, R.mipmap.ic_launcher);
	    pullToRefreshTableView.doPullRefreshing(true, 100);
	}
	
	/**
	 * Loads one page of invites; isRefresh decides whether a successful answer replaces or extends
	 * mInvites. Example: a refresh succeeds and pages goes 1 then 2; a pull-up requests 2 and
	 * succeeds, giving 3; a failed pull-up leaves pages at 3, so the next pull-up asks for the
	 * same page.
	 */
	protected void requestInviteInfo(int page, final boolean isRefresh) {
		if(userService==null){
			userService = new UserService(ct);
		}
		userService.getInvitesInfo(page, new Response.Listener<JsonResult>() {
					@Override
					public void onResponse(JsonResult response) {
						// Only errorCode 0 changes state; any other code just stops the refresh
						// indicators.
						if (response.getErrorCode() == 0) {
							if (isRefresh) {
								pages = 1;
								mInvites.clear();
							}
							// Incremented after the refresh reset, so a refresh leaves pages at 2
							// and points pull-up at the second page.
							pages++;
							Gson gson = new Gson();
							InviteObject mInvite = GsonUtils.changeGsonToBean(gson, response.getData(), InviteObject.class);
							// If the data cannot be parsed into an InviteObject, the list and
							// count stay as they were, which is empty after a refresh.
							if(mInvite != null){
								mInvites.addAll(mInvite.getList());
								inviteCount = mInvite.getCount();
							}
							if(response.getExtra()!=null){
								imageUrl = GsonUtils.changeGsonToBean(gson, response.getExtra(), ImageUrl.class);
							}
							pullToRefreshTableView.getRefreshableView().refreshTableView();
						}
						// Both indicators are stopped on every answer, because one callback serves
						// pull-up and pull-down alike.
						pullToRefreshTableView.onPullUpRefreshComplete();
						pullToRefreshTableView.onPullDownRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A 408 status shows the generic network error text; other errors show
						// their message when they have one, and otherwise nothing is shown.
						if (error != null && error.networkResponse != null
								&& error.networkResponse.statusCode == 408) {
							showToast(getResources().getString(R.string.network_error));
						} else if (error != null && error.getMessage() != null) {
							showToast(error.getMessage());
						}
						pullToRefreshTableView.onPullUpRefreshComplete();
						pullToRefreshTableView.onPullDownRefreshComplete();
					}
		});
	}
	
	/**
	 * Builds and shows a fresh popup at the bottom of v's window. An earlier popup is dismissed
	 * first, so its dismiss listener restores full opacity before the window is dimmed to 0.5
	 * again below.
	 */
	protected void getPopupWindowInstance(View v) {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		View popupWindow = LayoutInflater.from(ct).inflate(R.layout.share_pupopwindow, null);
		//对话框的透明度设置
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
        
		Button Bt_cancle = (Button) popupWindow.findViewById(R.id.Bt_cancle);
		Bt_cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						// Dismissing also runs the listener registered below, which sets alpha to
						// 1 as well.
						mPopupWindow.dismiss();
					}
		});
		LinearLayout Ll_weixin = (LinearLayout) popupWindow.findViewById(R.id.Ll_weixin);
		Ll_weixin.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 WXFriend();
                 }
		});
        LinearLayout Ll_friendcircle = (LinearLayout) popupWindow.findViewById(R.id.Ll_friendcircle);
        Ll_friendcircle.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 WXFriendCricle();
                 }
        });
        LinearLayout Ll_QQ = (LinearLayout) popupWindow.findViewById(R.id.Ll_QQ);
        Ll_QQ.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 qqFriend();
                 }
        });
        LinearLayout Ll_sina = (LinearLayout) popupWindow.findViewById(R.id.Ll_sina);
        Ll_sina.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                	 SinaWeibo();
                 }
        });
        
		// The last argument makes the popup focusable, so it takes touches and the back key.
		mPopupWindow = new PopupWindow(popupWindow,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 设置可以获取焦点
		mPopupWindow.setFocusable(true);
		// 需要设置背景属性，点击外部消失才能生效
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.popupAnimation);
		// 设置点击popupwindow外屏幕是否会自动消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// 设置popupwindow消失的监听器
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WindowManager.LayoutParams lp = getWindow().getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						mPopupWindow.dismiss();
					}
		});
	}
	
	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.bar_Relative_Left:
			finish();
			break;
		case R.id.btn_share:
			MobclickAgent.onEvent(ct, "utju");
			getPopupWindowInstance(v);
			break;
		}
	}
	
	/**
	 * Shares the launcher-icon image, fixed title and text, and the invite link to WeChat friends.
	 * When a user with a mobile is known, the link gets a query; a mobile of 13800000000 gives the
	 * base link followed by ?mobile=13800000000.
	 */
	protected void WXFriend() {
		setNoJump(true);
		String url = "http://invite.example/activity";
		UserInfo mUser = BaseApplication.getApp().getUserInfo();
		if (mUser!=null&&mUser.getMobile()!=null) {
			url += "?mobile=";
			url += mUser.getMobile();
		}
        new ShareAction(ShareActivity.this)
        .setPlatform(SHARE_MEDIA.WEIXIN)
        .setCallback(umShareListener)
        .withMedia(img)
        .withText(shareContent)
        .withTitle(shareTitle) 
        .withTargetUrl(url)
        .share();
	}
	
	/**
	 * Unlike the other three, builds its own image from the launcher icon and sends no title.
	 */
	protected void SinaWeibo() {
		setNoJump(true);
		String url = "http://invite.example/activity";
		UMImage image = new UMImage(ct, R.mipmap.ic_launcher);
		UserInfo mUser = BaseApplication.getApp().getUserInfo();
		if (mUser!=null&&mUser.getMobile()!=null) {
			url += "?mobile=";
			url += mUser.getMobile();
		}
		new ShareAction(ShareActivity.this)
		.setPlatform(SHARE_MEDIA.SINA)
		.setCallback(umShareListener)
		.withMedia(image)
		.withText(shareContent)
		.withTargetUrl(url)
		.share();
	}
	
	/**
	 * Same content and link as WXFriend, sent to WeChat Moments.
	 */
	protected void WXFriendCricle() {
		setNoJump(true);
		String url = "http://invite.example/activity";
		UserInfo mUser = BaseApplication.getApp().getUserInfo();
		if (mUser!=null&&mUser.getMobile()!=null) {
			url += "?mobile=";
			url += mUser.getMobile();
		}
		new ShareAction(ShareActivity.this)
		.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
		.setCallback(umShareListener)
		.withMedia(img)
		.withText(shareContent)
		.withTitle(shareTitle) 
		.withTargetUrl(url)
		.share();
	}
	
	/**
	 * Same content and link as WXFriend, sent to QQ.
	 */
	protected void qqFriend() {
		setNoJump(true);
		String url = "http://invite.example/activity";
		UserInfo mUser = BaseApplication.getApp().getUserInfo();
		if (mUser!=null&&mUser.getMobile()!=null) {
			url += "?mobile=";
			url += mUser.getMobile();
		}
		  new ShareAction(ShareActivity.this)
		  .setPlatform(SHARE_MEDIA.QQ)
		  .setCallback(umShareListener)
		  .withMedia(img)
		  .withText(shareContent)
		  .withTitle(shareTitle) 
		  .withTargetUrl(url)
		  .share();
	}
	
	
	/**
	 * Used by all four share calls; each outcome only shows a toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			showToast("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			showToast("分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			showToast("分享取消");
		}
	};


	/**
	 * Results returned by the platform apps are passed to the Umeng share SDK so it can finish the
	 * share and call umShareListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		// Page analytics bracket the visible time: start before super.onResume, end before
		// super.onPause.
		MobclickAgent.onPageStart("uyqp");
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("uyqp");
		super.onPause();
	}

	@Override
	public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
	    return mInvites.size();
	}

	/**
	 * The title shows the real name only when isRealnamed is true and a fixed label otherwise;
	 * createtime is formatted as yyyy-MM-dd HH:mm, and the amount field holds the invitee's mobile
	 * number.
	 */
	@Override
	public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {
		ViewHolder holder = ViewHolder.getHolder(ct, convertView, tableView, R.layout.item_current_history);
		TextView titleText = (TextView) holder.get(R.id.Txt_title);
		TextView timeText = (TextView) holder.get(R.id.Txt_time);
		TextView amountText = (TextView) holder.get(R.id.Txt_amount);
		Invitor mInvitor = mInvites.get(position);
		if (mInvitor.isRealnamed()) {
			titleText.setText(mInvitor.getRealname());
		} else {
		    titleText.setText("未开户");
		}
		timeText.setText(StringUtil.formatUnixTime(mInvitor.getCreatetime(),"yyyy-MM-dd HH:mm"));
		amountText.setText(mInvitor.getMobile());
		return holder.getConvertView();
	}

	@Override
	public int getESTableViewSectionCount(ESTableView tableView) {
	    // A single section, so getESTableViewSectionView builds the one header above all rows.
	    return 1;
	}

	@Override
	public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
	    // The click listener is attached only when the header is first inflated, while the count
	    // and banner below are refreshed on every call, so a redraw after a load updates them.
	    if (convertView == null) {
		    convertView = LayoutInflater.from(ct).inflate(R.layout.item_share_header, null, false);
		    convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imageUrl!=null&&imageUrl.getLink()!=null) {
						Intent mIntent = new Intent();    
						mIntent.setAction("android.intent.action.VIEW");    
						Uri content_url = Uri.parse(imageUrl.getLink());   
						mIntent.setData(content_url);  
					}
				}
			});
	    } 
	    TextView countText = (TextView) convertView.findViewById(R.id.Txt_inviteCount);
	    CustomImageView imageView = (CustomImageView) convertView.findViewById(R.id.CustomImageView);
	    // A new BitmapUtils is made on each header draw, and the image is loaded only when the
	    // extra carried an image URL.
	    BitmapUtils bitmapUtil = new BitmapUtils(ct);
	    if (imageUrl!=null&&imageUrl.getImageurl()!=null) {
	    	bitmapUtil.display(imageView, imageUrl.getImageurl());
		}
	    countText.setText(inviteCount + "");
	    return convertView;
	}

	@Override
	public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {
	}

	@Override
	public void OnclickedSection(ESTableView tableView, int sectionPosition) {
	}
	
}
