/*
 * Shows the chapter list of one course, beside a horizontal row of famous lectures, on the
 * video-play screen. initData fetches chapters from v1/203 only when the list is empty and a
 * course is set; it then marks the first chapter as current and hands it to
 * OnPlayChapterVideoListener to play. The famous row comes separately from CourseBusiness.
 * currentCourseChapterId ties together the list highlight, item clicks and getNextCourseChapterPo.
 * The course and the listener must be set before the view is created, or else loadData must be
 * called afterwards; loadData empties both lists and fetches them again.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.LectureActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;
import com.torrario.mamainst.widget.Itemdecoration.SpacingDecoration;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class VideoPlayChapterFragment extends VideoPlayBaseFragment {

    /**
     * Marks that no chapter is current; it matches no item unless a chapter id is -1.
     */
    private static final int INIT_VALUE_ID = -1;

    /**
     * Item id of the chapter now playing; the adapter highlights the row with this id, and
     * getNextCourseChapterPo moves it forward.
     */
    private int currentCourseChapterId = INIT_VALUE_ID;

    private RecyclerView chapterRecyclerView;
    private CoursePo coursePo;
    private ProgressBar progressBar;
    private CommonAdapter<CourseChapterPo> chapterAdapter;
    private OnPlayChapterVideoListener onPlayChapterVideoListener;
    /**
     * This is the backing list of chapterAdapter itself. It is cleared and refilled in place, so
     * the adapter sees every change after notifyDataSetChanged.
     */
    private List<CourseChapterPo> originCourseChapterList = new ArrayList<>();

    private CategoryLayout famousCategoryLayout;
    private CommonAdapter<CoursePo> famousCourseAdapter;
    /**
     * Backing list of famousCourseAdapter, which is likewise only changed in place.
     */
    private List<CoursePo> famousCourseList = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The order below matters: initView finds the views the two adapters attach to, and both
        // adapters must exist before initData, whose callbacks notify them.
        View groupView = inflater.inflate(R.layout.video_play_fragment_chapter, null);
        initView(groupView);
        initChapterAdapter();
        initFamousLectureAdapter();
        initData();
        return groupView;
    }

    private void initView(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        chapterRecyclerView = (RecyclerView) view.findViewById(R.id.chapter_recycler_view);
        famousCategoryLayout = (CategoryLayout) view.findViewById(R.id.category_famous_lecture_layout);
        // The "more" link of the famous section opens the full lecture list.
        famousCategoryLayout.setOnMoreViewClickListener(new CategoryLayout.OnMoreViewClickListener() {
            @Override
            public void onClickMore(View view) {
                Intent intent = new Intent(getActivity(), LectureActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The listener must be set before the chapters arrive; otherwise the automatic play of the
     * first chapter is never delivered.
     */
    public void setOnPlayChapterVideoListener(OnPlayChapterVideoListener onPlayChapterVideoListener) {
        this.onPlayChapterVideoListener = onPlayChapterVideoListener;
    }


    private void initData() {
        KLog.i("call initData : coursePo = " + coursePo + ",originCourseChapterList=" + originCourseChapterList);
        // The lists are fields and survive re-creation of the view, so returning to the view does
        // not fetch again. With no course set, the spinner is simply hidden.
        if (CollectionUtils.isEmpty(originCourseChapterList) && coursePo != null) {
            requestCourseChapter(coursePo.getId());
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // The famous row is fetched independently of the chapters, and only while its list is
        // empty.
        if (CollectionUtils.isEmpty(famousCourseList)) {
            requestFamousList();
        }
    }

    /**
     * This only stores the course; it takes effect at the next initData, which runs from
     * onCreateView or loadData.
     */
    public void setCoursePo(CoursePo coursePo) {
        this.coursePo = coursePo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.v("call fragment onDestroy");
    }

    private void initChapterAdapter() {
        chapterAdapter = new CommonAdapter<CourseChapterPo>(getContext(),
                R.layout.item_course_chapter_child, originCourseChapterList) {
            @Override
            public void convert(ViewHolder holder, CourseChapterPo courseChapterPo) {
                TextView tvChildTitle = holder.getView(R.id.txt_chapter_child_course_title);
                TextView tvChildLength = holder.getView(R.id.txt_chapter_child_course_length);
                tvChildTitle.setText(courseChapterPo.getTitle());
                tvChildLength.setText(CourseUtils.getVideoLengthString(courseChapterPo.getLength()));
                int color;
                // The row whose item id equals currentCourseChapterId gets the primary colour and
                // the playing icon; all other rows are grey with the play icon.
                if (courseChapterPo.getItemId() == currentCourseChapterId) {
                    color = getResources().getColor(R.color.colorPrimaryStyle);
                    holder.setImageResource(R.id.iv_play_icon, R.drawable.icon_course_chapter_playing);
                } else {
                    color = getResources().getColor(R.color.color_999999);
                    holder.setImageResource(R.id.iv_play_icon, R.drawable.icon_course_chapter_play);
                }
                tvChildTitle.setTextColor(color);
                tvChildLength.setTextColor(color);
            }
        };

        chapterAdapter.setOnItemClickListener(new OnItemClickListener<CourseChapterPo>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, CourseChapterPo courseChapterPo, int position) {

                // 目前所有章节均视为未购买，不可点击播放
                boolean isPay = false;
                if (!isPay) {
                    Toast.makeText(getContext(), R.string.prompt_no_pay_no_watch, Toast.LENGTH_SHORT).show();
                } else if (courseChapterPo != null && courseChapterPo.getItemId() != currentCourseChapterId) {
                    notifyListener(courseChapterPo);
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, CourseChapterPo courseChapterPo, int position) {
                return false;
            }
        });

        chapterRecyclerView.setAdapter(chapterAdapter);
        LinearLayoutManager chapterLayoutManager = new LinearLayoutManager(getContext());
        chapterRecyclerView.setLayoutManager(chapterLayoutManager);

    }

    private void requestCourseChapter(long id) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();

        // The token is read from Preference under "token", and the course id is sent as a decimal
        // string.
        params.put("token", Preference.getString("token"));
        params.put("courseId", "" + id);
        KLog.i("requestCourseChapter : " + id);
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/203", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                // A response that is not a success leaves the list and the current chapter as they
                // were; only the spinner is hidden.
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // Gson parses the data string into a list; a null or empty result leaves the
                    // list empty and calls no listener.
                    List<CourseChapterPo> list = gson.fromJson(dataString, new TypeToken<List<CourseChapterPo>>() {
                    }.getType());
                    KLog.v("CourseChapterPo list : " + list);
                    originCourseChapterList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        originCourseChapterList.addAll(list);
                        // The first chapter becomes current and plays at once. For example, with
                        // chapter ids 5, 8 and 9 the listener receives chapter 5, and row 5 is
                        // highlighted.
                        CourseChapterPo chapterPo = originCourseChapterList.get(0);
                        notifyListener(chapterPo);
                    }
                    chapterAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error leaves the list unchanged, and nothing is retried.
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                progressBar.setVisibility(View.GONE);
            }
        });

        addRequest(request);

    }

    private void notifyListener(CourseChapterPo chapterPo) {
        // The current id is set before the redraw so that the highlight moves to this chapter; the
        // listener is optional.
        currentCourseChapterId = chapterPo.getItemId();
        chapterAdapter.notifyDataSetChanged();
        if (onPlayChapterVideoListener != null) {
            onPlayChapterVideoListener.onPlayChapter(chapterPo);
        }
    }

    public interface OnPlayChapterVideoListener {
        void onPlayChapter(CourseChapterPo courseChapterPo);
    }

    /**
     * Advances the current chapter and returns it, without calling the listener or redrawing the
     * list. Example with ids 5, 8 and 9: when 8 is current it returns 9 and makes 9 current; when
     * 9 is current it returns null and 9 stays current; a current id not in the list, such as -1,
     * also returns null.
     */
    public CourseChapterPo getNextCourseChapterPo() {
        CourseChapterPo chapterPo = null;
        if (!CollectionUtils.isEmpty(originCourseChapterList)) {
            int length = originCourseChapterList.size();
            for (int i = 0; i < length; i++) {
                CourseChapterPo courseChapterPo = originCourseChapterList.get(i);
                if (courseChapterPo.getItemId() == currentCourseChapterId) {
                    int nextIndex = i + 1;
                    if (nextIndex < length) {
                        chapterPo = originCourseChapterList.get(nextIndex);
                        currentCourseChapterId=chapterPo.getItemId();
                    }
                    return chapterPo;
                }
            }
        }
        return chapterPo;
    }

    private void requestFamousList() {
        CourseBusiness courseBusiness = new CourseBusiness(getContext());
        // The results replace the whole famous list in onComplete; both error callbacks leave it
        // unchanged.
        courseBusiness.queryLectureList(null, "famous", 1, 3, new ResponseListener<List<CoursePo>>() {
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
                KLog.v("call requestFamousList onComplete : " + bean);
                famousCourseList.clear();
                // A null result leaves the row empty.
                if (bean != null) {
                    famousCourseList.addAll(bean);
                }
                famousCourseAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initFamousLectureAdapter() {

        famousCourseAdapter = new CommonAdapter<CoursePo>(getContext(),
                R.layout.item_head_famous_lecture, famousCourseList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {
                ImageView coverIv = holder.getView(R.id.iv_live);
                // Covers are loaded with rounded corners through ImageLoader, tied to this
                // fragment, and a placeholder is shown until the image arrives.
                ImageLoader.loadRoundedCornersImage(VideoPlayChapterFragment.this, coverIv,
                        R.drawable.icon_famous_lecture_placeholder,
                        course.getCover());
                holder.setText(R.id.tv_course_title, course.getTitle());
            }
        };

        famousCategoryLayout.setAdapter(famousCourseAdapter);
        LinearLayoutManager lectureLayoutManager = new LinearLayoutManager(getContext());
        lectureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        famousCategoryLayout.setLayoutManager(lectureLayoutManager);

        // SpacingDecoration spaces the items 20 apart horizontally and 0 vertically.
        int hSpacing = 20;
        int vSpacing = 0;
        SpacingDecoration lectureDecoration = new SpacingDecoration(hSpacing, vSpacing, false);
        famousCategoryLayout.addItemDecoration(lectureDecoration);

        famousCourseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // The size check stops a click from reading the list while it is empty, since
                // loadData clears it before the new result arrives.
                if (famousCourseList.size() > 0) {
                    CoursePo coursePo = famousCourseList.get(position);
                    // 名师讲座
                    CoursePlayActivity.toActivity(getContext(), coursePo);
                }

            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });

    }

    @Override
    public void loadData(CoursePo coursePo) {
        // This must only run after onCreateView, because it notifies both adapters built there.
        // Emptying both lists makes initData fetch the chapters for the new course and the famous
        // row again. currentCourseChapterId keeps its value until the new first chapter replaces
        // it.
        this.coursePo = coursePo;
        originCourseChapterList.clear();
        famousCourseList.clear();
        famousCourseAdapter.notifyDataSetChanged();
        chapterAdapter.notifyDataSetChanged();
        initData();
    }

}
