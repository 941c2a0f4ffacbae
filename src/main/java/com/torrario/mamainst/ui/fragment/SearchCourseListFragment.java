/*
 * Shows courses that match a search key in a pull-to-refresh list loaded in pages of 20. The key
 * comes from the fragment arguments. On creation, page 1 is requested behind a progress dialog,
 * pulling down requests page 1 again, and reaching the end of the list requests the next page,
 * numbered from the current list size. Both requests go through
 * CourseBusiness.querySeachCourseList and fill the shared courseList, which the one adapter
 * displays. Tapping a row opens the player; the row's button opens the player for free courses and
 * the payment screen for priced ones.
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
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class SearchCourseListFragment extends BaseFragment implements RefreshListView.OnLoadMoreListener,
        AdapterView.OnItemClickListener{

    private static final String TAG = "SearchCourseListFragment";

    /**
     * Page length for every request. Page numbers are worked out as courseList.size() divided by
     * this, so paging continues only while the list holds whole pages.
     */
    private static final int PAGE_SIZE = 20;

    private RefreshListView pullToRefreshListView;
    private PtrFrameLayout ptrFrameLayout;
    private FrameLayout loadingExceptionLayout;

    private CourseBusiness courseBusiness;

    private CommonAdapter<CoursePo> courseAdapter;

    /**
     * The list handed to the adapter. A refresh clears and refills it in place and later pages
     * append to it, so the adapter only needs notifyDataSetChanged to show changes.
     */
    private List<CoursePo> courseList = new ArrayList<>();

    /**
     * Sent with every query as the course type.
     */
    private String courseType = "course";

    /**
     * Sent with every query; neither field is assigned in this class, so both go as 0.
     */
    private long courseCategoryId;
    private long teacherId;

    private String searchKey;
    public static final String KEY_COURSE_TYPE = "course_type";
    public static final String KEY_COURSE_CATE_ID = "course_category_id";
    public static final String KEY_COURSE_TEACHERID_ID = "course_teacherId_id";
    public static final String KEY_SEARCH_KEY = "searchKey";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_search_course_list, null);

        // The arguments are read before initData, so the first request carries the search key;
        // with no arguments, searchKey stays null and is passed as null.
        Bundle bundle = getArguments();
        if(bundle != null) {
            searchKey = bundle.getString(KEY_SEARCH_KEY);
            KLog.v("courseType : " + searchKey);
        }
        findViews(groupView);
        setListener();
        initData();
        return groupView;
    }

    /**
     * Creates CourseBusiness once, then loads page 1 with isFirst true, which uses the progress
     * dialog; a pull refresh passes false and ends with the header's refreshComplete instead.
     */
    private void initData() {
        if(courseBusiness == null) {
            courseBusiness = new CourseBusiness(getActivity());
        }
        refreshRequestCourseList(true);
    }

    private void findViews(View groupView) {
        ptrFrameLayout = (PtrFrameLayout) groupView.findViewById(R.id.ptr_frame);
        // The MaterialHeader is both the header view and a UI handler, so it animates as the pull
        // progresses.
        MaterialHeader headerView = new MaterialHeader(getActivity());

        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);

        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);

        pullToRefreshListView = (RefreshListView) groupView.findViewById(R.id.listView);

        // The footer row is inflated without a parent and given to the list for its loading state.
        View footerView = View.inflate(getActivity(), R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footerView);
    }

    private void setListener() {
        // PtrDefaultHandler supplies the default check for whether a pull may start; only
        // onRefreshBegin is overridden, to reload page 1 without the progress dialog.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshRequestCourseList(false);
            }
        });

        pullToRefreshListView.setOnItemClickListener(this);

        pullToRefreshListView.setOnLoadMoreListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CoursePo coursePo = courseList.get(position);
        CoursePlayActivity.toActivity(getActivity(), coursePo);
    }

    @Override
    public void onLoadMore() {
        KLog.v("call onLoadMore : " + courseList.size());
        // Example: with 40 items, 40 % 20 is 0, so page 3 is requested. With 47 items, the 7 left
        // over mean the last page was short, so loadComplete(true) is called and no request is
        // sent.
        if (courseList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            requestLoadNextPage();
        }
    }

    private void displayCourseList(List<CoursePo> courseList) {
        // The adapter over courseList is built and set on the first load; later loads only
        // refresh it, so the list keeps its scroll position.
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
            return;
        }
        // The adapter wraps the courseList object itself, and convert is called for each visible
        // row, including recycled ones.
        courseAdapter = new CommonAdapter<CoursePo>(getActivity(), R.layout.item_course, courseList) {
            @Override
            public void convert(ViewHolder holder, CoursePo coursePo) {
                TextView tvWatchOrPay = holder.getView(R.id.txt_watch_or_pay);
                TextView tvPrice = holder.getView(R.id.txt_course_price);

                // A price of zero or below counts as free: the button shows the watch text and the
                // price shows the free label in green.
                if (coursePo.getPrice() <= 0) {
                    tvWatchOrPay.setBackgroundResource(R.drawable.btn_course_wtach);
                    tvWatchOrPay.setTextColor(getResources().getColor(R.color.font_ababab));
                    tvWatchOrPay.setText(getResources().getString(R.string.watch_text));
                    tvPrice.setText(getResources().getString(R.string.free_text));
                    tvPrice.setTextColor(getResources().getColor(R.color.font_60b41c));
                    tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
                } else {
                    tvWatchOrPay.setBackgroundResource(R.drawable.btn_course_pay);
                    tvWatchOrPay.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
                    // For a priced course, a payState of 1 switches the button text to the watch
                    // text; otherwise it shows the pay text.
                    if(coursePo.getPayState() == 1) {
                        tvWatchOrPay.setText(getResources().getString(R.string.watch_text));
                    }else {
                        tvWatchOrPay.setText(getResources().getString(R.string.pay_text));
                    }
                    String formatString = getResources().getString(R.string.rmb_price_text);
                    // The price string from CourseUtils.getDoubleString fills the rmb_price_text
                    // format.
                    tvPrice.setText(String.format(formatString, CourseUtils.getDoubleString(coursePo.getPrice())));
                    tvPrice.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
                    tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
                }

                holder.setText(R.id.tv_live_content, coursePo.getTitle());
                holder.setText(R.id.txt_course_author, coursePo.getTeacherName());
                // Appending "" turns the numeric click count into text for setText.
                holder.setText(R.id.txt_watcher_num, coursePo.getClickNum() + "");


                ImageView coverIv = holder.getView(R.id.iv_live);
                // Glide loads the cover with a placeholder and centre-crops it into the row's
                // image view.
                Glide.with(getActivity())
                        .load(coursePo.getCover())
                        .placeholder(R.drawable.placeholder_course)
                        .centerCrop()
                        .into(coverIv);
            }
        };
        pullToRefreshListView.setAdapter(courseAdapter);
    }

    /**
     * Each time a row is bound, a new listener holding that row's course is set, so a recycled
     * view never acts on the course it showed before.
     */
    private class PayButtonListener implements View.OnClickListener {

        private CoursePo coursePo;

        public PayButtonListener(CoursePo coursePo) {
            this.coursePo = coursePo;
        }

        @Override
        public void onClick(View v) {
            // Free courses go straight to the player; priced ones go to the payment screen with
            // the id, title, type "onDemand", cover and price.
            if (coursePo.getPrice() <= 0) {
                CoursePlayActivity.toActivity(getActivity(), coursePo);
            } else {
                PayActivity.toPayActivity(getActivity(), coursePo.getId(), coursePo.getTitle(),
                        "onDemand", coursePo.getCover(), coursePo.getPrice());
            }
        }
    }

    /**
     * 请求下一页的数据
     */
    private void requestLoadNextPage() {
        KLog.v(TAG, "call requestLoadNextPage");
        // Asks for page courseList.size() / PAGE_SIZE + 1. An error with a code or a network
        // failure shows the no-data layout, a plain VolleyError is ignored, and afterRequest ends
        // the footer's loading state.
        courseBusiness.querySeachCourseList(TAG,
                courseType,
                courseList.size() / PAGE_SIZE + 1,
                PAGE_SIZE,
                searchKey,
                courseCategoryId,null,teacherId,
                new ResponseListener<List<CoursePo>>() {

                    @Override
                    public void beforeRequest() {
                    }

                    @Override
                    public void afterRequest() {
                        pullToRefreshListView.loadComplete();
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onError(int code, String errText) {
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_course);
                    }

                    @Override
                    public void onComplete(List<CoursePo> courseList) {
                        if (!CollectionUtils.isEmpty(courseList)) {
                            // An empty or null page adds nothing. The list is still redisplayed.
                            SearchCourseListFragment.this.courseList.addAll(courseList);
                        }
                        // An empty page marks the end. After a short page, the modulo check in
                        // onLoadMore stops loading.
                        pullToRefreshListView.setNotMoreData(CollectionUtils.isEmpty(courseList));
                        displayCourseList(SearchCourseListFragment.this.courseList);
                    }

                    @Override
                    public void onNetworkError() {
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_course);
                    }
                });
    }

    /**
     * 重新请求第一页数据进行刷新
     */
    private void refreshRequestCourseList(final boolean isFirst) {
        // Asks for page 1. onComplete replaces the list contents instead of appending, so a
        // refresh drops any later pages already loaded.
        courseBusiness.querySeachCourseList(TAG,
                courseType,
                1,
                PAGE_SIZE,
                searchKey,
                courseCategoryId,null,teacherId,
                new ResponseListener<List<CoursePo>>() {

                    @Override
                    public void beforeRequest() {
                        KLog.v(TAG, "call beforeRequest isFirst " + isFirst);
                        // The progress dialog appears only on the first load; a pull refresh
                        // already shows the header's spinner.
                        if (isFirst) {
                            KLog.v(TAG, "call beforeRequest showProgress ");
                            showProgress();
                        }
                    }

                    @Override
                    public void afterRequest() {
                        if (isFirst) {
                            hideProgress();
                        } else {
                            // Ends the pull refresh so the header slides back.
                            ptrFrameLayout.refreshComplete();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }

                    @Override
                    public void onError(int code, String errText) {
                    }

                    @Override
                    public void onComplete(List<CoursePo> courseList) {
                        SearchCourseListFragment.this.courseList.clear();
                        if (!CollectionUtils.isEmpty(courseList)) {
                            SearchCourseListFragment.this.courseList.addAll(courseList);
                            // Example: a page of 20 means more may exist, so
                            // setNotMoreData(false); a page of 13 gives setNotMoreData(true).
                            pullToRefreshListView.setNotMoreData(!(courseList.size() >= PAGE_SIZE));
                        } else {
                            // On an empty result the list has already been cleared, and the
                            // no-data layout is shown; displayCourseList still runs so the old
                            // rows disappear.
                            setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_course);
                        }
                        displayCourseList(SearchCourseListFragment.this.courseList);
                    }

                    @Override
                    public void onNetworkError() {
                        // A network failure on refresh leaves courseList as it was and shows the
                        // no-data layout.
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_course);
                    }
                });
    }
}
