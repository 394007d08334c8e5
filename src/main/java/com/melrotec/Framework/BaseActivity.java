package com.melrotec.Framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.melrotec.Activity.Account.Security.gesturelock.LockActivity;
import com.melrotec.Bean.UserInfo;
import com.melrotec.SpecialView.CustomToast;
import com.melrotec.Utils.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens. onCreate sets ct, shows the view loadView returns and then calls
 * initData; clicks go to processClick. Fragments are added over the content, into the view given
 * by setRootViewId. When the app comes back from the background, a logged-in user with the
 * gesture lock on gets the lock screen, unless setNoJump(true) was called before leaving.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Context ct;
    protected View rootView;
    private int rootViewId = android.R.id.content;
    private boolean noJump;
    private ProgressDialog progressDialog;

    protected abstract View loadView();

    public abstract void initData(Bundle savedInstanceState);

    protected abstract void processClick(View v);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ct = this;
        AppManager.getAppManager().addActivity(this);
        rootView = loadView();
        setContentView(rootView);
        initData(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    /**
     * Called by BaseApplication when this activity is the first one shown after the app was in
     * the background. A pending setNoJump(true) is used up here.
     */
    void onReturnFromBackground() {
        BaseApplication app = BaseApplication.getApp();
        UserInfo user = app.getUserInfo();
        if (!noJump && user != null && user.getUid() > 0 && app.getSetting().isGestrueSwitch()) {
            startActivity(new Intent(this, LockActivity.class));
        }
        noJump = false;
    }

    public void setNoJump(boolean noJump) {
        this.noJump = noJump;
    }

    protected void setRootViewId(int id) {
        rootViewId = id;
    }

    public void addFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(rootViewId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops the fragment's back-stack entry (and any above it), or removes it when it has none.
     */
    public void removeFragment(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        if (!manager.popBackStackImmediate(fragment.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Pops the whole back stack; fragments added without it stay.
     */
    public void removeAllFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void showToast(String msg) {
        new CustomToast(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void myToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the modal loading dialog, or only updates its text when it is already showing.
     */
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
