/*
 * Shows the user's live orders as a paged list with pull-to-refresh and load-more. The first page
 * is fetched when the view is created and again on each pull-down; its response replaces
 * orderPoList and builds a new adapter over that list. Load-more asks for the next page, appends
 * it to the same list instance and notifies the existing adapter. Each row shows title, pay time,
 * price, pay state and image, and a tap on an unpaid row opens the payment screen. Every request
 * carries one shared tag so that onDestroy can cancel all that are still pending.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.OrderPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.DateUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveOrderFragment extends BaseFragment implements View.OnClickListener, RefreshListView.OnLoadMoreListener {

    /**
     * Set on every request this fragment sends, so onDestroy can cancel them together by this tag.
     */
    private static final String TAG = "MyOrderActivity";
    /**
     * Used both as the page size sent to the server and to judge from the loaded count whether
     * another page can exist.
     */
    private static final int PAGE_SIZE = 10;
    private PtrFrameLayout ptrFrameLayout;
    private RefreshListView pullToRefreshListView;
    private FrameLayout loadingExceptionLayout;
    /**
     * The adapter is built on this same list instance, so pages appended here appear after
     * notifyDataSetChanged. A first-page response replaces the reference with a fresh list.
     */
    private List<OrderPo> orderPoList = new ArrayList<>();
    private CommonAdapter<OrderPo> orderAdapter;
    private String orderType = "live";
    /**
     * Starts true and is cleared in onDestroy; while it is false, an unsuccessful first-page
     * response no longer puts up the no-data layout.
     */
    private boolean falg = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_order, null);
        ShareSDK.initSDK(getContext());
        // initView must run before initData, because the request callbacks use the header, list
        // and exception layout that it looks up.
        initView(groupView);
        initData();
        return groupView;
    }

    @Override
    public void onLoadMore() {
        // Only a list whose length is a multiple of PAGE_SIZE can have another page: 23 orders
        // leaves remainder 3 and stops, while 20 orders asks for page 3.
        if (orderPoList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);//没有更多数据
        } else {
            requestLoadNextPage(false);
        }
    }

    private void initView(View groupView) {
        ptrFrameLayout = (PtrFrameLayout) groupView.findViewById(R.id.ptr_frame);
        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);

        MaterialHeader headerView = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);

        // A pull-down reloads page 1 with isFirst false, so the response or the error ends the
        // header's refresh animation.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestOrderList(false);
            }
        });

        pullToRefreshListView = (RefreshListView) groupView.findViewById(R.id.listView);

        // The footer is the list's load-more indicator, and loadComplete in the callbacks clears
        // it.
        View footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footerView);
        pullToRefreshListView.setOnLoadMoreListener(this);
    }

    /**
     * 请求下一页
     */
    private void requestLoadNextPage(final boolean isFirst) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("status", "all");
        params.put("type", orderType);
        // The page number comes from the count already loaded, which holds only while every
        // earlier page was full: 20 orders gives 20 / 10 + 1 = 3.
        params.put("pageNum", (orderPoList.size() / PAGE_SIZE + 1) + "");
        params.put("pageSize", PAGE_SIZE + "");

        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/501", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The footer's loading state ends on every outcome; then either the progress
                // indicator or the pull header is released, depending on isFirst.
                pullToRefreshListView.loadComplete();
                if (isFirst) {
                    hideProgress();
                } else {
                    ptrFrameLayout.refreshComplete();
                }
                // On an unsuccessful response the loaded list and the adapter stay as they were,
                // and no exception layout is shown.
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    List<OrderPo> pageList = gson.fromJson(dataString, new TypeToken<List<OrderPo>>() {
                    }.getType());
                    // 追加下一页数据
                    if (pageList != null) {
                        orderPoList.addAll(pageList);
                    }
                    // 换新的适配器会让列表回到顶部
                    if (orderAdapter == null) {
                        displayOrderList(orderPoList);
                    } else {
                        orderAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                pullToRefreshListView.loadComplete();
                if (isFirst) {
                    hideProgress();
                } else {
                    ptrFrameLayout.refreshComplete();
                }
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * 请求直播订单列表
     */
    private void initData() {
        // isFirst is true here, so the callbacks leave the pull header alone because no pull-down
        // started this load.
        requestOrderList(true);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 展示订单列表
     *
     * @param orderPoList 订单列表
     */
    private void displayOrderList(final List<OrderPo> orderPoList) {
        // convert runs for each row as it is bound, and rows are reused, so every view and the
        // click listener are set again each time.
        orderAdapter = new CommonAdapter<OrderPo>(getActivity(), R.layout.item_my_order, orderPoList) {
            @Override
            public void convert(ViewHolder holder, OrderPo myOrderInfo) {
                RelativeLayout rlMyOrder = holder.getView(R.id.rl_my_order);
                holder.setText(R.id.tv_my_order_content, myOrderInfo.getTitle());
                holder.setText(R.id.tv_my_order_datetime, DateUtils.getOrderPayTime(myOrderInfo.getPubTime()));
                String formatString = getResources().getString(R.string.rmb_price_text);
                holder.setText(R.id.tv_my_order_price, String.format(formatString, CourseUtils.getDoubleString(myOrderInfo.getPrice())));

                //订单支付状态
                if (myOrderInfo.isPay()) {
                    String payState = getResources().getString(R.string.pay_state_payed_text);
                    holder.setText(R.id.tv_my_order_ispay, payState);
                    holder.setTextColor(R.id.tv_my_order_ispay, getResources().getColor(R.color.color_c6c6c6));
                    // Both branches attach the same listener; it only acts on unpaid orders,
                    // because its onClick checks isPay itself.
                    rlMyOrder.setOnClickListener(new PayButtonListener(myOrderInfo));
                } else {
                    String payState = getResources().getString(R.string.pay_state_no_pay_text);
                    holder.setText(R.id.tv_my_order_ispay, payState);
                    holder.setTextColor(R.id.tv_my_order_ispay, getResources().getColor(R.color.font_60b41c));
                    rlMyOrder.setOnClickListener(new PayButtonListener(myOrderInfo));
                }
                // Glide is bound to the fragment, so the image load follows the fragment's
                // lifecycle; the placeholder shows until the image arrives.
                Glide.with(LiveOrderFragment.this)
                        .load(myOrderInfo.getImgUrl())
                        .centerCrop()
                        .placeholder(R.drawable.course_placeholder_angle)
                        .into((ImageView) holder.getView(R.id.iv_live));
            }
        };
        // Setting a new adapter resets the list's scroll position; that is why paging only
        // notifies the existing adapter.
        pullToRefreshListView.setAdapter(orderAdapter);
    }

    /**
     * 支付按钮监听器
     */
    private class PayButtonListener implements View.OnClickListener {

        /**
         * The order is captured when the row is bound; it is read again on each click.
         */
        private OrderPo orderPo;

        public PayButtonListener(OrderPo orderPo) {
            this.orderPo = orderPo;
        }

        @Override
        public void onClick(View v) {
            // Taps on paid orders do nothing; for an unpaid order, its id, title, the "live" type,
            // image URL and price are passed to the payment screen.
            if (!orderPo.isPay()) {
                PayActivity.toPayActivity(getActivity(), orderPo.getOrderId(), orderPo.getTitle(), "live", orderPo.getImgUrl(), orderPo.getPrice());
            }
        }
    }

    /**
     * 请求订单列表
     */
    private void requestOrderList(final boolean isFirst) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("status", "all");
        params.put("type", orderType);
        // Always page 1: this request starts the list over rather than appending, and the paging
        // count restarts from the new list's size.
        params.put("pageNum", "1");
        params.put("pageSize", PAGE_SIZE + "");

        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/501", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isFirst) {
                    ptrFrameLayout.refreshComplete();
                }
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // The parsed list replaces orderPoList, and displayOrderList builds a new
                    // adapter over it; an empty result shows the no-data prompt instead.
                    orderPoList = gson.fromJson(dataString, new TypeToken<List<OrderPo>>() {
                    }.getType());
                    if (!CollectionUtils.isEmpty(orderPoList)) {
                        displayOrderList(orderPoList);
                    } else {
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_order);
                    }
                } else {
                    if(falg){
                        // The same no-data prompt is used for an unsuccessful response, but only
                        // while the fragment has not been destroyed.
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_order);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                if (!isFirst) {
                    ptrFrameLayout.refreshComplete();
                }
                // Any network error shows the network-error layout and passes -1 where a message
                // resource would go.
                setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NETWORK_ERROR, -1);
            }
        });

        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the pending requests are cancelled by the shared tag.
        falg = false;
        cancelAllRequest(TAG);
    }
}
