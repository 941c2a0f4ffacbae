/*
 * The first comment page is loaded by requestCommentList when the view is created, on
 * pull-to-refresh and from loadData; load-more then appends further pages through
 * requestLoadNextPage. Both write the shared commentPoList, which backs the adapter, and pageNum,
 * which every page-1 reply sets to 1 and every non-empty later page raises by one. The isFirst
 * flag chooses the progress feedback: the centre progress bar for first loads and the pull header
 * for refreshes. An empty first page puts a no-comments view into loadingExceptionLayout, and
 * errors put a network-error view there. Every request carries TAG, which onDestroy uses to cancel
 * them.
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
 * Comment list of one course with pull-to-refresh and load-more paging. Paging is derived from how
 * many pages have been loaded.
 */
public class CourseCommentFragment extends VideoPlayBaseFragment implements AdapterView.OnItemClickListener, RefreshListView.OnLoadMoreListener {

    /**
     * Used as the log tag and as the request tag that onDestroy cancels by.
     */
    private static final String TAG = "VideoPlayCommentFragment";
    private PtrFrameLayout ptrFrameLayout;
    private ProgressBar progressBar;
    private RefreshListView pullToRefreshListView;

    private FrameLayout loadingExceptionLayout;
    private CommonAdapter commonAdapter;

    private long courseId;
    private List<CourseCommentPo> commentPoList = new ArrayList<>();


