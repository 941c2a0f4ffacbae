/*
 * Shows the teachers found for a search text passed in the fragment arguments, loaded in pages of
 * 20 from the same POST endpoint: a refresh always reloads page one and replaces the list, and
 * load-more appends the next page. All requests share the fragment's state: teacherPoList backs
 * the adapter, pageNum holds the next page to ask for, and the adapter is built only when a
 * refresh succeeds, then notified by load-more. Each row can follow or unfollow its teacher, and a
 * successful answer flips the row's flag and adjusts its like count in place. Tapping a row opens
 * either the teacher's detail screen or a course list, depending on categoryId.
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
 * 老师列表页面
 *
 */
public class SearchTeachersListFragment extends BaseFragment implements RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {

    /**
     * Attached to every request so the queue can cancel this screen's requests together by tag.
     */
    private static final String TAG = "TeachersActivity";

    private FrameLayout loadingExceptionLayout;

    private RefreshListView pullToRefreshListView;

    /**
     * Replaced on each successful refresh; load-more only notifies whichever instance is current.
     */
    private CommonAdapter adapter;

    private static final String TYPE = "teacher";

    /**
     * The one list object shared by both request paths and the adapter: a refresh clears and
     * refills it, and load-more appends to it.
     */
    private List<TeacherPo> teacherPoList = new ArrayList<>();

    /**
     * The next page to request: a successful refresh sets it to 2, and each non-empty appended
     * page adds one.
     */
    private int pageNum = 0;

    /**
     * Also used to detect the last page: a list whose size isn't a multiple of it ended on a short
     * page.
     */
    private static final int PAGE_SIZE = 20;

    private PtrFrameLayout ptrFrameLayout;

    private String categoryId;

