/*
 * Lets the user review courses, mark which ones to follow, and submit that choice. On create it
 * fetches the list through ConcernCourseBusiness and shows it in a grid with one checkbox per
 * course. Each checkbox toggle is written back into the isFav flag of the matching item in
 * coursePoList. The title bar action at position 1 joins the ids of all flagged items into a comma
 * list and sends it to the "v1/804" endpoint. The screen closes when the server reports success.
 * The swipe layout's refresh and load callbacks only stop the indicator and fetch nothing.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.address.view.SwipyRefreshLayout;
import com.torrario.mamainst.business.ConcernCourseBusiness;
import com.torrario.mamainst.data.LoveCourseListPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyConcernCourseActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick,
        CategoryLayout.OnMoreViewClickListener, OnItemClickListener {
    private SwipyRefreshLayout swipeRefreshLayout;
    private HdTitleBar titleBar;
    /**
     * Tag for the submit request, cancelled in onDestroy.
     */
    private static final String TAG = "MyConcernCourseActivity";
    private CategoryLayout courseCategoryLayout;
    private CommonAdapter<LoveCourseListPo> courseAdapter;
    /**
     * Shared by the adapter, the fetch callbacks and the submit step; its isFav flags are the
     * selection that gets sent.
     */
    private List<LoveCourseListPo> coursePoList = new ArrayList<>();
    private int newsId = 0;
    private ConcernCourseBusiness courseBusiness;
    private int courseNumber = 1;
    private int requestResponseCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before listeners and the adapter are attached, and courseBusiness is
        // created in initData just before the first request.
        setContentView(R.layout.activity_concern_course);
        findViews();
        setListener();
        initAdapter();
        initData();
    }

    private void findViews() {
        swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getResources().getString(R.string.tab_my_concern_course));
        titleBar.setRightTextViewColor(getResources().getColor(R.color.colorPrimaryStyle));

        courseCategoryLayout = (CategoryLayout) findViewById(R.id.category_famous_lecture_layout);
        // Nine spans with every item taking three lays the courses out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 9);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 3;
            }
        });
        courseCategoryLayout.setLayoutManager(gridLayoutManager);
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(int index) {
                // Both swipe directions only stop the spinner; no data is reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoad(int index) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onTitleBarClick(int clickPosition) {
        switch (clickPosition) {

            case -1:
                finish();
                break;
            // Builds the favTypes value from flagged items: ids 3 and 7 give "3,7,", and the
            // trailing comma is cut so "3,7" is sent.
            case 1://关注
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < coursePoList.size(); i++) {
                    if(coursePoList.get(i).isFav()){
                        stringBuilder.append(coursePoList.get(i).getId()+",");
                    }
                }
                // An empty builder means no item is flagged, so a toast is shown and nothing is
                // sent.
                if(TextUtils.isEmpty(stringBuilder)){
                    Toast.makeText(this,"你还未关注任何课程",Toast.LENGTH_SHORT).show();
                    return;
                }

                String favTypes =stringBuilder.substring(0, stringBuilder.length() - 1);
                submitConcernCourses(favTypes);
                break;
            default:
                break;
        }
    }

    private void submitConcernCourses(String favTypes) {
        // The progress shown here is hidden on both the success and the error path.
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("favTypes", favTypes);

        String url = DomainConstant.DOMAIN_NAME + "v1/804";
        HdGetRequest request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                // The screen closes only on success; a failure status just hides the progress and
                // keeps the current selection.
                if (ParseUtils.isRequestSuccess(response)) {
                    Toast.makeText(MyConcernCourseActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    MyConcernCourseActivity.this.finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                hideProgress();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged submit request; the list fetches go through courseBusiness and get no
        // tag here.
        getRequestQueue().cancelAll(TAG);
    }

    private void initData() {
        // Created once; the null check keeps a second initData from replacing it.
        if (courseBusiness == null) {
            courseBusiness = new ConcernCourseBusiness(this);
        }
        requestData();
    }

    private void requestData() {
        requestCourseList();
    }

    private void initAdapter() {
        initCourseAdapter();
    }


    private void initCourseAdapter() {
        // The adapter wraps coursePoList itself, so clearing or appending to that list and then
        // calling notifyDataSetChanged is enough to refresh the grid.
        courseAdapter = new CommonAdapter<LoveCourseListPo>(MyConcernCourseActivity.this, R
                .layout.item_concern_course_list, coursePoList) {
            @Override
            public void convert(final ViewHolder holder, LoveCourseListPo course) {
                ImageView coverIv = holder.getView(R.id.iv_live);
                Glide.with(MyConcernCourseActivity.this)
                        .load(course.getImage())
                        .placeholder(R.drawable.icon_default_avatar)
                        .centerCrop()
                        .into(coverIv);


                holder.setText(R.id.tv_course_title, course.getTitle());
                CheckBox checkBox = holder.getView(R.id.checkBox);
                // The checkbox state is taken from the model before the listener is attached.
                if(course.isFav()){
                    checkBox.setChecked(true);
                }else {
                    checkBox.setChecked(false);
                }
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The toggle is stored on the list item at the holder's current layout
                        // position, in the same list the submit step reads.
                        coursePoList.get(holder.getLayoutPosition()).setFav(isChecked);
                    }
                });

            }
        };
        courseAdapter.setOnItemClickListener(this);
        courseCategoryLayout.setAdapter(courseAdapter);
    }

    /**
     * 请求关注课程列表
     */
    private void requestCourseList() {
        // The progress shown here is hidden in onComplete and in both onError variants;
        // afterRequest does nothing.
        showProgress();
        courseBusiness.queryConcernCourseList(null, new ResponseListener<List<LoveCourseListPo>>() {
            @Override
            public void afterRequest() {
            }

            @Override
            public void onError(int code, String message) {
                hideProgress();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                hideProgress();
                KLog.w("VolleyError:" + error);
            }

            @Override
            public void onComplete(List<LoveCourseListPo> bean) {
                KLog.v("call queryLectureList onComplete : " + bean);
                hideProgress();
                // The list is cleared before the check, so an empty or null result removes old
                // items and shows the no-data layout with the tab_my_concern_course text.
                coursePoList.clear();
                if (bean == null || bean.size() == 0) {
                    setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.tab_my_concern_course);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    if (bean != null) {
                        coursePoList.addAll(bean);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    courseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs the same query as requestCourseList but appends instead of replacing and shows no
     * progress. On an empty result it shows a toast using R.string.tabhead_teacher_list.
     */
    private void requestLoadCourseNextPage() {
        courseBusiness.queryConcernCourseList(null, new ResponseListener<List<LoveCourseListPo>>() {
            @Override
            public void afterRequest() {
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }

            @Override
            public void onComplete(List<LoveCourseListPo> bean) {
                KLog.v("call queryCourseList onComplete : " + bean);
                if (bean == null || bean.size() == 0) {
                    Toast.makeText(MyConcernCourseActivity.this, R.string.tabhead_teacher_list, Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    if (bean != null) {
                        coursePoList.addAll(bean);
                    }
                    courseAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Tapping a course does nothing; selection happens only through its checkbox.
     */
    @Override
    public void onItemClick(ViewGroup parent, View view, Object item, int position) {

    }

    /**
     * Returning false leaves the long click unconsumed.
     */
    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, Object item, int position) {
        return false;
    }

    @Override
    public void onClickMore(View view) {
    }
}