    /**
     * Count of pages loaded so far; it stays 0 until the first page-1 reply arrives.
     */
    private int pageNum = 0;
    /**
     * One page size serves both the requests and the end-of-data check in requestLoadNextPage.
     */
    private int pageSize = 30;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.video_play_fragment_comment, null);
        initView(groupView);

        // Uses the course id set earlier through setCourseId or loadData; if neither ran, the
        // default 0 is sent.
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
                // A refresh always reloads page 1 with isFirst false, so the centre spinner stays
                // hidden and afterRequest ends the header animation.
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
     * Prepends the comment and hides the empty layout. Paging counts pages, not comments, so the
     * added comment does not stop load-more.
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


    private void initCommentAdapter() {
        // The adapter is built over commentPoList, so replies refill that same list instead of
        // replacing it.
        commonAdapter = new CommonAdapter<CourseCommentPo>(getContext(), R.layout.item_course_comment, commentPoList) {

            @Override
            public void convert(ViewHolder holder, CourseCommentPo courseComment) {
                holder.setText(R.id.txt_comment_author, courseComment.getAuthorName());
                holder.setText(R.id.txt_content, courseComment.getContent());

                TextView tvSupport = holder.getView(R.id.txt_support);
                // Concatenating with an empty string hands setText text; an int passed to setText
                // directly would be read as a string resource id.
                tvSupport.setText("" + courseComment.getSupportNum());
                TextView tvStar = holder.getView(R.id.txt_star);
                tvStar.setText("" + courseComment.getScore());
                TextView tvPubTime = holder.getView(R.id.txt_comment_pub_time);
                // The publish time is turned into a Date, so it is taken as milliseconds since the
                // epoch, and shown relative to now.
                tvPubTime.setText(CourseUtils.getBeforeString(getContext(), new Date(courseComment.getPubTime())));
                ImageView ivCover = holder.getView(R.id.img_avatar);
                ImageLoader.loadCircleImage(CourseCommentFragment.this,
                        ivCover
                        , R.drawable.icon_default_avatar
                        , courseComment.getCover());
            }
        };
        pullToRefreshListView.setAdapter(commonAdapter);
    }

    private void requestCommentList(long objectId, final boolean isFirst) {
        CourseBusiness courseBusiness = new CourseBusiness(getContext());
        String type = "course";
        // Always asks for page 1, whatever pageNum holds.
        courseBusiness.pageQueryCourseCommentList(TAG, Preference.getString("token"), "" + objectId, type, 1, pageSize, new ResponseListener<List<CourseCommentPo>>() {
            @Override
            public void onError(int code, String message) {
                // A coded error is only logged; the list, pageNum and the layouts stay as they
                // were.
                KLog.v(TAG, "requestCommentList onError : " + code + ", message = " + message);
            }

            @Override
            public void onComplete(List<CourseCommentPo> bean) {
                // The page-1 reply replaces the whole list and resets pageNum to 1 even when
                // empty. With 0 comments the load-more check is 0 < 30, so no further page is
                // requested.
                commentPoList.clear();
                pageNum = 1;
                if (bean != null && bean.size() != 0) {
                    hiddenLoadingExceptionLayout();
                    commentPoList.addAll(bean);
                    commonAdapter.notifyDataSetChanged();
                } else {
                    showLoadingExceptionLayout();
                }
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // The network-error view goes into the same container that shows the no-comments
                // view.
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
                // Only first loads show the centre spinner; a pull-to-refresh already shows the
                // header.
                if (isFirst) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterRequest() {
                super.afterRequest();
                // Stops whichever indicator this request used: the spinner for first loads, the
                // pull header for refreshes.
                if (isFirst) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    ptrFrameLayout.refreshComplete();
                }
            }
        });

    }

    private void hiddenLoadingExceptionLayout() {
        // Hides the container only when it is showing, so calling this with nothing shown does
        // nothing.
        if (loadingExceptionLayout != null && loadingExceptionLayout.getVisibility() == View.VISIBLE) {
            loadingExceptionLayout.setVisibility(View.GONE);
        }
    }

    private void showLoadingExceptionLayout() {
        // Without a context, as after the fragment is detached, the no-comments view is not built
        // and nothing changes.
        if (getContext() != null) {
            View contentView = View.inflate(getContext(), R.layout.layout_not_comment_data, null);
            if (loadingExceptionLayout != null) {
                setLoadingExceptionLayout(loadingExceptionLayout, contentView);
                if (loadingExceptionLayout.getVisibility() == View.GONE) {
                    loadingExceptionLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * RefreshListView加载下一页评论
     *
     * @param courseId 课程ID
     */
    private void requestLoadNextPage(long courseId) {
        // Fewer comments than pageNum full pages means the last page came back short, so nothing
        // more is requested. With 30 comments on page 1 the next page is 2; with 45 on two pages it
        // stops. Comments added here only raise the count. Before any page has loaded the next is 1.
        if (commentPoList.size() < pageNum * pageSize) {
            // Ends the load-more state without a request, since the last page is already loaded.
            pullToRefreshListView.loadComplete();
        } else {
            CourseBusiness courseBusiness = new CourseBusiness(getContext());
            // The next page is one past the pages already counted, such as page 2 after page 1
            // alone.
            int nextPage = pageNum + 1;
            courseBusiness.pageQueryCourseCommentList(TAG, Preference.getString("token"), "" + courseId, "course", nextPage, pageSize, new ResponseListener<List<CourseCommentPo>>() {
                @Override
                public void onError(int code, String message) {
                    KLog.v(TAG, "requestCommentList onError : " + code + ", message = " + message);
                }

                @Override
                public void onComplete(List<CourseCommentPo> bean) {
                    pullToRefreshListView.loadComplete();
                    // An empty page leaves pageNum unchanged, so the next load-more asks for the
                    // same page again.
                    if (!CollectionUtils.isEmpty(bean)) {
                        commentPoList.addAll(bean);
                        commonAdapter.notifyDataSetChanged();

                        pageNum++;
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // A failed next page is only printed; pageNum is unchanged, so the next
                    // load-more asks for the same page.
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Page-1 and next-page requests both carry TAG, so both kinds still running are cancelled.
        cancelAllRequest(TAG);
    }


    /**
     * Reloads page 1 for the given course, which refresh and load-more then use too. Before the
     * view exists the id is only kept, and onCreateView loads it.
     */
    @Override
    public void loadData(CoursePo coursePo) {
        courseId = coursePo.getId();
        if (pullToRefreshListView == null) return;
        requestCommentList(courseId, true);
    }
}
