package com.melrotec.Framework;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

/**
 * One tab page of MainActivity. Its view is built in the constructor, so initData may run right
 * after construction; MainActivity puts getContentView() into its pager and forwards activity
 * results, key presses and its own destruction.
 */
public abstract class BasePage implements View.OnClickListener {
    protected Context ct;
    protected BaseApplication app;
    protected View contentView;

    public BasePage(Context context) {
        ct = context;
        app = BaseApplication.getApp();
        contentView = initView(LayoutInflater.from(context));
    }

    protected abstract View initView(LayoutInflater inflater);

    public abstract void initData();

    protected abstract void processClick(View v);

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called when MainActivity is destroyed; a page releases here the timers and observers it
     * started.
     */
    public void onDestroy() {
    }

    /**
     * Returns true when the page consumed the key; false lets the activity handle it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void showToast(String msg) {
        ((BaseActivity) ct).showToast(msg);
    }
}
