/*
 * Shows the user's notification messages as a paged list, fetched from the v1/600 endpoint ten at
 * a time. refreshRequestNewList loads page 1 on creation, on every onStart and on pull-to-refresh;
 * it replaces the contents of messageList and rebuilds the adapter over that list. onLoadMore adds
 * later pages to the same messageList through requestLoadNextPage. An item click looks up the
 * message in messageList by position and opens MessageDetailActivity with its id. Every request is
 * tagged with TAG so that onDestroy can cancel the ones still pending.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.MessagePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.DateUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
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
 * 通知消息
 */
public class MessageActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick,
        RefreshListView.OnLoadMoreListener {

    private static final String TAG = "MessageActivity";

    /**
     * Page size sent to the server; onLoadMore also uses it to tell whether the last page came
     * back full.
     */
    private static final int PAGE_SIZE = 10;

    private CommonAdapter<MessagePo> messageAdapter;
    /**
     * The one backing list used by the adapter, item clicks and paging; its size decides the next
     * page number.
     */
    private List<MessagePo> messageList = new ArrayList<MessagePo>();
    private HdTitleBar titleBar;
    private PtrFrameLayout ptrFrameLayout;
    private RefreshListView pullToRefreshListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        findViews();
        setListener();
        initData();
    }

    /**
     * isFirst true makes the first load use showProgress rather than the pull-to-refresh header.
     */
    private void initData() {
        refreshRequestNewList(true);
    }

    private void findViews() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        MaterialHeader headerView = new MaterialHeader(this);
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);
        pullToRefreshListView = (RefreshListView) findViewById(R.id.listView);
        View footerView = View.inflate(this, R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footerView);
    }

    /**
     * Runs after onCreate and again each time the screen comes back to the foreground, e.g. on
     * return from MessageDetailActivity, so page 1 is fetched again and the list shows the
     * server's current data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);
        // A pull gesture reloads page 1 with isFirst false, so the response ends the header
        // animation with refreshComplete instead of hiding a progress indicator.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshRequestNewList(false);
            }
        });
        pullToRefreshListView.setOnLoadMoreListener(this);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // The click position is used directly as an index into messageList, which is the
                // list given to the adapter in displayMessageList.
                String messageId = messageList.get(postion).getMessageId();
                MessageDetailActivity.toActivity(MessageActivity.this,messageId);

            }
        });
    }


    @Override
    public void onTitleBarClick(int position) {
        switch (position) {
            // Position -1 finishes the activity; all other positions are ignored.
            case -1:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // A size that is not a multiple of PAGE_SIZE means the last page came back short. For
        // example, 23 items gives a remainder of 3, so loading stops with loadComplete(true); 20
        // items gives 0, so page 3 is requested. An empty list also gives 0 and asks for page 1.
        if (messageList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            requestLoadNextPage();
        }
    }

    /**
     * 显示列表
     *
     * @param messageList
     */
    private void displayMessageList(List<MessagePo> messageList) {
        // A new adapter is built on every successful refresh over the list passed in, which at its
        // only call site is messageList; next-page results are added to that list and then
        // announced with notifyDataSetChanged.
        messageAdapter = new CommonAdapter<MessagePo>(this, R.layout.item_news_list, messageList) {
            @Override
            public void convert(ViewHolder holder, MessagePo messagePo) {
                holder.setText(R.id.txt_news_name, messagePo.getNewsName());
                holder.setText(R.id.tv_news_content, messagePo.getNewsContent());
                holder.setText(R.id.tv_news_date, DateUtils.getOrderPayTime(messagePo.getPubDate()));
                ImageView ivIconNews = holder.getView(R.id.icon_news_list);
                // A message with isRead true hides the icon; unread messages show it.
                if (messagePo.isRead()){
                    ivIconNews.setVisibility(View.GONE);
                }else{
                    ivIconNews.setVisibility(View.VISIBLE);
                }
            }
        };
        pullToRefreshListView.setAdapter(messageAdapter);
    }

    /**
     * 加载下一页
     */
    private void requestLoadNextPage() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        // The next page number comes from how many items are held: 20 / 10 + 1 = page 3. This
        // assumes every earlier page was full, which onLoadMore checks before calling.
        params.put("pageNum", "" + (messageList.size() / PAGE_SIZE + 1));
        params.put("pageSize", "" + PAGE_SIZE);
        Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/600", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The footer's loading state is ended first, whether or not the response
                        // succeeds or carries data.
                        pullToRefreshListView.loadComplete();
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            List<MessagePo> list = gson.fromJson(dataString, new TypeToken<List<MessagePo>>() {
                            }.getType());
                            // An empty or missing list adds nothing, so the size stays a multiple
                            // of PAGE_SIZE and the next scroll to the end asks for the same page
                            // again.
                            if (!CollectionUtils.isEmpty(list)) {
                                messageList.addAll(list);
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.i("error : " + error);
                pullToRefreshListView.loadComplete();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request still queued under TAG, so their listeners do not update the views
        // of a destroyed activity.
        getRequestQueue().cancelAll(TAG);
    }

    /**
     * 刷新，加载最新的列表
     *
     * @param isFirst
     */
    private void refreshRequestNewList(final boolean isFirst) {
        // Only the first load shows the progress indicator, because pull-to-refresh already shows
        // its header.
        if(isFirst) {
            showProgress();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("pageNum", "" + 1);
        params.put("pageSize", "" + PAGE_SIZE);
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/600", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each response must end the indicator that was started for this call,
                        // either the progress or the pull header.
                        if(isFirst){
                            hideProgress();
                        }else {
                            ptrFrameLayout.refreshComplete();
                        }
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            List<MessagePo> list = gson.fromJson(dataString, new TypeToken<List<MessagePo>>() {
                            }.getType());
                            // The list is cleared before it is refilled, so a refresh replaces
                            // rather than appends; an empty result leaves it empty and shows the
                            // no-data layout.
                            messageList.clear();
                            if (!CollectionUtils.isEmpty(list)) {
                                messageList.addAll(list);
                            } else {
                                setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_message);
                            }
                            // Resets the list view's no-more-data state so paging can go on after
                            // a refresh.
                            pullToRefreshListView.setNotMoreData(false);
                            // The adapter is rebuilt even when the list is empty, so rows from
                            // before the refresh disappear.
                            displayMessageList(messageList);
                        } else {
                            int parseCode = ParseUtils.responseParseCode(response);
                            // Only the server code 999996 shows the no-data layout; any other
                            // failure code leaves the current content as it is.
                            if (parseCode == 999996) {
                                setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_message);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                if(isFirst){
                    hideProgress();
                }else{
                    ptrFrameLayout.refreshComplete();
                }
                // Any Volley error shows the network error layout; -1 is passed where the other
                // calls give a message resource id.
                setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }
}
