/*
 * Builds the home tab: a banner carousel, a rotating two-line news headline, and lists of
 * boutique, recommended and famous-lecture courses, teachers and labels. Each list is filled first
 * from a local greenDAO cache and then from the network. onCreateView wires views, listeners and
 * adapters, opens the database and sends every request on first creation; a recreated view reuses
 * the lists already held in fields. Each request method refills a field list that its adapter
 * already holds, writes fresh results back to the cache, and reports through afterRequest to a
 * counter that ends the pull-to-refresh spinner. A Timer posts to a Handler every four seconds to
 * advance the headline index.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.BannerBusiness;
import com.torrario.mamainst.business.CategoryBusiness;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.business.LiveBusiness;
import com.torrario.mamainst.business.NewsBusiness;
import com.torrario.mamainst.business.TeacherBusiness;
import com.torrario.mamainst.dao.BannerEntity;
import com.torrario.mamainst.dao.BannerEntityDao;
import com.torrario.mamainst.dao.CourseEntity;
import com.torrario.mamainst.dao.CourseEntityDao;
import com.torrario.mamainst.dao.DaoMaster;
import com.torrario.mamainst.dao.DaoSession;
import com.torrario.mamainst.dao.LabelEntity;
import com.torrario.mamainst.dao.LabelEntityDao;
import com.torrario.mamainst.dao.NewEntity;
import com.torrario.mamainst.dao.NewEntityDao;
import com.torrario.mamainst.dao.TeacherEntity;
import com.torrario.mamainst.dao.TeacherEntityDao;
import com.torrario.mamainst.data.BannerPo;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.LabelPo;
import com.torrario.mamainst.data.NewsPo;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.holder.NetworkImageHolderView;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.CourseListActivity;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.LectureActivity;
import com.torrario.mamainst.ui.LoginActivity;
import com.torrario.mamainst.ui.MessageActivity;
import com.torrario.mamainst.ui.NewsDetailActivity;
import com.torrario.mamainst.ui.SearchActivity;
import com.torrario.mamainst.ui.TeacherDetailActivity;
import com.torrario.mamainst.ui.TeachersActivity;
import com.torrario.mamainst.ui.WapActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.PoEntityClassUtils;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.CategoryLayout;
import com.torrario.mamainst.widget.HdHeadTitleBar;
import com.torrario.mamainst.widget.Itemdecoration.SpacingDecoration;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the title bar, for the more view of every category layout and for
 * item clicks in every adapter. onTitleBarClick dispatches on the index, onClickMore on the view
 * id and onItemClick on the parent view.
 */
public class TabHeadFragment extends BaseFragment implements HdHeadTitleBar.OnTitleBarClick, CategoryLayout.OnMoreViewClickListener, OnItemClickListener {

    /**
     * Tag put on the message-flag request so that onDestroy can cancel it through the request
     * queue.
     */
    private static final String TAG = "TabHeadFragment";

    /**
     * Type keys that keep the famous, boutique and recommended course lists apart in the one
     * course DAO. Each list passes only its own key to findCourseListByType,
     * deleteCourseListByType and parseCourseEntityList.
     */
    public static final int course_type_famous_master = 1;
    public static final int course_type_boutique = 2;
    public static final int course_type_recommend = 3;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ScrollView scrollView;
    private HdHeadTitleBar titleBar;

    private ConvenientBanner convenientBanner;

    private CategoryLayout liveCategoryLayout;
    private CategoryLayout teacherCategoryLayout;
    private CategoryLayout lectureRoomCategoryLayout;
    private CategoryLayout recommendedCourseLayout;
    private CategoryLayout categoryLevelCcourseLayout;
    private CategoryLayout boutiqueCourseCategoryLayout;
    private CategoryBusiness categoryBusiness;

    private NewsBusiness newBusiness;
    private LiveBusiness liveBusiness;
    private BannerBusiness bannerBusiness;
    private CourseBusiness courseBusiness;
    private TeacherBusiness teacherBusiness;

    /**
     * Adapters take these list objects by reference in initAdapter, so the request methods clear
     * and addAll them in place. bannerPoList is the exception: it gets reassigned, so each change
     * goes through displayBanner to hand the new list to the carousel.
     */
    private List<BannerPo> bannerPoList = new ArrayList<>();
    private List<CoursePo> boutiqueCoursePoList = new ArrayList<>();
    private List<TeacherPo> teacherPoList = new ArrayList<>();
    private List<CoursePo> famousPoList = new ArrayList<>();
    private List<LabelPo> labelPoList = new ArrayList<>();
    private List<NewsPo> newsList = new ArrayList<>();
    private List<CoursePo> recommendedCoursePoList = new ArrayList<>();

    /**
     * Headline bar, shown only when newsList has items; INVISIBLE rather than GONE keeps its space
     * in the layout.
     */
    private LinearLayout llNewHeadline;
    private TextSwitcher textSwitcher;
    private TextSwitcher textSwitcherTwo;
    /**
     * Created once in startTime and cancelled in onDestroy; the null check in startTime stops
     * repeated news loads from stacking extra schedules.
     */
    private Timer timer;
    /**
     * Index of the headline shown in textSwitcherTwo; textSwitcher shows the one after it,
     * wrapping. The % after each news load and the wrap in conutToNextView keep it below
     * newsList.size().
     */
    private int newsId = 0;

