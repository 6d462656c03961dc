/*
 * Lists the signed-in user's prizes page by page in this ListView and checks the user's delivery
 * address after the first page. startBind resets paging, attaches the adapter and requests page 1.
 * Each reply appends its items, stores the returned page and keeps a tap-to-load footer while more
 * pages remain. When the first page brings any prize, the account address is requested. A found
 * address goes to the hosting PrizeActivity, and a 404 opens a dialog offering to set one. Both
 * requests report back through the same handler, told apart by message code.
 */
package com.daldeto.paiyuanxian.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.PrizeActivity;
import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.SetDeliveryAddressActivity;
import com.daldeto.paiyuanxian.adapter.MyPrizeAdapter;
import com.daldeto.paiyuanxian.bean.AddressInfo;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.bean.MyExchangePageAndInfo;
import com.daldeto.paiyuanxian.bean.MyPrizeInfo;
import com.daldeto.paiyuanxian.http.core.GetAccountAddressTask;
import com.daldeto.paiyuanxian.http.core.GetMyPresentTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PrizeListView extends ListView {
    private MyPrizeAdapter myPrizeAdapter;

    /**
     * Page from the latest reply. It is null before any reply, which makes the next request ask
     * for page 1.
     */
    private CommonPage currentPage;

    /**
     * Items gathered across all loaded pages. Each reply passes this list to the adapter.
     */
    private ArrayList<MyPrizeInfo> myExchangeInfos = new ArrayList<MyPrizeInfo>();

    /**
     * Footer row, shown only while more pages remain. A tap requests the next page and shows the
     * loading state.
     */
    private View moreView;

    private ProgressBar pb_loading;

    private TextView tv_load_msg;

    public PrizeListView(Context context) {
        super(context);
        init();
    }

    public PrizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_more, null);
        moreView.setVisibility(View.VISIBLE);

        pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress);
        tv_load_msg = (TextView) moreView.findViewById(R.id.load_more);
        moreView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request goes out before the footer changes to its loading look. The reply
                // handler restores the footer via onLoadMore or removes it.
                requestData();
                onLoading();
            }
        });
        myPrizeAdapter = new MyPrizeAdapter(getContext());
    }

    public void startBind(Context context) {
        currentPage = null;
        // The reset drops earlier items and paging, so the fresh request starts at page 1.
        myExchangeInfos = new ArrayList<MyPrizeInfo>();
        setAdapter(myPrizeAdapter);
        requestData();
    }

    /**
     * The next page is the stored page plus one; for example, after page 1 the request sends
     * page.pageNo 2. Size is the app default. The reply is handled in eventHandler under
     * REQUEST_GET_MY_PRESENT.
     */
    public void requestData() {
        HttpTask getMyPresentTask = new GetMyPresentTask(getContext(), eventHandler, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));

        if (currentPage != null) {
            params.put("page.pageNo", currentPage.getPageNo() + 1);
            params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
        } else {
            params.put("page.pageNo", 1);
            params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
        }
        getMyPresentTask.request(params);
    }

    /**
     * Bound to the main looper, so replies are handled on the UI thread whichever thread created
     * the view.
     */
    private Handler eventHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HttpTask.REQUEST_GET_MY_PRESENT:
                    RequestResult requestResult = (RequestResult) msg.obj;
                    // Only type 200 is processed; other results show their message.
                    if (requestResult.type == HttpTask.STATUS_SUCCESS) {
                        MyExchangePageAndInfo myExchangePageAndInfo = (MyExchangePageAndInfo) requestResult.datas.get("myExchangePageAndInfo");
                        // Missing data or page info leaves the gathered items or the stored page
                        // as they were, and the adapter is refreshed either way.
                        if (myExchangePageAndInfo != null && myExchangePageAndInfo.getData() != null) {
                            myExchangeInfos.addAll(myExchangePageAndInfo.getData());
                        }
                        if (myExchangePageAndInfo != null && myExchangePageAndInfo.getPage() != null) {
                            currentPage = myExchangePageAndInfo.getPage();
                        }
                        myPrizeAdapter.update(myExchangeInfos);
                        // The footer is kept while pageNo is below totalPage: page 1 of 2 keeps
                        // it, page 2 of 2 removes it. The count checks stop a second add or the
                        // removal of an absent footer.
                        if (currentPage != null && currentPage.getPageNo() < currentPage.getTotalPage()) {
                            if (getFooterViewsCount() == 0) {
                                addFooterView(moreView);
                            }
                            onLoadMore();
                        } else {
                            if (getFooterViewsCount() > 0) {
                                removeFooterView(moreView);
                            }
                        }

                        // The address check runs only after a reply whose page is 1 and only if
                        // some prize exists, so loading later pages does not repeat it.
                        if (!myExchangeInfos.isEmpty() && currentPage != null && currentPage.getPageNo() == 1) {
                            getAccountAddress();
                        }
                    } else {
                        // Failure leaves the page unchanged, so the next footer tap asks for the
                        // same page again.
                        UIUtil.showMessageText(getContext(), requestResult.message);
                    }
                    break;
                case HttpTask.REQUEST_GET_ACCOUNT_ADDRESS:
                    RequestResult requestResultAddress = (RequestResult) msg.obj;
                    // On success the address goes to the hosting activity, which must be a
                    // PrizeActivity for the cast. A 404 result prompts the set-address dialog, and
                    // other failures show nothing.
                    if (requestResultAddress.type == HttpTask.STATUS_SUCCESS) {
                        AddressInfo addressInfo = (AddressInfo) requestResultAddress.datas.get("addressInfo");
                        ((PrizeActivity) getContext()).setAddressInfo(addressInfo);
                    } else if (requestResultAddress.type == HttpTask.STATUS_FAILURE404) {
                        showSetAddressDialog();
                    }
                    break;
            }
        }
    };

    /**
     * Asks for the signed-in user's address. The reply is handled in eventHandler under
     * REQUEST_GET_ACCOUNT_ADDRESS.
     */
    private void getAccountAddress() {
        HttpTask getAccountAddressTask = new GetAccountAddressTask(getContext(), eventHandler, true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));
        getAccountAddressTask.request(params);
    }

    /**
     * The positive button has no listener, so it only dismisses the dialog. The negative button
     * opens SetDeliveryAddressActivity with the slide-in animation, which needs the context to be
     * an Activity.
     */
    private void showSetAddressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.tips_set_address));

        builder.setPositiveButton(getContext().getString(R.string.tx_set_address_next), null);
        builder.setNegativeButton(getContext().getString(R.string.tx_set_address_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getContext().startActivity(new Intent(getContext(), SetDeliveryAddressActivity.class));
                ((Activity) getContext()).overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            }
        });
        builder.create().show();
    }

    private void onLoading() {
        pb_loading.setVisibility(View.VISIBLE);
        tv_load_msg.setText(getContext().getResources().getString(R.string.dialog_tv));
    }

    /**
     * Idle footer state, set after each successful reply that reports more pages.
     */
    public void onLoadMore() {
        pb_loading.setVisibility(View.GONE);
        tv_load_msg.setText(getContext().getResources().getString(R.string.load_more));
    }

    public void onLoadComplete() {
        pb_loading.setVisibility(View.GONE);
        tv_load_msg.setText(getContext().getResources().getString(R.string.load_over));
    }

    public void onLoadEmpty() {
        pb_loading.setVisibility(View.GONE);
        tv_load_msg.setText(getContext().getResources().getString(R.string.load_no_data));
    }
}
