/*
 * Collects a feedback text and a contact string and submits them through CommonService. initData
 * pre-fills the contact field with the logged-in user's mobile number when one is known. The right
 * title-bar button logs an analytics event and runs feedbackLogic, which checks both fields before
 * feedbackRequest sends them. A progress dialog covers the request, and the screen closes only
 * when the server answers with error code 0.
 */
package com.melrotec.Activity.Setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.HttpServer.Service.CommonService;
import com.melrotec.R;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity extends BaseActivity {

    /*
     * 输入联系方式
     */
    @ViewInject(R.id.Edit_contact)
    private EditText contactEditText;

    /*
     *输入反馈内容
     */
    @ViewInject(R.id.Edit_feedbackContent)
    private EditText feedbackContentEditText;

    private CommonService commonService;

    @Override
    protected View loadView() {
        View view = LayoutInflater.from(ct).inflate(
                R.layout.activity_feedback, null);

        ViewUtils.inject(this, view);

        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("意见反馈");

        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);

        // The right bar slot becomes the submit button: its container gets the click listener, and
        // its text view is labelled and made visible.
        view.findViewById(R.id.bar_Relative_Right).setOnClickListener(this);  //提交
        TextView submitTextView = ((TextView) view.findViewById(R.id.bar_Tv_Right));
        submitTextView.setText("提交");
        submitTextView.setVisibility(View.VISIBLE);
        submitTextView.setTextSize(17);
        return view;
    }

    @Override
    public void initData(Bundle savedBundle) {

        //换成当前登录的手机号
        UserInfo users = BaseApplication.getApp().getUserInfo();
        // With no logged-in user or no stored mobile number, the field stays empty and the user
        // must type a contact.
        if (users != null && users.getMobile() != null) {
            String mobile = users.getMobile();
            contactEditText.setText(mobile);
        }
    }


    /**
     *   客户端提交
     */
    protected void feedbackLogic() {
        String feedbackText = feedbackContentEditText.getText().toString();
        String contact = contactEditText.getText().toString();
        String contactHint = contactEditText.getHint().toString();  //联系方式
        // The feedback text is checked first, so when both fields are empty only the feedback
        // prompt is shown.
        if (feedbackText == null || feedbackText.length() <= 0) {
            showToast("请给我们留点宝贵意见吧");
            return;
        }
        if (contact == null || contact.length() <= 0) {
            showToast("联系方式");
            return;
        }
        //点击提交
        feedbackRequest(feedbackText, contact.length() >= 0 ? contact : contactHint);
    }

    /**
     * 意见反馈接口
     *
     * @param feedContent 意见反馈内容
     * @param contact     联系方式
     */
    private void feedbackRequest(String feedContent, String contact) {
        if (commonService == null) {
            commonService = new CommonService(ct);
        }
        // The dialog is closed at the start of both callbacks, so it does not outlive the request
        // however it ends.
        showProgressDialog("");
        commonService.feedBack(feedContent, contact, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                closeProgressDialog();
                if (response != null) {
                    // A non-zero error code or a null response closes the dialog but shows nothing
                    // and keeps the screen open for another try.
                    if (response.getErrorCode() == 0) {
                        showToast("已发送，我们会及时处理您的反馈");
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressDialog();
                // An HTTP 408 status gets a fixed timeout message; other errors show their own
                // message when they have one, and errors without a message stay silent.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 408) {
                    showToast("请求超时");
                } else if (error != null && error.getMessage() != null) {
                    showToast(error.getMessage());
                }
            }
        });
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                finish();
                break;
            case R.id.bar_Relative_Right: //提交
                MobclickAgent.onEvent(ct, "ryjfktu");
                feedbackLogic();  //客户端提交
                break;
        }
    }

    @Override
    public void onResume() {
        // The page-start and page-end calls share one key so analytics can pair them into a single
        // visit of this screen.
        MobclickAgent.onPageStart("ryjfkp");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("ryjfkp");
        super.onPause();
    }
}
