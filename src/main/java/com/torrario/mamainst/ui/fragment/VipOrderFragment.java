/*
 * Lists the user's VIP orders in a paged list with pull-to-refresh, load-more and a pay action for
 * unpaid orders. onCreateView builds the views and calls requestOrderList(true), which fetches
 * page 1 behind a progress view; a pull on the header calls it again with false. Reaching the
 * list's end calls onLoadMore, which asks requestLoadNextPage for the page after those held in
 * orderPoList and appends it. Both requests share orderPoList, orderAdapter and the TAG that
 * onDestroy hands to cancelAllRequest, and displayOrderList binds the adapter whose rows open
 * PayActivity through PayButtonListener.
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

/**
 * VIP订单的界面的fragment
 */

public class VipOrderFragment extends BaseFragment implements View.OnClickListener, RefreshListView.OnLoadMoreListener {

    /**
     * Set on every order request so onDestroy can pass it to cancelAllRequest for those still
     * queued.
     */
    private static final String TAG = "MyOrderActivity";

    /**
     * 订单类型
     **/
    private String orderType = "vip";

    /**
     * Holds the no-data or network-error view that setLoadingExceptionLayout fills when page 1 is
     * empty or fails.
     */
    private FrameLayout loadingExceptionLayout;
    private RefreshListView pullToRefreshListView;

    /**
     * Page size sent to the server, and the divisor for the next page number and for the
     * end-of-list test in onLoadMore.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Holds the orders shown: a refresh replaces it with page 1, a next page is appended to it.
     * Empty until a first page arrives, so a scroll to the end before then asks for page 1.
     */
    private List<OrderPo> orderPoList = new ArrayList<>();
    // 订单适配器
    private CommonAdapter<OrderPo> orderAdapter;
    //界面是否仍未销毁
    private boolean falg = true;

    /**
     * Inflates the order layout, sets up the refresh header and list footer, then starts the first
     * page-1 request before returning the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View groupView = inflater.inflate(R.layout.tab_fragment_order, null);
        ShareSDK.initSDK(getContext());
        initView(groupView);
        initData();
        return groupView;
    }


    /**
     * A partial last page means the server has no more: 23 orders leave remainder 3, so the footer
     * is marked finished; 30 orders leave 0, so page 4 is requested. An empty list also leaves 0,
     * so page 1 is asked for, and a full last page costs one more request.
     */
    @Override
    public void onLoadMore() {
        if (orderPoList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            requestLoadNextPage(false);
        }
    }

    /**
     * Pull-to-refresh container; each response of a refresh ends its header with refreshComplete.
     */
    private PtrFrameLayout ptrFrameLayout;

