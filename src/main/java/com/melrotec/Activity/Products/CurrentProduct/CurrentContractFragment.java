/*
 * Shows the user's contracts for a current product as a paged list that loads more as the user
 * scrolls and reloads on pull-down. Each load goes through requestContracts, which calls the
 * ProductService cached on the host CurrentProductsActivity. Results are appended to dataObjs, and
 * the MultiStateView switches between content and an error state. The table reads its rows from
 * dataObjs through the ESTableViewDelegate callbacks. Tapping a row opens the contract's URL, or
 * shows a toast while the URL is still null.
 */
package com.melrotec.Activity.Products.CurrentProduct;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evlarel.library.android.widget.MultiStateView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.melrotec.Activity.Account.Currect.CurrentProductsActivity;
import com.melrotec.Bean.Contract;
import com.melrotec.Bean.JsonResult;
import com.melrotec.Framework.BaseActivity;
import com.melrotec.Framework.BaseFragment;
import com.melrotec.HttpServer.Service.ProductService;
import com.melrotec.R;
import com.melrotec.SpecialView.ESTableView;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshBase;
import com.melrotec.SpecialView.pullrefreshview.PullToRefreshTableView;
import com.melrotec.Utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 活期详情->我的合同
 */

public class CurrentContractFragment extends BaseFragment implements ESTableView.ESTableViewDelegate {

    @ViewInject(R.id.State_view)
    private MultiStateView stateView;

    @ViewInject(R.id.Pull_tableView)
    private PullToRefreshTableView refreshTableView;

