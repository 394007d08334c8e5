/*
 * Bound service that keeps a list of remote IAccountCallback listeners and delivers
 * account-related HTTP results to all of them. Clients bind, receive the IService binder and
 * register or unregister callbacks through it. Each request's response handler posts a Message to
 * mHandler: the HTTP status goes in what, -1 or 0 in arg1 for failure or success, and the body in
 * obj. handleMessage then broadcasts that message through callBack on the handler's thread.
 * onDestroy drops pending messages, so no broadcast is made from them afterwards.
 */
package com.melrotec.Activity.Guide;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.loopj.android.http.TextHttpResponseHandler;
import com.melrotec.HttpServer.Service.UserService;

import org.apache.http.Header;

/**
 * Service that lets clients register IAccountCallback listeners
 * and forwards request results to them.
 */
public class AccountService extends Service {
	
	/** Callbacks registered with the service. */
	private RemoteCallbackList<IAccountCallback> mCallbacks
	= new RemoteCallbackList<IAccountCallback>();
	
	private static final String TAG = "AccountService";
	// 用户服务
	private UserService userService;
	
	/**
	 * The IService is defined through IDL
	 */
	private IService.Stub mBinder = new IService.Stub(){

		@Override
		public void unregisterCallback(IAccountCallback cb)
				throws RemoteException {
			// Null callbacks are ignored; RemoteCallbackList matches entries by the callback's
			// binder.
			if(cb!=null) mCallbacks.unregister(cb);
			
		}

		@Override
		public void registerCallback(IAccountCallback cb)
				throws RemoteException {
			// Registering the same binder twice keeps one entry, and RemoteCallbackList removes a
			// client whose process dies.
			if(cb!=null) mCallbacks.register(cb);	
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// 移除Handler中所有待处理的消息
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	/*------------------------------------------------------------------*/
	
	
	
	/************************* 异步回调处理 *****************************/
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg!=null){
				// arg1 is 0 only for messages posted from onSuccess, so -1 from onFailure gives
				// isSuccess false.
				callBack(msg.what, (String)msg.obj, msg.arg1==0);
			}
			super.handleMessage(msg);
		}
	};
	
	/** 返回调用 */
	private void callBack(int code, String info, boolean isSuccess){
		// beginBroadcast and finishBroadcast must pair.
		final int N = mCallbacks.beginBroadcast();
		for(int i=0; i<N; i++){
			try{
				mCallbacks.getBroadcastItem(i).resultForResponse(code, info, isSuccess);
			}catch(RemoteException e){
				// A dead callback is skipped; RemoteCallbackList drops it, and the rest still get
				// this message.
				continue;
			}
		}
		mCallbacks.finishBroadcast();
	}
	
	/** 用户资金信息(请求) */
	private void financeAccountRequest(){
		if(userService == null) userService = new UserService(getApplicationContext());
		// 进行网络请求
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// (1)请求失败
				mHandler.obtainMessage(statusCode, -1, 0, responseString).sendToTarget();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// (2)请求成功, 交由Handler回调
				mHandler.obtainMessage(statusCode, 0, 0, responseString).sendToTarget();
			}
		};
		userService.getAccount(handler);
	}
	
	/** 获取用户信息(请求) */
	private void financeUserInfoRequest(){
		if(userService == null) userService = new UserService(getApplicationContext());
		// 请求数据
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// (1)请求失败
				mHandler.obtainMessage(statusCode, -1, 0, responseString).sendToTarget();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// (2)请求成功
				mHandler.obtainMessage(statusCode, 0, 0, responseString).sendToTarget();
			}
		};
		userService.getUserInfo(handler);
	}
}
