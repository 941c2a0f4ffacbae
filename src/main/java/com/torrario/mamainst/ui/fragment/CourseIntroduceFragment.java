/*
 * Fills the introduction tab of the course play screen with the course intro text and tags, the
 * teacher's name, avatar, like count and follow state, and, unless the fragment was built for a
 * live course, a two-column grid of recommended courses. The host calls loadData with a course:
 * once the view exists this reloads every part at once, but before that it only stores the course
 * id, teacher id and intro, which onCreateView's initData then uses. Network answers arrive on
 * callbacks that write into the shared fields teacherPo and coursePoList and then redraw the
 * matching views.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.business.TeacherBusiness;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.CourseListActivity;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.TeacherDetailActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;
import com.torrario.mamainst.widget.Itemdecoration.SpacingDecoration;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程播放详情，[介绍]界面
 */

public class CourseIntroduceFragment extends VideoPlayBaseFragment implements View.OnClickListener {

    /**
     * Tag given to the teacher and follow requests so onDestroy can cancel them by it.
     */
    private static final String TAG = "VideoPlayIntroductionFragment";
    /**
     * Arguments key for the live flag, read back in onCreateView.
     */
    private static final String KEY_IS_FROM_LIVE = "is_from_live";
    private RecyclerView tagsRecyclerView;
    private CategoryLayout courseCategoryLayout;
    private CommonAdapter<CoursePo> courseAdapter;
    /**
     * Shared by reference with courseAdapter, so requestCourseList changes it in place rather than
     * assigning a new list; a new list would leave the adapter drawing the old one.
     */
    private List<CoursePo> coursePoList = new ArrayList<>();
    private boolean isFromLive;

    private TextView tvCourseIntro;
    private TextView tvTeacherName, tvTeacherIntro, tvWatcherNum, tvFollow;
    private ImageView ivTeacherAvatar;
    private ProgressBar progressBar;
    private View contentLayout;
    /**
     * Outlives the view, so initData can redraw a recreated view from it without a request;
     * followTeacher sends nothing while it is null.
     */
    private TeacherPo teacherPo;
    /**
     * Zero means not yet known: a courseId of 0 makes requestCourseInfo return at once, and a
     * teacherId of 0 makes an avatar tap do nothing.
     */
    private long teacherId, courseId;
    /**
     * Intro stored by loadData before the view exists; only initData reads it.
     */
    private String courseInfo;

    /**
     * The flag goes into the arguments Bundle, so it is still there when the system recreates the
     * fragment.
     */
    public static CourseIntroduceFragment getInstance(boolean isFromLive) {
        CourseIntroduceFragment fragment = new CourseIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_FROM_LIVE, isFromLive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View groupView = inflater.inflate(R.layout.video_play_fragment_introduction, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the flag stays false and the full page with the recommended grid
            // is built.
            isFromLive = bundle.getBoolean(KEY_IS_FROM_LIVE);
        }
        // isFromLive must be read first, because initView hides or wires the recommended block
        // from it.
        initView(groupView);
        if (!isFromLive) {
            initTagAdapter();
            initCourseAdapter();
        }
        initData();
        return groupView;
    }