    /**
     * 初始化界面
     */
    private void initView(View groupView) {
        ptrFrameLayout = (PtrFrameLayout) groupView.findViewById(R.id.ptr_frame);
        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);
        // The MaterialHeader is both the drawn header and a UI handler, so it animates as the pull
        // progresses.
        MaterialHeader headerView = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // false skips the progress view and makes the response call refreshComplete to
                // close this header.
                requestOrderList(false);
            }
        });

        //初始化RefreshListView
        pullToRefreshListView = (RefreshListView) groupView.findViewById(R.id.listView);
        View footerView = View.inflate(getContext(), R.layout.listview_footer, null);

        // The footer shows at the list end while a next page loads; reaching the end calls
        // onLoadMore on this fragment.
        pullToRefreshListView.setFooterView(footerView);
        pullToRefreshListView.setOnLoadMoreListener(this);
    }

    /**
     * True hides the progress view when the response arrives; false ends the pull-to-refresh
     * header.
     */
    private void requestLoadNextPage(final boolean isFirst) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken());
        params.put("status", "all");
        params.put("type", orderType);
        // Next page number from the count held: 20 orders give 20/10+1 = 3, integer division
        // dropping any remainder.
        params.put("pageNum", (orderPoList.size() / PAGE_SIZE + 1) + "");
        params.put("pageSize", PAGE_SIZE + "");
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/501",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Ends the footer's loading state whatever the outcome; the error callback
                        // does the same.
                        pullToRefreshListView.loadComplete();
                        if (isFirst) {
                            hideProgress();
                        } else {
                            // onLoadMore always passes false, so this branch is the one its
                            // next-page calls take.
                            ptrFrameLayout.refreshComplete();
                        }
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataJsonString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            // The next page is appended to orderPoList, and the adapter built on it
                            // redraws in place (a new adapter would scroll the list to the top).
                            List<OrderPo> nextPage =
                                    gson.fromJson(dataJsonString, new TypeToken<List<OrderPo>>() {
                                    }.getType());
                            // Gson may return null for an absent data array; skipping it leaves
                            // the list as it was.
                            if (nextPage != null) {
                                orderPoList.addAll(nextPage);
                            }
                            // No adapter exists yet if page 1 came back empty or failed, so the
                            // list is bound here for the first time.
                            if (orderAdapter == null) {
                                displayOrderList(orderPoList);
                            } else {
                                orderAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                        // A failed next page only ends the indicators; the orders already shown
                        // stay, and the next scroll asks for the same page number again.
                        pullToRefreshListView.loadComplete();
                        if (isFirst) {
                            hideProgress();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                    }
                }

        );
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 请求网络数据
        requestOrderList(true);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * falg becomes false so a late failed reply to requestOrderList skips the no-data view, and
     * requests tagged TAG are cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        falg = false;
        cancelAllRequest(TAG);
    }

    /**
     * 显示订单列表
     */
    private void displayOrderList(final List<OrderPo> orderPoList) {

        // Each call makes a new adapter over the given list and stores it, so later
        // notifyDataSetChanged calls in requestLoadNextPage reach this adapter.
        orderAdapter = new CommonAdapter<OrderPo>(getActivity(), R.layout.item_my_order, orderPoList) {


            @Override
            public void convert(ViewHolder holder, OrderPo myOrderInfo) {

                // Row container that receives the click listener set below.
                RelativeLayout rlMyOrder = holder.getView(R.id.rl_my_order);

                holder.setText(R.id.tv_my_order_content, myOrderInfo.getTitle());

                //订单时间
                holder.setText(R.id.tv_my_order_datetime, DateUtils.getOrderPayTime(myOrderInfo.getPubTime()));

                //订单价格
                String format = getResources().getString(R.string.rmb_price_text);
                // The price text comes from CourseUtils and is placed into the rmb_price_text
                // format string.
                holder.setText(R.id.tv_my_order_price, String.format(format, CourseUtils.getDoubleString(myOrderInfo.getPrice())));

                //是否支付
                if (myOrderInfo.isPay()) {
                    String payState = getResources().getString(R.string.pay_state_payed_text);
                    holder.setText(R.id.tv_my_order_ispay, payState);
                    holder.setTextColor(R.id.tv_my_order_ispay, getResources().getColor(R.color.color_c6c6c6));
                    // Paid rows get the listener too, but its onClick acts only on unpaid orders.
                    rlMyOrder.setOnClickListener(new PayButtonListener(myOrderInfo));
                } else {
                    String payState = getResources().getString(R.string.pay_state_no_pay_text);
                    holder.setText(R.id.tv_my_order_ispay, payState);
                    holder.setTextColor(R.id.tv_my_order_ispay, getResources().getColor(R.color.font_60b41c));
                    rlMyOrder.setOnClickListener(new PayButtonListener(myOrderInfo));
                }

                //图片
                Glide.with(VipOrderFragment.this)
                        .load(myOrderInfo.getImgUrl())
                        .fitCenter()
                        .placeholder(R.drawable.icon_vip_pay)
                        .into((ImageView) holder.getView(R.id.iv_live));

            }
        };

        // 在listview中显示
        pullToRefreshListView.setAdapter(orderAdapter);
    }


    /**
     * Fetches page 1 and replaces the shown list. isFirst true shows the progress view now and
     * hides it on reply; false ends the pull-to-refresh header instead.
     */
    private void requestOrderList(final boolean isFirst) {
        if (isFirst) {
            showProgress();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken());
        params.put("status", "all");
        params.put("type", orderType);
        // Always page 1: a refresh starts the paging over, dropping any pages appended by
        // requestLoadNextPage.
        params.put("pageNum", "1");
        params.put("pageSize", PAGE_SIZE + "");

        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/501",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isFirst) {
                            hideProgress();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataJsonString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            // Replaces the held list, so onLoadMore's page count restarts from
                            // this page's size.
                            orderPoList =
                                    gson.fromJson(dataJsonString, new TypeToken<List<OrderPo>>() {
                                    }.getType());
                            // An empty page 1 shows the no-data prompt instead of a list.
                            if (CollectionUtils.isEmpty(orderPoList)) {
                                //如果获取的数据为空去显示为空的界面
                                setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_order);
                            } else {
                                //显示内容
                                displayOrderList(orderPoList);
                            }

                        } else {
                            //失败之后界面仍存在时显示无数据界面
                            if (falg) {
                                // falg is false after onDestroy, so this no-data view is skipped
                                // once the fragment is gone.
                                setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_order);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                        if (isFirst) {
                            hideProgress();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                        // A transport error shows the network-error state, passing -1 instead of a
                        // prompt string id.
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NETWORK_ERROR, -1);
                    }
                }

        );
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Click handler bound to one order; it opens PayActivity only if that order is still unpaid,
     * passing its id, title, the "vip" type, image and price.
     */
    private class PayButtonListener implements View.OnClickListener {
        private OrderPo orderPo;

        public PayButtonListener(OrderPo orderPo) {
            this.orderPo = orderPo;
        }

        @Override
        public void onClick(View v) {
            if (!orderPo.isPay()) {
                PayActivity.toPayActivity(getActivity(), orderPo.getOrderId(), orderPo.getTitle(),
                        "vip", orderPo.getImgUrl(), orderPo.getPrice());
            }
        }
    }


}
