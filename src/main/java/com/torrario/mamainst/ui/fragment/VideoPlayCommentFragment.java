/*
 * Shows a paged comment list for one course under the video player, drawn by an adapter over the
 * shared commentPoList. onCreateView builds the views and asks for page 1 with a progress bar.
 * Pull-to-refresh asks for page 1 again and replaces the list. Scrolling to the footer calls
 * onLoadMore, which appends page pageNum + 1; pageNum and pageSize together decide whether another
 * page is requested. An empty first page shows a no-comments layout, network failures show an
 * error layout, and addCourseComment puts a new comment at the top. Both queries carry TAG, which
 * onDestroy uses to cancel pending requests.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.data.CourseCommentPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程列表视频播放界面-评论列表
 */
public class VideoPlayCommentFragment extends VideoPlayBaseFragment implements AdapterView.OnItemClickListener, RefreshListView.OnLoadMoreListener {
    /**
     * Request tag passed to both comment queries and to cancelAllRequest in onDestroy, so this
     * fragment's pending queries can be cancelled together.
     */
    private static final String TAG = "VideoPlayCommentFragment";

    private PtrFrameLayout ptrFrameLayout;
    private ProgressBar progressBar;
    private FrameLayout loadingExceptionLayout;
    private RefreshListView pullToRefreshListView;
    private CommonAdapter commonAdapter;
    /**
     * Backing list given to the adapter in initCommentAdapter. It is only changed in place (clear,
     * addAll, add at index 0) and then followed by notifyDataSetChanged, so the adapter keeps
     * working on the same list.
     */
    private List<CourseCommentPo> commentPoList = new ArrayList<>();
    /**
     * Set through setCourseId before the view is created. initData, pull-to-refresh and load-more
     * all read it, so while it is unset the queries go out with id 0.
     */
    private long courseId;
    /**
     * Number of pages loaded so far. A full reload sets it to 1 and each non-empty next page adds
     * 1; it is 0 until the first reload completes.
     */
    private int pageNum = 0;
    /**
     * Used both as the request page size and, with pageNum, in requestLoadNextPage to decide whether
     * another page can exist.
     */
    private int pageSize = 30;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.video_play_fragment_comment, null);
        // initView must run first, because it creates commonAdapter and the progress bar that the
        // request started in initData uses in its callbacks.
        initView(groupView);
        initData();
        return groupView;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    private void initView(View view) {
        loadingExceptionLayout = (FrameLayout) view.findViewById(R.id.loading_exception_content_layout);
        ptrFrameLayout = (PtrFrameLayout) view.findViewById(R.id.ptr_frame);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        pullToRefreshListView = (RefreshListView) view.findViewById(R.id.listView);

        MaterialHeader headerView = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads page 1 with isFirst false, so the progress bar stays
                // hidden and afterRequest ends the refresh header instead.
                requestCommentList(courseId, false);
            }
        });

        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnLoadMoreListener(this);
        View footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footerView);

        initCommentAdapter();
    }

    private void initData() {
        requestCommentList(courseId, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Inserts at index 0 so the new comment shows first, and hides the empty or error layout
     * because the list now has content. pageNum is unchanged, so the next load-more asks for the
     * same page as before.
     */
    public void addCourseComment(CourseCommentPo commentPo) {
        commentPoList.add(0, commentPo);
        commonAdapter.notifyDataSetChanged();

        hiddenLoadingExceptionLayout();
    }

    @Override
    public void onLoadMore() {
        requestLoadNextPage(courseId);
    }

    /**
     * Binds each CourseCommentPo to a row: author, content, support count and score as text,
     * publish time as a relative string from CourseUtils, and the avatar as a circular image with
     * a default placeholder.
     */
    private void initCommentAdapter() {
        commonAdapter = new CommonAdapter<CourseCommentPo>(getContext(), R.layout.item_course_comment, commentPoList) {
            @Override
            public void convert(ViewHolder holder, CourseCommentPo courseComment) {
                holder.setText(R.id.txt_comment_author, courseComment.getAuthorName());
                holder.setText(R.id.txt_content, courseComment.getContent());

                TextView tvSupport = holder.getView(R.id.txt_support);
                // The number is joined to an empty string so setText receives text; an int passed
                // directly would be taken as a string resource id.
                tvSupport.setText(courseComment.getSupportNum() + "");

                TextView tvStar = holder.getView(R.id.txt_star);
                tvStar.setText(courseComment.getScore() + "");

                TextView tvPubTime = holder.getView(R.id.txt_comment_pub_time);
                // getPubTime is read as epoch milliseconds through the Date(long) constructor.
                tvPubTime.setText(CourseUtils.getBeforeString(getContext(), new Date(courseComment.getPubTime())));

                ImageView ivCover = holder.getView(R.id.img_avatar);
                ImageLoader.loadCircleImage(VideoPlayCommentFragment.this, ivCover, R.drawable.icon_default_avatar, courseComment.getCover());
            }
        };
        pullToRefreshListView.setAdapter(commonAdapter);
    }

    /**
     * Loads page 1 and replaces the whole list with it. isFirst only chooses the loading UI: true
     * shows the progress bar around the request, false ends the pull-to-refresh header in
     * afterRequest. objectId is the id sent to the server, and the type is fixed to course.
     */
    private void requestCommentList(long objectId, final boolean isFirst) {

        CourseBusiness courseBusiness = new CourseBusiness(getContext());
        String type = "course";
        courseBusiness.pageQueryCourseCommentList(TAG, Preference.getString("token"), "" + objectId,
                type, 1, pageSize,
                new ResponseListener<List<CourseCommentPo>>() {
                    @Override
                    public void onError(int code, String message) {
                        KLog.v(TAG, "requestCommentList onError : " + code + ", message = " + message);
                    }

                    @Override
                    public void onComplete(List<CourseCommentPo> bean) {

                        // Because the list is cleared before the result is checked, an empty reply
                        // also removes the comments shown before. pageNum goes back to 1, so
                        // load-more continues from page 2.
                        commentPoList.clear();
                        pageNum = 1;
                        if (bean == null || bean.size() == 0) {
                            showLoadingExceptionLayout();
                        } else {
                            hiddenLoadingExceptionLayout();
                            commentPoList.addAll(bean);
                            commonAdapter.notifyDataSetChanged();
                        }
                        commonAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        // Both failure paths put in the network error layout and leave the list
                        // contents as they were.
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NETWORK_ERROR, -1);
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NETWORK_ERROR, -1);
                    }

                    @Override
                    public void beforeRequest() {
                        super.beforeRequest();
                        if (isFirst) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterRequest() {
                        super.afterRequest();
                        if (isFirst) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            ptrFrameLayout.refreshComplete();
                        }
                    }
                });
    }

    /**
     * The visibility check makes this do nothing when the layout is missing or already hidden.
     */
    private void hiddenLoadingExceptionLayout() {
        if (loadingExceptionLayout != null && loadingExceptionLayout.getVisibility() == View.VISIBLE) {
            loadingExceptionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early when the fragment has no Context, because inflating the placeholder needs one.
     * Otherwise a new no-comments view is inflated on each call and handed to
     * setLoadingExceptionLayout, and then the container is made visible.
     */
    private void showLoadingExceptionLayout() {
        if (getContext() == null) {
            return;
        }

        View contentView = View.inflate(getContext(), R.layout.layout_not_comment_data, null);
        if (loadingExceptionLayout != null) {
            setLoadingExceptionLayout(loadingExceptionLayout, contentView);
            if (loadingExceptionLayout.getVisibility() == View.GONE) {
                loadingExceptionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void requestLoadNextPage(long courseId) {
        // If the count is below pageNum full pages, the last page came back short and nothing more
        // is fetched. For example, 45 comments on two pages with a pageSize of 30 stops here, while
        // 60 continues. Comments added here only raise the count. Before any page has loaded
        // (pageNum 0) this check passes and page 1 is asked for.
        if (commentPoList.size() < pageNum * pageSize) {
            pullToRefreshListView.loadComplete();
            return;
        }

        CourseBusiness courseBusiness = new CourseBusiness(getContext());
        // Asks for page pageNum + 1. pageNum only advances when that page returns items, so after
        // a failed or empty reply the next attempt asks for the same page.
        courseBusiness.pageQueryCourseCommentList(TAG, Preference.getString("token"), "" + courseId,
                "course", pageNum + 1, pageSize,
                new ResponseListener<List<CourseCommentPo>>() {
                    @Override
                    public void onError(int code, String message) {
                        KLog.v(TAG, "requestCommentList onError : " + code + ", message = " + message);
                    }

                    @Override
                    public void onComplete(List<CourseCommentPo> bean) {
                        // The footer is closed before the result is checked, so an empty page also
                        // ends the loading state.
                        pullToRefreshListView.loadComplete();

                        if (!CollectionUtils.isEmpty(bean)) {
                            commentPoList.addAll(bean);
                            commonAdapter.notifyDataSetChanged();
                            pageNum++;
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onNetworkError() {
                        super.onNetworkError();
                    }

                    @Override
                    public void afterRequest() {
                        pullToRefreshListView.loadComplete();
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending queries tagged TAG when the fragment is destroyed.
        cancelAllRequest(TAG);
    }

    @Override
    public void loadData(CoursePo coursePo) {
        // Reloads page 1 for the given course with the progress bar. The id is used for this
        // request only; pull-to-refresh and load-more keep reading the courseId field.
        requestCommentList(coursePo.getId(), true);
    }

}
