/*
 * Lists the courses that the server returns for the type "my", ten at a time, in a pull-to-refresh
 * list that loads more pages at its end. The first load runs refreshRequestCourseList(true) with a
 * progress dialog; pulling down runs it again with false and ends the pull header instead.
 * onLoadMore adds further pages to the same courseList that the adapter from displayCourseList
 * reads. Rows use price to choose watch or pay styling and the action of their button, and
 * onDestroy cancels the TAG-marked requests still in the queue.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.torrario.mamainst.utils.CourseUtils;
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

public class MyLessonsActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick, RefreshListView
        .OnLoadMoreListener, AdapterView.OnItemClickListener {

    public static final String KEY_SEARCH_KEY = "searchKey";
    /**
     * Extra key used by both launcher methods for the course type string.
     */
    public static final String KEY_COURSE_TYPE = "course_type";
    public static final String KEY_COURSE_CATE_ID = "course_category_id";

    private static final String TAG = "MyLessonsActivity";
    /**
     * Page size for every request, and the divisor onLoadMore uses to spot a short final page.
     */
    private static final int PAGE_SIZE = 10;

    private HdTitleBar titleBar;
    private RefreshListView pullToRefreshListView;
    /**
     * Backing list that a refresh clears and refills and a load-more extends; the adapter holds
     * this same instance.
     */
    private List<CoursePo> courseList = new ArrayList<>();
    /**
     * Null until displayCourseList runs after a successful refresh; the load-more callback calls
     * notifyDataSetChanged on it.
     */
    private CommonAdapter<CoursePo> courseAdapter;

    /**
     * Passed as the "type" request parameter; this class does not take it from the intent.
     */
    private String courseType = "my";

    private long courseCategoryId;
    private PtrFrameLayout ptrFrameLayout;

    /**
     * Starts CourseListActivity with the type stored under KEY_COURSE_TYPE.
     */
    public static void toCourseListActivity(Context context, String courseType) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra(KEY_COURSE_TYPE, courseType);
        context.startActivity(intent);
    }

    /**
     * Adds the category id as a long extra under KEY_COURSE_CATE_ID to what the two-argument
     * launcher sends.
     */
    public static void toCourseListActivity(Context context, String courseType, long courseCateId) {
        Intent intent = new Intent(context, CourseListActivity.class);
        intent.putExtra(KEY_COURSE_TYPE, courseType);
        intent.putExtra(KEY_COURSE_CATE_ID, courseCateId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);

        // Views are found before listeners are set and before the first request, since the
        // listeners and the request callbacks both use them.
        findViews();
        setListener();
        initData();
    }

    private void initData() {
        refreshRequestCourseList(true);
    }

    private void findViews() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        MaterialHeader headerView = new MaterialHeader(this);
        // Registering the header as a UI handler as well as the header view lets it follow pull
        // and refresh progress.
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);

        pullToRefreshListView = (RefreshListView) findViewById(R.id.listView);
        // Footer inflated with no parent and given to RefreshListView.
        View footerView = View.inflate(this, R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footerView);
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);

        // Pull-down reloads page one with isFirst false, so the pull header, not the progress
        // dialog, is closed on response.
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
    public void onTitleBarClick(int index) {
        // Index -1 finishes the screen and 1 opens search; other indices do nothing.
        switch (index) {
            case -1: {
                finish();
                break;
            }
            case 1: {
                Intent intent = new Intent(MyLessonsActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position maps straight onto courseList because the adapter wraps that same list in the
        // same order.
        CoursePo coursePo = courseList.get(position);
        CoursePlayActivity.toActivity(this, coursePo);
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // A total that is not a multiple of PAGE_SIZE means the last page was short, so loading
        // stops: 17 items gives 17 % 10 = 7 and stops, while 10 items asks for page 2. A total on
        // an exact boundary asks once more, and an empty reply adds nothing.
        if (courseList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            requestLoadNextPage();
        }
    }

    /**
     * Creates and attaches a new adapter on each successful refresh; since the argument is the
     * courseList field, later appends appear after notifyDataSetChanged.
     */
    private void displayCourseList(List<CoursePo> courseList) {
        courseAdapter = new CommonAdapter<CoursePo>(this, R.layout.item_course, courseList) {
            @Override
            public void convert(ViewHolder holder, CoursePo coursePo) {

                TextView tvWatchOrPay = holder.getView(R.id.txt_watch_or_pay);
                TextView tvPrice = holder.getView(R.id.txt_course_price);
                // A price of zero or below is shown as free with the watch button. Any other price
                // shows the pay button and the amount formatted with rmb_price_text.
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
                    tvWatchOrPay.setText(getResources().getString(R.string.pay_text));
                    String formatString = getResources().getString(R.string.rmb_price_text);
                    tvPrice.setText(String.format(formatString, CourseUtils.getDoubleString(coursePo.getPrice())));
                    tvPrice.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
                    // The listener checks the price again when clicked to decide between playback
                    // and payment.
                    tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
                }

                holder.setText(R.id.tv_live_content, coursePo.getTitle());
                holder.setText(R.id.txt_course_author, coursePo.getTeacherName());
                // The click count becomes text by appending an empty string.
                holder.setText(R.id.txt_watcher_num, coursePo.getClickNum() + "");

                ImageView coverIv = holder.getView(R.id.iv_live);
                // Glide loads the cover for this activity with a placeholder, center-cropped into
                // the row image.
                Glide.with(MyLessonsActivity.this).load(coursePo.getCover())
                        .placeholder(R.drawable.placeholder_course).centerCrop().into(coverIv);

            }
        };

        pullToRefreshListView.setAdapter(courseAdapter);
    }

    /**
     * Listener for one row's watch/pay button, bound to that row's course.
     */
    private class PayButtonListener implements View.OnClickListener {

        private CoursePo coursePo;

        public PayButtonListener(CoursePo coursePo) {
            this.coursePo = coursePo;
        }

        @Override
        public void onClick(View v) {
            // Free courses open playback. Paid ones open payment with id, title, cover, price and
            // the fixed kind "onDemand".
            if (coursePo.getPrice() <= 0) {
                CoursePlayActivity.toActivity(MyLessonsActivity.this, coursePo);
            } else {
                PayActivity.toPayActivity(MyLessonsActivity.this, coursePo.getId(), coursePo.getTitle(),
                        "onDemand", coursePo.getCover(),
                        coursePo.getPrice());
            }
        }
    }


    private void requestLoadNextPage() {
        String url = DomainConstant.DOMAIN_NAME + "v1/200";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", Preference.getToken());
        parameters.put("type", courseType);
        // The page number comes from the count already held, assuming full pages: 30 items / 10 +
        // 1 = page 4.
        parameters.put("pageNum", "" + (courseList.size() / PAGE_SIZE + 1));
        parameters.put("pageSize", "" + PAGE_SIZE);

        Request<JSONObject> request = new HdGetRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Releases the loading footer before parsing, so it ends whatever the
                        // server reports.
                        pullToRefreshListView.loadComplete();

                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            List<CoursePo> coursePoList = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
                            }.getType());

                            // Appends only a non-empty page and redraws the existing adapter; a
                            // null or empty page changes nothing.
                            if (!CollectionUtils.isEmpty(coursePoList)) {
                                courseList.addAll(coursePoList);
                                courseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        KLog.i("error : " + error);

                        // On a network error the loading footer ends and the current rows remain.
                        pullToRefreshListView.loadComplete();
                    }
                });

        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending request tagged TAG so none delivers to this destroyed screen.
        getRequestQueue().cancelAll(TAG);
    }

    /**
     * 请求课程列表，刷新数据
     *
     * @param isFirst 是否首次加载，首次加载时显示进度框
     */
    private void refreshRequestCourseList(final boolean isFirst) {
        // Only the initial load shows a progress dialog.
        if (isFirst) {
            showProgress();
        }

        String url = DomainConstant.DOMAIN_NAME + "v1/200";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", Preference.getToken());
        parameters.put("type", courseType);
        // A refresh always requests page one.
        parameters.put("pageNum", "1");
        parameters.put("pageSize", PAGE_SIZE + "");

        HdGetRequest request = new HdGetRequest(url, parameters,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Closes the dialog or the pull header, whichever this request opened.
                        if (isFirst) {
                            hideProgress();
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }

                        if (ParseUtils.isRequestSuccess(response)) {
                            String dataString = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            List<CoursePo> coursePoList = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
                            }.getType());

                            // Clearing comes first, so an empty result leaves no rows and shows
                            // the no-data layout.
                            courseList.clear();
                            if (!CollectionUtils.isEmpty(coursePoList)) {
                                courseList.addAll(coursePoList);
                            } else {
                                setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_my_course);
                            }
                            // Resets the no-more-data state so load-more can run again.
                            pullToRefreshListView.setNotMoreData(false);
                            displayCourseList(courseList);
                        } else {
                            // A failed response with code 999996 shows the no-data layout; other
                            // codes leave the screen as it is.
                            if (ParseUtils.responseParseCode(response) == 999996) {
                                setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_my_course);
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

                        // Any transport error shows the network-error layout, with -1 passed in
                        // place of a prompt string resource.
                        setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
                    }
                });

        // Same tag as the load-more request, so onDestroy cancels both.
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

}