    /**
     * Rows accumulate here across pages; the list is cleared only when a successful refresh
     * response arrives, so old rows stay visible if a refresh fails.
     */
    private List<Contract> dataObjs = new ArrayList<>();
    /**
     * Next page number to ask for on load-more. A successful refresh resets it to 1 and then
     * increments it, so the following scroll load requests page 2.
     */
    private int pages = 1;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_current_contract, null);
        ViewUtils.inject(this, view);

        ((TextView) view.findViewById(R.id.bar_Tv_Title)).setText("我的合同");
        view.findViewById(R.id.bar_Relative_Left).setOnClickListener(this);
        ((ImageView) view.findViewById(R.id.bar_Imgv_Left)).setImageResource(R.drawable.button_back);
        // Makes the table pull its section count, row count and row views from this fragment's
        // delegate methods.
        refreshTableView.getRefreshableView().delegate = this;

        // Loading more is triggered by scrolling to the end rather than by a pull-up gesture,
        // while pull-down still triggers a full refresh.
        refreshTableView.setScrollLoadEnabled(true);
        refreshTableView.setPullLoadEnabled(false);
        refreshTableView.setPullRefreshEnabled(true);
        refreshTableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ESTableView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // A refresh always asks for page 1 and passes true, so the response replaces the
                // list instead of appending to it.
                requestContracts(1, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ESTableView> refreshView) {
                // Load-more asks for the current value of pages and appends; pages only advances
                // after a successful response.
                requestContracts(pages, false);
            }
        });

        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the first load through the table's own pull-refresh call instead of calling
        // requestContracts directly.
        refreshTableView.doPullRefreshing(true, 200);
    }

    @Override
    protected void processClick(View v) {
        // The bar's back area removes this fragment from the host BaseActivity rather than
        // finishing the activity.
        if (v.getId() == R.id.bar_Relative_Left) {
            ((BaseActivity) ct).removeFragment(this);
        }
    }

    /**
     * Fetches one page of contracts. It requires ct to be a CurrentProductsActivity; any other
     * host makes the cast throw ClassCastException.
     */
    protected void requestContracts(int page, final boolean refresh) {

        // The service is created lazily and stored on the activity, so other screens of that
        // activity reuse the same instance.
        if (((CurrentProductsActivity) ct).productService == null) {
            ((CurrentProductsActivity) ct).productService = new ProductService(ct);
        }

        ((CurrentProductsActivity) ct).productService.currentContract(page, new Response.Listener<JsonResult>() {
            @Override
            public void onResponse(JsonResult response) {

                // Both indicators are stopped because either a scroll load or a pull-down could
                // have started this request.
                refreshTableView.onPullUpRefreshComplete();
                refreshTableView.onPullDownRefreshComplete();

                // Only a non-null result with error code 0 changes the list. Any other code leaves
                // dataObjs and pages as they were.
                if (response != null && response.getErrorCode() == 0) {

                    // Example: on a refresh, pages is set to 1 and then incremented to 2. On a
                    // load of page 3, pages goes from 3 to 4.
                    if (refresh) {
                        dataObjs.clear();
                        pages = 1;
                    }
                    pages++;

                    Gson gson = new Gson();
                    // Converts the response data into Contract beans with a new Gson instance
                    // before they are appended.
                    List<Contract> list = GsonUtils.changeGsonBeanList(gson, response.getData(), Contract.class);
                    dataLogic(list);

                    // Redraws only after dataLogic has updated dataObjs, so the row count the
                    // table reads matches the new data.
                    refreshTableView.getRefreshableView().refreshTableView();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error path only stops the indicators. Because pages is not incremented, the
                // next scroll load retries the same page.
                refreshTableView.onPullUpRefreshComplete();
                refreshTableView.onPullDownRefreshComplete();
            }
        });
    }

    /**
     * Appends the page, then shows the general error state when the whole list is still empty,
     * for example when a refresh returns no contracts, and the content otherwise.
     */
    private void dataLogic(List<Contract> list) {

        dataObjs.addAll(list);
        if (dataObjs.size() <= 0)
            stateView.setState(MultiStateView.ContentState.ERROR_GENERAL);
        else
            stateView.setState(MultiStateView.ContentState.CONTENT);
    }

    @Override
    public int getESTableViewItemCount(ESTableView tableView, int sectionPosition) {
        // There is one section, so every row of dataObjs belongs to section 0.
        return dataObjs.size();
    }

    @Override
    public View getESTableViewItemView(ESTableView tableView, View convertView, int sectionPosition, int position, ViewGroup parent) {

        if (convertView == null) {
            // The row layout is inflated only when the table has no view to recycle; a recycled
            // view is rebound below.
            convertView = LinearLayout.inflate(ct, R.layout.item_current_contract, null);
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.tv_tontract_code);
        ImageView statusImgv = (ImageView) convertView.findViewById(R.id.iv_contract_status);

        // position indexes dataObjs directly, which is correct only because the table has a single
        // section.
        Contract obj = dataObjs.get(position);

        titleText.setText(obj.getName());

        // Status 0 and 2 share one icon and 1 has its own. Any other value clears the image.
        switch (obj.getStatus()) {
            case 0:
            case 2:
                statusImgv.setImageResource(R.mipmap.current_contract_status_04);
                break;
            case 1:
                statusImgv.setImageResource(R.mipmap.current_contract_status_02);
                break;
            default:
                statusImgv.setImageDrawable(null);
                break;
        }

        return convertView;
    }

    @Override
    public int getESTableViewSectionCount(ESTableView tableView) {
        return 1;
    }

    @Override
    public View getESTableViewSectionView(ESTableView tableView, View convertView, int sectionPosition, ViewGroup parent) {
        // Each call returns a fresh empty View, so the single section shows no visible header.
        return new View(ct);
    }

    @Override
    public void OnclickedSection(ESTableView tableView, int sectionPosition) {
    }

    @Override
    public void OnclickedItem(ESTableView tableView, int sectionPosition, int position) {

        Contract obj = dataObjs.get(position);

        // A contract with no URL gets a toast saying it is still being generated, instead of an
        // attempt to open a link.
        if (obj.getUrl() == null) {
            showToast("合同生成中");
        } else {
            Intent mIntent = new Intent();
            // The VIEW action with the contract URL as data hands the link to whichever installed
            // app handles that URI, such as a browser.
            mIntent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(obj.getUrl());
            mIntent.setData(content_url);
            startActivity(mIntent);
        }
    }
}
