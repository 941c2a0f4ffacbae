/*
 * Lists the user's activities. onCreate binds the views, attaches an adapter over the shared
 * activeList, sets the listeners and then requests the list from the server with the stored token.
 * The Volley response replaces activeList's contents and notifies the adapter; it shows a no-data
 * layout when nothing is parsed and a network-error layout on failure. A tapped row opens the
 * detail screen for that item, and requests carry TAG so that onDestroy can cancel any that are
 * still pending.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.ActivePo;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.HttpUrlConstant;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的活动：活动列表，点击打开活动详情
 */
public class MyActivityActivity extends BaseActivity {

    private static final String TAG = "MyActivityActivity";

    private HdTitleBar titleBar;
    private ListView listView;
    /**
     * The adapter and the click handler both read this same list instance, so it is cleared and
     * refilled in place rather than replaced.
     */
    private List<ActivePo> activeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);
        findViews();
        setListener();
        requestActiveList();
    }

    private void findViews() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        // Each row shows the title, time and address, plus a center-cropped cover with a
        // placeholder until the image loads.
        listView.setAdapter(new CommonAdapter<ActivePo>(this, R.layout.item_my_activity, activeList) {
            @Override
            public void convert(ViewHolder holder, ActivePo activePo) {
                holder.setText(R.id.txt_title, activePo.getTitle());
                holder.setText(R.id.txt_time, activePo.getDateTime());
                holder.setText(R.id.txt_addr, activePo.getAddress());
                ImageView ivCover = holder.getView(R.id.iv_cover);
                Glide.with(MyActivityActivity.this).load(activePo.getCover())
                        .placeholder(R.drawable.placeholder_course).centerCrop().into(ivCover);
            }
        });
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                if (position == -1) {
                    finish();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes activeList directly, because the adapter is built straight on
                // that list.
                ActiveDetailActivity.startActiveDetailActivity(MyActivityActivity.this, activeList.get(position));
            }
        });
    }

    private void requestActiveList() {
        // Both callbacks call hideProgress, which balances this call whether the request succeeds,
        // returns no data or fails.
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        HdGetRequest request = new HdGetRequest(HttpUrlConstant.URL_BANNER_ACTIVITY_LIST, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        // list stays null when the server reports failure, so a failed status
                        // falls into the same no-data branch as an empty result.
                        List<ActivePo> list = null;
                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            list = new Gson().fromJson(dataString, new TypeToken<List<ActivePo>>() {
                            }.getType());
                        }
                        // The list is cleared even when the new result is empty, so stale rows are
                        // never shown next to the no-data layout.
                        activeList.clear();
                        if (CollectionUtils.isEmpty(list)) {
                            setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.my_not_data_activity);
                        } else {
                            activeList.addAll(list);
                        }
                        ((CommonAdapter) listView.getAdapter()).notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the current rows are left untouched and only the error
                // layout is set, with -1 passed in place of a string resource id.
                KLog.w("VolleyError:" + error);
                hideProgress();
                setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
            }
        });
        // The tag ties this request to cancelAllRequest(TAG) in onDestroy, so that a response
        // arriving after the screen closes is not delivered to its views.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAllRequest(TAG);
    }
}
