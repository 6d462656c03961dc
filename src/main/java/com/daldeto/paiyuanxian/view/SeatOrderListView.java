/*
 * Shows a user's seat orders in one list that switches between an unpaid tab (status "1") and a
 * paid tab (status "2"). Each tab keeps its own cached rows and last page info, so switching to a
 * tab whose cache is filled redraws it without a request. Requests go out through GetSeatOrderTask
 * with eventHandler. The handler's main-looper switch stores each reply in its tab's cache and
 * redraws only if that tab is still current. A footer row appears while the last page number is
 * below the total page count, and clicking it asks for the next page of the current tab.
 */
package com.daldeto.paiyuanxian.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldeto.paiyuanxian.R;
import com.daldeto.paiyuanxian.SyridexApp;
import com.daldeto.paiyuanxian.adapter.SeatOrderAdapter;
import com.daldeto.paiyuanxian.bean.CommonPage;
import com.daldeto.paiyuanxian.bean.SeatOrderInfo;
import com.daldeto.paiyuanxian.bean.SeatOrderPage;
import com.daldeto.paiyuanxian.http.core.GetSeatOrderTask;
import com.daldeto.paiyuanxian.http.core.HttpTask;
import com.daldeto.paiyuanxian.http.core.RequestResult;
import com.daldeto.paiyuanxian.util.LoginUtils;
import com.daldeto.paiyuanxian.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SeatOrderListView extends ListView {
  private final static String TYPE_ORDER_UNPAID = "1"; // 未支付订单
  private final static String TYPE_ORDER_PAID   = "2"; // 已支付订单

  /**
   * Always holds one of the two constants above and is compared with ==, so assign only those
   * constants, never an equal string built elsewhere.
   */
  private String curOrderType  = TYPE_ORDER_UNPAID;
  private ProgressBar pb_loading;
  private TextView    tv_load_msg;
  private View        moreView;
  private SeatOrderAdapter  seatOrderAdapter;
  private ArrayList<SeatOrderInfo> myUnpaidOrderInfos     = new ArrayList<SeatOrderInfo>(); // 待支付订单结果
  private ArrayList<SeatOrderInfo> myPaidOrderInfos       = new ArrayList<SeatOrderInfo>(); // 已支付订单结果
  /**
   * Page info from the latest successful unpaid reply; null means the next request asks for page
   * 1, otherwise it asks for this pageNo plus one.
   */
  private CommonPage                        currentPageOfUnpaid = null;
  /**
   * Same role as currentPageOfUnpaid, for the paid tab.
   */
  private CommonPage                        currentPageOfPaid   = null;

  /**
   * Runs on the main thread, so the caches, adapter and footer change only there; msg.what picks
   * the tab and msg.obj carries the RequestResult.
   */
  private Handler                   eventHandler = new Handler(Looper.getMainLooper()) {
                                                   @Override
                                                   public void handleMessage(Message msg) {
                                                     super.handleMessage(msg);

                                                     RequestResult requestResult = null;

                                                     switch (msg.what) {
                                                       case HttpTask.REQUEST_UNPAID_ORDER:
                                                         // 待支付订单
                                                         requestResult = (RequestResult) msg.obj; 
                                                         
                                                         // On failure only a message is shown; the cache and
                                                         // page info stay as they were.
                                                         if (requestResult.type == HttpTask.STATUS_SUCCESS) {
                                                           // A success without a page object or data leaves the
                                                           // cache as it is, but it is still redrawn below.
                                                           SeatOrderPage seatOrderPage = (SeatOrderPage) requestResult.datas.get("seatOrderPage");
                                                           if (seatOrderPage != null && seatOrderPage.getData() != null) {
                                                             // Appends rather than replaces, so each loaded page
                                                             // extends the list, and refreshList must clear it
                                                             // first. A page-1 reply starts it again, so a tab
                                                             // bound twice before its reply lists it once.
                                                             if ("1".equals(requestResult.itselt.getHashMapValue("page.pageNo"))) myUnpaidOrderInfos.clear();
                                                             myUnpaidOrderInfos.addAll(seatOrderPage.getData());
                                                           }
                                                           // A reply for a tab the user has left is still
                                                           // cached, and shows the next time that tab is bound.
                                                           if (curOrderType == TYPE_ORDER_UNPAID) {
                                                             seatOrderAdapter.update(myUnpaidOrderInfos);
                                                           }
                                                           // Page info is kept only when the reply has one, so
                                                           // the next footer click asks for the page after it.
                                                           if (seatOrderPage != null && seatOrderPage.getPage() != null) {
                                                             currentPageOfUnpaid = seatOrderPage.getPage();
                                                           }
                                                           if (curOrderType == TYPE_ORDER_UNPAID) {
                                                             // Example: pageNo 2 of totalPage 5 keeps the footer;
                                                             // pageNo 5 of 5 removes it.
                                                             resetListFooter(currentPageOfUnpaid);
                                                           }
                                                         } else {
                                                           UIUtil.showMessageText(getContext(), requestResult.message);
                                                         }
                                                         break;

                                                       case HttpTask.REQUEST_PAID_ORDER:
                                                         // 已支付订单
                                                         requestResult = (RequestResult) msg.obj;
                                                         if (requestResult.type == HttpTask.STATUS_SUCCESS) {
                                                           SeatOrderPage seatOrderPage = (SeatOrderPage) requestResult.datas.get("seatOrderPage");
                                                           if (seatOrderPage != null && seatOrderPage.getData() != null) {
                                                             // Same flow as the unpaid case above, for the paid
                                                             // cache and page info.
                                                             if ("1".equals(requestResult.itselt.getHashMapValue("page.pageNo"))) myPaidOrderInfos.clear();
                                                             myPaidOrderInfos.addAll(seatOrderPage.getData());
                                                           }
                                                           if (curOrderType == TYPE_ORDER_PAID) {
                                                             seatOrderAdapter.update(myPaidOrderInfos);
                                                           }
                                                           if (seatOrderPage != null && seatOrderPage.getPage() != null) {
                                                             currentPageOfPaid = seatOrderPage.getPage();
                                                           }
                                                           if (curOrderType == TYPE_ORDER_PAID) {
                                                             resetListFooter(currentPageOfPaid);
                                                           }
                                                         } else {
                                                           UIUtil.showMessageText(getContext(), requestResult.message);
                                                         }
                                                         break;
                                                     }
                                                   }
                                                 };

  public SeatOrderListView(Context context) {
    super(context);
    this.init();
  }

  public SeatOrderListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init();
  }

  /**
   * The footer is added once here while hidden; resetListFooter later shows it, or removes it and
   * re-adds it.
   */
  private void init() {
    this.seatOrderAdapter = new SeatOrderAdapter(getContext());
    this.setAdapter(this.seatOrderAdapter);
    this.addFooterView(this.getFooterView());
  }

  /**
   * Inflates the footer only on the first call; pb_loading and tv_load_msg are set only here, so
   * the onLoad methods need init to have run.
   */
  private View getFooterView() {
    if (moreView == null) {
      moreView = LayoutInflater.from(getContext()).inflate(R.layout.layout_footer_more, null);
      moreView.setVisibility(View.GONE);

      pb_loading = (ProgressBar) moreView.findViewById(R.id.pull_to_refresh_progress); // 加载动画
      tv_load_msg = (TextView) moreView.findViewById(R.id.load_more); // 加载提示文本
      moreView.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // The request goes out before the footer switches to its loading text; the reply later
          // resets the footer through resetListFooter.
          if (curOrderType == TYPE_ORDER_UNPAID) { // 待支付订单
            requestUnpaidData();
            onLoading();
          } else if (curOrderType == TYPE_ORDER_PAID) { // 已支付订单
            requestPaidData();
            onLoading();
          }
        }
      });
    }
    return moreView;
  }

  /**
   * Drops both tabs' caches and page info, then binds the current tab, whose empty cache makes it
   * request page 1. The other tab reloads from page 1 when it is next bound.
   */
  public void refreshList() {
    myUnpaidOrderInfos.clear();
    myPaidOrderInfos.clear();
    currentPageOfUnpaid = null;
    currentPageOfPaid = null;

    if (curOrderType == TYPE_ORDER_UNPAID) {
      this.bindUnpaidOrder();
    } else if (curOrderType == TYPE_ORDER_PAID) {
      this.bindPaidOrder();
    }
  }

  // 绑定待支付订单
  public void bindUnpaidOrder() {
    // With an empty cache, clears the visible rows and requests the next page (page 1 after
    // refreshList); a filled cache is redrawn with its footer and no request.
    curOrderType = TYPE_ORDER_UNPAID;
    this.setAdapter(this.seatOrderAdapter);

    if (myUnpaidOrderInfos.isEmpty()) {
      this.seatOrderAdapter.update(null);
      this.requestUnpaidData();
    } else {
      this.seatOrderAdapter.update(myUnpaidOrderInfos);
      this.resetListFooter(currentPageOfUnpaid);
    }
  }

  // 绑定已支付订单
  public void bindPaidOrder() {
    // Mirror of bindUnpaidOrder for the paid tab.
    curOrderType = TYPE_ORDER_PAID;
    this.setAdapter(this.seatOrderAdapter);

    if (myPaidOrderInfos.isEmpty()) {
      this.seatOrderAdapter.update(null);
      this.requestPaidData();
    } else {
      this.seatOrderAdapter.update(myPaidOrderInfos);
      this.resetListFooter(currentPageOfPaid);
    }
  }

  // 获取待支付订单数据
  private void requestUnpaidData() {
    // Example: with currentPageOfUnpaid at pageNo 2 this asks for pageNo 3, and with it null for
    // pageNo 1; both use SyridexApp.DEFAULT_PAGE_SIZE.
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));
    params.put("status", "1");

    if (currentPageOfUnpaid != null) {
      params.put("page.pageNo", currentPageOfUnpaid.getPageNo() + 1);
      params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
    } else {
      params.put("page.pageNo", 1);
      params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
    }

    GetSeatOrderTask getMyOrderTask = new GetSeatOrderTask(this.getContext(), this.eventHandler, true);
    // The eventHandler switch matches on this same constant to route the reply into the unpaid
    // cache.
    getMyOrderTask.setRequestType(HttpTask.REQUEST_UNPAID_ORDER);
    getMyOrderTask.request(params);
  }

  // 获取已支付订单数据
  private void requestPaidData() {
    // Same as requestUnpaidData but with status "2" and the paid page info; its reply is routed by
    // REQUEST_PAID_ORDER.
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("userAccount", LoginUtils.getValueByKey(getContext(), "uid"));
    params.put("status", "2");

    if (currentPageOfPaid != null) {
      params.put("page.pageNo", currentPageOfPaid.getPageNo() + 1);
      params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
    } else {
      params.put("page.pageNo", 1);
      params.put("page.pageSize", SyridexApp.DEFAULT_PAGE_SIZE);
    }


    GetSeatOrderTask getMyOrderTask = new GetSeatOrderTask(this.getContext(), this.eventHandler, true);
    getMyOrderTask.setRequestType(HttpTask.REQUEST_PAID_ORDER);
    getMyOrderTask.request(params);
  }

  /**
   * Shows the footer with its load-more text while the page number is below the total. Otherwise
   * it hides and detaches it, which includes the case where no page info exists yet.
   */
  private void resetListFooter(CommonPage currentPage) {
    if (currentPage != null && currentPage.getPageNo() < currentPage.getTotalPage()) {
      moreView.setVisibility(View.VISIBLE);
      // Re-adds the footer if an earlier call removed it, so it is never attached twice.
      if (this.getFooterViewsCount() == 0) {
        this.addFooterView(moreView);
      }
      onLoadMore();
    } else {
      if (this.getFooterViewsCount() > 0) {
        this.removeFooterView(moreView);
      }
      moreView.setVisibility(View.GONE);
    }
  }

  /**
   * Shown while a next-page request is pending.
   */
  private void onLoading() {
    pb_loading.setVisibility(View.VISIBLE);
    tv_load_msg.setText(getContext().getResources().getString(R.string.dialog_tv));
  }

  public void onLoadMore() {
    pb_loading.setVisibility(View.GONE);
    tv_load_msg.setText(getContext().getResources().getString(R.string.load_more));
  }

  /**
   * Unlike onLoadMore, this and onLoadEmpty set end states with the spinner hidden: nothing
   * further to load, or no data.
   */
  public void onLoadComplete() {
    pb_loading.setVisibility(View.GONE);
    tv_load_msg.setText(getContext().getResources().getString(R.string.load_over));
  }

  public void onLoadEmpty() {
    pb_loading.setVisibility(View.GONE);
    tv_load_msg.setText(getContext().getResources().getString(R.string.load_no_data));
  }
}
