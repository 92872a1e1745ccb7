/*
 * Lists the logged-in pupil's orders, optionally filtered to paid or unpaid, in a paged
 * RecyclerView with pull-to-refresh and load-more. requestOrders sends an OrderListRequest for
 * pageIndex, and onTaskResult appends each page to orders, the list handed to OrderAdapter. It
 * then posts a code to handler, which hides the loading dialog, stops the indicators and notifies
 * the adapter. Paying starts PayOrderActivity for a result, and cancelling sends a
 * DeleteOrderRequest. Both record pendingPosition, which the payment result and the delete success
 * later use to remove that row.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.OrderDetailActivity;
import com.pridevio.activity.PayOrderActivity;
import com.pridevio.adapter.OrderAdapter;
import com.pridevio.common.OrderInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.BaseRequest;
import com.pridevio.request.DeleteOrderRequest;
import com.pridevio.request.OrderListRequest;
import com.pridevio.utils.DialogHelper;
import com.pridevio.view.DividerItemDecoration2;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment implements OrderAdapter.OnOrderActionListener,
            SwipeRefreshLayout.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_ORDER_TYPE = "orderType";
    /**
     * Filter values passed to newInstance; requestOrders maps them to a null, "SUCCESS" or
     * "NOT_PAY" status, and unknown values behave as TYPE_ALL.
     */
    public final static int TYPE_ALL = 10;
    public final static int TYPE_PAID = 11;
    public final static int TYPE_UNPAID = 12;
    private final static int REQUEST_PAY = 5;

    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private OrderAdapter orderAdapter;
    private View emptyView;
    private Context context;

    public int orderType = TYPE_ALL;

    private List<OrderInfo> orders = new ArrayList<>();

    private UserInfo userInfo;
    /**
     * One-based page to request next; advanced only after a page that returned entries, and reset
     * to 1 on pull-down refresh.
     */
    private int pageIndex = 1;
    /**
     * Size of the most recent page, used both for notifyAppended and to detect an empty first
     * page.
     */
    private int lastLoadCount;

    private static final int MSG_NO_MORE = 1;

    /**
     * Stores the filter type in the arguments bundle so it is restored with the fragment; onCreate
     * reads it back with TYPE_ALL as default.
     */
    public static MyOrderFragment newInstance(int param1) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ORDER_TYPE, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderType = getArguments().getInt(ARG_ORDER_TYPE, TYPE_ALL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_order, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initViews must run first so that refreshLayout and recyclerView exist when results come
        // back.
        loadData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_order_list);
        final LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // 设置分界线
        DividerItemDecoration2 divider = new DividerItemDecoration2(context, R.drawable.item_divider_color_f8f8f8, 1);
        recyclerView.addItemDecoration(divider);
        // 设置为默认的动画器
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() { // 滑动时暂停加载图片
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_order_layout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        refreshLayout.setOnLoadMoreListener((SwipeRefreshLayout.OnLoadMoreListener) this);
    }

    private void loadData() {
        // The logged-in user must be available here, since requestOrders reads its pupilId.
        userInfo = ClientApplication.getInstance().getSessionManager().getLoginedUser(context);
        showLoading(true);
        requestOrders();
        // The adapter is constructed with the same orders list that onTaskResult appends to.
        orderAdapter = new OrderAdapter(context, orders);
        orderAdapter.setOrderActionListener(this);
        recyclerView.setAdapter(orderAdapter);
    }

    /**
     * Builds the list request for the current filter and pageIndex; the result is handled in
     * onTaskResult under event 276 on success or 277 on failure.
     */
    private void requestOrders() {
        OrderListRequest request;
        switch (orderType) {
            case TYPE_ALL:
                request =  new OrderListRequest(userInfo.pupilId, null, pageIndex);
                break;
            case TYPE_PAID:
                request = new OrderListRequest(userInfo.pupilId, "SUCCESS", pageIndex);
                break;
            case TYPE_UNPAID:
                request = new OrderListRequest(userInfo.pupilId, "NOT_PAY", pageIndex);
                break;
            default:
                request =  new OrderListRequest(userInfo.pupilId, null, pageIndex);
                break;
        }
        submitRequest(request, this);
    }

    /**
     * Paid orders open the detail screen. An unpaid order expires 15 minutes after its creation
     * time: one created at 10:00 can still be paid at 10:14 but is refused with a toast at 10:15.
     * Otherwise PayOrderActivity opens for a result, and pendingPosition is recorded for
     * onActivityResult.
     */
    @Override
    public void onItemClick(int position){
        OrderInfo info = orders.get(position);
        if("SUCCESS".equals(info.getOrderStatus())) {
            if ("NOT_PAY".equals(info.getOrderStatus())) {
                Intent intent = new Intent(context, PayOrderActivity.class);
                intent.putExtra("dataType", 2);
                intent.putExtra("orderInfo", info);
                startActivityForResult(intent, REQUEST_PAY);
            } else {
                OrderDetailActivity.launch(context, info);
            }
        } else {
            if ("NOT_PAY".equals(info.getOrderStatus())) {
                long expireTime = info.getCreateTime() + 15 * 60 * 1000;
                if (System.currentTimeMillis() >= expireTime) {
                    showToast("超时");
                    return;
                }
                pendingPosition = position;
                Intent intent = new Intent(context, PayOrderActivity.class);
                intent.putExtra("orderInfo", orders.get(position));
                intent.putExtra("dataType", 2);
                startActivityForResult(intent, REQUEST_PAY);
            }
            // These notices depend on the order's fee class and status, and are checked for every
            // order not marked "SUCCESS".
            if (!info.getFeeClass().isRegEnable()) {
                showToast(context.getResources().getString(R.string.text_registration_is_closed));
            } else if ("OVERTIME".equals(info.getOrderStatus())) {
                showToast(context.getResources().getString(R.string.text_order_invalid));
            }
        }
    }

    /**
     * Row that a pending payment or delete refers to; read later by onActivityResult and by the
     * delete-success message, so it must still point at the same order then.
     */
    private int pendingPosition;
    @Override
    public void onPayClick(int position) {
        pendingPosition = position;
        Intent intent = new Intent(context, PayOrderActivity.class);
        intent.putExtra("orderInfo", orders.get(position));
        intent.putExtra("dataType", 2);
        startActivityForResult(intent, REQUEST_PAY);
    }

    @Override
    public void onCancelClick(int position) {
        showLoading(true);
        pendingPosition = position;
        OrderInfo info = orders.get(position);
        Logger.log("----------getId = " + info.getId());
        Logger.log("----------getOrderNo = " + info.getOrderNo());
        submitRequest(new DeleteOrderRequest(info.getId()), this);
    }

    /**
     * Refresh restarts paging at page 1; onTaskResult clears the old rows only when page 1 arrives
     * while the spinner is showing.
     */
    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        requestOrders();
    }

    /**
     * Load-more requests pageIndex, which already points past the last page received.
     */
    @Override
    public void onLoadMore() {
        refreshLayout.setLoading(true);
        requestOrders();
    }

    /**
     * Stops whichever indicator is active; used on failure and when an empty page comes back.
     */
    private void hideRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (refreshLayout.isLoading()) {
            refreshLayout.setLoading(false);
        }
    }

    /**
     * Runs result handling on the thread that created the fragment; every message first hides the
     * loading dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            showLoading(false);
            switch (msg.what) {
                // A non-empty page arrived: a refresh redraws everything, a load-more only
                // announces the lastLoadCount rows appended at the end, and the initial load
                // redraws everything.
                case 276:
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                        orderAdapter.notifyDataSetChanged();
                    } else if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                        orderAdapter.notifyAppended(lastLoadCount);
                    } else {
                        orderAdapter.notifyDataSetChanged();
                    }
                    break;
                case 277:
                    hideRefreshing();
                    showToast(errorMessage);
                    break;
                case MSG_NO_MORE:
                    hideRefreshing();
                    orderAdapter.notifyDataSetChanged();
                    // An empty first page disables both swipe gestures and shows the empty view; a
                    // refresh that returns nothing after the old rows were cleared is one such
                    // case. An empty later page only shows a toast.
                    if (pageIndex == 1 && lastLoadCount == 0) {
                        refreshLayout.setMode(SwipeRefreshLayout.Mode.DISABLED);
                        showEmptyView(true);
                    } else {
                        showToast("已经是最新的数据了");
                    }
                    break;
                case 286:
                    // Delete succeeded: the row at pendingPosition, recorded by onCancelClick, is
                    // removed from the shared list and animated out.
                    orders.remove(pendingPosition);
                    orderAdapter.notifyItemRemoved(pendingPosition);
                    break;
                case 287:
                    showToast(errorMessage);
                    break;
            }
        }

    };

    private String errorMessage;
    @Override
    public void onTaskResult(int eventCode, BaseRequest response) {
        switch (eventCode) {
            case 276:
                // Old rows are cleared only for a refresh of page 1, so load-more appends and the
                // first load starts from the empty list.
                if(pageIndex == 1 && refreshLayout.isRefreshing() && !orders.isEmpty()) {
                    orders.clear();
                }
                if (response instanceof OrderListRequest) {
                    List<OrderInfo> pageList = ((OrderListRequest) response).getOrders();
                    lastLoadCount = 0;
                    if (pageList != null && !pageList.isEmpty()) {
                        lastLoadCount = pageList.size();
                        orders.addAll(pageList);
                    }
                    // pageIndex moves on only after a page with entries, so a retry after an empty
                    // page asks for the same page again.
                    if (lastLoadCount > 0) {
                        pageIndex ++;
                        handler.sendEmptyMessage(276);
                    } else if (lastLoadCount == 0) {
                        handler.sendEmptyMessage(MSG_NO_MORE);
                    }
                }
                break;
            case 277:
                if (response instanceof OrderListRequest) {
                    errorMessage = ((OrderListRequest) response).getFailMessage();
                }
                handler.sendEmptyMessage(277);
                break;
            case 286:
                handler.sendEmptyMessage(286);
                break;
            case 287:
                if (response instanceof DeleteOrderRequest) {
                    errorMessage = ((DeleteOrderRequest) response).getMessage();
                }
                handler.sendEmptyMessage(287);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful payment marks the pending order paid and then removes its row; other result
        // codes leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PAY:
                    orders.get(pendingPosition).setOrderStatus("SUCCESS");
                    orders.remove(pendingPosition);
                    orderAdapter.notifyItemRemoved(pendingPosition);
                    break;
            }
        }
    }

    /**
     * The empty view lives in a ViewStub that can be inflated only once, so the inflated view is
     * cached and later calls just toggle its visibility.
     */
    public void showEmptyView(boolean show) {
        if (emptyView == null) {
            emptyView = ((ViewStub) rootView.findViewById(R.id.empty_view)).inflate();
        }
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public Dialog loadingDialog;
    /**
     * Creates the progress dialog on first use; show and dismiss are skipped when it is already in
     * the requested state, so repeated calls do nothing extra.
     */
    public void showLoading(boolean show) {
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createProgressDialog(context);
        }
        if (show) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } else {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }
}
