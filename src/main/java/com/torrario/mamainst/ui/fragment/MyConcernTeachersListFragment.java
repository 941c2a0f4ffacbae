/*
 * Shows a paged list of teachers fetched from the v1/109 endpoint, with pull-to-refresh and
 * load-more, and lets the user follow or unfollow each teacher. A refresh (first load, onStart or
 * pull) asks for page one, replaces the shared teacherPoList and builds a new adapter over it.
 * Load-more appends later pages to that same list and only notifies the adapter, counting on
 * pageNum having been set by a successful refresh. Each row's follow button either prompts for
 * login or sends v1/402, and on success flips the teacher's like flag and adjusts the count shown
 * in that row.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.torrario.mamainst.http.HdPostRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.CourseListActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.TeacherDetailActivity;
import com.torrario.mamainst.utils.CollectionUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as both the load-more listener and the row-click listener of the RefreshListView, so list
 * state is kept in the fields below and changed from Volley callbacks and click handlers.
 */
public class MyConcernTeachersListFragment extends BaseFragment implements RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Tag set on each request this fragment queues.
     */
    private static final String TAG = "TeachersActivity";
    private FrameLayout loadingExceptionLayout;
    private RefreshListView pullToRefreshListView;
    private PtrFrameLayout ptrFrameLayout;
    /**
     * Backs the adapter directly: refresh clears and refills it, load-more appends to it and row
     * clicks index into it, so positions match the rows shown.
     */
    private List<TeacherPo> teacherPoList = new ArrayList<>();
    private CommonAdapter adapter;
    /**
     * Also sent as the pageSize parameter; a list size that isn't a multiple of it means the last
     * page came back short.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Next page number for load-more; a successful refresh sets it to 2 and each non-empty
     * appended page raises it by one.
     */
    private int pageNum = 0;
    /**
     * When empty, a row click opens the teacher detail screen; otherwise it must hold a decimal
     * long, since onItemClick parses it to open that category's courses for the teacher.
     */
    private String categoryId;
    private TeacherPo teacherPo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_search_teachers_list, null);
        Bundle bundle = getArguments();
        // Views must be bound before the listeners and the first request, which use
        // pullToRefreshListView and ptrFrameLayout.
        findViews(groupView);
        setListener();
        initData();
        return groupView;
    }

    private void findViews(View groupView) {
        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);
        pullToRefreshListView = (RefreshListView) groupView.findViewById(R.id.listView);
        ptrFrameLayout = (PtrFrameLayout) groupView.findViewById(R.id.ptr_frame);

        // The material header is registered both as the visible header and as a UI handler, so it
        // animates with the pull.
        MaterialHeader headerView = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull passes false, so the reply closes the pull header rather than the
                // progress view.
                refreshRequestTeacherList(frame, false);
            }
        });
    }

    private void setListener() {
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnLoadMoreListener(this);
        pullToRefreshListView.setCanLoadMore(true);
    }

    private void initData() {
        // true shows the progress view for this load instead of relying on the pull header.
        refreshRequestTeacherList(ptrFrameLayout,true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, including the first one right after initData, so page one is fetched
        // again and follow states are reloaded whenever the fragment returns to view.
        refreshRequestTeacherList(ptrFrameLayout,true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes teacherPoList directly, which holds because the adapter wraps that same
        // list.
        long teacherId = teacherPoList.get(position).getId();
        if (TextUtils.isEmpty(categoryId)){
            TeacherDetailActivity.toTeacherDetailActivity(getActivity(), teacherId);
        }else {
            // Long.parseLong throws if categoryId isn't a decimal number.
            CourseListActivity.toCourseListActivity(getActivity(), "catTeacher",
                    Long.parseLong(categoryId), teacherId);
        }

    }

    @Override
    public void onLoadMore() {
        requestLoadNextPage();
    }


    private void requestLoadNextPage() {
        // A size that isn't a multiple of 20 means the previous page was short, so loading ends
        // with no request; 47 items leaves 7 and stops, while 40 asks for page pageNum. A size of
        // 0 still sends a request.
        if (teacherPoList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", Preference.getToken());
            params.put("pageNum", "" + pageNum);
            params.put("pageSize", "" + PAGE_SIZE);
            Request<JSONObject> request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/109", params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Clears the loading footer on any reply, including a failed one, so a
                            // later scroll can try again.
                            pullToRefreshListView.loadComplete();
                            if (ParseUtils.isRequestSuccess(response)) {
                                String dataString = ParseUtils.parseDataJsonString(response);
                                Gson gson = new Gson();
                                List<TeacherPo> list = gson.fromJson(dataString,
                                        new TypeToken<List<TeacherPo>>() {
                                        }.getType());
                                // An empty page leaves pageNum and the size unchanged, so the next
                                // load-more asks for the same page again.
                                if (!CollectionUtils.isEmpty(list)) {
                                    // Appending to the list the adapter already wraps and then
                                    // notifying avoids rebuilding the adapter; adapter must
                                    // already exist, which only a successful refresh provides.
                                    teacherPoList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // After a refresh with 20 items pageNum is 2; 20 more make 40
                                    // and pageNum 3; a page of 7 then makes 47 and pageNum 4,
                                    // after which the size check stops loading.
                                    pageNum++;
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            KLog.i("error : " + error);
                            // The footer is cleared without changing pageNum, so a later scroll
                            // retries the same page.
                            pullToRefreshListView.loadComplete();
                        }
                    });
            request.setTag(TAG);
            getRequestQueue().add(request);
        }
    }

    /**
     * Fetches page one and replaces the list; isFirst picks which indicator to close, the progress
     * view for the initial or onStart load or ptrLayout's header for a pull.
     */
    private void refreshRequestTeacherList(final PtrFrameLayout ptrLayout,final boolean isFirst) {
        if (isFirst) {
            showProgress();
        }

        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("pageNum", "1");
        params.put("pageSize", "" + PAGE_SIZE);
        HdPostRequest request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/109", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isFirst){
                    hideProgress();
                }else {
                    ptrLayout.refreshComplete();
                }
                if (ParseUtils.isRequestSuccess(response)) {
                    // Page one is now loaded, so the next load-more asks for page 2.
                    pageNum = 2;
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    List<TeacherPo> list = gson.fromJson(dataString,
                            new TypeToken<List<TeacherPo>>() {
                            }.getType());
                    // Cleared only after a successful reply, so a refresh the server rejects keeps
                    // the old rows on screen.
                    teacherPoList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        teacherPoList.addAll(list);
                    } else {
                        // The empty list is still displayed below, leaving no rows next to the
                        // no-data prompt.
                        setLoadingExceptionLayout(loadingExceptionLayout,
                                LOADING_NO_DATA_ERROR, R.string.prompt_not_data_teacher);
                    }
                    displayTeacherList(teacherPoList);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                if (isFirst){
                    hideProgress();
                }else {
                    ptrLayout.refreshComplete();
                }
                // On a network error the no-data prompt is shown but teacherPoList keeps its old
                // contents.
                setLoadingExceptionLayout(loadingExceptionLayout,
                        LOADING_NO_DATA_ERROR, R.string.prompt_not_data_teacher);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Display teacher list information
     *
     * @param mData teachers to show
     */
    private void displayTeacherList(List<TeacherPo> mData) {
        // A new adapter is built on every successful refresh and wraps mData itself, which is
        // teacherPoList, so load-more can append to it and just notify.
        adapter = new CommonAdapter<TeacherPo>(getContext(), R.layout.item_teacher, mData) {
            @Override
            public void convert(ViewHolder holder, final TeacherPo bean) {
                final TextView ivTeacherLikeNum = holder.getView(R.id.tv_teacher_fans_num);
                // The count view is captured so a follow toggle can read and update it in place.
                ivTeacherLikeNum.setText("" + bean.getLikeNum());

                holder.setText(R.id.tv_teacher_status, bean.getMessage());
                final TextView followTextView = holder.getView(R.id.tv_teacher_is_follow);
                // The background reflects the current like flag, which followTeacher flips after a
                // successful request.
                if (bean.isLike()) {
                    followTextView.setBackgroundResource(R.drawable.teacher_followed_normal);
                } else {
                    followTextView.setBackgroundResource(R.drawable.teacher_not_follow_normal);
                }
                followTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks the value stored under the token key; without one, a dialog
                        // offers login instead of sending the follow request.
                        if (TextUtils.isEmpty(Preference.getString("token"))) {
                            String loginMsg = getResources().getString(R.string.comment_course_login_remind_content);
                            String cancelString = getResources().getString(R.string.cancel_text);
                            String confirmString = getResources().getString(R.string.confirm_text);
                            String dialogTitle = getResources().getString(R.string.login_dialog_title);
                            AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null,
                                    new String[]{confirmString}, getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Cancel only dismisses the dialog; the single confirm button
                                    // opens LoginActivity.
                                    if (position == AlertView.CANCELPOSITION) {
                                        AlertView alertView = (AlertView) o;
                                        alertView.dismiss();//cancel
                                    } else {
                                        //In the area where the confirmation button is clicked, jump to the login page
                                        Intent intent = new Intent(getContext(), LoginActivity.class);
                                        getContext().startActivity(intent);

                                    }
                                }
                            });
                            mAlertViewExt.show();
                        } else {
                            // The bean and both row views are passed on so the reply can update
                            // this row without rebuilding the list.
                            followTeacher(bean, followTextView, ivTeacherLikeNum);
                        }
                    }
                });


                holder.setText(R.id.tv_teacher_name, bean.getName());
                TextView tvIntro = holder.getView(R.id.tv_teacher_content);
                if (TextUtils.isEmpty(bean.getIntro())) {
                    tvIntro.setText("");
                } else {
                    // The intro is rendered as HTML, so markup in the text shows as formatting.
                    tvIntro.setText(Html.fromHtml(bean.getIntro()));
                }
                ImageView coverIv = holder.getView(R.id.iv_teacher_cover);
                // Loads the cover as a circle, passing the default avatar resource along with the
                // cover URL.
                ImageLoader.loadCircleImage(MyConcernTeachersListFragment.this,coverIv,
                        R.drawable.icon_default_avatar,bean.getCover());
            }
        };
        pullToRefreshListView.setAdapter(adapter);
    }

    /**
     * One request serves both follow and unfollow: the reply is checked only for success, and the
     * local like flag is then inverted from whatever it was.
     */
    private void followTeacher(final TeacherPo teacherPo, final TextView followTextView,final TextView ivTeacherLikeNum) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", Preference.getToken());
        params.put("idolId", "" + teacherPo.getId());
        Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/402",
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseUtils.isRequestSuccess(response)) {
                    teacherPo.setLike(!teacherPo.isLike());
                    displayIfFollow(teacherPo, followTextView,ivTeacherLikeNum);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the stack trace is printed; the flag, background and count stay as
                // they were.
                error.printStackTrace();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * Redraws one row after a toggle: sets the follow background, shows a toast, and moves the
     * displayed count by one in the direction of the new flag.
     */
    private void displayIfFollow(TeacherPo teacherPo, TextView followTextView,TextView ivTeacherLikeNum) {
        if (teacherPo != null) {
            // If the row's text isn't a plain integer, parseInt throws and the catch ends the
            // update quietly, after the background and toast but before the text and likeNum
            // change.
            try {
                if (teacherPo.isLike()) {
                    followTextView.setBackgroundResource(R.drawable.teacher_followed_normal);
                    // The count comes from the text shown in the row and is kept in the teacher,
                    // so a redrawn row shows it too. For example, "12" becomes 13 after a follow.
                    if (!TextUtils.isEmpty("" + teacherPo.getLikeNum())) {
                        Toast.makeText(getContext(),R.string.tracher_like_yes, Toast.LENGTH_SHORT).show();
                        int likeNumber = Integer.parseInt(ivTeacherLikeNum.getText().toString().trim()) + 1;
                        ivTeacherLikeNum.setText("" + likeNumber);
                        teacherPo.setLikeNum(likeNumber);
                    }
                } else {
                    followTextView.setBackgroundResource(R.drawable.teacher_not_follow_normal);
                    if (!TextUtils.isEmpty("" + teacherPo.getLikeNum())) {
                        Toast.makeText(getContext(), R.string.tracher_like_no, Toast.LENGTH_SHORT).show();
                        // Mirrors the follow case in reverse, so "13" becomes 12 after an
                        // unfollow.
                        int likeNumber = Integer.parseInt(ivTeacherLikeNum.getText().toString().trim()) - 1;
                        ivTeacherLikeNum.setText("" + likeNumber);
                        teacherPo.setLikeNum(likeNumber);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

}
