/*
 * Shows the course categories as a two-level list: each top-level category is a row holding a grid
 * of its child categories, and tapping a child opens the teacher list for that child's id. The
 * list is requested from the server through CategoryBusiness. A non-empty answer is shown and then
 * replaces the locally cached category table, while any error loads the table instead, and both
 * paths build the same tree. The greenDAO session is created once in setupDatabase and must exist
 * before any DAO call. The title bar's search action opens the search screen.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CategoryBusiness;
import com.torrario.mamainst.dao.CourseCategoryEntityDao;
import com.torrario.mamainst.dao.DaoMaster;
import com.torrario.mamainst.dao.DaoSession;
import com.torrario.mamainst.data.CourseCategoryPo;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.ui.SearchActivity;
import com.torrario.mamainst.ui.TeachersActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.PoEntityClassUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabCourseCategoryFragment extends BaseFragment {

    private ListView listView;

    /**
     * The top-level categories with their children attached, rebuilt from each server or database
     * result.
     */
    private List<CourseCategoryPo> courseCategoryList;

    private CommonAdapter<CourseCategoryPo> courseCategoryAdapter;

    private HdTitleBar titleBar;

    private DaoMaster daoMaster;

    private DaoSession daoSession;

    /**
     * Opened once in setupDatabase and kept for the DAO session to use.
     */
    private SQLiteDatabase db;

    /**
     * Created lazily on the first request.
     */
    private CategoryBusiness categoryBusiness;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_course, null);
        findViews(groupView);
        // Must run before getCourseCategoryDao, which reads daoSession.
        setupDatabase();
        getCourseCategoryDao();
        requestCategoryList();

        return groupView;
    }

    /**
     * Go server to query the course category list.
     */
    private void requestCategoryList() {
        if (categoryBusiness == null) {
            categoryBusiness = new CategoryBusiness(getContext());
        }
        categoryBusiness.queryCategoryList(null, new ResponseListener<List<CourseCategoryPo>>() {
            @Override
            public void onError(int errorCode, String message) {
                onNetworkError();
            }

            @Override
            public void onComplete(List<CourseCategoryPo> courseCategoryPoList) {
                // The screen is updated before the cache write, so the display doesn't wait on the
                // database.
                courseCategoryList = buildCourseCategoryList(courseCategoryPoList);
                initData(courseCategoryList);

                // An empty server answer leaves the cached table as it was.
                if (!CollectionUtils.isEmpty(courseCategoryPoList)) {
                    // 请求站较数据库数据然后更新数据库数据
                    getCourseCategoryDao().deleteAll();
                    KLog.v("insertInTx start");
                    // insertInTx writes all rows in one transaction, after deleteAll has cleared
                    // the old ones.
                    getCourseCategoryDao().insertInTx(PoEntityClassUtils.parseCourseCategoryEntityList(courseCategoryPoList));
                    KLog.v("insertInTx end");
                }
            }

            @Override
            public void onError(VolleyError error) {
                onNetworkError();
            }

            @Override
            public void onNetworkError() {
                // 如果网络异常或服务端返回错误则去查询本地数据库,然后展示在界面上
                List<CourseCategoryPo> listCategory = PoEntityClassUtils.parseCourseCategoryPoList(getCourseCategoryDao().loadAll());
                courseCategoryList = buildCourseCategoryList(listCategory);
                initData(courseCategoryList);
            }
        });
    }


    private void findViews(View view) {

        listView = (ListView) view.findViewById(R.id.listView);
        titleBar = (HdTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                // Only position 1, the search action, is handled.
                if (position ==1) {
                    Intent intent = new Intent(getContext(),SearchActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void initData(List<CourseCategoryPo> list) {
        // An answer that arrives after the screen was left shows nothing.
        if (!CollectionUtils.isEmpty(list) && isAdded()) {
            courseCategoryAdapter = new CommonAdapter<CourseCategoryPo>(getContext(), R.layout.item_course_category, list) {
                @Override
                public void convert(ViewHolder holder, final CourseCategoryPo item) {
                    // Each row finds its grid again and gets a new child adapter on every bind, so
                    // recycled rows show the current parent's children.
                    GridView gridView = (GridView) (holder.getConvertView()).findViewById(R.id.gv_child_category);
                    holder.setText(R.id.txt_child_category, item.getTitle());
                    List<CourseCategoryPo> childList = item.getChildCourseCategoryList();
                    // A parent with no children gets an empty grid rather than a null list.
                    if (childList == null) {
                        childList = new ArrayList<>();
                    }
                    gridView.setAdapter(new CommonAdapter<CourseCategoryPo>(getContext(), R.layout.item_course_category_gv, childList) {
                        @Override
                        public void convert(ViewHolder holder, final CourseCategoryPo courseCategoryPo) {
                            holder.setText(R.id.tv_child_category, courseCategoryPo.getTitle());
                            ImageView imageView = (ImageView) (holder.getConvertView()).findViewById(R.id.iv_course_category_pic);
                            Glide.with(getContext())
                                    .load(courseCategoryPo.getPicUrl())
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .centerCrop()
                                    .into(imageView);
                        }
                    });
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The captured parent is used to look up the tapped child by its grid
                            // position.
                            CourseCategoryPo childPo = item.getChildCourseCategoryList().get(position);
                            TeachersActivity.toTeacherActivity(getContext(),childPo.getCatId());
                        }
                    });
                }
            };
            listView.setAdapter(courseCategoryAdapter);
        }
    }

    /**
     * Groups the flat category list into top-level categories with their children.
     *
     * @param list flat category list
     * @return top-level categories, or null if the list is empty
     */
    private List<CourseCategoryPo> buildCourseCategoryList(List<CourseCategoryPo> list) {
        List<CourseCategoryPo> resultList = null;
        if (CollectionUtils.isEmpty(list)) {

        } else {
            Map<Long, CourseCategoryPo> parentMap = new HashMap<>();
            resultList = new ArrayList<>();
            for (CourseCategoryPo item : list) {
                if (item.getParentCatId() == 0L) {
                    parentMap.put(item.getCatId(), item);
                    resultList.add(item);
                }
            }

            for (CourseCategoryPo item : list) {
                if (item.getParentCatId() != 0L) {
                    if (parentMap.containsKey(item.getParentCatId())) {
                        CourseCategoryPo parentPo = parentMap.get(item.getParentCatId());
                        if (parentPo.getChildCourseCategoryList() == null) {
                            parentPo.setChildCourseCategoryList(new ArrayList<CourseCategoryPo>());
                        }
                        parentPo.getChildCourseCategoryList().add(item);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 初始化数据库service和相关Dao
     */
    private void setupDatabase() {
        // 初始化数据库service和相关Dao begin
        if (daoSession == null) {
            // The database file is "mother-college"; greenDAO's DevOpenHelper drops and recreates
            // all tables when the schema version rises.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getContext(), "mother-college", null);
            db = helper.getWritableDatabase();
            daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        }
        // 初始化数据库service和相关Dao end
    }

    /**
     * 获取 CourseCategoryEntityDao
     *
     * @return dao
     */
    private CourseCategoryEntityDao getCourseCategoryDao() {
        // Depends on daoSession created in setupDatabase.
        return daoSession.getCourseCategoryEntityDao();
    }

}