    private void initView(View view) {

        contentLayout = view.findViewById(R.id.content_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        tagsRecyclerView = (RecyclerView) view.findViewById(R.id.tag_recycler_view);
        courseCategoryLayout = (CategoryLayout) view.findViewById(R.id.category_course_layout);
        // In live mode the recommended block is hidden and gets no "more" listener or adapter.
        if (isFromLive) {
            courseCategoryLayout.setVisibility(View.GONE);
        } else {
            courseCategoryLayout.setOnMoreViewClickListener(new CategoryLayout.OnMoreViewClickListener() {
                @Override
                public void onClickMore(View view) {
                    // Opens the full list for the same "recommended" category that
                    // requestCourseList asks for.
                    CourseListActivity.toCourseListActivity(getContext(), "recommended");
                }
            });
        }
        tvTeacherName = (TextView) view.findViewById(R.id.txt_course_author);
        ivTeacherAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        tvTeacherIntro = (TextView) view.findViewById(R.id.txt_course_author_introduction);
        tvWatcherNum = (TextView) view.findViewById(R.id.txt_person_num);
        tvFollow = (TextView) view.findViewById(R.id.txt_follow);
        tvCourseIntro = (TextView) view.findViewById(R.id.txt_course_intro);

        // Both taps go to onClick, which tells them apart by view id.
        tvFollow.setOnClickListener(this);
        ivTeacherAvatar.setOnClickListener(this);
    }

    /**
     * 初始化Tag标签的适配器
     */
    private void initTagAdapter() {
        // Only the horizontal layout and spacing are set here; the tag adapter is attached in
        // requestCourseInfo once tags arrive.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagsRecyclerView.setLayoutManager(layoutManager);

        SpacingDecoration itemDecoration = new SpacingDecoration(20, 0, false);
        tagsRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 初始化内容是课程的适配器
     */
    private void initCourseAdapter() {
        // The adapter wraps coursePoList by reference, so later clear and addAll calls on that
        // list show up after notifyDataSetChanged. It is built once, but every new view's layout
        // is given it, so a recreated view shows the list already held.
        if (courseAdapter == null) {
            courseAdapter = new CommonAdapter<CoursePo>(getContext(), R.layout.item_head_classic_course, coursePoList) {
                @Override
                public void convert(ViewHolder holder, final CoursePo course) {
                    holder.setText(R.id.tv_course_title, course.getTitle());
                    holder.setText(R.id.txt_course_content, course.getIntro());
                    holder.setText(R.id.txt_course_author, course.getTeacherName());
                    // The click count is joined to an empty string so a String, not a number, is
                    // passed to setText.
                    holder.setText(R.id.txt_watcher_num, "" + course.getClickNum());
                    ImageView coverIv = holder.getView(R.id.iv_live);
                    ImageLoader.loadRoundedCornersImage(CourseIntroduceFragment.this, coverIv, R.drawable.course_placeholder_angle, course.getCover());

                }


            };
        }
        courseCategoryLayout.setAdapter(courseAdapter);

        // GridLayoutManager extends LinearLayoutManager, so it fits this type; this gives two
        // columns laid out top to bottom.
        LinearLayoutManager courseLayoutManager = new GridLayoutManager(getContext(), 2);
        courseLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        courseCategoryLayout.setLayoutManager(courseLayoutManager);
        SpacingDecoration courseDecoration = new SpacingDecoration(30, 0, false);
        // Each view is freshly inflated, so this decoration is added once per CategoryLayout.
        courseCategoryLayout.addItemDecoration(courseDecoration);

        courseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // The position indexes the same list the adapter draws, so it matches the tapped
                // card.
                CoursePo coursePo = coursePoList.get(position);
                CoursePlayActivity.toActivity(getContext(), coursePo);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    public void setCourseInfo(String courseIntro) {
        this.courseInfo = courseIntro;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    private void initData() {
        // A null or empty stored intro leaves the layout's own text in place.
        if(!TextUtils.isEmpty(courseInfo)) {
            tvCourseIntro.setText(courseInfo);
        }
        // A teacher kept from an earlier view is redrawn with no network call.
        if (teacherPo != null) {
            displayTeacherInfo();
        } else {
            requestTeacherInfo();
        }
        // The grid is requested only outside live mode and while the list is empty; a recreated
        // view that still holds four courses just redraws them.
        if (!isFromLive && CollectionUtils.isEmpty(coursePoList)) {
            requestCourseList();
        }
        // Called every time; the method itself returns early while courseId is 0.
        requestCourseInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar:
                // While the teacher id is still 0 the tap is ignored.
                if (teacherId > 0) {
                    TeacherDetailActivity.toTeacherDetailActivity(getContext(), teacherId);
                }
                break;
            case R.id.txt_follow:

                // An empty stored token is treated as logged out, so a login prompt is shown
                // instead of a follow request.
                if (TextUtils.isEmpty(Preference.getString("token"))) {
                    String loginMsg = getResources().getString(R.string.comment_course_login_remind_content);
                    String cancelString = getResources().getString(R.string.cancel_text);
                    String confirmString = getResources().getString(R.string.confirm_text);
                    String dialogTitle = getResources().getString(R.string.login_dialog_title);

                    AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null, new String[]{confirmString}, getContext(), AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Cancel closes the dialog; the only other button, confirm, opens
                            // LoginActivity.
                            if (position == AlertView.CANCELPOSITION) {
                                ((AlertView) o).dismiss();
                            } else {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                getContext().startActivity(intent);
                            }
                        }
                    });
                    mAlertViewExt.show();
                } else {
                    followTeacher();
                }
                break;
            default:
                break;
        }
    }

    private void followTeacher() {

        // Until teacher info has arrived there is no follow state to flip, so no request is sent.
        if (teacherPo == null) {
            KLog.v("teacherPo == null, skip followTeacher ");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", Preference.getToken());
            params.put("idolId", "" + teacherId);
            // The same request is sent whether or not the teacher is followed; only the success
            // flag of the answer is read, and the local state is flipped from it.
            Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/402", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseUtils.isRequestSuccess(response)) {
                        // Example: isLike false with 10 likes becomes isLike true with 11; a
                        // second successful tap returns it to false and 10.
                        teacherPo.setLike(!teacherPo.isLike());
                        if (teacherPo.isLike()) {
                            teacherPo.setLikeNum(teacherPo.getLikeNum() + 1);
                        } else {
                            teacherPo.setLikeNum(teacherPo.getLikeNum() - 1);
                        }
                        // tvWatcherNum shows the teacher's like count, here and in
                        // displayTeacherInfo.
                        tvWatcherNum.setText("" + teacherPo.getLikeNum());
                        displayIfFollow(teacherPo);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            request.setTag(TAG);
            addRequest(request);
        }
    }

