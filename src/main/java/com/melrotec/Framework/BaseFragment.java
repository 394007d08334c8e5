package com.melrotec.Framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.melrotec.SpecialView.CustomToast;

/**
 * Base of the app's fragments. ct is the hosting BaseActivity, set before initView builds the
 * view; initData runs once the activity is created; clicks go to processClick.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context ct;

    protected abstract View initView(LayoutInflater inflater, ViewGroup container);

    public abstract void initData(Bundle savedInstanceState);

    protected abstract void processClick(View v);

    /**
     * Reloads the fragment's data when its page is selected again; does nothing by default.
     */
    public void refreshData() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ct = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container);
        // Fragments are added over the activity's content; the view keeps touches from reaching it.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        processClick(v);
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg, int time) {
        new CustomToast(ct, msg, time).show();
    }

    public void myToast(String msg) {
        Toast.makeText(ct, msg, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(String msg) {
        ((BaseActivity) ct).showProgressDialog(msg);
    }

    public void closeProgressDialog() {
        ((BaseActivity) ct).closeProgressDialog();
    }

    protected void closeKeyBoard() {
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
