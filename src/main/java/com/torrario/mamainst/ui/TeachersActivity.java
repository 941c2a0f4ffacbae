/*
 * Shows a paged list of teachers fetched over HTTP, either all teachers or only those of the
 * category passed in the launching intent, and lets the user open a teacher or follow or unfollow
 * one. onCreate reads the category, wires views and listeners, then loads page 1 through
 * refreshRequestTeacherList, which also runs on pull-to-refresh and onRestart; it replaces the
 * shared teacherPoList, sets pageNum to 2 and builds the adapter. Reaching the list end calls
 * requestLoadNextPage, which appends the next page to that same list and advances pageNum. Follow
 * taps go through followTeacher and then displayIfFollow, which update the tapped row in place.
 * Every request is tagged with TAG so onDestroy can cancel them together.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TeachersActivity extends BaseActivity implements RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener, HdTitleBar.OnTitleBarClick {
    /**
     * Rows asked for per page; requestLoadNextPage also uses it to judge that the server has no
     * more rows when the list size is not a multiple of it.
     */
    private static final int PAGE_SIZE = 20;
    private static final String TAG = "TeachersActivity";

    private RefreshListView pullToRefreshListView;
    /**
     * Backing list shared with the adapter: a refresh clears and refills it, load-more appends to
     * it, and item clicks index into it by position.
     */
    private List<TeacherPo> teacherPoList = new ArrayList<TeacherPo>();
    private CommonAdapter adapter;
    /**
     * Next page number for load-more; a successful refresh (page 1) sets it to 2 and each
     * non-empty appended page adds one.
     */
    private int pageNum = 0;
    private Spinner spinnerCourseCategory;
    private Spinner spinnerOrder;
    private TeacherPo teacherPo;
    private HdTitleBar titleBar;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Category id as a decimal string from the intent; when empty, requests go to "v1/400" and
     * clicks open the teacher detail, otherwise to "v1/403" with a categoryId parameter and clicks
     * open the course list.
     */
    private String categoryId;
    private static final String CATEGORY="categoryId";

    /**
     * The long id is stored as a string extra, which is why onCreate reads it with getStringExtra;
     * for example 7 is sent as "7".
     */
    public static void toTeacherActivity(Context context,long categoryId){
        Intent intent=new Intent(context,TeachersActivity.class);
        intent.putExtra(CATEGORY,""+categoryId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teachers);
        Intent intent=getIntent();
        if(intent!=null)
        {
            categoryId=intent.getStringExtra(CATEGORY);
        }
        // Order matters: setListener uses the views found by initView and assigns ptrFrameLayout,
        // which initData then passes to the first request.
        initView();
        setListener();
        initData();
    }

    private void initView() {
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        pullToRefreshListView = (RefreshListView) findViewById(R.id.listView);
        spinnerCourseCategory = (Spinner) findViewById(R.id.spinner_course_category);
        spinnerOrder = (Spinner) findViewById(R.id.spinner_order);
    }

    private void setListener() {
        titleBar.setOnTitleBarClick(this);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        MaterialHeader materialHeader = new MaterialHeader(this);
        ptrFrameLayout.setHeaderView(materialHeader);
        ptrFrameLayout.addPtrUIHandler(materialHeader);
        // Pull-to-refresh reloads page 1 with isFirst false, so the response ends the pull header
        // animation instead of hiding the progress dialog.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            /**
             * 当下拉刷新开始后触发的函数
             * @param frame
             */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
               refreshRequestTeacherList(frame, false);
            }
        });

        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnLoadMoreListener(this);
        pullToRefreshListView.setCanLoadMore(true);

    }

    private void initData() {
        refreshRequestTeacherList(ptrFrameLayout, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return from the stopped state reloads page 1, replacing any pages appended by
        // load-more, and uses the pull-to-refresh completion path rather than the progress dialog.
        refreshRequestTeacherList(ptrFrameLayout, false);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // The teacher id picks the destination: with no category the teacher detail opens,
        // otherwise the course list for this category and teacher, with categoryId parsed back to
        // a long.
        long id=teacherPoList.get(pos).getId();
        if(TextUtils.isEmpty(categoryId)){
            TeacherDetailActivity.toTeacherDetailActivity(TeachersActivity.this,id);
        }else{
            CourseListActivity.toCourseListActivity(this,"catTeacher",Long.parseLong(categoryId),id);
        }

    }

    @Override
    public void onLoadMore() {
        requestLoadNextPage();
    }

    @Override
    public void onTitleBarClick(int clickType) {
        // Click type -1 closes the screen and 1 opens search; other values are ignored.
        switch (clickType) {
            case -1:
                finish();
                break;
            case 1:
                Intent i = new Intent(this, SearchActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }


    private void requestLoadNextPage() {

        // With 40 rows, 40 % 20 is 0, so another page is requested; with 33 rows the last page
        // came back short (33 % 20 = 13), so loading is marked finished without a request. A total
        // that is an exact multiple still triggers one more request, which returns no rows.
        if ((teacherPoList.size() % PAGE_SIZE) != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            String url= DomainConstant.DOMAIN_NAME + "v1/400";
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", Preference.getToken());
            params.put("orderBy", "defaultOrder");
            params.put("pageNum", pageNum + "");
            params.put("pageSize", PAGE_SIZE + "");
            if(!TextUtils.isEmpty(categoryId)) {
                url=DomainConstant.DOMAIN_NAME + "v1/403";
                params.put("categoryId", categoryId);
            }
            Request<JSONObject> volleyRequest = new HdGetRequest(url, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The load-more footer is reset before the response is checked, so it
                            // stops spinning even when the server reports failure.
                            pullToRefreshListView.loadComplete();
                            if (ParseUtils.isRequestSuccess(response)) {
                                String jsonData = ParseUtils.parseDataJsonString(response);
                                Gson gson = new Gson();
                                List<TeacherPo> list = gson.fromJson(jsonData, new TypeToken<List<TeacherPo>>() {
                                }.getType());
                                // pageNum only advances when rows arrive, so an empty page leaves
                                // it unchanged and the next load-more asks for the same page
                                // again.
                                if (!CollectionUtils.isEmpty(list)) {
                                    teacherPoList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    pageNum = pageNum + 1;
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    KLog.i("error : " + error);
                    pullToRefreshListView.loadComplete();
                }
            });
            volleyRequest.setTag(TAG);
            getRequestQueue().add(volleyRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged TAG, follow requests included, so no callback runs against
        // the views of a destroyed activity.
        getRequestQueue().cancelAll(TAG);
    }


    /**
     * Requests page 1 with the same parameters and endpoint choice as load-more; isFirst chooses
     * between the full-screen progress for the initial load and the pull header for later reloads,
     * and both callbacks close whichever one was opened.
     */
    private void refreshRequestTeacherList(final PtrFrameLayout ptrLayout, final boolean isFirst) {
        if(isFirst){
            showProgress();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken());
        params.put("orderBy", "defaultOrder");
        params.put("pageNum", "1");
        params.put("pageSize", PAGE_SIZE + "");
        String url=DomainConstant.DOMAIN_NAME + "v1/400";
        if(!TextUtils.isEmpty(categoryId)){
            url=DomainConstant.DOMAIN_NAME + "v1/403";
            params.put("categoryId", categoryId);
        }
        Request<JSONObject> volleyRequest = new HdGetRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (isFirst) {
                            hideProgress();
                        } else {
                            ptrLayout.refreshComplete();
                        }

                        if (ParseUtils.isRequestSuccess(response)) {
                            // Page 1 is now loaded, so the next load-more asks for page 2.
                            pageNum = 2;
                            String jsonData = ParseUtils.parseDataJsonString(response);
                            Gson gson = new Gson();
                            List<TeacherPo> list = gson.fromJson(jsonData, new TypeToken<List<TeacherPo>>() {
                            }.getType());
                            // Clearing first makes this a replace rather than an append; a null or
                            // empty result leaves the list empty and shows the no-data layout.
                            teacherPoList.clear();
                            if (!CollectionUtils.isEmpty(list)) {
                                teacherPoList.addAll(list);
                            } else {
                                setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_teacher);
                            }
                            // A new adapter is built and attached on each successful refresh,
                            // replacing the adapter field that load-more notifies.
                            displayTeacherList(teacherPoList);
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
                    ptrLayout.refreshComplete();
                }
                // On a network error only the error layout is shown; rows already in the list are
                // left as they were.
                setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
            }
        });
        volleyRequest.setTag(TAG);
        getRequestQueue().add(volleyRequest);
    }


    /**
     * 显示老师列表
     *
     * @param teacherPoList
     */
    private void displayTeacherList(final List<TeacherPo> teacherPoList) {
        // The adapter wraps the same list object as the field, so load-more's addAll followed by
        // notifyDataSetChanged shows appended rows without building a new adapter.
        adapter = new CommonAdapter<TeacherPo>(this, R.layout.item_teacher, teacherPoList) {
            @Override
            public void convert(ViewHolder holder, final TeacherPo bean) {
                final TextView ivTeacherLikeNum = holder.getView(R.id.tv_teacher_fans_num);
                // The count is written as text here; displayIfFollow later parses this text to add
                // or subtract one.
                ivTeacherLikeNum.setText(bean.getLikeNum() + "");
                holder.setText(R.id.tv_teacher_status, bean.getMessage());

                final TextView followTextView = holder.getView(R.id.tv_teacher_is_follow);
                if (bean.isLike()) {
                    followTextView.setBackgroundResource(R.drawable.teacher_followed_normal);
                } else {
                    followTextView.setBackgroundResource(R.drawable.teacher_not_follow_normal);
                }
                // The listener is set on every bind, so it always captures the bean and views of
                // the row currently shown, even when a row view is reused.
                followTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With no stored token, a dialog is shown instead of the follow request:
                        // position -1 dismisses it and any other position opens LoginActivity.
                        if (TextUtils.isEmpty(Preference.getString("token"))) {
                            String title =
                                    TeachersActivity.this.getResources().getString(R.string.comment_attention_login_remind_content);
                            String cancelStr = TeachersActivity.this.getResources().getString(R.string.cancel_text);
                            String confirmStr = TeachersActivity.this.getResources().getString(R.string.confirm_text);
                            String dialogTitle = TeachersActivity.this.getResources().getString(R.string.login_dialog_title);
                            AlertView mAlertViewExt = new AlertView(dialogTitle, title, cancelStr, null,
                                    new String[]{confirmStr}, TeachersActivity.this, AlertView.Style.Alert,
                                    new OnItemClickListener() {
                                        public void onItemClick(Object o, int position) {
                                            if (position == -1) {
                                                ((AlertView) o).dismiss();
                                            } else {
                                                Intent intent = new Intent(TeachersActivity.this, LoginActivity.class);
                                                TeachersActivity.this.startActivity(intent);
                                            }
                                        }
                                    });
                            mAlertViewExt.show();
                        } else {
                            followTeacher(bean, followTextView, ivTeacherLikeNum);
                        }


                    }


                });
                holder.setText(R.id.tv_teacher_name, bean.getName());

                TextView tvIntro = holder.getView(R.id.tv_teacher_content);
                // An empty intro is set to "" explicitly so a reused row does not keep the
                // previous teacher's text; otherwise the intro is rendered as HTML.
                if (TextUtils.isEmpty(bean.getIntro())) {
                    tvIntro.setText("");
                } else {
                    tvIntro.setText(Html.fromHtml(bean.getIntro()));
                }
                ImageView coverIv = holder.getView(R.id.iv_teacher_cover);
                // Loads the cover as a round image, with the default avatar shown as the
                // placeholder.
                ImageLoader.loadCircleImage(TeachersActivity.this, coverIv, R.drawable.icon_default_avatar, bean.getCover());
            }
        };
        pullToRefreshListView.setAdapter(adapter);
    }

    /**
     * The same "v1/402" call with idolId is sent for both follow and unfollow; only when the
     * server reports success is the local isLike flag flipped and the row updated, and an error
     * leaves the row unchanged.
     */
    private void followTeacher(final TeacherPo teacherPo, final TextView followTextView, final TextView ivTeacherLikeNum) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken());
        params.put("idolId", teacherPo.getId() + "");

        Request<JSONObject> volleyRequest = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/402", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (ParseUtils.isRequestSuccess(response)) {
                            teacherPo.setLike(!teacherPo.isLike());
                            displayIfFollow(teacherPo, followTextView, ivTeacherLikeNum);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        volleyRequest.setTag(TAG);
        getRequestQueue().add(volleyRequest);
    }


    /**
     * Brings the row in line with the flipped flag: sets the icon, shows a toast and moves the
     * shown count by one, then stores the new count in teacherPo so a later rebind shows the same
     * number.
     */
    private void displayIfFollow(TeacherPo teacherPo, TextView followTextView, TextView ivTeacherLikeNum) {
        if (teacherPo != null) {
            try {
                if (teacherPo.isLike()) {
                    followTextView.setBackgroundResource(R.drawable.teacher_followed_normal);
                    if (!TextUtils.isEmpty(teacherPo.getLikeNum() + "")) {
                        Toast.makeText(getApplicationContext(), R.string.tracher_like_yes, Toast.LENGTH_SHORT).show();
                        // The count comes from the TextView text, not from getLikeNum: text "12"
                        // becomes 13 on follow, or 11 on unfollow. Non-numeric text throws, and
                        // the catch below ignores it, so the icon set above stays while the count
                        // and teacherPo are left unchanged.
                        int likeNumber =
                                Integer.parseInt(ivTeacherLikeNum.getText().toString().trim()) + 1;
                        ivTeacherLikeNum.setText(likeNumber + "");
                        teacherPo.setLikeNum(likeNumber);
                    }
                } else {
                    followTextView.setBackgroundResource(R.drawable.teacher_not_follow_normal);
                    if (!TextUtils.isEmpty(teacherPo.getLikeNum() + "")) {
                        Toast.makeText(getApplicationContext(), R.string.tracher_like_no, Toast.LENGTH_SHORT).show();
                        int likeNumber =
                                Integer.parseInt(ivTeacherLikeNum.getText().toString().trim()) - 1;
                        ivTeacherLikeNum.setText(likeNumber + "");
                        teacherPo.setLikeNum(likeNumber);
                    }
                }
            } catch (Exception e) {

            }

        }
    }
}
