/*
 * Shows the teacher and the introduction text for the video being played, and lets the user follow
 * the teacher. initData records the teacher id and intro and writes the intro. It then either
 * shows a cached TeacherPo or fetches one through TeacherBusiness, which fills in the name, intro,
 * avatar, like count and follow button. initData can run before the views exist, so its values are
 * kept in fields and applied again from onActivityCreated. reLoadData drops the cached teacher so
 * a new one is fetched. Following needs a stored token; without one a login dialog is offered, and
 * with one a request toggles the follow state.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bigkoo.alertview.OnItemClickListener;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.TeacherBusiness;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.TeacherDetailActivity;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;
import com.socks.library.KLog;
import com.zhy.base.adapter.recyclerview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频播放界面-介绍
 */
public class VideoPlayIntroductionFragment extends VideoPlayBaseFragment implements View.OnClickListener {
    private static final String KEY_IS_FROM_LIVE = "is_from_live";
    /**
     * Tag set on the follow request and the teacher query, and passed to cancelAllRequest in
     * onDestroy.
     */
    private static final String TAG = "VideoPlayIntroductionFragment";

    private ImageView ivTeacherAvatar;
    private TextView tvTeacherName;
    private ProgressBar progressBar;
    private TextView tvTeacherIntro;
    private TextView tvFollow;
    private TextView tvCourseIntro;
    private TextView tvWatcherNum;
    private CategoryLayout courseCategoryLayout;
    private CommonAdapter<CoursePo> courseAdapter;
    /**
     * Cached teacher. When it is non-null, initData shows it without a new request. Each
     * successful teacher query replaces it and reLoadData clears it.
     */
    private TeacherPo teacherPo;
    /**
     * Last accepted initData arguments, kept so onActivityCreated can apply them once the views
     * exist.
     */
    private long teacherId;
    /**
     * Container for the teacher block, made visible by displayTeacherInfo only once a TeacherPo is
     * available.
     */
    private View contentView;
    private String liveIntro;

    private List<CoursePo> coursePoList = new ArrayList<>();

