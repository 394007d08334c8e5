/*
 * Shows notices stored locally in NoticesDBService, for the logged-in uid or for guests under uid
 * 0. A pull-down refresh re-reads the database rather than the network. Every load fetches the
 * notices first and then marks all of them read for that uid. Tapping a notice with a URL opens it
 * in an external viewer when its action is 1, or inside ZQInformationActivity when its action is
 * 0.
 */
package com.melrotec.Activity.Home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.InvestHistory.ZQInformationActivity;
import com.melrotec.Bean.Messages;
import com.melrotec.Bean.UserInfo;
import com.melrotec.Database.NoticesDBService;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseApplication;
import com.melrotec.Framework.BaseFrameworkAdapter;
import com.melrotec.R;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshListView;
import com.melrotec.Utils.StringUtil;

import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    /**
     * Created on the first non-empty load; later loads only swap its list.
     */
    private MyListAdapter mAdapter;

    private NoticesDBService noticesDB;
    /**
     * The list currently on screen; both the click listener and getView index into it by position.
     */
    private List<Messages> dataSource;

    @ViewInject(R.id.pullRefreshView)
    private PullToRefreshListView refreshView;
    private ListView listView;

    @ViewInject(R.id.State_view)
    private MultiStateView stateView;

    @Override
    protected View loadView() {
        View view = LayoutInflater.from(ct).inflate(
                R.layout.activity_messagecenter, null);

        ViewUtils.inject(this, view);

        TextView titleTextView = (TextView) view.findViewById(R.id.bar_Tv_Title);
        titleTextView.setText("消息中心");

        RelativeLayout backLayout = (RelativeLayout) view.findViewById(R.id.bar_Relative_Left);
        backLayout.setOnClickListener(this);
        ImageView imageView = (ImageView) view.findViewById(R.id.bar_Imgv_Left);
        imageView.setImageResource(R.drawable.button_back);
        // The wrapped ListView gets the adapter and the item click listener.
        listView = refreshView.getRefreshableView();
        // Only pull-down refresh is active; the pull-up callback below is left empty.
        refreshView.setPullLoadEnabled(false);
        refreshView.setScrollLoadEnabled(false);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                getMessageSource();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

            }
        });
        return view;
    }

    @Override
    public void initData(Bundle bundle) {
        // Reuses the application-wide notice database. If none exists yet, it creates one and
        // stores it back on the application so later callers share the same instance.
        noticesDB = BaseApplication.getApp().noticesDB;
        if (noticesDB == null) {
            noticesDB = new NoticesDBService(
                    getApplicationContext());
            BaseApplication.getApp()
                    .noticesDB = noticesDB;
        }
        getMessageSource();
    }


    private void getMessageSource() {

        // Without user info, the stored user is cleared and guest notices under uid 0 are loaded.
        UserInfo info = BaseApplication.getApp().getUserInfo();
        if (info != null) {
            dataSource = noticesDB.fetchAllNotices(info.getUid());
        }
        else {
            BaseApplication.getApp().setUser(null);

            dataSource = noticesDB.fetchAllNotices(0);
        }
        // An empty result switches the state view to ERROR_GENERAL instead of touching the
        // adapter.
        if (dataSource.size() > 0) {
            dealDebitList(dataSource);
        } else {
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
        }
        // Mark all fetched notices as read
        if(info != null) {
            // Runs after the fetch, so the list just read was taken before these notices were
            // marked read.
            noticesDB.updateAllStatus(info.getUid());
        }
        else {
            noticesDB.updateAllStatus(0);
        }

        // Ends the pull-down indicator; it also runs on the first load from initData, when no pull
        // is in progress.
        refreshView.onPullDownRefreshComplete();

    }

    /**
     * The first call creates the adapter and click listener. Later calls hand the new list to the
     * existing adapter and redraw it.
     */
    private void dealDebitList(List<Messages> list) {
        if (mAdapter == null) {
            mAdapter = new MyListAdapter(ct, list, listView);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Reads from the dataSource field, which is the list getMessageSource last
                    // loaded.
                    Messages messages = dataSource.get(i);
                    if (messages.getUrl() != null) {
                        // Action 1 opens the URL through ACTION_VIEW, and action 0 opens it in
                        // ZQInformationActivity. Other action values, or a null URL, do nothing.
                        if (messages.getAction() == 1) {
                            setNoJump(true);
                            Intent _Intent = new Intent(
                                    Intent.ACTION_VIEW);
                            _Intent.setData(Uri.parse(messages
                                    .getUrl()));
                            startActivity(_Intent);
                        }else if(messages.getAction() == 0) {
                            Intent intent = new Intent(ct, ZQInformationActivity.class);
                            intent.putExtra("ACTION", ZQInformationActivity.ACTIVITY);
                            intent.putExtra("URL", messages.getUrl());
                            startActivity(intent);
                        }
                    }
                }
            });
        } else {
            mAdapter.list = list;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void processClick(View view) {
        if (view.getId() == R.id.bar_Relative_Left) {
            finish();
        }
    }

    class MyListAdapter extends BaseFrameworkAdapter<Messages, ListView> {


        public MyListAdapter(Context ct, List<Messages> list, ListView listView) {
            super(ct, list, listView);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is; only a null convertView is inflated, and every field
            // is reset below.
            if (convertView == null) {
                convertView = View.inflate(MessageCenterActivity.this.ct, R.layout.item_messagecenter,
                        null);
            }
            TextView Tv_MessageDate = (TextView) convertView
                    .findViewById(R.id.Tv_MessageDate);
            TextView Tv_content = (TextView) convertView
                    .findViewById(R.id.Tv_content);
            TextView Tv_message = (TextView) convertView
                    .findViewById(R.id.Tv_message);
            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.Imgv_tips);

            Messages message = dataSource.get(position);
            Tv_content.setText(message.getTitle());

            // A notice whose isCheck is false gets the unread icon; a checked one gets the plain
            // tips icon.
            if(!message.isCheck()) {
                imageView.setBackgroundResource(R.mipmap.unread_message);
            }
            else {
                imageView.setBackgroundResource(R.mipmap.message_tips);
            }

            // The stored time goes through StringUtil.formatUnixTime with a year-to-seconds
            // pattern.
            Tv_MessageDate.setText(StringUtil.formatUnixTime(message.getTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            // When a URL exists, it is shown on its own line under the contents.
            if (message.getUrl() != null) {
                Tv_message.setText(message.getContents() + "\n"
                        + message.getUrl());
            } else {
                Tv_message.setText(message.getContents());
            }

            return convertView;
        }
    }

}
