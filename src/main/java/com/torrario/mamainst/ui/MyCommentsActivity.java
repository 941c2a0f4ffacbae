/*
 * Shows a paged list of comments with pull-to-refresh and load-more. Every list request goes to
 * the "v1/208" endpoint with the stored token, type "my" and a page size of 10. onCreate binds the
 * views, wires the listeners, then loads page 1 behind a progress indicator. Pulling down reloads
 * page 1 and replaces the list, while load-more asks for the page after the ones already held. The
 * commentList field is shared by both request paths and the adapter, and its size alone decides
 * the next page number and whether another page is requested.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CommentPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.ImageLoader;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyCommentsActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick, RefreshListView.OnLoadMoreListener{

    /**
     * Tag set on every request so onDestroy can cancel them all together.
     */
    private static final String TAG = "MyCommentsActivity";
    public static final String KEY_COURSE_TYPE = "course_type";
    public static final String KEY_COURSE_CATE_ID = "course_category_id";
    /**
     * Items per page; also the divisor that turns the list size into the next page number and
     * detects a short last page.
     */
    private static final int PAGE_SIZE = 10;
    public static final String KEY_SEARCH_KEY = "searchKey";
    private PtrFrameLayout ptrFrameLayout;
    private HdTitleBar titleBar;
    private RefreshListView pullToRefreshListView;
    /**
     * Backing list shared by the adapter and both request callbacks; a refresh clears and refills
     * it, load-more appends to it.
     */
    private List<CommentPo> commentList = new ArrayList<>();
    private CommonAdapter<CommentPo> commentAdapter;

    /**
     * Sent as the "type" query parameter on every list request; nothing in this class changes it.
     */
    private String courseType = "my";
    /**
     * Starts CourseListActivity, not this screen, passing only the course type extra.
     */
    public static void toCourseListActivity(Context context, String courseType) {
        Intent i = new Intent(context, CourseListActivity.class);
        i.putExtra(KEY_COURSE_TYPE, courseType);
        context.startActivity(i);
    }

    /**
     * Same as the one-argument starter but also passes the category id under KEY_COURSE_CATE_ID.
     */
    public static void toCourseListActivity(Context context, String courseType, long courseCategoryId) {
        Intent i = new Intent(context, CourseListActivity.class);
        i.putExtra(KEY_COURSE_TYPE, courseType);
        i.putExtra(KEY_COURSE_CATE_ID, courseCategoryId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews looks up views, and setListener needs those
        // views, so this order is required.
        setContentView(R.layout.activity_my_comments);
        findViews();
        setListener();
        initData();
    }

    private void initData() {
        refreshRequestCommentList(true);
    }

    private void findViews() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        //下拉刷新
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        // MaterialHeader is registered both as the header view and as a UI handler, so it is drawn
        // and also receives the pull progress.
        MaterialHeader header = new MaterialHeader(this);
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);

        pullToRefreshListView = (RefreshListView) findViewById(R.id.listView);
        View footerView = View.inflate(this, R.layout.listview_footer, null);
        pullToRefreshListView.setFooterView(footerView);
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads page 1 without the progress indicator; the response ends the pull
                // animation instead.
                refreshRequestCommentList(false);
            }
        });
        pullToRefreshListView.setOnLoadMoreListener(this);
    }

    @Override
    public void onTitleBarClick(int clickPosition) {
        // Position -1 closes this screen, 1 opens the search screen, and any other value is
        // ignored.
        switch (clickPosition) {

            case -1:
                finish();
                break;
            case 1:
                //跳转到搜索界面
                Intent intent = new Intent(MyCommentsActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void toLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // A size that is not a multiple of PAGE_SIZE means the last page came back short, so no
        // request is sent. With 15 items, 15 % 10 = 5 and loading stops with loadComplete(true).
        // With 20 items, or with 0, the remainder is 0 and the next page is requested.
        if (commentList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            requestLoadNextPage();
        }
    }

    /**
     * Builds a fresh adapter on every successful refresh, bound to the list passed in, which is
     * the commentList field. Later appends therefore only need notifyDataSetChanged.
     */
    private void displayCommentList(final List<CommentPo> commentList) {
        commentAdapter = new CommonAdapter<CommentPo>(this, R.layout.item_my_comment, commentList) {
            @Override
            public void convert(ViewHolder holder, CommentPo commentPo) {
                holder.setText(R.id.txt_course_title, commentPo.getTitle());
                // pubTime is read as epoch milliseconds by the Date(long) constructor before
                // CourseUtils formats it for display.
                holder.setText(R.id.txt_comment_date, CourseUtils.getBeforeString(MyCommentsActivity.this, new Date(commentPo.getPubTime())));
                // Concatenation with an empty string turns the score into text for setText.
                holder.setText(R.id.txt_star, ""+commentPo.getScore());
                holder.setText(R.id.txt_comment_content, commentPo.getContent());
                ImageView coverIv = holder.getView(R.id.iv_comment_cover);
                // The cover is loaded as a circle, with R.drawable.icon_course_small given
                // alongside the cover address.
                ImageLoader.loadCircleImage(MyCommentsActivity.this, coverIv, R.drawable.icon_course_small, commentPo.getCover());


            }
        };
        pullToRefreshListView.setAdapter(commentAdapter);
    }

    /**
     * Click handler that keeps the comment it was created for and opens PayActivity when clicked.
     */
    private class PayButtonListener implements View.OnClickListener {
        private CommentPo commentPo;

        public PayButtonListener(CommentPo commentPo) {
            this.commentPo = commentPo;
        }

        @Override
        public void onClick(View view) {
            //跳转到支付界面
            Intent intent = new Intent(MyCommentsActivity.this, PayActivity.class);
            startActivity(intent);
        }
    }

    private void requestLoadNextPage() {
        String url = DomainConstant.DOMAIN_NAME + "v1/208";
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("type", courseType);
        // The page number comes from how many items are held: 20 items give 20 / 10 + 1 = 3.
        // onLoadMore only calls this when the size is a multiple of 10, so the division is exact.
        params.put("pageNum", commentList.size() / PAGE_SIZE + 1 + "");
        params.put("pageSize", PAGE_SIZE + "");
        Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The footer loading state is ended before the body is parsed, so it clears even
                // when the server reports failure.
                pullToRefreshListView.loadComplete();
                if (ParseUtils.isRequestSuccess(response)) {
                    String data = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // A TypeToken subclass carries the generic List<CommentPo> type, which a plain
                    // class literal cannot express because of erasure.
                    List<CommentPo> tempList = gson.fromJson(data, new TypeToken<List<CommentPo>>() {
                    }.getType());
                    // Only a non-empty page is appended and announced to the adapter.
                    if (!CollectionUtils.isEmpty(tempList)) {
                        commentList.addAll(tempList);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.i("error : " + error);
                // On a network error nothing is appended; only the footer's loading state is
                // ended.
                pullToRefreshListView.loadComplete();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged TAG, so Volley delivers no callback for them once the
        // activity is destroyed.
        getRequestQueue().cancelAll(TAG);
    }

    /**
     * isFirst chooses the progress UI: true for the initial load, which uses showProgress, and
     * false for a pull-down, which relies on the pull header.
     */
    private void refreshRequestCommentList(final boolean isFirst) {
        if (isFirst) {
            showProgress();
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("type", courseType);
        // A refresh always asks for page 1, and its response replaces the current list rather than
        // extending it.
        params.put("pageNum", 1 + "");
        params.put("pageSize", PAGE_SIZE + "");

        String url = DomainConstant.DOMAIN_NAME + "v1/208";
        HdGetRequest request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback must end the same indicator that was started: hideProgress for the
                // first load, refreshComplete for a pull.
                if (isFirst) {
                    hideProgress();
                } else {
                    ptrFrameLayout.refreshComplete();
                }
                if (ParseUtils.isRequestSuccess(response)) {
                    String data = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    List<CommentPo> tempList = gson.fromJson(data, new TypeToken<List<CommentPo>>() {
                    }.getType());
                    // Clearing happens before the emptiness check, so an empty response wipes the
                    // previous items and shows the no-data layout instead.
                    commentList.clear();
                    if (!CollectionUtils.isEmpty(tempList)) {
                        commentList.addAll(tempList);
                    } else {
                        setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_comment);
                    }
                    // Called with false after each successful refresh, so the list's more-data
                    // state starts over from page 1.
                    pullToRefreshListView.setNotMoreData(false);
                    // Rebinding here also makes the first load attach the adapter that
                    // requestLoadNextPage later notifies.
                    displayCommentList(commentList);
                } else {
                    // A response that reports failure gets the same no-data layout as an empty
                    // list.
                    setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_comment);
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
                // Network failures use the network-error layout and pass -1 in place of a message
                // resource.
                setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

}
