package com.melrotec.Framework;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;

import com.melrotec.Bean.AccessToken;
import com.melrotec.Bean.Setting;
import com.melrotec.Bean.UserAccount;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Database.NoticesDBService;
import com.melrotec.Database.SettingDBService;
import com.melrotec.Utils.SharePrefUtil;
import com.melrotec.Utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state: the logged-in user, the account, the access token, the user's Setting row and
 * the observers notified of user (key 0) and account (key 1) changes. The token and the last user
 * id are kept in SharedPreferences so they survive a restart.
 */
public class BaseApplication extends Application {
    private static BaseApplication app;
    public NoticesDBService noticesDB;
    public SettingDBService settingDB;
    private UserInfo user;
    private UserAccount account;
    private AccessToken accessToken;
    private Setting setting;
    private final SparseArray<List<Observer>> observers = new SparseArray<List<Observer>>();
    private int startedActivities;
    private boolean inBackground;

    public static BaseApplication getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        noticesDB = new NoticesDBService(this);
        settingDB = new SettingDBService(this);
        setting = settingDB.querySettings(0);
        MobclickAgent.openActivityDurationTrack(false);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The first activity started after all were stopped brings the app back to the
                // foreground; a BaseActivity then decides on the gesture lock.
                if (startedActivities++ == 0 && inBackground) {
                    inBackground = false;
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).onReturnFromBackground();
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0 && !activity.isFinishing()
                        && !activity.isChangingConfigurations()) {
                    inBackground = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public UserInfo getUserInfo() {
        return user;
    }

    /**
     * Sets (or with null clears) the logged-in user: remembers its id as lastUserId, switches to
     * its Setting row when the uid changes, and notifies the key-0 observers.
     */
    public void setUser(UserInfo user) {
        this.user = user;
        long uid = user == null ? 0 : user.getUid();
        SharePrefUtil.saveLong(this, "lastUserId", uid);
        if (user == null) {
            account = null;
        }
        if (setting == null || setting.getUid() != uid) {
            setting = settingDB.querySettings(uid);
            if (setting == null) {
                setting = new Setting();
                setting.setUid(uid);
            }
        }
        notifyObservers(0, user);
    }

    public UserAccount getAccount() {
        return account;
    }

    public void setAccount(UserAccount account) {
        this.account = account;
        notifyObservers(1, account);
    }

    /**
     * Never null; holds a null token string when none was ever saved.
     */
    public AccessToken getAccessToken() {
        if (accessToken == null) {
            accessToken = new AccessToken();
            accessToken.setAccess_token(SharePrefUtil.getString(this, "access_token", null));
        }
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
        SharePrefUtil.saveString(this, "access_token", accessToken.getAccess_token());
    }

    /**
     * The current user's settings; the same instance until the user changes, so changes made on
     * it are kept until setSetting stores them.
     */
    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
        settingDB.addUserInfo(setting);
    }

    public void addObserver(Observer observer, int key) {
        List<Observer> list = observers.get(key);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(key, list);
        }
        list.add(observer);
    }

    public void removeObserver(Observer observer, int key) {
        List<Observer> list = observers.get(key);
        if (list != null) {
            list.remove(observer);
        }
    }

    private void notifyObservers(int key, Object changedObj) {
        List<Observer> list = observers.get(key);
        if (list != null) {
            for (Observer observer : new ArrayList<Observer>(list)) {
                observer.observeValueChanged(changedObj);
            }
        }
    }

    public String getSource() {
        return "android";
    }

    public String getVersion() {
        return Tools.getAppVersionName(this);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getSystem() {
        return Build.VERSION.RELEASE;
    }

    public int getWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
