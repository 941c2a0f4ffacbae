/*
 * Shows a three-column grid of courses fetched through CourseBusiness.queryLectureList, with
 * pull-to-refresh and load-more paging. A refresh resets courseNumber to 1 and replaces
 * lecturePoList, while a load increments courseNumber and appends to it. The grid adapter is built
 * over that same list, so each response callback changes the list in place and then notifies the
 * adapter. Tapping a cell opens CoursePlayActivity for the CoursePo at that position. onCreate
 * must find the views before attaching listeners and the adapter, and must build the adapter
 * before the first request, because its callbacks call famousLectureAdapter.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.address.view.SwipyRefreshLayout;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.widget.CategoryLayout;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LectureActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick
        , CategoryLayout.OnMoreViewClickListener, OnItemClickListener {
    private SwipyRefreshLayout swipeRefreshLayout;
    private HdTitleBar titleBar;
    private CategoryLayout lectureRoomCategoryLayout;
    // 金牌讲师
    private CommonAdapter<CoursePo> famousLectureAdapter;
    /**
     * Backing list shared by the adapter and both response callbacks; clear or addAll on it shows
     * on screen only after notifyDataSetChanged.
     */
    private List<CoursePo> lecturePoList = new ArrayList<>();

    private int newsId = 0;

    private CourseBusiness courseBusiness;
    /**
     * Page number sent with every list request: set back to 1 on refresh and incremented just
     * before each load-more request.
     */
    private int courseNumber = 1;
    private int requestResponseCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);
        // Views must be bound first, since setListener and initAdapter dereference titleBar,
        // swipeRefreshLayout and lectureRoomCategoryLayout.
        findViews();
        setListener();

        // The adapter must exist before initData, because the first response calls
        // famousLectureAdapter.notifyDataSetChanged.
        initAdapter();
        initData();
    }

    private void findViews() {
        swipeRefreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);

        lectureRoomCategoryLayout = (CategoryLayout) findViewById(R.id.category_famous_lecture_layout);

        // With 9 spans and every item taking 3 of them (9 / 3), each row holds three items.
        GridLayoutManager lectureGridLayoutManager = new GridLayoutManager(this, 9);
        lectureGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 3;
            }
        });
        lectureRoomCategoryLayout.setLayoutManager(lectureGridLayoutManager);

    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(int index) {
                // A refresh starts again from page 1, and its response replaces the list rather
                // than appending.
                courseNumber = 1;
                requestResponseCount = 0;
                requestData();
            }

            @Override
            public void onLoad(int index) {
                // Advances the page before the request, so the second load asks for page 2.
                courseNumber++;
                requestLoadCourseNextPage();
            }
        });
    }

    @Override
    public void onTitleBarClick(int position) {
        switch (position) {
            // 左侧返回按钮
            case -1: {
                finish();
                break;
            }
        }
    }

    private void initData() {
        // Creates the business object only once, so a repeated call reuses the existing instance.
        if (courseBusiness == null) {
            courseBusiness = new CourseBusiness(this);
        }
        requestData();
    }

    private void requestData() {
        requestLectureList();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        initFamousLectureAdapter();
    }

    private void initFamousLectureAdapter() {
        // Binds each CoursePo to a cell: Glide loads the cover center-cropped into iv_live, with a
        // placeholder shown until it arrives, and the title goes into tv_course_title.
        famousLectureAdapter = new CommonAdapter<CoursePo>(this, R.layout.item_head_famous_lecture, lecturePoList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {
                ImageView coverIv = holder.getView(R.id.iv_live);
                Glide.with(LectureActivity.this).load(course.getCover())
                        .placeholder(R.drawable.icon_famous_lecture_placeholder).centerCrop().into(coverIv);
                holder.setText(R.id.tv_course_title, course.getTitle());
            }
        };
        // Item clicks are routed to this activity's onItemClick, which checks which RecyclerView
        // sent the click.
        famousLectureAdapter.setOnItemClickListener(this);
        lectureRoomCategoryLayout.setAdapter(famousLectureAdapter);
    }

    /**
     * 请求宫讲师列表
     */
    private void requestLectureList() {
        if (!swipeRefreshLayout.isRefreshing()) {

        }
        // Fetches the "famous" list for the current courseNumber with 9 as the count; the response
        // replaces the whole list.
        courseBusiness.queryLectureList(null, "famous", courseNumber, 9, new ResponseListener<List<CoursePo>>() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }

            @Override
            public void onComplete(List<CoursePo> bean) {
                KLog.v("call queryLectureList onComplete : " + bean);
                // The list is cleared before the emptiness check, so an empty refresh also empties
                // the grid rather than leaving stale cells.
                lecturePoList.clear();
                // An empty or null result shows the no-data layout with its own prompt instead of
                // a network-error screen, and stops the spinner.
                if (bean == null || bean.size() == 0) {
                    famousLectureAdapter.notifyDataSetChanged();
                    // 刚进来拉刷新下列表没数据不显示网络错误界面，显示没有数据的图标和提示
                    setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_lecture);
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    if (bean != null) {
                        lecturePoList.addAll(bean);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    famousLectureAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterRequest() {

            }
        });
    }

    /**
     * 请求讲师列表下一页
     */
    private void requestLoadCourseNextPage() {
        // Requests the page already advanced by onLoad, and its response appends to the existing
        // list.
        courseBusiness.queryLectureList(null, "famous", courseNumber, 9, new ResponseListener<List<CoursePo>>() {
            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }

            @Override
            public void onComplete(List<CoursePo> bean) {
                KLog.v("call queryCourseList onComplete : " + bean);
                // An empty page means there is nothing more to load: a toast is shown, the spinner
                // stops and the list is left as it was.
                if (bean == null || bean.size() == 0) {
                    // 到最后一页提示
                    Toast.makeText(LectureActivity.this, R.string.tabhead_teacher_list, Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    if (bean != null) {
                        lecturePoList.addAll(bean);
                    }
                    famousLectureAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void afterRequest() {

            }
        });
    }

    @Override
    public void onClickMore(View view) {

    }

    @Override
    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
        // Reacts only to clicks from the category layout's RecyclerView; because that adapter is
        // backed by lecturePoList, the position indexes it directly.
        if (parent == lectureRoomCategoryLayout.getContentRecyclerView()) {
            CoursePo coursePo = lecturePoList.get(position);
            CoursePlayActivity.toActivity(LectureActivity.this, coursePo);
        }
    }

    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
        // Returning false leaves long clicks unhandled.
        return false;
    }
}
