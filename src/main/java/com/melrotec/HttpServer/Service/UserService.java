/*
 * Wraps account, investment, coupon, trial-fund and bank-card endpoints of one backend as methods.
 * Each method combines the caller's arguments with the value of savedAccessToken() into a request
 * and hands it off, and the answer arrives later. Most methods follow the same steps: build a URL
 * or a parameter map, check NetUtil.hasNetwork(context), then either enqueue a GsonRequest on the
 * queue from RestHttpClient.getRequestQueue(context) or, when offline, call errorListener at once
 * with a VolleyError carrying status 408. Login, registration, password, phone, login-check and
 * trade-code calls go out as POST with a map; the rest are GET with every value in the query
 * string. Some reads also have overloads taking a TextHttpResponseHandler that go through a new
 * SslRestfulClient with no connectivity check. The only state used is the inherited context set by
 * the constructor.
 */
package com.melrotec.HttpServer.Service;

import android.content.Context;
import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melrotec.Bean.JsonResult;
import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.HttpServer.HttpEngine.RestHttpClient;
import com.melrotec.HttpServer.HttpEngine.SslRestfulClient;
import com.melrotec.HttpServer.ServiceRequest.GsonRequest;
import com.melrotec.Utils.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds nothing beyond the inherited context, so one instance can serve any number of calls;
 * nothing in this class caches, retries or cancels a request once it is queued.
 */
public class UserService extends BaseService {
	/**
	 * Stores the context that each method later passes to NetUtil, RestHttpClient or
	 * SslRestfulClient; it is not checked for null here.
	 */
	public UserService(Context context) {
		this.context = context;
	}