    private TeacherPo teacherPo;
    /**
     * Argument key under which callers pass the search text.
     */
    public static final String KEY_SEARCH_KEY = "searchKey";
    /**
     * Sent as "key" in both list requests; it stays null when no arguments were given.
     */
    private String searchKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The search key is read before initData, so the first request already carries it.
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_search_teachers_list, null);

        Bundle bundle = getArguments();
        if (bundle != null) {
            searchKey = bundle.getString(KEY_SEARCH_KEY);
            KLog.v("courseType : " + searchKey);
        }

        findViews(groupView);
        setListener();
        // onStart runs after this and refreshes again without the progress view, so a first
        // display sends two page-one requests; each success clears and refills the same list.
        initData();

        return groupView;
    }

    private void findViews(View groupView) {
        loadingExceptionLayout = (FrameLayout) groupView.findViewById(R.id.loading_exception_content_layout);
        pullToRefreshListView = (RefreshListView) groupView.findViewById(R.id.listView);
        ptrFrameLayout = (PtrFrameLayout) groupView.findViewById(R.id.ptr_frame);
        // The header is registered both as the header view and as a UI handler, so it animates
        // while the user pulls.
        final MaterialHeader header = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // isFirst is false here, so completion ends the pull animation instead of hiding
                // the progress view.
                SearchTeachersListFragment.this.refreshRequestTeacherList(frame, false);
            }
        });
    }

    private void setListener() {
        pullToRefreshListView.setOnItemClickListener(this);
        pullToRefreshListView.setOnLoadMoreListener(this);
        pullToRefreshListView.setCanLoadMore(true);
    }

    private void initData() {
        refreshRequestTeacherList(ptrFrameLayout, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-fetches page one each time the fragment starts again, for example after returning
        // from login or a detail screen, so follow states shown are current.
        refreshRequestTeacherList(ptrFrameLayout, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes teacherPoList directly, the same list the adapter shows.
        long teacherId = teacherPoList.get(position).getId();
        if (TextUtils.isEmpty(categoryId)) {
            TeacherDetailActivity.toTeacherDetailActivity(getActivity(), teacherId);
        } else {
            // A non-empty categoryId must parse as a long; the course list is then filtered by
            // that category and this teacher.
            CourseListActivity.toCourseListActivity(getActivity(), "catTeacher", Long.parseLong(categoryId), teacherId);
        }
    }

    @Override
    public void onLoadMore() {
        requestLoadNextPage();
    }


    private void requestLoadNextPage() {
        // Example: with 45 teachers loaded, 45 % 20 is 5, so the last page was short and the
        // footer is marked as having no more data without a request; an empty list (0 % 20 is 0)
        // does request.
        if (teacherPoList.size() % PAGE_SIZE != 0) {
            pullToRefreshListView.loadComplete(true);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", Preference.getToken());
            params.put("pageNum", "" + pageNum);
            params.put("pageSize", PAGE_SIZE + "");
            params.put("type", TYPE);
            params.put("key", searchKey);

            Request<JSONObject> request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/10009", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The footer is reset before parsing, so it stops spinning even when
                            // the server reports failure.
                            pullToRefreshListView.loadComplete();
                            if (ParseUtils.isRequestSuccess(response)) {
                                String dataString = ParseUtils.parseDataJsonString(response);
                                Gson gson = new Gson();
                                List<TeacherPo> list = gson.fromJson(dataString, new TypeToken<List<TeacherPo>>() {
                                }.getType());
                                // An empty page leaves pageNum unchanged, and since the size is
                                // still a multiple of 20, the next load-more asks for the same
                                // page again.
                                if (!CollectionUtils.isEmpty(list)) {
                                    teacherPoList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    pageNum++;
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
            request.setTag(TAG);
            getRequestQueue().add(request);
        }
    }

    private void refreshRequestTeacherList(final PtrFrameLayout ptrLayout, final boolean isFirst) {
        // The first load shows a progress view; later refreshes rely on the pull header instead.
        if (isFirst) {
            showProgress();
        }
        Map<String, String> params = new HashMap<>();
        params.put("type", TYPE);
        params.put("token", Preference.getToken());
        // Always page one; the page counter only matters for load-more.
        params.put("pageNum", "1");
        params.put("pageSize", "" + PAGE_SIZE);
        params.put("key", searchKey);

        HdPostRequest request = new HdPostRequest(DomainConstant.DOMAIN_NAME + "v1/10009", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isFirst) {
                    hideProgress();
                } else {
                    ptrLayout.refreshComplete();
                }
                if (ParseUtils.isRequestSuccess(response)) {
                    // Page one is now loaded, so load-more continues with page two.
                    pageNum = 2;
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    List<TeacherPo> list = gson.fromJson(dataString, new TypeToken<List<TeacherPo>>() {
                    }.getType());
                    // Clearing only after a success means a failed answer keeps the old rows; a
                    // successful but empty answer empties the list and shows the no-data view.
                    teacherPoList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        teacherPoList.addAll(list);
                    } else {
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_teacher);
                    }
                    // A new adapter is built over the same list object each time.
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
                // The no-data view is shown on any network error, even if rows from an earlier
                // load remain.
                setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR, R.string.prompt_not_data_teacher);
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    private void displayTeacherList(List<TeacherPo> teacherPoList) {
        // The parameter is the same list object as the field, so later appends show up on
        // notifyDataSetChanged.
        adapter = new CommonAdapter<TeacherPo>(getContext(),
                R.layout.item_teacher, teacherPoList) {

            @Override
            public void convert(ViewHolder holder, final TeacherPo bean) {
                // The like-count view is handed to the follow handler so the count can be changed
                // in place without rebinding.
                final TextView ivTeacherLikeNum = holder.getView(R.id.tv_teacher_fans_num);
                ivTeacherLikeNum.setText(bean.getLikeNum() + "");
                holder.setText(R.id.tv_teacher_status, bean.getMessage());

                final TextView followTextView = holder.getView(R.id.tv_teacher_is_follow);
                // Both branches set a background because rows are recycled and may still show
                // another teacher's state.
                if (bean.isLike()) {
                    followTextView.setBackgroundResource(R.drawable.teacher_followed_normal);
                } else {
                    followTextView.setBackgroundResource(R.drawable.teacher_not_follow_normal);
                }
                // The listener is set again on every bind so a recycled view acts on the teacher
                // it now shows.
                followTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The login check reads the "token" preference; without one, a dialog
                        // offers to open the login screen instead of sending the request.
                        if (TextUtils.isEmpty(Preference.getString("token"))) {
                            String msg = getResources().getString(R.string.comment_course_login_remind_content);
                            String cancelText = getResources().getString(R.string.cancel_text);
                            String confirmText = getResources().getString(R.string.confirm_text);
                            String titleString = getResources().getString(R.string.login_dialog_title);
                            AlertView mAlertViewExt = new AlertView(titleString, msg, cancelText, null,
                                    new String[]{confirmText},
                                    getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // AlertView reports its cancel button as position -1; any
                                    // other position is the single confirm button, which opens
                                    // login.
                                    if (position == -1) {
                                        ((AlertView) o).dismiss();
                                        return;
                                    }
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    getContext().startActivity(intent);
                                }
                            });

                            mAlertViewExt.show();
                        } else {
                            followTeacher(bean, followTextView,ivTeacherLikeNum);

                        }
                    }
                });

                holder.setText(R.id.tv_teacher_name, bean.getName());
                TextView tvIntro = holder.getView(R.id.tv_teacher_content);
                // An empty intro is set explicitly to clear text left over from a recycled row;
                // otherwise the intro is rendered as HTML.
                if (TextUtils.isEmpty(bean.getIntro())) {
                    tvIntro.setText("");
                } else {
                    tvIntro.setText(Html.fromHtml(bean.getIntro()));
                }

                ImageView coverIv = holder.getView(R.id.iv_teacher_cover);
                // Loads the cover as a circle, with the default avatar used as the placeholder.
                ImageLoader.loadCircleImage(SearchTeachersListFragment.this, coverIv, R.drawable.icon_default_avatar, bean.getCover());
            }
        };
        pullToRefreshListView.setAdapter(adapter);
    }

    /**
     * The same GET call with idolId is sent for both follow and unfollow; on success the local
     * isLike flag is simply flipped and the row redrawn.
     */
    private void followTeacher(final TeacherPo teacherPo, final TextView followTextView, final TextView ivTeacherLikeNum) {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("idolId", "" + teacherPo.getId());

        Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/402", params,
                new Response.Listener<JSONObject>() {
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
                // On failure the row's state and count are left unchanged.
                error.printStackTrace();
            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    /**
     * The new count comes from the text shown in the row, not from the bean: for example a row
     * showing "12" becomes 13 on follow and 11 on unfollow, and the bean gets that value so later
     * rebinds agree.
     */
    private void displayIfFollow(TeacherPo teacherPo, TextView followTextView, TextView ivTeacherLikeNum) {
        if (teacherPo != null) {
            try {
                if (teacherPo.isLike()) {
                    followTextView.setBackgroundResource(R.drawable.teacher_followed_normal);
                    if(!TextUtils.isEmpty(teacherPo.getLikeNum()+"")){
                        Toast.makeText(getContext(), R.string.tracher_like_yes, Toast.LENGTH_SHORT).show();
                        // If the shown text isn't an integer, the parse throws and the empty catch
                        // below skips the update; the toast and new background have already been
                        // applied.
                        int likeNumber=Integer.parseInt(ivTeacherLikeNum.getText().toString().trim());
                        likeNumber++;
                        ivTeacherLikeNum.setText(""+likeNumber);
                        teacherPo.setLikeNum(likeNumber);
                    }
                } else {
                    followTextView.setBackgroundResource(R.drawable.teacher_not_follow_normal);
                    if(!TextUtils.isEmpty(teacherPo.getLikeNum()+"")){
                        Toast.makeText(getContext(), R.string.tracher_like_no, Toast.LENGTH_SHORT).show();
                        int likeNumber=Integer.parseInt(ivTeacherLikeNum.getText().toString().trim());
                        likeNumber--;
                        ivTeacherLikeNum.setText(""+likeNumber);
                        teacherPo.setLikeNum(likeNumber);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
