/*
 * Receives broadcasts from the JPush SDK and acts on each by its action. The registration id is
 * logged, custom messages are logged and passed to processCustomMessage, received notifications
 * are saved to the local notices database, and an opened notification starts the message center.
 * Notification extras arrive as a JSON string, from which user id, url, action and time are read
 * to build a Messages record.
 */
package com.melrotec.Activity.Guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.melrotec.Activity.Home.MessageCenterActivity;
import com.melrotec.Bean.Messages;
import com.melrotec.Database.NoticesDBService;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeReceiver extends BroadcastReceiver {
	private static final String TAG = "Notice";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle;
		if (intent != null) {
			bundle = intent.getExtras();

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "[NoticeReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[NoticeReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
				processCustomMessage(context, bundle);

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				Log.d(TAG, "[NoticeReceiver] 接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				Log.d(TAG, "[NoticeReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				NoticesDBService noticesDB = new NoticesDBService(
						context.getApplicationContext());

				// 存储到本地数据库
				if (bundle != null) {
					String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
					String content = bundle.getString(JPushInterface.EXTRA_ALERT);
					String extraData = bundle.getString(JPushInterface.EXTRA_EXTRA);
					long uid = 0;
					long timeStamp = 0;
					int action = -1;
					String url = null;
					// Keys are read in the order userid, url, action, time, and getLong and
					// getString throw JSONException for a missing key. Parsing therefore stops at
					// the first missing key, and the rest keep their defaults (uid 0, url null,
					// action -1, time 0). Example: extras with only userid and url give that uid
					// and url, action -1 and the receive time.
					if (extraData != null) {
						JSONObject object;
						try {
							object = new JSONObject(extraData);
							uid = object.getLong("userid");
							url = object.getString("url");
							String strAction = object.getString("action");
							// An empty action string leaves action at -1.
							if (strAction != null && strAction.length() > 0) {
								action = Integer.parseInt(strAction);
							}
							timeStamp = object.getLong("time");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Messages noticesMessage = new Messages();
					// A notification without alert text is not stored.
					if (content != null) {
						noticesMessage.setTitle(title);
						noticesMessage.setContents(content);
						// A time of 0, whether missing or sent as 0, is replaced by the current
						// time.
						if (timeStamp == 0) {
							noticesMessage.setTime(System.currentTimeMillis());
						} else {
							noticesMessage.setTime(timeStamp);
						}
						noticesMessage.setAction(action);
						// New notices are stored as unchecked.
						noticesMessage.setCheck(false);
						noticesMessage.setUrl(url);
						noticesMessage.setUid(uid);
						boolean isSucces = noticesDB.insertSingleNotice(noticesMessage);
						System.out.println(isSucces);
					}
				}
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				Log.d(TAG, "[NoticeReceiver] 用户点击打开了通知");

				Intent i = new Intent(context, MessageCenterActivity.class);
				i.putExtras(bundle);

				// NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
				// brings an existing message center forward by clearing the activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else if (!JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())
					&& !JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				Log.d(TAG, "[NoticeReceiver] Unhandled intent - " + intent.getAction());
			}
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}

}