    /**
     * Draws from teacherPo; called by initData and by the teacher request's onComplete.
     */
    private void displayTeacherInfo() {
        if (teacherPo != null) {
            tvTeacherName.setText(teacherPo.getName());
            tvTeacherIntro.setText(teacherPo.getIntro());
            ImageLoader.loadCircleImage(this, ivTeacherAvatar, R.drawable.icon_default_avatar, teacherPo.getCover());

            displayIfFollow(teacherPo);
            tvWatcherNum.setText(teacherPo.getLikeNum() + "");
        }
    }

    /**
     * The follow button's background reflects isLike; a null teacher leaves it as it is.
     */
    private void displayIfFollow(TeacherPo teacherPo) {
        if (teacherPo != null) {
            if (teacherPo.isLike()) {
                tvFollow.setBackgroundResource(R.drawable.teacher_followed_normal);
            } else {
                tvFollow.setBackgroundResource(R.drawable.teacher_not_follow_normal);
            }
        }
    }

    private void requestTeacherInfo() {
        String token = Preference.getString("token");
        // Each call fetches afresh and replaces teacherPo, even when loadData is called while one
        // is already held.
        new TeacherBusiness(getContext()).getTeacherInfo(TAG, token, teacherId, new ResponseListener<TeacherPo>() {
            @Override
            public void beforeRequest() {
                super.beforeRequest();
                // Content is hidden while loading and shown again when the answer arrives, whatever
                // it is, so a failed request leaves the teacher fields empty but the page shown.
                contentLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterRequest() {
                super.afterRequest();
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(TeacherPo bean) {
                teacherPo = bean;
                displayTeacherInfo();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                KLog.i("error : " + error);
            }

            // Server error codes are ignored here; nothing is logged or shown.
            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * 请求列表数据
     */
    private void requestCourseList() {
        // Asks for the first page of four recommended courses.
        int pageNum = 1;
        int pageSize = 4;// 请求张数

        new CourseBusiness(getContext()).queryCourseList(null, "recommended",
                pageNum, pageSize, new ResponseListener<List<CoursePo>>() {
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
                        // Clearing before adding means a null or empty answer empties the grid
                        // instead of keeping the old courses.
                        coursePoList.clear();
                        if (!CollectionUtils.isEmpty(bean)) {
                            coursePoList.addAll(bean);
                        }
                        // the adapter only exists outside of live mode
                        if (courseAdapter != null) {
                            courseAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with TAG when the fragment is destroyed.
        cancelAllRequest(TAG);
    }

    /**
     * 加载播放界面其他数据（其它课程、主人信息等)
     */
    @Override
    public void loadData(CoursePo coursePo) {
        KLog.v(TAG, "call loadData");
        if (tvCourseIntro == null) { // 视图还未创建：记下课程，由 onCreateView 加载
            setCourseId(coursePo.getId());
            setTeacherId(coursePo.getTeacherId());
            setCourseInfo(coursePo.getIntro());
            return;
        }
        // With the view present, the intro is set directly and all three parts are requested
        // again, even for the same course.
        tvCourseIntro.setText(coursePo.getIntro());
        teacherId = coursePo.getTeacherId();
        courseId = coursePo.getId();
        requestTeacherInfo();
        // Also called in live mode; onComplete's adapter check keeps that from touching a missing
        // grid.
        requestCourseList();
        requestCourseInfo();
    }

    private void requestCourseInfo() {
        // Nothing can be asked until a course id is known.
        if (courseId == 0) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        params.put("courseId", "" + courseId);
        Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/202", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseUtils.isRequestSuccess(response)) {
                    JSONObject dataObject = ParseUtils.parseDataJSONObject(response);

                    // If the fragment has been detached by the time the answer arrives, getContext
                    // is null and no view is touched.
                    if (getContext() != null) {
                        try {
                            // getString throws JSONException for a missing key, caught below: a
                            // missing intro updates neither intro nor tags, while missing tags
                            // keep the new intro and the old tags.
                            String courseIntro = dataObject.getString("intro");
                            tvCourseIntro.setText(courseIntro);
                            String tagsString = dataObject.getString("tags");
                            if (!TextUtils.isEmpty(tagsString)) {
                                // Splits on the full-width comma "，": "A，B，C" gives three tags,
                                // while an ASCII comma does not split.
                                String[] tags = tagsString.split("，");
                                // A new tag adapter is built for each answer over a fixed-size
                                // list backed by the array.
                                CommonAdapter<String> tagAdapter = new CommonAdapter<String>(getContext(), R.layout.item_tag, Arrays.asList(tags)) {
                                    @Override
                                    public void convert(ViewHolder holder, String s) {
                                        holder.setText(R.id.tv_tag, s);
                                    }
                                };
                                // When the tags string is empty this line is skipped and any
                                // earlier tags stay shown.
                                tagsRecyclerView.setAdapter(tagAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Queued the same way as the follow request, but without setting TAG on it.
        addRequest(request);
    }
}
