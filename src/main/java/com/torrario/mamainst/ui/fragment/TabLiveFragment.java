/*
 * Shows a refreshable list of live sessions and three option tabs that jump to the first session
 * of each kind. onCreateView finds the views, builds the business object, starts the first request
 * and then attaches the adapter. requestLiveList refills livePoList, the same list the adapter
 * reads. It also records the first forecast and history indices that onClick scrolls to. The same
 * request runs on the first load and on each swipe refresh, and its callbacks show the no-data or
 * network-error layouts.
 */
package com.torrario.mamainst.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.LiveBusiness;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.LivePlayActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses liveType values 1, 2 and anything else for live, forecast and history, both in the row tag
 * and in the option scan.
 */
public class TabLiveFragment extends BaseTabFragment implements View.OnClickListener {
    private static final String TAG = "TabLiveFragment";
    private HdTitleBar titleBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FrameLayout loadingExceptionLayout;
    private CommonAdapter<LivePo> liveAdapter;
    private ListView liveListView;
    /**
     * Created in the constructor and never replaced, so the adapter and the response callback
     * always share this one instance.
     */
    private List<LivePo> livePoList;

    private LiveBusiness liveBusiness;

    /**
     * Index of the first row of each type, set by the response scans and used by onClick with
     * setSelection.
     */
    private int itemPositionForecast;
    private int itemPositionHistory;
    private int itemPositionLiving;

    private TextView tvOptionLiving;
    private TextView tvOptionForecast;
    private TextView tvOptionHistory;

