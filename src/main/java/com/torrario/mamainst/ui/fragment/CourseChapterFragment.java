/*
 * Shows the chapter list of one course and a short horizontal row of famous lectures, and tells an
 * outside listener which chapter to play. The course arrives through setCoursePo or loadData.
 * onCreateView builds the views and both adapters, then initData fetches the chapters and the
 * lecture row, each only when its list is empty. A successful chapter reply refills
 * originCourseChapterList, hands it to the listener and selects the first chapter through
 * notifyListener. currentCourseChapterId is the shared marker of the playing chapter:
 * notifyListener, getNextCourseChapterPo and onChapterPlay move it, and the chapter adapter reads
 * it to choose which row to highlight.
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
import com.torrario.mamainst.ui.listener.OnChapterPlayListener;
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

public class CourseChapterFragment extends VideoPlayBaseFragment implements OnChapterPlayListener {

    /**
     * Marker value meaning no chapter is selected; while it holds, no row matches it unless a
     * chapter's item id is itself -1.
     */
    private static final int INIT_VALUE_ID = -1;

    private View contentLayout;
    private ProgressBar progressBar;
    private RecyclerView chapterRecyclerView;
    private CategoryLayout famousCategoryLayout;
    private int currentCourseChapterId = INIT_VALUE_ID;
    private CommonAdapter<CourseChapterPo> chapterAdapter;
    private CommonAdapter<CoursePo> famousCourseAdapter;
    private OnPlayChapterVideoListener onPlayChapterVideoListener;

    private CoursePo coursePo;
    /**
     * Both adapters are given these list objects, so the code clears and refills them in place
     * rather than assigning new lists.
     */
    private List<CourseChapterPo> originCourseChapterList = new ArrayList<>();
    private List<CoursePo> famousCourseList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.video_play_fragment_chapter, null);
        initView(groupView);
        initChapterAdapter();
        initFamousLectureAdapter();

        // Must come after both adapters exist, because the request callbacks started here call
        // notifyDataSetChanged on them.
        initData();
        return groupView;
    }

    private void initView(View view) {
        contentLayout = view.findViewById(R.id.content_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        chapterRecyclerView = (RecyclerView) view.findViewById(R.id.chapter_recycler_view);

        famousCategoryLayout = (CategoryLayout) view.findViewById(R.id.category_famous_lecture_layout);
        // The more link opens the lecture list screen with no extras, whatever course is shown.
        famousCategoryLayout.setOnMoreViewClickListener(new CategoryLayout.OnMoreViewClickListener() {
            @Override
            public void onClickMore(View view) {
                Intent intent = new Intent(getActivity(), LectureActivity.class);
                startActivity(intent);
            }
        });
    }

    public void setOnPlayChapterVideoListener(OnPlayChapterVideoListener onPlayChapterVideoListener) {
        this.onPlayChapterVideoListener = onPlayChapterVideoListener;
    }

    /**
     * Chapters are requested only when none are held and a course is known; otherwise the spinner
     * is just hidden, so with no course nothing is fetched. loadData clears both lists first,
     * which makes both requests run again here.
     */
    private void initData() {
        KLog.i("call initData : coursePo = " + coursePo + ",originCourseChapterList=" + originCourseChapterList);
        if (CollectionUtils.isEmpty(originCourseChapterList) && coursePo != null) {
            requestCourseChapter(coursePo.getId());
        } else {
            progressBar.setVisibility(View.GONE);
        }
        if (CollectionUtils.isEmpty(famousCourseList)) {
            requestFamousList();
        }
    }


    public void setCoursePo(CoursePo coursePo) {
        this.coursePo = coursePo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.v("call fragment onDestroy");
    }

    private void initChapterAdapter() {
        chapterAdapter = new CommonAdapter<CourseChapterPo>(getContext(), R.layout.item_course_chapter_child, originCourseChapterList) {
            @Override
            public void convert(ViewHolder holder, CourseChapterPo courseChapterPo) {
                TextView tvChildTitle = holder.getView(R.id.txt_chapter_child_course_title);
                TextView tvChildLength = holder.getView(R.id.txt_chapter_child_course_length);
                tvChildTitle.setText(courseChapterPo.getTitle());
                tvChildLength.setText(CourseUtils.getVideoLengthString(courseChapterPo.getLength()));
                int color;
                // Only the row whose item id equals the marker gets the primary color and the
                // playing icon. Views are reused, so both branches set the icon and the color to
                // overwrite whatever a recycled row showed.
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
                // For an unpaid course a click only shows a toast and the selection stays. For a
                // paid one, clicking the chapter already selected does nothing, so it is not
                // started again.
                boolean isPay = CourseUtils.isPayCourse(coursePo);
                if (!isPay) {
                    Toast.makeText(getContext(), R.string.prompt_no_pay_no_watch, Toast.LENGTH_SHORT).show();
                } else {
                    if (courseChapterPo != null && courseChapterPo.getItemId() != currentCourseChapterId) {
                        notifyListener(courseChapterPo);
                    }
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
        // The content is hidden while loading and shown again only after a successful reply; after
        // an error or an unsuccessful reply only the spinner goes away and the content stays
        // hidden.
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        Map<String, String> params = new HashMap<>();
        // The stored login token and the course id are sent as string query values.
        params.put("token", Preference.getString("token"));
        params.put("courseId", "" + id);
        KLog.i("requestCourseChapter : " + id);
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/203", params
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    List<CourseChapterPo> list = gson.fromJson(dataString, new TypeToken<List<CourseChapterPo>>() {
                    }.getType());
                    KLog.v("CourseChapterPo list : " + list);
                    // Clearing before the emptiness check means a null or empty reply leaves an
                    // empty list, with no listener call and no chapter selected.
                    originCourseChapterList.clear();
                    if (!CollectionUtils.isEmpty(list)) {
                        originCourseChapterList.addAll(list);
                        if (onPlayChapterVideoListener != null) {
                            // The listener receives the list object this fragment keeps, so later
                            // clears and refills here are seen through the same reference.
                            onPlayChapterVideoListener.onChapterList(originCourseChapterList);
                        }
                        // The first chapter is selected automatically, which through
                        // notifyListener also asks the listener to play it.
                        CourseChapterPo chapterPo = originCourseChapterList.get(0);
                        notifyListener(chapterPo);
                    }

                    chapterAdapter.notifyDataSetChanged();
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
                progressBar.setVisibility(View.GONE);
            }
        });
        addRequest(request);
    }

    /**
     * Moves the marker, redraws so the highlight follows, then tells the listener. Both a user
     * click and the first chapter after loading come through here.
     */
    private void notifyListener(CourseChapterPo chapterPo) {
        currentCourseChapterId = chapterPo.getItemId();
        chapterAdapter.notifyDataSetChanged();
        if (onPlayChapterVideoListener != null) {
            onPlayChapterVideoListener.onChapterClick(chapterPo);
        }
    }

    /**
     * Finds the chapter matching the marker and returns the one after it, also moving the marker,
     * but it neither redraws nor calls the listener. Returns null when the list is empty, when no
     * chapter matches (marker still -1), or when the current one is last; then the marker is
     * unchanged. Example: ids 5, 8, 9 with marker 8 return chapter 9 and set the marker to 9; with
     * marker 9 the result is null.
     */
    public CourseChapterPo getNextCourseChapterPo() {
        CourseChapterPo courseChapterPo = null;
        if (!CollectionUtils.isEmpty(originCourseChapterList)) {
            int length = originCourseChapterList.size();
            for (int i = 0; i < length; i++) {
                CourseChapterPo chapterPo = originCourseChapterList.get(i);
                if (chapterPo.getItemId() == currentCourseChapterId) {
                    if (i + 1 < length) {
                        courseChapterPo = originCourseChapterList.get(i + 1);
                        currentCourseChapterId = courseChapterPo.getItemId();
                    }
                    break;
                }
            }
        }
        return courseChapterPo;
    }

    private void requestFamousList() {
        CourseBusiness courseBusiness = new CourseBusiness(getContext());
        int pageNum = 1;
        int pageSize = 3;
        // Asks for page 1 with three entries of the famous lecture list. The coded-error callback
        // is empty, so on that path the row keeps what it showed.
        courseBusiness.queryLectureList(null, "famous", pageNum, pageSize, new ResponseListener<List<CoursePo>>() {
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
                // A null reply leaves the row empty rather than keeping the previous lectures.
                famousCourseList.clear();
                if (bean != null) {
                    famousCourseList.addAll(bean);
                }
                famousCourseAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initFamousLectureAdapter() {
        famousCourseAdapter = new CommonAdapter<CoursePo>(getContext(), R.layout.item_head_famous_lecture, famousCourseList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {

                ImageView coverIv = holder.getView(R.id.iv_live);
                ImageLoader.loadRoundedCornersImage(CourseChapterFragment.this,
                        coverIv, R.drawable.icon_famous_lecture_placeholder, course.getCover());
                holder.setText(R.id.tv_course_title, course.getTitle());
            }
        };
        famousCategoryLayout.setAdapter(famousCourseAdapter);
        LinearLayoutManager lectureLayoutManager = new LinearLayoutManager(getContext());
        lectureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        famousCategoryLayout.setLayoutManager(lectureLayoutManager);
        // Items are spaced 20 apart horizontally and not at all vertically.
        int hSpacing = 20;
        int vSpacing = 0;
        SpacingDecoration lectureDecoration = new SpacingDecoration(hSpacing, vSpacing, false);
        famousCategoryLayout.addItemDecoration(lectureDecoration);
        famousCourseAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // The click opens the play screen for the lecture at that position; when the list
                // is empty nothing happens.
                if (famousCourseList.size() > 0) {
                    CoursePo coursePo = famousCourseList.get(position);
                    CoursePlayActivity.toActivity(getContext(), coursePo);
                }
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });
    }

    /**
     * Clearing both lists first makes initData see them as empty, so it requests both again for
     * the new course. Before the view exists the course is only kept, and onCreateView loads it.
     */
    @Override
    public void loadData(CoursePo coursePo) {
        this.coursePo = coursePo;
        if (chapterAdapter == null) return;
        originCourseChapterList.clear();
        famousCourseList.clear();
        // Both adapters are redrawn right after the clear so the old course's rows do not stay on
        // screen while the new requests run.
        famousCourseAdapter.notifyDataSetChanged();
        chapterAdapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onChapterPlay(CourseChapterPo chapterPo) {
        if (chapterAdapter != null) {
            currentCourseChapterId = chapterPo.getItemId();
            chapterAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 播放章节的回调接口
     */
    public interface OnPlayChapterVideoListener {

        /**
         * Called through notifyListener, for a user click on a paid course and for the first
         * chapter after each non-empty load.
         */
        void onChapterClick(CourseChapterPo chapterPo);

        /**
         * Called once per successful reply that holds at least one chapter, before the first
         * chapter is selected.
         */
        void onChapterList(List<CourseChapterPo> chapterList);
    }
}
