/*
 * Lets a user change the login password. A TextWatcher on the old, new and confirm fields enables
 * the confirm button only while all three are non-blank. Pressing confirm runs the local checks in
 * order; the first one that fails shows a toast, and if all pass both passwords are sent through
 * UserService as StringUtil.md5 hashes. On success a dialog clears the stored user, broadcasts two
 * page switches and finishes the host activity. A progress dialog covers the request and is closed
 * in both the response and the error path.
 */
package com.melrotec.Activity.Account.Security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Guide.MainActivity;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.UserService;
import com.melrotec.R;
import com.melrotec.SpecialView.CustomDialog;
import com.melrotec.Utils.StringUtil;

public class ChangeLoginPasswordFragment extends BaseFragment{

    /**
     * Filled by ViewUtils.inject in initView, which must run before the listener is set on it.
     */
    @ViewInject(R.id.Btn_confirm)
    private Button confirmButton; //确认
    private EditText Et_odlpassword,Et_newpassword,Et_config_newpassword;

    private UserService userService; //修改密码

    /**
     * 判断字符串是否是密码
     */
    protected static boolean isPassWord(String pwd) {
        // The first test strips digit runs and the second strips letters, so the password passes
        // only if it is neither all digits nor all letters. For example, "abc123" leaves "abc" and
        // "123" and passes, "123456" leaves "" and fails, and "abc!!!" passes because symbols
        // remain. An empty string fails both tests.
        return (pwd.replaceAll("\\d+", "").length() > 0
                && pwd.replaceAll("[a-zA-Z]", "").length() > 0);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_change_login_password,null);
        // Injection has to come before confirmButton is used below, or that field is still null.
        ViewUtils.inject(this,view);
        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("修改登录密码");
        RelativeLayout backLayout = (RelativeLayout) view
                .findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);

        ((ImageView) view.findViewById(R.id.bar_Imgv_Left))
                .setImageResource(R.drawable.button_back);
        confirmButton.setOnClickListener(this);
        Et_odlpassword=(EditText)view.findViewById(R.id.Et_odlpassword);
        Et_newpassword=(EditText)view.findViewById(R.id.Et_newpassword);
        Et_config_newpassword=(EditText)view.findViewById(R.id.Et_config_newpassword);

        // Each field gets its own watcher, and each watcher re-reads all three fields, so a change
        // in any one field updates the button.
        Et_odlpassword.addTextChangedListener(new ModifyPasswordTextWhatch());
        Et_newpassword.addTextChangedListener(new ModifyPasswordTextWhatch());
        Et_config_newpassword.addTextChangedListener(new ModifyPasswordTextWhatch());
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.bar_Relative_Left:
                ((BaseActivity) ct).removeAllFragment();
                break;
            case R.id.Btn_confirm:
                changePassWord();
                break;

            default:
                break;
        }
    }
    //修改登录密码
    protected void changePassWord(){
        String odlPassWord=Et_odlpassword.getText().toString();
        String newPassWord=Et_newpassword.getText().toString();
        String config_newPassWord=Et_config_newpassword.getText().toString();
        // The old and confirm fields are checked only for being empty, not trimmed, so a value
        // made only of spaces passes those checks.
        if(odlPassWord.length()<=0){
            showToast("请输入旧密码");
        }else if(newPassWord.length()<=0){
            showToast("请输入新密码");
        }else if(newPassWord.length()<6||newPassWord.length()>18){
            showToast("登录密码为6-18位字符，包括英文字母、数字或符号");
        }else if(!isPassWord(newPassWord)){
            showToast("登录密码为6-18位字符，包括英文字母、数字或符号");
        }else if(newPassWord.indexOf(" ")!=-1){
            showToast("密码不能包含空格");
        }else if(config_newPassWord.length()<=0){
            showToast("请再次输入新密码");
        }else if(!newPassWord.equals(config_newPassWord)){
            showToast("新密码与第一次输入不一致");
        }else{
            // The request gets the md5 output of each password, not the typed text.
            modifyPassword(StringUtil.md5(odlPassWord),StringUtil.md5(newPassWord));
        }
    }
    /**
     * 修改密码
     * @param oldPassword
     * @param newPassword
     */
    private void modifyPassword(String oldPassword, String newPassword) {
        // Created lazily on the first submit and reused on later ones.
        if(userService==null){
            userService=new UserService(ct);
        }
        // Closed at the end of both the success listener and the error listener.
        showProgressDialog("");
        userService.modifyPassword(oldPassword, newPassword, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {
                // An error code of 0 opens the success dialog. Code 1 shows the server message if
                // there is one. A null response or any other code only closes the progress dialog.
                if(response!=null && response.getErrorCode()==0){
                        final CustomDialog dialog = new CustomDialog(ct);
                        dialog.setTitle("登录密码修改成功,\n请您重新登录");
                        dialog.setSingleButton(true);
                        dialog.setOnPositiveListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog clears the logged-in user, then broadcasts
                                // PAGER_SELECTOR with HOME and then with ACCOUNT, then finishes
                                // the host activity and dismisses itself.
                                BaseApplication.getApp().setUser(null);
                                // 退出登陆将刷新setUser
                                Intent mIntent = new Intent();
                                mIntent.setAction("PAGER_SELECTOR");
                                mIntent.putExtra("ACTION", MainActivity.HOME);
                                ((Activity)ct).sendBroadcast(mIntent);
                                //跳转登陆界面
                                Intent yIntent = new Intent();
                                yIntent.setAction("PAGER_SELECTOR");
                                yIntent.putExtra("ACTION", MainActivity.ACCOUNT);
                                ((Activity)ct).sendBroadcast(yIntent);

                                ((BaseActivity)ct).finish();
                                dialog.dismiss();
                            }
                        });
                        dialog.setPositiveTitle("确定");
                        dialog.getPositiveButton().setTextColor(getResources().getColor(R.color.color_orangeRed));
                        dialog.show();
                }
                else if(response!=null && response.getErrorCode()==1){
                    // A code-1 reply with no message closes the progress dialog silently.
                    if(response.getErrorMessage()!=null){
                        showToast(response.getErrorMessage());
                    }
                }
                closeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 408 status shows the generic network error. Otherwise the Volley message is
                // shown if it has one, and the network error string is the fallback.
                if(error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==408){
                    showToast(ct.getResources().getString(R.string.network_error));
                }else if(error!=null&&error.getMessage()!=null){
                    showToast(error.getMessage());
                }else{
                    showToast(ct.getResources().getString(R.string.network_error));
                }
                closeProgressDialog();
            }
        });
    }
    /**
     * The fields are trimmed here, so fields holding only spaces keep the button disabled.
     */
    public class ModifyPasswordTextWhatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){
            String oldPassWord=Et_odlpassword.getText().toString().trim();
            String newPassWord=Et_newpassword.getText().toString().trim();
            String config_newPassWord=Et_config_newpassword.getText().toString().trim();

            // The enabled and disabled states also swap the button background between
            // button_gray_color and button_gray.
            if(oldPassWord.length()>0&&newPassWord.length()>0&&config_newPassWord.length()>0){
                confirmButton.setEnabled(true);
                confirmButton.setBackgroundResource(R.drawable.button_gray_color);
            }else{
                confirmButton.setEnabled(false);
                confirmButton.setBackgroundResource(R.drawable.button_gray);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
