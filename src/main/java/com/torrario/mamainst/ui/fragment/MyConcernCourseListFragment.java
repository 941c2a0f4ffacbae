/*
 * Shows a paginated list of the user's courses of type "marked", fetched ten at a time from the
 * v1/200 endpoint and shown in a pull-to-refresh list. Both the refresh and the load-more request
 * write into the shared courseList field. A refresh clears it, refills it with page 1 and builds a
 * new adapter over it. Load-more appends the next page and notifies that adapter. Each row shows a
 * free or paid state, and its button opens either the play page or the pay page, depending only on
 * the course price.
 */
package com.torrario.mamainst.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.ui.CoursePlayActivity;
import com.torrario.mamainst.ui.PayActivity;
import com.torrario.mamainst.ui.SearchActivity;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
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

/**
 *    我们关注的课程类表
 */
public class MyConcernCourseListFragment extends BaseFragment implements HdTitleBar.OnTitleBarClick,
         RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {


    /**
     * Set as the tag on every request this fragment adds to the queue, so the queue can find and
     * cancel them together.
     */
    private static final String TAG = "MyConcernCourseListFragment";

    /**
     * The pull-to-refresh container; a refresh started by pulling must be ended with
     * refreshComplete in the request callbacks.
     */
    private PtrFrameLayout ptrFrameLayout;

    /* 正常情况下视图 */
    private RefreshListView pullToRefreshListView;

    // 当前课程类表集合
    private List<CoursePo> courseList = new ArrayList<>();

    /**
     * Rebuilt by displayCourseList on every successful refresh; load-more only calls
     * notifyDataSetChanged on it after appending to courseList.
     */
    private CommonAdapter<CoursePo> courseAdapter;

    // 当前类表的类型
    private String courseType = "marked";

    /* 正常情况下视图 */

    /*
    * 异常加载、空白页面显示部分
    */

    // 空白或加载错误视图异常等
    private FrameLayout loadingExceptionLayout;

    /*
   * 异常加载、空白页面显示部分
   */


    public static final String KEY_COURSE_CATE_ID = "course_category_id";

    // 课程的类型标识（字符串）
    public static final String KEY_COURSE_TYPE = "course_type";

    // 分页的页量
    private static final int PAGE_SIZE = 10;

    /**
     * The order matters: findViews sets the fields that setListener and the request callbacks use,
     * so it must run before both.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View groupView = inflater.inflate(R.layout.tab_fragment_search_course_list,null);
        findViews(groupView);
        setListener();
        // onStart runs after onCreateView in the lifecycle, so the first display issues this load
        // and another one from onStart.
        initData();
        return groupView;
    }

    // 初始化页面的基本数据
    private void initData() {
        // true means the progress overlay is shown and hidden, instead of the pull header.
        refreshRequestCourseList(true);
    }

    private void findViews(View groupView){

        ptrFrameLayout = (PtrFrameLayout)groupView.findViewById(R.id.ptr_frame);

        /*
         * 获取加载和异常、空白布局显示提示布局控件
         */
        loadingExceptionLayout = (FrameLayout)groupView.findViewById(R.id.loading_exception_content_layout);


        // The header is both drawn by the frame and registered as a UI handler, so it receives the
        // pull and refresh progress events that animate it.
        MaterialHeader headerView = new MaterialHeader(getContext());
        ptrFrameLayout.setHeaderView(headerView);
        ptrFrameLayout.addPtrUIHandler(headerView);

        // 下拉刷新框架中嵌套的ListView
        pullToRefreshListView = (RefreshListView)groupView.findViewById(R.id.listView);
        // listView增加脚步，用于递增加载下一页
        View footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        // RefreshListView shows this footer while a next page is loading.
        pullToRefreshListView.setFooterView(footerView);

    }

    // 设置监听
    private void setListener(){
        // A pull gesture refreshes with isFirst false, so the callbacks end the pull header
        // instead of calling hideProgress.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshRequestCourseList(false);
            }
        });

        pullToRefreshListView.setOnItemClickListener(this);

        pullToRefreshListView.setOnLoadMoreListener(this);

    }

    @Override
    public void onTitleBarClick(int position) {
        // Only position 1, which opens course search, is handled; any other position does nothing.
        switch (position){
            case 1:
                // 进入课程搜索页面
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads page 1 each time the fragment becomes visible, for example after returning from
        // the play or pay activity, so pay states are re-read.
        refreshRequestCourseList(true);
    }

    /* Listview列表选中监听 */
    // 进入课程播放页面
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The list position is used directly as the index into courseList.
        CoursePo coursePo = courseList.get(position);
        CoursePlayActivity.toActivity(getActivity(),coursePo);

    }

    // 底部下一页加载
    @Override
    public void onLoadMore() {
        // 分析是否满足加载下一页的条件(课程类表数量为PAGE_SIZE的倍数时运行)
        if (courseList.size()%PAGE_SIZE!=0){
            // A size that is not a multiple of PAGE_SIZE, e.g. 23, means the last page came back
            // short, so loading is ended with true (no more data).
            pullToRefreshListView.loadComplete(true);
        }else {
            // A size that is a multiple, e.g. 20, may have more pages; 0 also passes and requests
            // page 1.
            requestLoadNextPage();
        }

    }

    // 界面显示课程列表
    private void displayCourseList(List<CoursePo> courseList){

        // The adapter is built over the list that is passed in, which is the courseList field
        // itself, so items appended to it later show up after a notify.
        courseAdapter = new CommonAdapter<CoursePo>(getContext(),R.layout.item_course,courseList) {

            @Override
            public void convert(ViewHolder holder, CoursePo coursePo) {
                // A price of zero or less counts as free; any positive price counts as paid.
                TextView tvWatchOrPay = holder.getView(R.id.txt_watch_or_pay);

                TextView tvPrice = holder.getView(R.id.txt_course_price);

                // 如果是免费课程
                if (coursePo.getPrice()<=0){
                    tvWatchOrPay.setBackgroundResource(R.drawable.btn_course_wtach);
                    tvWatchOrPay.setTextColor(getResources().getColor(R.color.font_ababab));
                    tvWatchOrPay.setText(getResources().getString(R.string.watch_text));
                    tvPrice.setText(getResources().getString(R.string.free_text));
                    tvPrice.setTextColor(getResources().getColor(R.color.font_60b41c));

                    // Both branches attach a PayButtonListener, which checks the price again when
                    // clicked.
                    tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
                }else {
                    // 收费类型的
                    tvWatchOrPay.setBackgroundResource(R.drawable.btn_course_pay);
                    tvWatchOrPay.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));

                    // 判断是否已完成当前课程购买
                    if (coursePo.getPayState()==1){
                        // 1:已完成
                        tvWatchOrPay.setText(getResources().getString(R.string.watch_text));
                    }else {
                        // A paid course with payState 1 shows the watch text, but its button still
                        // goes to the pay page, because the listener looks only at the price.
                        tvWatchOrPay.setText(getResources().getString(R.string.pay_text));
                    }
                    // The resource format string is filled with the price text produced by
                    // CourseUtils.getDoubleString.
                    String formatString = getResources().getString(R.string.rmb_price_text);
                    // 格式化价格
                    tvPrice.setText(String.format(formatString, CourseUtils.getDoubleString(coursePo.getPrice())));
                    tvPrice.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));

                    tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
                }

                // 文本内容设置
                holder.setText(R.id.tv_live_content,coursePo.getTitle());
                holder.setText(R.id.txt_course_author, coursePo.getTeacherName());
                // The click count is an int, so it is turned into a string by concatenation.
                holder.setText(R.id.txt_watcher_num, coursePo.getClickNum()+"");

                // 封面图片加载显示
                ImageView coverIv = holder.getView(R.id.iv_live);
                // 加载网络图片
                Glide.with(getContext()).load(coursePo.getCover()).placeholder(R.drawable.placeholder_course).centerCrop().into(coverIv);

            }
        };

        pullToRefreshListView.setAdapter(courseAdapter);

    }

    // 请求加载下一页
    private void requestLoadNextPage(){

        // Same endpoint and parameters as the refresh request; only pageNum differs.
        String url = DomainConstant.DOMAIN_NAME + "v1/200";

        Map<String,String> params = new HashMap<>();
        params.put("token",Preference.getToken());
        params.put("type",courseType);
        // The next page number comes from the items already loaded, e.g. 20 items / 10 + 1 = page
        // 3.
        params.put("pageNum",(courseList.size()/PAGE_SIZE+1)+"");
        params.put("pageSize",PAGE_SIZE+"");


        Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The footer is reset before the success check, so it also stops when the server
                // returns a failure code.
                pullToRefreshListView.loadComplete();
                if (ParseUtils.isRequestSuccess(response)){
                    // 解析类表数据数据DATA
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();
                    // A TypeToken keeps the generic element type, so Gson builds CoursePo objects
                    // and not untyped maps.
                    List<CoursePo> list = gson.fromJson(dataString,
                            new TypeToken<List<CoursePo>>() {
                            }.getType());

                    // 已收藏课程类表数据有效
                    if (!CollectionUtils.isEmpty(list)){
                        // An empty or null page appends nothing; the size stays a multiple of ten,
                        // so the next load-more asks for the same page again.
                        courseList.addAll(list);
                        courseAdapter.notifyDataSetChanged();
                    }


                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.i("error : "+error);
                // A network error also ends the footer loading, so the user can try load-more
                // again.
                pullToRefreshListView.loadComplete();
            }
        });
        // Shares TAG with the refresh request.
        request.setTag(TAG);
        getRequestQueue().add(request);

    }

    // 刷新收藏请求(数据请求反馈)
    private void refreshRequestCourseList(final boolean isFirst){

        // 首次启动
        if (isFirst){
            // Only the first load shows the progress overlay; a pull refresh uses the header
            // animation instead.
            showProgress();
        }

        String url = DomainConstant.DOMAIN_NAME + "v1/200";

        Map<String,String> params = new HashMap<>();
        params.put("token",Preference.getToken());
        params.put("type",courseType);
        // A refresh always restarts from page 1 and replaces the list, so pages loaded earlier are
        // dropped.
        params.put("pageNum","1");
        params.put("pageSize",PAGE_SIZE+"");

        HdGetRequest request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Ends whichever indicator was started: the progress overlay for a first load, the
                // pull header otherwise.
                if (isFirst){
                    hideProgress();
                }else {
                    ptrFrameLayout.refreshComplete();
                }

                if (ParseUtils.isRequestSuccess(response)){

                    // 解析类表数据数据DATA
                    String dataString = ParseUtils.parseDataJsonString(response);
                    Gson gson = new Gson();

                    List<CoursePo> list = gson.fromJson(dataString,
                           new TypeToken<List<CoursePo>>() {}.getType());

                    // 刷新之前先清理旧数据
                    courseList.clear();

                    // 已收藏课程类表数据有效
                    if (!CollectionUtils.isEmpty(list)){
                        courseList.addAll(list);
                    }else {
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR,
                                R.string.prompt_not_data_course);
                    }

                    // 重置没有更多数据的状态
                    pullToRefreshListView.setNotMoreData(false);

                    // Builds a new adapter over courseList and sets it on the list.
                    displayCourseList(courseList);

                }else {
                    // 服务端返回空数据码
                    if (ParseUtils.responseParseCode(response)== 999996){
                        // The server code 999996 is treated as no data; any other failure code
                        // leaves the list and layouts as they were.
                        setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR,
                                R.string.prompt_not_data_course);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                KLog.w("VolleyError:"+error);
                if (isFirst){
                    hideProgress();
                }else {
                    ptrFrameLayout.refreshComplete();
                }
                // A network failure shows the same no-data prompt as an empty result.
                setLoadingExceptionLayout(loadingExceptionLayout, LOADING_NO_DATA_ERROR,
                        R.string.prompt_not_data_course);

            }
        });
        request.setTag(TAG);
        getRequestQueue().add(request);
    }


    /* 免费或购课监听 */
    private class PayButtonListener implements View.OnClickListener{

        /**
         * The course bound to the row when convert ran; a click acts on this object.
         */
        private CoursePo coursePo;

        public PayButtonListener(CoursePo coursePo) {
            this.coursePo = coursePo;
        }

        @Override
        public void onClick(View v) {
            // The same price rule as the row display: zero or less plays the course, anything more
            // opens the on-demand pay page with the course id, title, cover and price.
            if (coursePo.getPrice()<=0){
                // 直接进入播放页面
                CoursePlayActivity.toActivity(getActivity(),coursePo);

            }else {
                // 直接进入支付页面
                PayActivity.toPayActivity(getActivity(),coursePo.getId(),coursePo.getTitle(),"onDemand",coursePo.getCover(),coursePo.getPrice());

            }
        }
    }

}