    public static VideoPlayIntroductionFragment getInstance(boolean isLive) {
        VideoPlayIntroductionFragment fragment = new VideoPlayIntroductionFragment();

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.video_play_fragment_introduction, null);
        initView(groupView);
        return groupView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays the stored initData arguments now that the views exist. If initData was never
        // given a positive id, teacherId is still 0 and this returns at once.
        initData(teacherId, liveIntro);
    }

    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        contentView = view.findViewById(R.id.content_layout);
        courseCategoryLayout = (CategoryLayout) view.findViewById(R.id.category_course_layout);
        courseCategoryLayout.setVisibility(View.GONE);

        tvTeacherName = (TextView) view.findViewById(R.id.txt_course_author);
        ivTeacherAvatar = (ImageView) view.findViewById(R.id.img_avatar);
        tvTeacherIntro = (TextView) view.findViewById(R.id.txt_course_author_introduction);
        tvWatcherNum = (TextView) view.findViewById(R.id.txt_person_num);
        tvFollow = (TextView) view.findViewById(R.id.txt_follow);
        tvCourseIntro = (TextView) view.findViewById(R.id.txt_course_intro);

        tvFollow.setOnClickListener(this);
        ivTeacherAvatar.setOnClickListener(this);
    }



    /**
     * Rejects a teacherId of 0 or below before storing anything, so the earlier id and intro are
     * kept. The intro is written only if its view exists. A cached teacher is shown directly;
     * otherwise requestTeacherInfo runs, and it also needs the view to exist.
     */
    public void initData(long teacherId, String courseInfo) {
        if (teacherId <= 0) {
            return;
        }
        liveIntro = courseInfo;
        this.teacherId = teacherId;

        if (tvCourseIntro != null) {
            tvCourseIntro.setText(courseInfo);
        }

        if (teacherPo != null) {
            displayTeacherInfo();
        } else {
            requestTeacherInfo(teacherId);
        }

        if (tvCourseIntro != null) {
            tvCourseIntro.setText(liveIntro);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar:
                // The avatar opens the detail screen only after the teacher has been loaded.
                if (teacherPo != null) {
                    TeacherDetailActivity.toTeacherDetailActivity(getContext(), teacherPo.getId());
                }
                break;
            case R.id.txt_follow:
                // Following requires a stored token. Without one, a dialog offers login and the
                // click ends here.
                if (TextUtils.isEmpty(Preference.getString("token"))) {
                    String loginMsg = getResources().getString(R.string.comment_course_login_remind_content);
                    String cancelString = getResources().getString(R.string.cancel_text);
                    String confirmString = getResources().getString(R.string.confirm_text);
                    String dialogTitle = getResources().getString(R.string.login_dialog_title);
                    AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null, new String[]{confirmString},
                            getContext(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position -1 only dismisses the dialog. Any other position, here the
                            // single confirm button, opens LoginActivity.
                            if (position == -1) {
                                ((AlertView) o).dismiss();
                            } else {
                                Intent intent = new Intent(getContext(), LoginActivity.class);
                                getContext().startActivity(intent);
                            }
                        }
                    });
                    mAlertViewExt.show();
                    return;
                }

                followTeacher();
                break;
        }
    }

    /**
     * Sends the follow request for the loaded teacher; with no teacher loaded it only logs. The
     * same request is sent whether or not the teacher is followed, and a successful reply flips
     * the local state instead of reading it from the response.
     */
    private void followTeacher() {

        if (teacherPo == null) {
            KLog.v("teacherPo == null, skip followTeacher ");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("token", Preference.getToken());
            params.put("idolId", teacherPo.getId() + "");

            String url = DomainConstant.DOMAIN_NAME + "v1/402";
            Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseUtils.isRequestSuccess(response)) {
                        // The state is flipped first and the count is then adjusted from the new
                        // state. For example, not followed with likeNum 10 becomes followed with
                        // 11, and followed with 11 becomes not followed with 10.
                        teacherPo.setLike(!teacherPo.isLike());

                        if (teacherPo.isLike()) {
                            teacherPo.setLikeNum(teacherPo.getLikeNum() + 1);
                        } else {
                            teacherPo.setLikeNum(teacherPo.getLikeNum() - 1);
                        }

                        tvWatcherNum.setText(teacherPo.getLikeNum() + "");
                        displayIfFollow(teacherPo);
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });
            // The tag lets onDestroy cancel this request together with the teacher query.
            request.setTag(TAG);
            addRequest(request);
        }
    }


    /**
     * Fills the teacher block from teacherPo and reveals contentView, and does nothing until a
     * teacher has been loaded. tvWatcherNum shows the teacher's like count.
     */
    private void displayTeacherInfo() {
        if (teacherPo != null) {
            contentView.setVisibility(View.VISIBLE);
            tvTeacherName.setText(teacherPo.getName());
            tvTeacherIntro.setText(teacherPo.getIntro());
            ImageLoader.loadCircleImage(this, ivTeacherAvatar, R.drawable.icon_default_avatar, teacherPo.getCover());
            displayIfFollow(teacherPo);

            tvWatcherNum.setText(teacherPo.getLikeNum() + "");
        }
    }

    /**
     * Picks the follow button background from isLike. It is called on first display and after each
     * successful follow toggle.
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

    private void requestTeacherInfo(long teacherId) {
        KLog.v(TAG, "call requestTeacherInfo");

        // No request is sent while the fragment has no Context or no view yet, for example when
        // reLoadData runs after it has been detached or before onCreateView. The teacher then stays
        // unloaded until the next call to initData, which onActivityCreated makes once the view exists.
        if (getContext() == null || progressBar == null) {
            KLog.v(TAG, "call requestTeacherInfo getContext() == null");
            return;
        }

        String token = Preference.getString("token");
        TeacherBusiness teacherBusiness = new TeacherBusiness(getContext());
        // beforeRequest and afterRequest show and hide the progress bar around the query; the
        // check above ensures the bar exists. onComplete caches the teacher so later initData
        // calls skip the request.
        teacherBusiness.getTeacherInfo(TAG, token, teacherId, new ResponseListener<TeacherPo>() {
            @Override
            public void onError(int code, String message) {
                KLog.v(TAG, "call onError code " + code + ", message = " + message);
            }

            @Override
            public void beforeRequest() {
                super.beforeRequest();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterRequest() {
                super.afterRequest();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(TeacherPo bean) {
                KLog.v(TAG, "call requestTeacherInfo onComplete");
                // The returned bean is stored as it is; displayTeacherInfo shows nothing if it is
                // null.
                teacherPo = bean;
                displayTeacherInfo();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                KLog.i("error : " + error);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelAllRequest(TAG);
    }

    @Override
    public void loadData(CoursePo coursePo) {
    }

    /**
     * Switches to another live item. Clearing teacherPo makes initData fetch that item's teacher
     * instead of showing the cached one. The intro is written first so it appears even when the
     * new teacherId is 0 or below and initData returns early.
     */
    public void reLoadData(LivePo livePo) {
        KLog.v(TAG, "call reLoadData");

        teacherPo = null;
        if (tvCourseIntro != null) {
            tvCourseIntro.setText(livePo.getIntro());
        }

        initData(livePo.getTeacherId(), livePo.getIntro());
    }
}