    /**
     * Counts afterRequest callbacks from the six counted requests: banner, boutique, recommended,
     * teacher, famous and tags. The news and message-flag requests don't report here.
     */
    private int requestResponseCount = 0;

    private CommonAdapter<CoursePo> boutiqueCourseAdapter;
    private CommonAdapter<TeacherPo> teacherAdapter;
    private CommonAdapter<CoursePo> famousLectureAdapter;
    private CommonAdapter<CoursePo> recommendedCourseAdapter;
    private CommonAdapter<LabelPo> labelPoAdapter;

    /**
     * Opened once in setupDatabase; every cache read and write in the request methods goes through
     * it, so those methods depend on setupDatabase having run first.
     */
    private DaoSession daoSession;
    private SQLiteDatabase db;
    private DaoMaster daoMaster;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Timer ticks arrive from the timer's background thread and become headline updates on that
     * looper's thread. Each message first advances newsId, then redraws both switchers.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            newsId = conutToNextView();
            updateText();
        }
    };

    /**
     * Branches on isRequest. On first creation every list is empty, so the method sets up views,
     * listeners and adapters, opens the database and sends all requests. When the same instance
     * builds its view again, the lists still hold data. The adapters are then rebuilt over those
     * lists, the banner and headline ticker restart, news reloads and the message flag refreshes,
     * all reusing the daoSession and business objects from the first pass.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_head, null);

        if (isRequest()) {
            findViews(groupView);
            setListener();
            initAdapter();
            // Order matters: adapters must exist before initData because the requests notify them,
            // and setupDatabase must precede initData because each request reads the cache through
            // daoSession.
            setupDatabase();
            initData();
        } else {
            findViews(groupView);
            setListener();
            initAdapter();
            // No setupDatabase on this path; the cache reads in requestNewsList use the daoSession
            // kept from the first creation.
            displayBanner();
            startTime();
            requestNewsList();
            refreshRequestNewList();
        }


        return groupView;
    }

    /**
     * Runs after onCreateView each time the fragment starts, so headlines are reloaded from cache
     * and network again. It relies on daoSession and newBusiness set during the first creation.
     */
    @Override
    public void onStart() {
        super.onStart();
        requestNewsList();
    }

    /**
     * Looks up the views and gives each CategoryLayout its layout manager and spacing; the span
     * counts decide how many items share a row.
     */
    private void findViews(View groupView) {
        swipeRefreshLayout = (SwipeRefreshLayout) groupView.findViewById(R.id.swipeRefreshLayout);
        scrollView = (ScrollView) groupView.findViewById(R.id.scroll_view);
        titleBar = (HdHeadTitleBar) groupView.findViewById(R.id.title_bar);
        convenientBanner = (ConvenientBanner) groupView.findViewById(R.id.convenientBanner);

        //头条新闻配置
        llNewHeadline = (LinearLayout) groupView.findViewById(R.id.tab_new_headline);

        //精品课程加载
        int distance = 30;
        int edge = 0;
        // One decoration instance, built with 30 and 0, is shared by the recommended, label and
        // teacher layouts; the lecture row gets a separate instance with the same values.
        SpacingDecoration itemDecoration = new SpacingDecoration(distance, edge, false);
        boutiqueCourseCategoryLayout = (CategoryLayout) groupView.findViewById(R.id.category_boutique_course_layout);
        // Ten spans with every item taking all ten, so boutique courses stack one per row.
        GridLayoutManager courseLayoutManager = new GridLayoutManager(getContext(), 10);
        courseLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 10;
            }
        });
        boutiqueCourseCategoryLayout.setLayoutManager(courseLayoutManager);


        //推荐课程排版
        recommendedCourseLayout = (CategoryLayout) groupView.findViewById(R.id.category_recommended_course_layout);
        // Ten spans with five per item, so recommended courses sit two per row.
        GridLayoutManager recommendedLayoutManager = new GridLayoutManager(getContext(), 10);
        recommendedLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 5;
            }
        });

        recommendedCourseLayout.setLayoutManager(recommendedLayoutManager);
        recommendedCourseLayout.addItemDecoration(itemDecoration);

        //标签课程分类

        categoryLevelCcourseLayout = (CategoryLayout) groupView.findViewById(R.id.category_level_course_layout);
        // Labels fill a five-column vertical grid, one span per item.
        GridLayoutManager labelLayoutManager = new GridLayoutManager(getContext(), 5);
        labelLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        categoryLevelCcourseLayout.setLayoutManager(labelLayoutManager);
        categoryLevelCcourseLayout.addItemDecoration(itemDecoration);



        liveCategoryLayout = (CategoryLayout) groupView.findViewById(R.id.category_live_forecast_layout);
        GridLayoutManager liveGridLayoutManager = new GridLayoutManager(getContext(), 10);

        liveGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first two live items split the top row at five spans each; from position 2
                // on, each item takes all ten spans and a row to itself. Positions 0 and 1 share
                // row one, position 2 fills row two.
                return position == 0 || position == 1 ? 5 : 10;
            }
        });
        liveCategoryLayout.setLayoutManager(liveGridLayoutManager);




        lectureRoomCategoryLayout = (CategoryLayout) groupView.findViewById(R.id.category_famous_lecture_layout);
        // Famous lectures scroll in a single horizontal row.
        LinearLayoutManager lectureLayoutManager = new LinearLayoutManager(getContext());
        lectureLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        lectureRoomCategoryLayout.setLayoutManager(lectureLayoutManager);

        SpacingDecoration lectureItemDecoration = new SpacingDecoration(distance, edge, false);
        lectureRoomCategoryLayout.addItemDecoration(lectureItemDecoration);

        teacherCategoryLayout = (CategoryLayout) groupView.findViewById(R.id.category_teacher_team_layout);
        // Teachers fill a four-column vertical grid.
        GridLayoutManager teacherLayoutManager = new GridLayoutManager(getContext(), 4);
        teacherLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        teacherCategoryLayout.setLayoutManager(teacherLayoutManager);
        teacherCategoryLayout.addItemDecoration(itemDecoration);

        // Both switchers share the same in and out animations; textSwitcher carries the next
        // headline and textSwitcherTwo the current one.
        textSwitcher = (TextSwitcher) groupView.findViewById(R.id.tab_text_switcher_one);
        textSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_up));
        textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_down));

        textSwitcherTwo = (TextSwitcher) groupView.findViewById(R.id.tab_text_switcher_two);
        textSwitcherTwo.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_up));
        textSwitcherTwo.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                R.anim.translate_down));

        // The spinner starts off; after a pull, checkRequestIfComplete turns it off again.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Installs view factories for both switchers and starts the headline timer once.
     * ViewSwitcher.setFactory builds its two children at once by calling makeView. startTime runs
     * on every news load, and ViewSwitcher throws IllegalStateException when asked to hold more
     * than two children. Also, makeView returns null while newsList is empty. The surrounding try
     * absorbs those exceptions and moves on to the timer check.
     */
    private void startTime() {
        try {
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = null;
                    if (newsList.size() != 0) {
                        textView = new TextView(getActivity());
                        // Seeds textSwitcher with the headline after newsId, wrapping: with 3
                        // headlines and newsId 2 it shows index (2 + 1) % 3 = 0.
                        textView.setText(newsList.get((newsId + 1) % newsList.size()).getTitle());
                    }
                    return textView;
                }
            });
            textSwitcherTwo.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = null;
                    if (newsList.size() != 0) {
                        textView = new TextView(getActivity());
                        textView.setText(newsList.get(newsId).getTitle());
                    }
                    return textView;
                }
            });
        } catch (Exception e) {

        }
        // First tick after 1 ms, then every 4000 ms on the Timer's own thread. The task only posts
        // an empty message to handler, and the view changes happen in handleMessage.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessageDelayed(300, 0);
                }
            }, 1, 4000);
        }
    }

    /**
     * Registers this fragment on the title bar and all six category layouts, and adds click
     * handlers for the two headlines and the pull refresh. Both headline clicks read newsList at
     * click time, so they open whichever item is on screen.
     */
    private void setListener() {
        titleBar.setOnTitleBarClick(this);
        teacherCategoryLayout.setOnMoreViewClickListener(this);
        boutiqueCourseCategoryLayout.setOnMoreViewClickListener(this);
        recommendedCourseLayout.setOnMoreViewClickListener(this);
        lectureRoomCategoryLayout.setOnMoreViewClickListener(this);
        liveCategoryLayout.setOnMoreViewClickListener(this);
        categoryLevelCcourseLayout.setOnMoreViewClickListener(this);

        textSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With an empty newsList, % newsList.size() divides by zero; the try swallows
                    // that and the click does nothing.
                    NewsDetailActivity.toNewsDetailActivity(getContext(), newsList.get((newsId + 1) % newsList.size()).getUrl());
                } catch (Exception e) {

                }

            }
        });

        textSwitcherTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsDetailActivity.toNewsDetailActivity(getContext(), newsList.get(newsId).getUrl());
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter must restart at zero. After the first load it already stands at 6,
                // and without the reset a pull would count 7 through 12 and never hit the value
                // that stops the spinner. requestData then skips the cache reads because the
                // layout is refreshing.
                requestResponseCount = 0;
                requestData();
            }
        });
    }

    /**
     * Matches the passed view's id against the layout ids. Boutique and recommended open the
     * course list with a mode string; teachers and lectures open their own activities. The live
     * and label layouts also register this listener but have no case, so their more views do
     * nothing.
     */
    @Override
    public void onClickMore(View view) {
        switch (view.getId()) {
            case R.id.category_boutique_course_layout:
                CourseListActivity.toCourseListActivity(getContext(), "boutique");
                break;
            case R.id.category_recommended_course_layout:
                CourseListActivity.toCourseListActivity(getContext(), "recommended");
                break;
            case R.id.category_teacher_team_layout:
                Intent intentMaster = new Intent(getActivity(), TeachersActivity.class);
                startActivity(intentMaster);
                break;
            case R.id.category_famous_lecture_layout:
                Intent intent = new Intent(getActivity(), LectureActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Binds the carousel to the list passed in, not to the field. The click listener captures this
     * parameter, so every displayBanner call rebuilds pages and listener for a newly assigned
     * bannerPoList. Pages use NetworkImageHolderView and turn automatically every 3000 ms.
     */
    private void initImagePageIndicator(final List<BannerPo> bannerPoList) {
        convenientBanner.setPageIndicator(new int[]{R.drawable.btn_bannerswitch_n, R.drawable.btn_bannerswitch_s});

        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, bannerPoList);

        convenientBanner.startTurning(3000);

        //设置点击监听事件
        convenientBanner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // Stops positions beyond the captured list: with 2 banners, position 2 returns
                // early.
                if (bannerPoList == null || bannerPoList.size() <= position) {
                    return;
                }
                BannerPo bannerPo = bannerPoList.get(position);

                if (TextUtils.isEmpty(bannerPo.getLinkType())) {
                    return;
                }
                // Routes by link type. "0" or "course" plays the attached course when there is
                // one. "4" and "5" open WapActivity with the link and the type, and "6" opens the
                // teacher by objectId. "1", "live", "2" and "3" do nothing, and so does any other
                // value.
                if ("0".equals(bannerPo.getLinkType()) || "course".equals(bannerPo.getLinkType())) {
                    if (bannerPo.getCoursePo() != null) {
                        CoursePlayActivity.toActivity(getContext(), bannerPo.getCoursePo());
                    }
                } else if ("1".equals(bannerPo.getLinkType()) || "live".equals(bannerPo.getLinkType())
                        || "2".equals(bannerPo.getLinkType()) || "3".equals(bannerPo.getLinkType())) {
                    // 直播类型暂无跳转

                } else if ("4".equals(bannerPo.getLinkType())) {

                    WapActivity.toWapActivity(getContext(), bannerPo.getLink(), bannerPo.getLinkType());
                } else if ("5".equals(bannerPo.getLinkType())) {
                    WapActivity.toWapActivity(getContext(), bannerPo.getLink(), bannerPo.getLinkType());
                } else if ("6".equals(bannerPo.getLinkType())) {
                    TeacherDetailActivity.toTeacherDetailActivity(getContext(), bannerPo.getObjectId());
                }
            }

        });
    }


    @Override
    public void onTitleBarClick(int index) {
        // Index 0 opens search. Index 1 opens messages, or the login screen first when Preference
        // holds no token. Other indices do nothing.
        switch (index) {
            case 0:
                Intent intentSearch = new Intent(getActivity(), SearchActivity.class);
                startActivity(intentSearch);
                break;
            case 1:
                if (TextUtils.isEmpty(Preference.getToken())) {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), MessageActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Stops the spinner when the sixth counted callback arrives. The check is for equality, so the
     * counter has to be reset to 0 before each refresh round, as onRefresh does.
     */
    private void checkRequestIfComplete() {
        requestResponseCount += 1;
        if (requestResponseCount == 6) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Creates each business object only if it is missing, so a repeat call reuses them, then sends
     * all requests. Requires setupDatabase and initAdapter to have run.
     */
    private void initData() {
        if (courseBusiness == null) {
            courseBusiness = new CourseBusiness(getContext());
        }

        if (bannerBusiness == null) {
            bannerBusiness = new BannerBusiness(getContext());
        }

        if (liveBusiness == null) {
            liveBusiness = new LiveBusiness(getContext());
        }

        if (teacherBusiness == null) {
            teacherBusiness = new TeacherBusiness(getContext());
        }

        if (categoryBusiness == null) {
            categoryBusiness = new CategoryBusiness(getContext());
        }

        if (newBusiness == null) {
            newBusiness = new NewsBusiness(getContext());
        }

        requestData();
    }


    /**
     * Sends the six counted list requests plus news and the message-flag check. Each list request
     * first fills its list from cache unless the spinner is showing, then overwrites it with the
     * network reply.
     */
    private void requestData() {
        requestBannerList();
        requestBoutiqueCourseList();
        requestRecommendedCourseList();
        requestTeacherList();
        requestFamousList();
        requestTagsList();
        requestNewsList();

        refreshRequestNewList();
    }

    /**
     * Logs the current bannerPoList and rebinds the carousel to it; needed after every
     * reassignment of the field.
     */
    private void displayBanner() {
        KLog.v("bannerPoList : " + bannerPoList);
        initImagePageIndicator(bannerPoList);
    }

    /**
     * The adapters hold the field lists themselves, so all of them must exist before any request
     * fills those lists and calls notifyDataSetChanged.
     */
    private void initAdapter() {
        initCourseAdapter();
        initFamousLectureAdapter();
        initTeacherAdapter();
        initCategoryAdapter();
        initBoutiqueCourseAdapter();
    }

    private void initCourseAdapter() {
        // Recommended course cells show title, intro, teacher name, click count as a string and a
        // rounded cover over a course placeholder.
        recommendedCourseAdapter = new CommonAdapter<CoursePo>(getContext(), R.layout.item_head_classic_course, recommendedCoursePoList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {
                TextView tvContent = holder.getView(R.id.txt_course_content);
                holder.setText(R.id.tv_course_title, course.getTitle());
                tvContent.setText(course.getIntro());
                holder.setText(R.id.txt_course_author, course.getTeacherName());
                holder.setText(R.id.txt_watcher_num, course.getClickNum() + "");

                ImageView coverIv = holder.getView(R.id.iv_live);
                ImageLoader.loadRoundedCornersImage(TabHeadFragment.this, coverIv, R.drawable.course_placeholder_angle, course.getCover());

                // The intro collapses with GONE when empty and is set VISIBLE otherwise; a
                // recycled holder may still carry the state from an earlier course.
                if (TextUtils.isEmpty(course.getIntro())) {
                    tvContent.setVisibility(View.GONE);
                } else {
                    tvContent.setVisibility(View.VISIBLE);
                }
            }
        };
        recommendedCourseAdapter.setOnItemClickListener(this);
        recommendedCourseLayout.setAdapter(recommendedCourseAdapter);
    }

    private void initBoutiqueCourseAdapter() {
        // Boutique cells show only a rounded cover image.
        boutiqueCourseAdapter = new CommonAdapter<CoursePo>(getContext(), R.layout.item_head_boutique_course, boutiqueCoursePoList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {
                ImageView coverCourseIv = holder.getView(R.id.iv_course);
                ImageLoader.loadRoundedCornersImage(TabHeadFragment.this, coverCourseIv, R.drawable.course_placeholder_boutique, course.getCover());
            }
        };

        boutiqueCourseAdapter.setOnItemClickListener(this);
        boutiqueCourseCategoryLayout.setAdapter(boutiqueCourseAdapter);

    }

    private void initCategoryAdapter() {
        labelPoAdapter = new CommonAdapter<LabelPo>(getContext(), R.layout.item_course_category_gv, labelPoList) {
            @Override
            public void convert(ViewHolder holder, LabelPo labelPo) {
                // Looks views up through the convert view, limits the title to one line at text
                // size 14, and loads the label image with Glide, center-cropped over the default
                // avatar.
                TextView tvCategory = (TextView) holder.getConvertView().findViewById(R.id.tv_child_category);
                tvCategory.setText(labelPo.getTitle());
                tvCategory.setMaxLines(1);
                tvCategory.setTextSize(14);
                ImageView imageView = (ImageView) holder.getConvertView().findViewById(R.id.iv_course_category_pic);
                Glide.with(getContext()).load(labelPo.getImageUrl()).placeholder(R.drawable.icon_default_avatar).centerCrop().into(imageView);
            }
        };
        labelPoAdapter.setOnItemClickListener(this);
        categoryLevelCcourseLayout.setAdapter(labelPoAdapter);
    }

    private void initFamousLectureAdapter() {
        famousLectureAdapter = new CommonAdapter<CoursePo>(getContext(), R.layout.item_head_famous_lecture, famousPoList) {
            @Override
            public void convert(ViewHolder holder, CoursePo course) {
                ImageView coverIv = holder.getView(R.id.iv_live);
                ImageLoader.loadRoundedCornersImage(TabHeadFragment.this, coverIv, R.drawable.icon_famous_lecture_placeholder, course.getCover());
                holder.setText(R.id.tv_course_title, course.getTitle());
            }
        };
        famousLectureAdapter.setOnItemClickListener(this);
        lectureRoomCategoryLayout.setAdapter(famousLectureAdapter);
    }

    private void initTeacherAdapter() {
        // Teacher cells show the name and a circular cover over the default avatar.
        teacherAdapter = new CommonAdapter<TeacherPo>(getContext(), R.layout.item_head_master_team, teacherPoList) {
            @Override
            public void convert(ViewHolder holder, TeacherPo master) {
                ImageView coverIv = holder.getView(R.id.img_master_pic_url);
                holder.setText(R.id.txt_master_name, master.getName());
                ImageLoader.loadCircleImage(TabHeadFragment.this, coverIv, R.drawable.icon_default_avatar, master.getCover());
            }
        };

        teacherAdapter.setOnItemClickListener(this);
        teacherCategoryLayout.setAdapter(teacherAdapter);
    }

    /**
     * Loads headlines in two stages. Unless a pull refresh is running, it shows cached rows from
     * the news DAO at once, then asks NewsBusiness and replaces list and cache with the reply.
     * Each stage clamps newsId with % size, so a shorter list can't leave it out of range: newsId
     * 5 with 3 headlines becomes 2. Each stage then re-runs startTime and shows the bar only when
     * there is something to show.
     */
    private void requestNewsList() {
        if (!swipeRefreshLayout.isRefreshing()) {
            try {
                List<NewEntity> entityList = daoSession.getNewEntityDao().loadAll();
                List<NewsPo> list = PoEntityClassUtils.parseNewPoList(entityList);

                newsList.clear();

                if (list != null) {
                    newsList.addAll(list);
                }

                if (!CollectionUtils.isEmpty(newsList)) {
                    newsId %= newsList.size();
                    startTime();
                    llNewHeadline.setVisibility(View.VISIBLE);
                } else {
                    llNewHeadline.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        newBusiness.queryNews(null, new ResponseListener<List<NewsPo>>() {

            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onComplete(List<NewsPo> bean) {
                newsList.clear();

                // A null reply leaves newsList empty and hides the bar. A non-null reply, even an
                // empty one, clears the news table and inserts the new rows.
                if (bean != null) {
                    newsList.addAll(bean);
                    try {
                        NewEntityDao entityDao = daoSession.getNewEntityDao();
                        entityDao.deleteAll();
                        entityDao.insertInTx(PoEntityClassUtils.parseNewsEntityList(bean));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!CollectionUtils.isEmpty(newsList)) {
                    newsId %= newsList.size();
                    startTime();

                    llNewHeadline.setVisibility(View.VISIBLE);
                } else {
                    llNewHeadline.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Shows cached banners unless a refresh is running, then asks BannerBusiness for fresh ones.
     */
    private void requestBannerList() {

        if (!swipeRefreshLayout.isRefreshing()) {
            List<BannerEntity> bannerEntityList = daoSession.getBannerEntityDao().loadAll();
            bannerPoList = PoEntityClassUtils.parseBannerPoList(bannerEntityList);
            displayBanner();
        }

        bannerBusiness.queryBannerList(null, new ResponseListener<List<BannerPo>>() {
            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onComplete(List<BannerPo> bean) {
                // Only a non-empty reply replaces the banners; it reassigns bannerPoList,
                // redisplays it and rewrites the banner table. A null or empty reply keeps the
                // banners on screen and in the cache.
                if (!CollectionUtils.isEmpty(bean)) {
                    bannerPoList = bean;
                    displayBanner();
                    try {
                        BannerEntityDao bannerEntityDao = daoSession.getBannerEntityDao();
                        bannerEntityDao.deleteAll();
                        bannerEntityDao.insertInTx(PoEntityClassUtils.parseBannerEntityList(bannerPoList));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void afterRequest() {
                checkRequestIfComplete();
            }
        });
    }

    /**
     * Same cache-then-network flow for labels. The null check on categoryBusiness lets this run
     * even before initData has created it. A non-null reply, even an empty one, replaces the label
     * table.
     */
    private void requestTagsList() {
        if (!swipeRefreshLayout.isRefreshing()) {
            try {
                List<LabelEntity> entityList = daoSession.getLabelEntityDao().loadAll();
                List<LabelPo> list = PoEntityClassUtils.parseLabelPoList(entityList);
                labelPoList.clear();
                if (list != null) {
                    labelPoList.addAll(list);
                    labelPoAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (categoryBusiness == null) {
            categoryBusiness = new CategoryBusiness(getContext());
        }

        categoryBusiness.queryLabelList(null, new ResponseListener<List<LabelPo>>() {

            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onComplete(List<LabelPo> bean) {
                labelPoList.clear();

                if (bean != null) {
                    labelPoList.addAll(bean);
                    try {
                        LabelEntityDao entityDao = daoSession.getLabelEntityDao();
                        entityDao.deleteAll();
                        entityDao.insertInTx(PoEntityClassUtils.parseLabelEntityList(bean));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                labelPoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void afterRequest() {
                checkRequestIfComplete();
            }
        });
    }

    /**
     * Famous lectures use the course_type_famous_master rows. The adapter is notified after every
     * clear, so any reply, even a null one, replaces what is on screen. The cache is rewritten
     * only for a non-empty reply, so an empty one clears the screen while the old rows stay for
     * the next cold start.
     */
    private void requestFamousList() {

        if (!swipeRefreshLayout.isRefreshing()) {
            try {
                List<CourseEntity> entityList = daoSession.getCourseEntityDao().findCourseListByType(course_type_famous_master);
                KLog.v("requestFamousList : entityList " + entityList);
                List<CoursePo> list = PoEntityClassUtils.parseCoursePoList(entityList);
                famousPoList.clear();
                if (list != null) {
                    famousPoList.addAll(list);
                }
                famousLectureAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        courseBusiness.queryLectureList(null, "famous", 1, 4,
                new ResponseListener<List<CoursePo>>() {
                    @Override
                    public void onError(int errorCode, String msg) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                    }

                    @Override
                    public void onComplete(List<CoursePo> bean) {
                        KLog.v("call queryLectureList onComplete : " + bean);
                        famousPoList.clear();
                        if (bean != null) {
                            famousPoList.addAll(bean);
                        }
                        famousLectureAdapter.notifyDataSetChanged();

                        if (!CollectionUtils.isEmpty(bean)) {
                            try {
                                CourseEntityDao entityDao = daoSession.getCourseEntityDao();
                                entityDao.deleteCourseListByType(course_type_famous_master);
                                entityDao.insertInTx(PoEntityClassUtils.parseCourseEntityList(bean, course_type_famous_master));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void afterRequest() {
                        checkRequestIfComplete();

                    }
                });
    }

    /**
     * Boutique courses use the course_type_boutique rows. Here notifyDataSetChanged runs only when
     * a list was obtained, and the cache is rewritten only for a non-empty reply.
     */
    private void requestBoutiqueCourseList() {

        if (!swipeRefreshLayout.isRefreshing()) {
            try {
                List<CourseEntity> entityList = daoSession.getCourseEntityDao().findCourseListByType(course_type_boutique);
                KLog.v("requestBoutiqueCourseList : entityList " + entityList);
                List<CoursePo> list = PoEntityClassUtils.parseCoursePoList(entityList);
                boutiqueCoursePoList.clear();
                if (list != null) {
                    boutiqueCoursePoList.addAll(list);
                    boutiqueCourseAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        courseBusiness.queryCourseList(null, 1, 4,
                new ResponseListener<List<CoursePo>>() {
                    @Override
                    public void onError(int errorCode, String msg) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                    }

                    @Override
                    public void onComplete(List<CoursePo> bean) {
                        KLog.v("call queryCourseList onComplete : " + bean);
                        boutiqueCoursePoList.clear();
                        if (bean != null) {
                            boutiqueCoursePoList.addAll(bean);
                            boutiqueCourseAdapter.notifyDataSetChanged();
                        }
                        if (!CollectionUtils.isEmpty(bean)) {
                            try {
                                CourseEntityDao entityDao = daoSession.getCourseEntityDao();
                                entityDao.deleteCourseListByType(course_type_boutique);
                                entityDao.insertInTx(PoEntityClassUtils.parseCourseEntityList(bean, course_type_boutique));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void afterRequest() {
                        checkRequestIfComplete();
                    }
                });
    }

    /**
     * Recommended courses use the course_type_recommend rows, fetched through the queryCourseList
     * overload that takes the "recommended" key; the update and cache rules match the boutique
     * list.
     */
    private void requestRecommendedCourseList() {
        if (!swipeRefreshLayout.isRefreshing()) {
            try {
                List<CourseEntity> entityList = daoSession.getCourseEntityDao().findCourseListByType(course_type_recommend);
                List<CoursePo> list = PoEntityClassUtils.parseCoursePoList(entityList);
                recommendedCoursePoList.clear();
                if (list != null) {
                    recommendedCoursePoList.addAll(list);
                    recommendedCourseAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        courseBusiness.queryCourseList(null, "recommended", 1, 6,
                new ResponseListener<List<CoursePo>>() {
                    @Override
                    public void onError(int errorCode, String msg) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                        KLog.w("VolleyError:" + error);
                    }

                    @Override
                    public void onComplete(List<CoursePo> bean) {
                        KLog.v("call queryCourseList onComplete : " + bean);
                        recommendedCoursePoList.clear();
                        if (bean != null) {
                            recommendedCoursePoList.addAll(bean);
                            recommendedCourseAdapter.notifyDataSetChanged();
                        }
                        if (!CollectionUtils.isEmpty(bean)) {
                            try {
                                CourseEntityDao entityDao = daoSession.getCourseEntityDao();
                                entityDao.deleteCourseListByType(course_type_recommend);
                                entityDao.insertInTx(PoEntityClassUtils.parseCourseEntityList(bean, course_type_recommend));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void afterRequest() {
                        checkRequestIfComplete();
                    }

                });
    }

    /**
     * Teachers read the whole teacher table and replace all of it on a non-empty reply. Among
     * these requests, only this one reacts to an error code, 999994, by showing a dialog.
     */
    private void requestTeacherList() {
        if (!swipeRefreshLayout.isRefreshing()) {
            try {
                List<TeacherEntity> entityList = daoSession.getTeacherEntityDao().loadAll();
                List<TeacherPo> list = PoEntityClassUtils.parseTeacherPoList(entityList);
                teacherPoList.clear();
                if (list != null) {
                    teacherPoList.addAll(list);
                    teacherAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        teacherBusiness.queryTeacherList(null, 1, 8, "defaultOrder",
                new ResponseListener<List<TeacherPo>>() {

                    @Override
                    public void onError(int errorCode, String msg) {
                        // 登录失效时提示重新登录
                        if (errorCode == 999994){
                            String loginMsg = getResources().getString(R.string.comment_attention_out_login);
                            String cancelString = getResources().getString(R.string.out_login);
                            String confirmString = getResources().getString(R.string.again_login);
                            String dialogTitle = getResources().getString(R.string.login_dialog_title);
                            // Builds the dialog from four string resources with a single confirm
                            // button. Position -1 takes the cancel branch, which dismisses the
                            // dialog and finishes the host activity. Any other position clears
                            // stored preferences, dismisses the dialog and opens LoginActivity.
                            AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null,
                                    new String[]{confirmString}, getActivity(),
                                    AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == -1) {
                                        ((AlertView)o).dismiss();
                                        getActivity().finish();
                                    } else {
                                        Preference.clearData();
                                        ((AlertView)o).dismiss();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            });
                            mAlertViewExt.show();
                        }
                    }

                    @Override
                    public void onComplete(List<TeacherPo> bean) {
                        teacherPoList.clear();
                        if (bean != null) {
                            teacherPoList.addAll(bean);
                            teacherAdapter.notifyDataSetChanged();
                        }
                        if (!CollectionUtils.isEmpty(bean)) {
                            try {
                                TeacherEntityDao entityDao = daoSession.getTeacherEntityDao();
                                entityDao.deleteAll();
                                entityDao.insertInTx(PoEntityClassUtils.parseTeacherEntityList(bean));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void afterRequest() {
                        checkRequestIfComplete();
                    }
                });
    }

    /**
     * Opens the "mother-college" database once per fragment instance. greenDAO's DevOpenHelper
     * drops and recreates its tables on a schema upgrade, so these tables act only as a cache of
     * server lists. db is kept so that onDestroy can close it.
     */
    private void setupDatabase() {

        if (daoSession == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getContext(), "mother-college", null);
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        }
    }

    /**
     * Finds the clicked list by comparing parent with each layout's content RecyclerView, then
     * indexes the matching field list. Live items do nothing. For teachers, the last position
     * opens the full teacher list instead of a detail page: with 8 teachers, position 7 opens
     * TeachersActivity and positions 0 to 6 open details by id. Labels open the course list in
     * "tags" mode with the label id as a string.
     */
    @Override
    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
        if (parent == boutiqueCourseCategoryLayout.getContentRecyclerView()) {
            CoursePo coursePo = boutiqueCoursePoList.get(position);
            CoursePlayActivity.toActivity(getContext(), coursePo);
        } else if (parent == liveCategoryLayout.getContentRecyclerView()) {

        } else if (parent == teacherCategoryLayout.getContentRecyclerView()) {
            if (position == teacherPoList.size() - 1) {
                Intent intentMaster = new Intent(getActivity(), TeachersActivity.class);
                startActivity(intentMaster);
            } else {
                long teacherId = teacherPoList.get(position).getId();
                TeacherDetailActivity.toTeacherDetailActivity(getContext(), teacherId);

            }

        } else if (parent == lectureRoomCategoryLayout.getContentRecyclerView()) {
            CoursePo coursePo = famousPoList.get(position);
            CoursePlayActivity.toActivity(getContext(), coursePo);
        } else if (parent == categoryLevelCcourseLayout.getContentRecyclerView()) {
            CourseListActivity.toCourseListActivity(getContext(), "tags", labelPoList.get(position).getId() + "");
        } else if (parent == recommendedCourseLayout.getContentRecyclerView()) {
            CoursePo coursePo = recommendedCoursePoList.get(position);
            CoursePlayActivity.toActivity(getContext(), coursePo);
        }
    }

    /**
     * Long clicks are not consumed, so returning false lets normal click handling go on.
     */
    @Override
    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
        return false;
    }

    /**
     * Returns newsId + 1, wrapping past the last index by subtracting the size: with 4 headlines,
     * 3 becomes 0. It relies on newsId already being below the size, which the % in
     * requestNewsList ensures.
     */
    private int conutToNextView() {
        int flag = newsId + 1;
        if (flag > newsList.size() - 1) {
            flag -= newsList.size();
        }
        return flag;
    }

    /**
     * Pushes the next and the current headline into the two switchers, and each setText plays the
     * switcher's animations. With 3 headlines and newsId 1, textSwitcher gets index 2 and
     * textSwitcherTwo index 1. Exceptions, such as division by zero when newsList is empty, are
     * swallowed, so that tick changes nothing.
     */
    private void updateText() {

        try {
            textSwitcher.setText(newsList.get((newsId + 1) % newsList.size()).getTitle());
            textSwitcherTwo.setText(newsList.get(newsId).getTitle());
        } catch (Exception e) {

        }
    }

    /**
     * True only when the banner, boutique, famous, teacher, label and news lists are all empty,
     * which onCreateView takes as first creation. recommendedCoursePoList is not part of this
     * test.
     */
    private boolean isRequest() {
        return CollectionUtils.isEmpty(bannerPoList) && CollectionUtils.isEmpty(boutiqueCoursePoList)
                && CollectionUtils.isEmpty(famousPoList) && CollectionUtils.isEmpty(teacherPoList)
                && CollectionUtils.isEmpty(labelPoList) && CollectionUtils.isEmpty(newsList);
    }

    /**
     * Sends the stored token to an endpoint under DomainConstant.DOMAIN_NAME. On a success
     * response, the isHave flag in the data picks the title bar's right icon. A missing or
     * non-boolean isHave raises JSONException, which is logged, and the icon stays as it was.
     * Network errors are only logged.
     */
    private void refreshRequestNewList() {
        Map<String, String> params = new HashMap<>();
        params.put("token", Preference.getToken());
        HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/602", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseUtils.isRequestSuccess(response)) {
                    String dataString = ParseUtils.parseDataJsonString(response);
                    try {
                        JSONObject data = new JSONObject(dataString);
                        if (data.getBoolean("isHave")) {
                            titleBar.setRihtBackground(R.drawable.btn_news_message_s);
                        } else {
                            titleBar.setRihtBackground(R.drawable.btn_news_message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:" + error);
            }
        });
        getRequestQueue().add(request);
        // Volley's cancelAll compares tags when it runs, so setting the tag after add still lets
        // onDestroy cancel this request.
        request.setTag(TAG);
    }

    /**
     * Cancels tagged requests, then cancels the timer before clearing the handler's queue, so that
     * no new tick is posted after the clear. Finally it closes the database opened in
     * setupDatabase.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getRequestQueue().cancelAll(TAG);
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        db.close();
    }
}