	/**
	 * 登录
	 */
	public void login(String userName, String passWord,
					  Response.Listener<JsonResult> listener,
					  Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/user/login";
		HashMap<String, String> params = new HashMap<String, String>();
		// The token is read when the method runs, so a token saved after this call returns does
		// not reach this request.
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		params.put("username", userName);
		params.put("password", passWord);

		// Connectivity is checked once, before queuing; a connection lost after this point is not
		// reported through the 408 branch below.
		if (NetUtil.hasNetwork(context)) {
			// The request gets the HTTP method, URL, parameter map, JsonResult.class as the
			// response type and both listeners; the same constructor shape repeats in every Volley
			// method here.
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.POST, url, params, JsonResult.class, listener,
					errorListener);

			// add only queues the request, so this method returns before any answer and listener
			// or errorListener runs later.
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			// Offline, a made-up 408 response with no body and no headers is wrapped so callers
			// can tell this case apart by reading error.networkResponse.statusCode; if
			// errorListener is null the call ends silently and listener is never called.
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 注册
	 */
	public void register(String userName, String passWord, String verifyCode,
						 String inviter, Response.Listener<JsonResult> listener,
						 Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/user/register";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		params.put("username", userName);
		params.put("password", passWord);
		params.put("verifycode", verifyCode);
		// inviter is optional: null leaves the key out of the map entirely, while an empty string
		// is still sent as an empty value.
		if (inviter != null) {
			params.put("inviter", inviter);
		}

		// Same offline rule as login: without a network and with a null errorListener, neither
		// callback fires.
		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.POST, url, params, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 修改密码
	 */
	public void modifyPassword(String oldPassword, String newPassword,
							   Response.Listener<JsonResult> listener,
							   Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/user/modifyPassword";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		// Both passwords travel in the POST map under camel-case keys, so they are not part of the
		// URL.
		params.put("oldPassword", oldPassword);
		params.put("newPassword", newPassword);

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.POST, url, params, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 忘记密码--设置密码
	 */
	public void resetPassword(String username, String password, String verifyCode,
							  Response.Listener<JsonResult> listener,
							  Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/user/resetPassword";
		HashMap<String, String> params = new HashMap<String, String>();
		// Sends username, new password and verifyCode rather than an old password, alongside the
		// token and source.
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		params.put("username", username);
		params.put("password", password);
		params.put("verifycode", verifyCode);

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.POST, url, params, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 修改手机号
	 */
	public void modifyTelephone(String mobile, String verify, String identity,
								String password, Response.Listener<JsonResult> listener,
								Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/user/modifyMobile";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		params.put("mobile", mobile);
		// The identity argument travels under the key identify and verify under verifycode, so the
		// map keys, not the parameter names, are what the request carries.
		params.put("identify", identity);
		params.put("password", password);
		params.put("verifycode", verify);

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.POST, url, params, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**app/user/getUserInfo
	 * 获取用户信息
	 */
	public void getUserInfo(Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/getUserInfo";

		// For GET calls every parameter lives in the query string, which is why GsonRequest
		// receives null instead of a map; the token is appended exactly as savedAccessToken()
		// returns it.
		url += "?access_token=" + savedAccessToken();
		url += "&source=android";

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * Same endpoint and query as the Volley overload, sent through a SslRestfulClient built fresh
	 * per call; with no hasNetwork check, an offline failure reaches handler through that client
	 * rather than as a 408.
	 */
	public void getUserInfo(TextHttpResponseHandler handler) {
		new SslRestfulClient(context, true).getRequest("https://www.p2p-lender.example/app/user/getUserInfo?access_token=" + savedAccessToken()
				+ "&source=android", handler);
	}

	/**
	 * 获取账户信息
	 */
	public void getAccount(Response.Listener<JsonResult> listener,
						   Response.ErrorListener errorListener) {
		// Follows the same GET pattern as getUserInfo, only the path differs.
		String url = "https://www.p2p-lender.example/app/user/getAccountInfo";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * Mirrors the Volley getAccount, building the identical URL inline.
	 */
	public void getAccount(TextHttpResponseHandler handler) {
		new SslRestfulClient(context, true).getRequest("https://www.p2p-lender.example/app/user/getAccountInfo?access_token=" + savedAccessToken()
				+ "&source=android", handler);
	}

	/**
	 * 获取回报计划
	 */
	public void getInvestPlan(int page, int type,
							  Response.Listener<JsonResult> listener,
							  Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/invest/incomePlan";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// This list asks for a fixed 10 items per page; the page argument is sent as given, with
		// no range check.
		url += "&count=" + 10;
		url += "&type=" + type;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 进度记录
	 * app/invest2/investList
	 */
	public void getInvestProgress(int status, int page, Response.Listener<JsonResult> listener,
								  Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/invest2/investList";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// status is added only when positive: status=2, page=1 gives ...&page=1&status=2&count=10,
		// while status=0 or any negative value gives ...&page=1&count=10 with no status filter.
		if (status > 0) {
			url += "&status=" + status;
		}
		url += "&count="
				+ 10;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 获取我的投资详情
	 * app/invest/investDetail
	 */
	public void getInvestDetail(String investId, Response.Listener<JsonResult> listener,
								Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/invest/investDetail";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		// investId is a String appended as given; a null id becomes the literal text investId=null
		// through Java string concatenation.
		url += "&investId=" + investId;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 获取收益和返现时间
	 * app/invest/incomeTime
	 */
	public void getIncomePlan(long investId, Response.Listener<JsonResult> listener,
							  Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/invest/incomeTime";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		// Here investId is a long, so it is written in decimal, for example 1024 becomes
		// investId=1024.
		url += "&investId=" + investId;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 获取我的活期记录
	 */
	public void getCurrentHistory(int page, int type,
								  Response.Listener<JsonResult> listener,
								  Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/invest/quickList";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// This list uses 20 items per page.
		url += "&count=" + 20;
		url += "&type=" + type;
		// v=1 is sent only by this method.
		url += "&v=" + 1;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * app/invest/investMembers
	 * 获取投资人
	 */
	public void getInvestors(int page, long investId,
							 Response.Listener<JsonResult> listener,
							 Response.ErrorListener errorListener) {

		String url = "https://www.p2p-lender.example/app/invest/investMembers";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		url += "&count=" + 20;
		// The investId argument is sent under the key targetId; page size is 20.
		url += "&targetId=" + investId;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * app/invest2/dealRecodes
	 * 我的回款
	 */
	public void getDealHistory(int type, int page,
							   Response.Listener<JsonResult> listener,
							   Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/invest2/dealRecodes";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		url += "&count=" + 10;
		// type 0 leaves the filter out, so type=0, page=3 gives ...&page=3&count=10; fundHistory,
		// by contrast, always sends type even when it is 0.
		if (type != 0) {
			url += "&type=" + type;
		}

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 获取充值和提现记录 app/invest/withdrawals
	 */
	public void fundHistory(int type, int page,
							Response.Listener<JsonResult> listener,
							Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/invest/withdrawals";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		url += "&count=" + 10;
		// type is always appended, so type=0 goes out as &type=0.
		url += "&type=" + type;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);

			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 获取所有优惠券
	 * app/redpacket/tenderRedpacketList
	 */
	public void getAllInvestDiscount(int type,
									 Response.Listener<JsonResult> listener,
									 Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/redpacket/tenderRedpacketList";

		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		// No page or count is sent here, only the type filter.
		url += "&type=" + type;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);

		}
	}
	
	/**
	 * 加息券
	 * app/redpacket/interestRedpacketList
	 */
	public void getInsterestDiscounts(int page,
									  Response.Listener<JsonResult> listener,
									  Response.ErrorListener errorListener){
		String url = "https://www.p2p-lender.example/app/redpacket/interestRedpacketList";
		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// Same 10-per-page query as the cash coupon list below; only the path differs.
		url += "&count=" + 10;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 现金券
	 * app/redpacket/cashRedpacketList
	 */
	public void getCashDiscounts(int page,Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener){
	   String url = "https://www.p2p-lender.example/app/redpacket/cashRedpacketList";
	   
	   url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// Page size is 10, matching getInsterestDiscounts.
		url += "&count=" + 10;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}
	
	/**
	 * 使用现金券
	 * app/redpacket/useCashRedpacket
	 */
	public void useCashDiscount(String discountId, Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener){
	   String url = "https://www.p2p-lender.example/app/redpacket/useCashRedpacket";
	   
	   url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		// discountId is sent under the key redpacketid; although this call uses a coupon, it is a
		// GET like the list calls, so all its data sits in the URL.
		url += "&redpacketid=" + discountId;
		

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * Posts the same four fields as login to a separate endpoint; the two methods share no state,
	 * so a caller needing both must order them itself, for example by starting login from
	 * loginCheck's listener.
	 */
	public void loginCheck(String username, String password,
						   Response.Listener<JsonResult> listener,
						   Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/loginCheck";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		params.put("username", username);
		params.put("password", password);

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.POST, url, params, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 特享券
	 * app/redpacket/voucherRedpacketList
	 */
	public void getInvestDiscount(int page, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/redpacket/voucherRedpacketList";
		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// This coupon list uses 16 items per page, unlike the 10 of the other coupon lists.
		url += "&count=" + 16;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}
	
	/**
	 * 体验金
	 */
	public void getExperienceProject(int page, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/xpGoldList";
		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		url += "&page=" + page;
		// Trial-fund list also uses 16 items per page.
		url += "&count=" + 16;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * Mirrors the Volley overload, including count=16, but skips the connectivity check and needs
	 * no listeners.
	 */
	public void getExperienceProject(int page, TextHttpResponseHandler handler) {
		new SslRestfulClient(context, true).getRequest("https://www.p2p-lender.example/app/user/xpGoldList?access_token=" + savedAccessToken()
				+ "&source=android&page=" + page + "&count=16", handler);
	}
	
	/**
	 * 体验金账户
	 */
	public void experienceDiscountAccount(
			Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/xpGoldAccount";
		url += "?access_token="
				+ savedAccessToken();
		// The account view takes no paging, only token and source.
		url += "&source=android";

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * Same URL as the Volley overload, sent through a new SslRestfulClient.
	 */
	public void experienceDiscountAccount(TextHttpResponseHandler handler) {
		new SslRestfulClient(context, true).getRequest("https://www.p2p-lender.example/app/user/xpGoldAccount?access_token=" + savedAccessToken()
				+ "&source=android", handler);
	}
	
	/**
	 * 体验金提现
	 */
	public void experienceWithdraw(double amount,
			Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/xpGoldWithdraw";
		url += "?access_token="
				+ savedAccessToken();
		url += "&source=android";
		// amount is a double, so Double.toString decides its text: 100 is sent as 100.0, 0.5 as
		// 0.5, and values of 10000000 or more switch to forms such as 1.0E7.
		url += "&amount=" + amount;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * Formats amount the same way as the Volley overload, through string concatenation of the
	 * double.
	 */
	public void experienceWithdraw(double amount, TextHttpResponseHandler handler) {
		new SslRestfulClient(context, true).getRequest("https://www.p2p-lender.example/app/user/xpGoldWithdraw?access_token=" + savedAccessToken()
				+ "&source=android&amount=" + amount, handler);
	}

	/**
	 * 获取解绑银行卡验证码
	 */
	public void unBindBankCardVerifyCode(int type, String business, String mobile, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/msg/getVerifyCode";
		
		url += "?access_token=" + savedAccessToken();
		url += "&source=android";
		url += "&type=" + type;
		// type, mobile and business are appended as given; none of them pass through Uri.encode.
		url += "&mobile=" + mobile;
		url += "&business=" + business;
		
		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(Request.Method.GET, url, null, JsonResult.class, listener, errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}
	
	/**
	 * 解绑银行卡
	 */
	public void unBindBankCard(String realname, String idcard,String verifycode, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/unbindBankcard";
		
		url += "?access_token=" + savedAccessToken();
		url += "&source=android";
		// Only realname goes through Uri.encode, so a space in a name becomes %20 and non-ASCII
		// letters are percent-encoded; idcard and verifycode are appended as given.
		url += "&realname=" + Uri.encode(realname);
		url += "&idcard=" + idcard;
		url += "&verifycode=" + verifycode;
		
		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(Request.Method.GET, url, null, JsonResult.class, listener, errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * 获取银行限额列表
	 */
	public void BankCardInfo(Response.Listener<ArrayList> listener,
									 Response.ErrorListener errorListener) {
		// This call targets a different host from every other method here, and its response type
		// is the raw ArrayList class, so listener receives an ArrayList instead of a JsonResult.
		String url = "https://static.p2p-lender.example/app/banklimit/list.json";

		url += "?access_token=" + savedAccessToken();
		url += "&source=android";

		if (NetUtil.hasNetwork(context)) {
			// The raw ArrayList type carries no element type, so each entry's shape depends on how
			// GsonRequest parses it.
			GsonRequest<ArrayList> request = new GsonRequest<ArrayList>(
					Request.Method.GET, url, null, ArrayList.class, listener, errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}
	
	/**
	 * 邀请码邀请人员信息
	 */
	public void getInvitesInfo(int page,
			Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/user/inviteList";
		url += "?access_token="
				+ savedAccessToken();
		// No source parameter is sent here, unlike most calls; page size is 15.
		url += "&page=" + page;
		url += "&count=" + 15;

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	/**
	 * YeePayBankList
	 */
	public void getYeePayBankList(Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener) {
		String url = "https://www.p2p-lender.example/app/payment/getbanklist";
		// Only the token is sent: no source, no paging.
		url += "?access_token="
				+ savedAccessToken();

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}

	public void getYeePayBankcard(Response.Listener<JsonResult> listener,
			Response.ErrorListener errorListener) {
		// Like the bank list call, the query holds nothing but the token.
		String url = "https://www.p2p-lender.example/app/payment/getmybankcard";
		url += "?access_token="
				+ savedAccessToken();

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(
					Request.Method.GET, url, null, JsonResult.class, listener,
					errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(
					408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}
	
	/**
	 * 获取宝付唯一交易码
	 */
	public void getBaofooTradeNumber(String amount, String bankcardNo, String bankCode, Response.Listener<JsonResult> listener, Response.ErrorListener errorListener) {
		// amount is a String here, unlike experienceWithdraw's double, so its exact text is
		// whatever the caller passes; all five values go out in the POST map.
		String url = "https://www.p2p-lender.example/app/payment/gettradecode";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_token", savedAccessToken());
		params.put("source", "android");
		params.put("amount", amount);
		params.put("bankcardNo", bankcardNo);
		params.put("bankCode", bankCode);

		if (NetUtil.hasNetwork(context)) {
			GsonRequest<JsonResult> request = new GsonRequest<JsonResult>(Request.Method.POST, url, params, JsonResult.class, listener, errorListener);
			RestHttpClient.getRequestQueue(context).add(request);
		} else if (errorListener != null) {
			VolleyError volleyError = new VolleyError(new NetworkResponse(408, null, null, false));
			errorListener.onErrorResponse(volleyError);
		}
	}
}
