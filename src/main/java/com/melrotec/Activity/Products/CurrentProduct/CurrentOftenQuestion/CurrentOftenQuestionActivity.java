/*
 * Shows a four-page FAQ screen: a ViewPager of four question fragments, with a row of four buttons
 * and a red bar marking the current page. initData parses a raw JSON resource on an IO thread into
 * mQuestion. Then, on the main thread, it asks the first fragment to fill itself. Each fragment
 * reads its own list from mQuestion through getActivity(). Button clicks and page swipes both go
 * through setButtonStatus, which moves the pager, refills that page, recolours the buttons and
 * slides the bar.
 */
package com.melrotec.Activity.Products.CurrentProduct.CurrentOftenQuestion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrotec.Bean.HelpQuestion;
import com.melrotec.Framework.AppFragmentPagerAdapter;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CurrentOftenQuestionActivity extends BaseActivity {
    /**
     * Parsed help content shared with the four fragments, which read it directly. It is null until
     * the background parse sets it, and the fragments leave their tables untouched while it is
     * null.
     */
    protected HelpQuestion mQuestion;

    @Override
    protected View loadView() {
        View view = LinearLayout.inflate(ct, R.layout.activity_current_often_question, null);
        TextView barTitle = (TextView) view.findViewById(R.id.bar_Tv_Title);
        barTitle.setText("常见问题");
        setRootViewId(R.id.fl_main);
        // The back area reports its clicks to this activity, as the four buttons below do, and
        // processClick finishes the activity on it.
        view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
        redBarView = view.findViewById(R.id.View_redbar);
        mViewPager = (ViewPager) view.findViewById(R.id.ViewPager);

        Bt_earnings = (Button) view.findViewById(R.id.Bt_question_earnings);
        Bt_security = (Button) view.findViewById(R.id.Bt_question_security);
        Bt_invest = (Button) view.findViewById(R.id.Bt_question_invest);
        Bt_RollOut = (Button) view.findViewById(R.id.Bt_question_RollOut);
        Bt_earnings.setOnClickListener(this);
        Bt_security.setOnClickListener(this);
        Bt_invest.setOnClickListener(this);
        Bt_RollOut.setOnClickListener(this);
        //查询出需要填充的页面
        List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        // The order added below is the page order. Indices 0 to 3 must match the button order and
        // the constants in processClick and setButtonStatus, because the bar offset is computed
        // from the index.
        EarningsQuestionFragment earningsFragment = new EarningsQuestionFragment();
        SecurityQuestionFragment securityFragment = new SecurityQuestionFragment();
        InvestQuestionFragment investFragment = new InvestQuestionFragment();
        RollOutQuestionFragment rollOutFragment = new RollOutQuestionFragment();
        fragmentList.add(earningsFragment);
        fragmentList.add(securityFragment);
        fragmentList.add(investFragment);
        fragmentList.add(rollOutFragment);
        OfterQuestionAdapter adapter = new OfterQuestionAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        // Swiping to a page takes the same path as a button click, with animation on.
        // setButtonStatus ignores a page that is already recorded as selected.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setButtonStatus(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // defer runs the sleep only on subscription, and subscribeOn puts it on an IO thread. The
        // 100 ms pause therefore delays the parse without blocking the UI. An interrupt is wrapped
        // so that it reaches onError.
        Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                try {
                    Thread.sleep(TimeUnit.MILLISECONDS.toMillis(100));
                } catch (InterruptedException e) {
                    throw OnErrorThrowable.from(e);
                }
                return Observable.just(R.raw.help_question);
            }
        })
                .map(new Func1<Integer, HelpQuestion>() {
                    @Override
                    public HelpQuestion call(Integer s) {
                        // Reads the resource line by line. readLine drops the line breaks, so the
                        // text is joined without separators. On an IOException the error is logged
                        // and whatever was read so far is still parsed.
                        InputStream myFile = getResources().openRawResource(s);
                        StringBuffer json = new StringBuffer();
                        String tmp;
                        try {
                            BufferedReader br = new BufferedReader(new InputStreamReader(myFile, "utf-8"));
                            while ((tmp = br.readLine()) != null)
                                json.append(tmp);
                            br.close();
                            myFile.close();
                        } catch (IOException e) {
                            Log.e("debug", e.toString());
                        }
                        if (json != null) {
                            Gson gson = new Gson();
                            // The parsed object leaves through the mQuestion field, not the return
                            // value, so onNext receives null and onCompleted checks the field
                            // instead.
                            mQuestion = gson.fromJson(json.toString(), HelpQuestion.class);
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HelpQuestion>() {
                    @Override
                    public void onCompleted() {
                        // Runs on the main thread after parsing. Only page 0 is filled here
                        // because it is the page shown at start. The other pages are filled by
                        // setButtonStatus when they are selected.
                        if (mQuestion != null) {
                            OfterQuestionAdapter adapter = (OfterQuestionAdapter) mViewPager.getAdapter();
                            adapter.list.get(0).initData(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(HelpQuestion s) {

                    }
                });
    }

    /**
     * Pager adapter over a fixed list of fragments. The list is public so the activity can call
     * initData on a page directly.
     */
    class OfterQuestionAdapter extends AppFragmentPagerAdapter {
        public List<BaseFragment> list;

        public OfterQuestionAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        protected String getTag(int position) {
            // Uses the page index as text, for example "2" for the third page.
            return "" + position;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    //红条
    private View redBarView;
    //四个常见问题
    private Button Bt_earnings;
    private Button Bt_security;
    private Button Bt_invest;
    private Button Bt_RollOut;
    //页面
    private ViewPager mViewPager;

    @Override
    protected void processClick(View v) {
        // These values are the page indices in fragmentList, so each button selects the fragment
        // at the same position.
        final int EARNINGS = 0;
        final int SECURITY = 1;
        final int INVEST = 2;
        final int ROLLOUT = 3;
        switch (v.getId()) {
            case R.id.bar_Relative_Left://返回
                finish();
                break;
            case R.id.Bt_question_earnings://收益情况
                setButtonStatus(EARNINGS, false);
                break;
            case R.id.Bt_question_security://安全保障
                setButtonStatus(SECURITY, false);
                break;
            case R.id.Bt_question_invest://我要投资
                setButtonStatus(INVEST, false);
                break;
            case R.id.Bt_question_RollOut://转入转出
                setButtonStatus(ROLLOUT, false);

                break;
        }
    }

    //当前选中的页
    private int selectedStatus = 0;

    /**
     * 设置按钮的状态
     */
    protected void setButtonStatus(int status, boolean isAnimal) {
        // Does nothing when the requested page is already the recorded one, so repeated clicks on
        // the current tab neither reload the page nor move the bar.
        if (status != selectedStatus) {
            // isAnimal is true for swipes and false for clicks, so a click jumps to the page
            // without a scroll animation.
            mViewPager.setCurrentItem(status, isAnimal);
            OfterQuestionAdapter adapter = (OfterQuestionAdapter) mViewPager.getAdapter();
            // Refills the chosen page's table from mQuestion each time that page becomes current.
            adapter.list.get(status).initData(null);
            final int EARNINGS = 0;
            final int SECURITY = 1;
            final int INVEST = 2;
            final int ROLLOUT = 3;
            // The bar moves one button width per index, using the first button's width for all
            // four. For example, with 270 px buttons, INVEST (2) gives a translation of 540 px and
            // ROLLOUT (3) gives 810 px.
            int positionOffset = Bt_earnings.getWidth();
            switch (status) {
                case EARNINGS://收益情况
                    // The selected button gets the toast colour and the other three get the
                    // unselected colour. The cases differ only in which button is highlighted and
                    // which offset is used.
                    Bt_earnings.setTextColor(getResources().getColor(R.color.toast));
                    Bt_security.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_invest.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_RollOut.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(positionOffset * EARNINGS);
                    break;
                case SECURITY://安全保障
                    Bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_security.setTextColor(getResources().getColor(R.color.toast));
                    Bt_invest.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_RollOut.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(positionOffset * SECURITY);
                    break;
                case INVEST://我要投资
                    Bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_security.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_invest.setTextColor(getResources().getColor(R.color.toast));
                    Bt_RollOut.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    redBarView.setTranslationX(positionOffset * INVEST);
                    break;
                case ROLLOUT://转入转出
                    Bt_earnings.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_security.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_invest.setTextColor(getResources().getColor(R.color.radio_textColor_unselected));
                    Bt_RollOut.setTextColor(getResources().getColor(R.color.toast));
                    redBarView.setTranslationX(positionOffset * ROLLOUT);
                    break;
            }
            // Recorded last, after the pager and views are updated, so the guard above compares
            // against the page now shown.
            selectedStatus = status;
        }
    }
}
