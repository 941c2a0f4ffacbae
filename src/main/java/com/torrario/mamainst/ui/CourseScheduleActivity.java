/*
 * Shows the user's courses as a paged list fetched from the server with the stored token. onCreate
 * finds the views, wires the listeners and starts a first-page request. Pull-to-refresh repeats
 * that request, and reaching the list footer asks for the next page. Both requests write into the
 * shared courseList, which the adapter wraps: a refresh replaces its contents and rebuilds the
 * adapter, while load-more appends to it and notifies the adapter. Tapping a row opens playback
 * for that course, and any pending request tagged with TAG is cancelled when the screen is
 * destroyed.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的课程列表
 */
public class CourseScheduleActivity extends BaseActivity implements
        HdTitleBar.OnTitleBarClick, RefreshListView.OnLoadMoreListener,
        AdapterView.OnItemClickListener {

    /**
     * Tag put on every request this screen sends, so onDestroy can cancel them all in one call.
     */
    private static final String TAG = "CourseScheduleActivity";

    public final static String KEY_COURSE_TYPE = "course_type";
    public final static String KEY_COURSE_CATE_ID = "course_category_id";
    public final static String KEY_SEARCH_KEY = "searchKey";

    private long courseCategoryId;

    /**
     * Items per page. It is sent as pageSize and is also used by onLoadMore to infer whether the
     * last page came back partial.
     */
    private static final int PAGE_SIZE = 10;

    private HdTitleBar titleBar;

    // 刷新view的最外层view
    private PtrFrameLayout ptrFrameLayout;
    private RefreshListView pullToRefreshListView;
    /**
     * Rebuilt by each successful refresh. It is bound to courseList itself, so items appended by
     * load-more show up after notifyDataSetChanged.
     */
    private CommonAdapter<CoursePo> courseAdapter;

    /**
     * Single list shared by refresh, load-more, the adapter and onItemClick; its size decides
     * which page is requested next.
     */
    private List<CoursePo> courseList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        findViews();
        setListener();
        initData();
    }

    private void initData() {
        // isFirst=true makes the first load use the full-screen progress indicator instead of the
        // pull-to-refresh header.
        refreshRequestCourseList(true);

        titleBar.setTitle(getResources().getString(R.string.my_course));
    }

    private void findViews() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);

        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);

        MaterialHeader header = new MaterialHeader(this);

        // The header is both set as the header view and registered as a UI handler, so it can
        // animate with the pull state.
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        pullToRefreshListView = (RefreshListView) findViewById(R.id.listView);
        View footer = View.inflate(this, R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footer);
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);

        // A pull gesture reloads page one with isFirst=false, so refreshComplete, not
        // hideProgress, ends the indicator.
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
    public void onTitleBarClick(int position) {
        // -1 closes the screen and 1 opens search; any other position is ignored.
        switch (position) {
            case -1:
                finish();
                break;
            case 1:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row position indexes courseList directly, so row order must match the list order.
        CoursePo coursePo = courseList.get(position);
        CoursePlayActivity.toActivity(this, coursePo);
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // 数量不是每页条数的整数倍，说明已没有更多数据
        if (courseList.size() % PAGE_SIZE != 0) {
            // true marks that no more data exists; e.g. 23 items gives 23 % 10 = 3, so nothing is
            // requested.
            pullToRefreshListView.loadComplete(true);
        } else {
            // e.g. 20 items leaves remainder 0, so page 3 is requested. An empty list also leaves
            // remainder 0 and asks for page 1.
            requestLoadNextPage();
        }
    }

    private void displayCourseList(List<CoursePo> courseList) {
        courseAdapter = new CommonAdapter<CoursePo>(this,
                R.layout.item_my_course, courseList) {
            @Override
            public void convert(ViewHolder viewHolder, CoursePo item) {
                viewHolder.setText(R.id.tv_live_content, item.getTitle());

                ProgressBar pb = viewHolder.getView(R.id.pb_schedule);
                TextView tvComplete = viewHolder.getView(R.id.txt_complete_percent);
                // The text is capped at 100% when the schedule value exceeds it; the progress bar
                // receives the raw value.
                if (item.getSchedule() > 100) {
                    tvComplete.setText("完成度100%");
                } else {
                    tvComplete.setText("完成度" + item.getSchedule() + "%");
                }
                pb.setProgress(item.getSchedule());

                ImageView coverIv = viewHolder.getView(R.id.iv_live);
                // Glide loads the cover asynchronously, tied to this activity's lifecycle, showing
                // the placeholder until it arrives and cropping it to fill the view.
                Glide.with(CourseScheduleActivity.this)
                        .load(item.getCover())
                        .placeholder(R.drawable.placeholder_course)
                        .centerCrop()
                        .into(coverIv);
            }
        };
        pullToRefreshListView.setAdapter(courseAdapter);
    }

    private void requestLoadNextPage() {
        String url;
        url = DomainConstant.DOMAIN_NAME + "v1/210";
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());

        // Pages are 1-based: with 20 items loaded, pageNum is 2 and page 3 is requested.
        int pageNum = courseList.size() / PAGE_SIZE;
        params.put("pageNum", "" + (pageNum + 1));
        params.put("pageSize", "" + PAGE_SIZE);

        Request<JSONObject> request = new HdGetRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The footer is released before parsing, so it stops loading whatever the
                        // response holds.
                        pullToRefreshListView.loadComplete();
                        if (ParseUtils.isRequestSuccess(response)) {
                            String data = ParseUtils
                                    .parseDataJsonString(response);
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic List<CoursePo>
                            // type for Gson, which type erasure would otherwise lose.
                            Type listType = new TypeToken<List<CoursePo>>() {
                            }.getType();
                            List<CoursePo> tempList = gson.fromJson(data,
                                    listType);
                            // An empty or missing page leaves the list size unchanged, so the next
                            // onLoadMore asks for the same page again.
                            if (!CollectionUtils.isEmpty(tempList)) {
                                courseList.addAll(tempList);
                                courseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.i("error : " + error);
                // The footer is released on error as well, so another load-more can start later.
                pullToRefreshListView.loadComplete();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getRequestQueue().cancelAll(TAG);
    }

    private void refreshRequestCourseList(final boolean isFirst) {
        String url = DomainConstant.DOMAIN_NAME + "v1/210";
        // Only the first load shows the blocking progress indicator.
        if (isFirst) {
            showProgress();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("pageNum", "1");
        params.put("pageSize", "" + PAGE_SIZE);

        HdGetRequest request = new HdGetRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each mode closes only the indicator it opened.
                        if (isFirst) {
                            hideProgress();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                        if (ParseUtils.isRequestSuccess(response)) {
                            String data = ParseUtils
                                    .parseDataJsonString(response);
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<CoursePo>>() {
                            }.getType();
                            List<CoursePo> tempList = gson.fromJson(data,
                                    listType);
                            // The list is cleared before adding, so a refresh replaces earlier
                            // pages rather than appending to them.
                            courseList.clear();
                            if (!CollectionUtils.isEmpty(tempList)) {
                                courseList.addAll(tempList);
                            } else {
                                // With no courses the no-data layout is shown, yet the empty list
                                // is still bound below.
                                setLoadingExceptionLayout(
                                        LOADING_NO_DATA_ERROR,
                                        R.string.prompt_not_data_my_course);
                            }
                            // Resets the footer's no-more-data state left by an earlier
                            // onLoadMore.
                            pullToRefreshListView.setNotMoreData(false);
                            // Builds a fresh adapter over courseList each time a refresh succeeds.
                            displayCourseList(courseList);
                        } else if (ParseUtils.responseParseCode(response) == 999996) {
                            setLoadingExceptionLayout(
                                    LOADING_NO_DATA_ERROR,
                                    R.string.prompt_not_data_my_course);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                if (isFirst) {
                    hideProgress();
                } else {
                    ptrFrameLayout.refreshComplete();
                }
                // -1 is passed in place of a prompt string resource for the network error layout.
                setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }


    /**
     * Chooses between playing a course and paying for it. A price of zero or less opens playback
     * directly. Any positive price opens the payment screen with the course id, title, the type
     * "onDemand", the cover and the price.
     */
    private class PayButtonListener implements View.OnClickListener {
        private CoursePo coursePo;

        public PayButtonListener(CoursePo coursePo) {
            this.coursePo = coursePo;
        }

        @Override
        public void onClick(View v) {
            if (coursePo.getPrice() <= 0) { // 免费课程
                CoursePlayActivity.toActivity(CourseScheduleActivity.this, coursePo);
            } else {
                PayActivity.toPayActivity(CourseScheduleActivity.this, coursePo.getId(),
                        coursePo.getTitle(), "onDemand",
                        coursePo.getCover(), coursePo.getPrice());
            }
        }
    }
}
