/*
 * Builds an about screen whose rows each log an analytics event and then do one of three things:
 * open an in-app page, hand a web address to an external viewer, or copy a fixed text to the
 * clipboard. loadView inflates the layout and registers this activity as the click listener for
 * the back button and the five rows. processClick then dispatches on the clicked view's id.
 * onResume and onPause bracket the visit with a matching page-start and page-end pair under the
 * same key.
 */
package com.melrotec.Activity.Setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {

    /*
     * 关于界面
     */
    private RelativeLayout Rl_about_us, Rl_official_website, Rl_safety_control, Rl_weixin, Rl_sina;

    @Override
    protected View loadView() {
        View view = LayoutInflater.from(ct).inflate(R.layout.activity_about, null);

        ViewUtils.inject(this, view);

        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("关于我们");

        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        // Every clickable row reaches processClick through this activity, so a new row needs both
        // a listener here and a case in the switch there.
        backLayout.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);

        Rl_about_us = (RelativeLayout) view.findViewById(R.id.Rl_about_us);
        Rl_about_us.setOnClickListener(this);

        Rl_official_website = (RelativeLayout) view.findViewById(R.id.Rl_official_website);
        Rl_official_website.setOnClickListener(this);

        Rl_safety_control = (RelativeLayout) view.findViewById(R.id.Rl_safety_control);
        Rl_safety_control.setOnClickListener(this);

        Rl_weixin = (RelativeLayout) view.findViewById(R.id.Rl_weixin);
        Rl_weixin.setOnClickListener(this);

        Rl_sina = (RelativeLayout) view.findViewById(R.id.Rl_sina);
        Rl_sina.setOnClickListener(this);

        return view;
    }

    @Override
    public void initData(Bundle savedBundle) {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                finish();
                break;
            case R.id.Rl_about_us:
                // Each case logs its analytics event before acting, so the event is counted even
                // if the target activity or viewer then fails to start.
                MobclickAgent.onEvent(ct,"twelju");
                Intent intent = new Intent(ct, AboutUsWebActivity.class);
                startActivity(intent);
                break;
            case R.id.Rl_official_website:
                MobclickAgent.onEvent(ct,"twegwu");

                Uri uri = Uri.parse("http://www.bank.example");
                // ACTION_VIEW leaves the choice of app to the system; if no installed app handles
                // the address, startActivity throws ActivityNotFoundException.
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.Rl_safety_control:
                MobclickAgent.onEvent(ct,"tweaqbzu");

                intent = new Intent(ct, ZQInformationActivity.class);
                // The ACTION extra selects what the information screen shows; here it passes the
                // safety-control constant.
                intent.putExtra("ACTION", ZQInformationActivity.SAFETY_CONTROL);  //4：风控
                startActivity(intent);
                break;
            case R.id.Rl_weixin:
                MobclickAgent.onEvent(ct,"twewxu");

                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);

                // This row opens no app; it copies a fixed text and confirms with a toast.
                cm.setText("示例理财");
                showToast("已复制");
                break;
            case R.id.Rl_sina:
                MobclickAgent.onEvent(ct,"twewbu");
                uri = Uri.parse("http://weibo.com/u/0000000000");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onResume() {
        // Page-start runs before super.onResume and page-end before super.onPause, and both use
        // the same key so the analytics side can pair them into one visit.
        MobclickAgent.onPageStart("twep");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("twep");
        super.onPause();
    }
}
