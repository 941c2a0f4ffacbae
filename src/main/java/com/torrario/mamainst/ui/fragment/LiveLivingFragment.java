/*
 * Shows a list of live sessions fetched from the server in one request for page 1 of up to 40
 * items. onCreateView binds the views, then initData shows the last loaded list, or an empty one,
 * at once and requests a fresh list. A successful response replaces livePoList and installs a new
 * adapter. An empty result or a network error switches the exception layout instead. Tapping a row
 * opens playback for free sessions and payment for paid ones.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.LivePlayActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LiveLivingFragment extends BaseFragment implements RefreshListView.OnLoadMoreListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "LiveLivingFragment";
    private ListView listView;
    /**
     * Null until the first successful response; onItemClick indexes into it, so it must match the
     * adapter's data.
     */
    private List<LivePo> livePoList;
    /**
     * Filled by setLoadingExceptionLayout for the no-data and network-error states.
     */
    private FrameLayout loadingExceptionLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_live_fragment_history, null);
        initView(groupView);
        initData();
        return groupView;
    }

    private void initData() {
        // An empty ArrayList is used when nothing has loaded yet, so the adapter is never given
        // null.
        displayLiveList(livePoList == null ? new ArrayList<LivePo>() : livePoList);
        requestLiveList();
    }

    private void initView(View groupView) {
        listView = (ListView) groupView.findViewById(R.id.refreshlistview);
        listView.setOnItemClickListener(this);
        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A price of 0 or less counts as free and opens playback at once; otherwise the id, title,
        // the "live" type, cover and price go to the payment screen.
        if (livePoList.get(position).getPrice() <= 0.0) {
            LivePlayActivity.toActivity(getContext(), livePoList.get(position));
        } else {
            PayActivity.toPayActivity(getActivity(), livePoList.get(position).getId(), livePoList.get(position).getTitle(),
                    "live", livePoList.get(position).getCover(), livePoList.get(position).getPrice());
        }
    }

    private void displayLiveList(List<LivePo> livePoList) {
        // Each call installs a new adapter instead of updating the old one.
        listView.setAdapter(new CommonAdapter<LivePo>(getContext(), R.layout.item_live_fragment_living_mew, livePoList) {
            @Override
            public void convert(ViewHolder holder, LivePo livePo) {
                holder.setText(R.id.txt_live_author, livePo.getTeacherName());
                holder.setText(R.id.txt_watcher_num, "" + livePo.getWatchNumber());
                holder.setText(R.id.tv_live_content, livePo.getTitle());
                // tvPrice is bound to txt_live_pic and shows the price; tvLiveEnd is bound to
                // txt_live_price and shows the live or ended label.
                TextView tvPrice = holder.getView(R.id.txt_live_pic);
                TextView tvLiveEnd = holder.getView(R.id.txt_live_price);
                RelativeLayout rlLiveEnd = holder.getView(R.id.rl_live_end);
                // The end time is checked against the clock each time a row is bound, so a session
                // past its endTime shows the ended overlay in grey after the next rebind.
                long time = System.currentTimeMillis();
                if (time>livePo.getEndTime()){
                    rlLiveEnd.setVisibility(View.VISIBLE);
                    tvLiveEnd.setText(R.string.living_end);
                    tvLiveEnd.setTextColor(getResources().getColor(R.color.color_cecece));
                }else {
                    rlLiveEnd.setVisibility(View.GONE);
                    tvLiveEnd.setText(R.string.living_text);
                    tvLiveEnd.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
                }
                // A price of 0 or less shows the free label; any other price is formatted by
                // getDoubleString and put into the currency format string.
                if (livePo.getPrice() <= 0) {
                    tvPrice.setText(getResources().getString(R.string.free_text));
                    tvPrice.setTextColor(getResources().getColor(R.color.font_course_free_64d2f3));
                } else {
                    String formatString = getResources().getString(R.string.rmb_price_text);
                    tvPrice.setText(String.format(formatString, CourseUtils.getDoubleString(livePo.getPrice())));
                    tvPrice.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
                }
                // The cover is cropped to fill iv_live, with a placeholder shown while it loads.
                ImageView coverIv = (ImageView) holder.getConvertView().findViewById(R.id.iv_live);
                Glide.with(LiveLivingFragment.this.getContext()).load(livePo.getCover())
                        // 占位图
                        .placeholder(R.drawable.placeholder_course)
                        .centerCrop()
                        .into(coverIv);
            }
        });
    }

    private void requestLiveList() {
        Map<String, String> params = new HashMap<>();
        // Sends the stored token, type "1" and a single fixed page: page 1, size 40.
        params.put("token", Preference.getString("token"));
        params.put("type","1");
        params.put("pageSize","40");
        params.put("pageNum","1");
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/300", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // Replaces the list that onItemClick reads, before it is shown.
                    livePoList = gson.fromJson(dataString, new TypeToken<List<LivePo>>() {
                    }.getType());
                    if (CollectionUtils.isEmpty(livePoList)) {
                        // A null or empty list shows the no-data prompt and leaves the current
                        // adapter in place.
                        setLoadingExceptionLayout(loadingExceptionLayout,LOADING_NO_DATA_ERROR,R.string.prompt_not_data_live);
                    } else {
                        displayLiveList(livePoList);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                // A failed request shows the network-error state, passing -1 instead of a string
                // resource.
                setLoadingExceptionLayout(loadingExceptionLayout,LOADING_NETWORK_ERROR,-1);
            }
        });
        // Queued through the base class helper instead of being added to the queue directly.
        addRequest(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending requests tagged with this fragment's tag when it is destroyed.
        cancelAllRequest(TAG);
    }




}