    public TabLiveFragment() {
        livePoList = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // initView runs first because the request callbacks use loadingExceptionLayout and
        // swipeRefreshLayout. liveBusiness is set before initData because requestLiveList calls
        // it.
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_live, null);
        initView(groupView);
        liveBusiness = new LiveBusiness(getActivity());
        initData();
        initLiveAdapter();
        KLog.v(TAG, "call onCreateView");
        return groupView;
    }

    private void initData() {

        requestLiveList();
    }

    private void initLiveAdapter() {
        // Binds each LivePo to a row of item_tab_live_1 straight from livePoList, so changing that
        // list and notifying the adapter redraws the rows.
        liveAdapter = new CommonAdapter<LivePo>(getActivity(), R.layout.item_tab_live_1, livePoList) {
            @Override
            public void convert(final ViewHolder holder, final LivePo livePo) {

                ImageView liverAvatar = holder.getView(R.id.iv_liver_avatar);
                // The avatar goes through the project's circle loader with a default avatar. The
                // cover below uses Glide directly, with center crop and a course placeholder.
                ImageLoader.loadCircleImage(TabLiveFragment.this.getContext(), liverAvatar, R.drawable.icon_default_avatar, livePo.getTeacherCover());


                holder.setText(R.id.tv_liver_name, livePo.getTeacherName());
                holder.setText(R.id.tv_liver_intro, livePo.getIntro());

                // The watch count is formatted into the online_num_person string, not shown as a
                // bare number.
                holder.setText(R.id.tv_watch_num, getString(R.string.online_num_person, livePo.getWatchNumber()));

                ImageView liveCover = holder.getView(R.id.tv_live_cover);
                Glide.with(TabLiveFragment.this.getContext()).load(livePo.getCover()).centerCrop().placeholder(R.drawable.placeholder_course).into(liveCover);

                holder.setText(R.id.tv_live_title, livePo.getTitle());

                TextView tvLiveType = holder.getView(R.id.tv_live_type_msg);
                // Type 1 gets the live tag, and type 2 gets the forecast tag with its start time
                // formatted by CourseUtils. Any other value, including unexpected ones, falls
                // through to the grey history style.
                if (livePo.getLiveType() == 1) {
                    tvLiveType.setBackgroundResource(R.drawable.btn_tab_live_living_tag);
                    tvLiveType.setTextColor(getResources().getColor(R.color.white));
                    tvLiveType.setText(getString(R.string.option_living));
                } else if (livePo.getLiveType() == 2) {
                    tvLiveType.setBackgroundResource(R.drawable.btn_tab_live_forcast_tag);
                    tvLiveType.setTextColor(getResources().getColor(R.color.white));
                    tvLiveType.setText(getString(R.string.time_start_live_text, CourseUtils.getPubTimeString(livePo.getStartTime())));
                } else {
                    tvLiveType.setBackgroundResource(R.drawable.btn_tab_live_history_tag);
                    tvLiveType.setTextColor(getResources().getColor(R.color.tab_live_history_text_color));
                    tvLiveType.setText(getString(R.string.option_history));
                }

            }


        };
        liveListView.setAdapter(liveAdapter);
        liveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position indexes livePoList directly, which holds as long as the list view
                // has no header rows.
                LivePo livePo = livePoList.get(position);
                LivePlayActivity.toActivity(getContext(), livePo);
            }
        });

        liveListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // Pull-to-refresh is allowed only at the very top of the list. For example, first
                // position 0 with a child top of 0 enables it. Scrolling one pixel makes the top
                // -1 and disables it. With no children, as with an empty list, it stays disabled.
                boolean enable = false;
                if (liveListView != null && liveListView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = liveListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = liveListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                // This runs on every scroll callback, so the refresh gesture cannot start while a
                // swipe is scrolling the list back up.
                swipeRefreshLayout.setEnabled(enable);
            }
        });


    }

    private void initView(final View groupView) {
        swipeRefreshLayout = (SwipeRefreshLayout) groupView.findViewById(R.id.swipeRefreshLayout);
        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);

        liveListView = (ListView) groupView.findViewById(R.id.listView);

        tvOptionLiving = (TextView) groupView.findViewById(R.id.tv_option_living);
        tvOptionForecast = (TextView) groupView.findViewById(R.id.tv_option_forecast);
        tvOptionHistory = (TextView) groupView.findViewById(R.id.tv_option_history);

        tvOptionLiving.setOnClickListener(this);
        tvOptionForecast.setOnClickListener(this);
        tvOptionHistory.setOnClickListener(this);

        // A swipe sends the same request as the first load. afterRequest then turns the spinner
        // off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestLiveList();
            }
        });


        // The screen opens with the live option highlighted, matching the list, which starts at
        // its top.
        updateOptionBackground(1);
    }

    /**
     * selectedType 1 highlights live, 2 highlights forecast, and any other value highlights
     * history. The other two options always get the normal color.
     */
    private void updateOptionBackground(int selectedType) {
        int selectColor = getResources().getColor(R.color.colorPrimaryStyle);
        int color = getResources().getColor(R.color.color_333333);
        int selectResId = R.drawable.btn_live_option_checked;
        // A resource id of 0 clears the background on the options that are not selected.
        int resId=0;

        if (1 == selectedType) {
            tvOptionLiving.setTextColor(selectColor);
            tvOptionLiving.setBackgroundResource(selectResId);

            tvOptionForecast.setTextColor(color);
            tvOptionForecast.setBackgroundResource(resId);
            tvOptionHistory.setTextColor(color);
            tvOptionHistory.setBackgroundResource(resId);
        } else if (2 == selectedType) {
            tvOptionForecast.setTextColor(selectColor);
            tvOptionForecast.setBackgroundResource(selectResId);


            tvOptionLiving.setTextColor(color);
            tvOptionLiving.setBackgroundResource(resId);
            tvOptionHistory.setTextColor(color);
            tvOptionHistory.setBackgroundResource(resId);
        } else {
            tvOptionHistory.setTextColor(selectColor);
            tvOptionHistory.setBackgroundResource(selectResId);


            tvOptionForecast.setTextColor(color);
            tvOptionForecast.setBackgroundResource(resId);
            tvOptionLiving.setTextColor(color);
            tvOptionLiving.setBackgroundResource(resId);
        }
    }

    @Override
    public void onClick(final View v) {
        // Each option highlights itself and then jumps the list to the stored first index of its
        // type. A jump to 0 just shows the top.
        switch (v.getId()) {
            case R.id.tv_option_living:
                updateOptionBackground(1);
                KLog.v(TAG, " scroll to  " + itemPositionLiving);
                liveListView.setSelection(itemPositionLiving);
                break;

            case R.id.tv_option_forecast:
                updateOptionBackground(2);
                KLog.v(TAG, " scroll to " + itemPositionForecast);
                liveListView.setSelection(itemPositionForecast);
                break;

            case R.id.tv_option_history:
                updateOptionBackground(3);
                KLog.v(TAG, " scroll to " + itemPositionHistory);
                liveListView.setSelection(itemPositionHistory);
                break;

        }
    }

    private void requestLiveList() {
        KLog.v(TAG, "call requestLiveList");
        // The fragment TAG is passed as the first argument along with the fixed values 1 and 40.
        // The listener's hooks handle the loading views and the refresh spinner around the call.
        liveBusiness.queryLiveList(TAG, 1, 40, new ResponseListener<List<LivePo>>() {

            @Override
            public void beforeRequest() {
                super.beforeRequest();

                // Clears any error or no-data view left by an earlier response before the new one
                // is shown.
                loadingExceptionLayout.removeAllViews();

            }

            @Override
            public void afterRequest() {
                super.afterRequest();
                // Runs after success and after failure, so the refresh spinner stops either way.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(int code, String message) {
                KLog.v(TAG, "call onError code : " + code);
                // This error overload and the VolleyError one below show the same network-error
                // layout, passing -1 for the prompt. Neither touches livePoList, so rows from an
                // earlier load stay in the list.
                setLoadingExceptionTwoLayout(loadingExceptionLayout, LOADING_NETWORK_ERROR, -1);
            }

            @Override
            public void onComplete(List<LivePo> beanList) {
                // Clearing the list and resetting the forecast and history indices first means no
                // rows or indices from an earlier load outlive a new response.
                livePoList.clear();
                itemPositionForecast = 0;
                itemPositionHistory = 0;
                if (!CollectionUtils.isEmpty(beanList)) {
                    livePoList.addAll(beanList);
                    // Each scan records only the first index of its type and stops. If no item of
                    // that type exists, the field stays 0, so its option scrolls to the top.
                    int i;
                    // For example, types [1, 1, 2, 3, 2] give itemPositionForecast 2 and
                    // itemPositionHistory 3.
                    for (i = 0; i < livePoList.size(); i++) {
                        LivePo livePo = livePoList.get(i);
                        if (livePo.getLiveType() == 2) {
                            itemPositionForecast = i;
                            break;
                        }
                    }
                    for (i = 0; i < livePoList.size(); i++) {
                        LivePo livePo = livePoList.get(i);
                        if (livePo.getLiveType() == 3) {
                            itemPositionHistory = i;
                            break;
                        }
                    }
                    liveAdapter.notifyDataSetChanged();
                } else {
                    // The adapter is still notified on an empty result, so rows from the earlier
                    // load disappear under the no-data prompt.
                    liveAdapter.notifyDataSetChanged();
                    setLoadingExceptionTwoLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_live);
                }
            }

            @Override
            public void onError(VolleyError error) {
                KLog.v(TAG, "call onError " + error);
                setLoadingExceptionTwoLayout(loadingExceptionLayout, LOADING_NETWORK_ERROR, -1);
            }
        });
    }

}
