/*
 * Pages through a server course list filtered by type and by optional category, teacher, search
 * key or tag, five courses per request. A pull-to-refresh reloads page one, and reaching the
 * list's end fetches the next page. Both requests go through CourseBusiness.queryCourseList tagged
 * with TAG and fill the one courseList field that the adapter wraps: a refresh clears it, a
 * load-more appends. Whether more pages exist is inferred from empty or short responses and from
 * the list size being a multiple of PAGE_SIZE. Each row shows a free or priced state, and its
 * button opens playback or payment depending on payState; requests still pending under TAG are
 * cancelled in onDestroy.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.business.CourseBusiness;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.http.hd.ResponseListener;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.widget.HdTitleBar;
import com.torrario.mamainst.widget.RefreshListView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

public class CourseListActivity extends BaseActivity implements HdTitleBar.OnTitleBarClick,
		RefreshListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
	
	/**
	 * Extra keys written by the launchers below and read back in onCreate.
	 */
	public static final String KEY_COURSE_CATE_ID = "course_category_id";
	public static final String KEY_COURSE_TEACHERID_ID = "course_teacherId_id";
	public static final String KEY_COURSE_TYPE = "course_type";
	public static final String KEY_SEARCH_KEY = "searchKey";
	public static final String KEY_SEARCH_TAGSID = "tagsId";
	
	/**
	 * The fields below are filled from the launching intent in onCreate and passed unchanged to
	 * every list request.
	 */
	private HdTitleBar titleBar;
	/** 课程列表 */
	private RefreshListView pullToRefreshListView;
	/** 刷新 */
	private PtrFrameLayout ptrFrameLayout;
	
	/** 课程作者 的id */
	private long teacherId;
	/**
	 * 课程分类id
	 */
	private long courseCategoryId;
	
	/** 课程类型，分类、讲师、最新等等 */
	private String courseType = "boutique";
	
	/** 搜索关键字 */
	private String searchKey;
	/** 标签 */
	private String tagsId;
	/** 课程业务类 */
	private CourseBusiness courseBusiness;
	/** 查询课程列表 */
	private List<CoursePo> courseList = new ArrayList<CoursePo>();
	/** 课程列表Adapter */
	private CommonAdapter<CoursePo> courseAdapter;
	/** 网络请求标签 */
	private static final String TAG = "CourseListActivity";
	/** 每页显示数量  */
	private static final int PAGE_SIZE = 5;
	
	/**
	 * Each overload writes the type plus some ids, but onCreate reads the category id only for
	 * "category" or "catTeacher", the teacher id only for "catTeacher" and the tag only for
	 * "tags", so other ids are ignored.
	 */
	public static void toCourseListActivity(Context context, String courseType) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra(KEY_COURSE_TYPE, courseType);
		context.startActivity(intent);
	}
	
	public static void toCourseListActivity(Context context, String courseType, String tagsId) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra(KEY_COURSE_TYPE, courseType);
		intent.putExtra(KEY_SEARCH_TAGSID, tagsId);
		context.startActivity(intent);
	}
	
	public static void toCourseListActivity(Context context, String courseType, long courseCategoryId) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra(KEY_COURSE_TYPE, courseType);
		intent.putExtra(KEY_COURSE_CATE_ID, courseCategoryId);
		context.startActivity(intent);
	}
	
	public static void toCourseListActivity(Context context, String courseType, long courseCategoryId, long teacherId) {
		Intent intent = new Intent(context, CourseListActivity.class);
		intent.putExtra(KEY_COURSE_TYPE, courseType);
		intent.putExtra(KEY_COURSE_CATE_ID, courseCategoryId);
		intent.putExtra(KEY_COURSE_TEACHERID_ID, teacherId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		
		Intent intent = getIntent();
		KLog.v("intent : " + intent);
		
		// Ids absent from the intent fall back to -1; for types that don't read them, the fields
		// stay at 0.
		if (intent != null) {
			
			/**
			 * 课程类型，分类、讲师、最新等等
			 */
			courseType = intent.getStringExtra(KEY_COURSE_TYPE);
			searchKey = intent.getStringExtra(KEY_SEARCH_KEY);
			KLog.v("courseType : " + courseType);
			
			if ("catTeacher".equals(courseType)) {
				/**
				 * 课程分类id
				 */
				courseCategoryId = intent.getLongExtra(KEY_COURSE_CATE_ID, -1);
				/**
				 * 课程讲师的id
				 */
				teacherId = intent.getLongExtra(KEY_COURSE_TEACHERID_ID, -1);
				KLog.v("courseCategoryId : " + teacherId);
			}
			
			if ("category".equals(courseType)) {
				/**
				 * 课程分类id
				 */
				courseCategoryId = intent.getLongExtra(KEY_COURSE_CATE_ID, -1);
				KLog.v("courseCategoryId : " + courseCategoryId);
			}
			
			if ("tags".equals(courseType)) {
				tagsId = intent.getStringExtra(KEY_SEARCH_TAGSID);
			}
		}
		
		// Views are found before listeners are set, and both come before initData starts the first
		// request whose callbacks touch those views.
		findViews();
		
		setListener();
		
		initData();
		
	}
	
	private void initData() {
		if (courseBusiness == null) { 
			courseBusiness = new CourseBusiness(this);
		}

		// true marks the first load, which shows the progress overlay instead of the
		// pull-to-refresh header.
		refreshRequestCourseList(true);
	}
	
	private void findViews() {
		titleBar = (HdTitleBar) findViewById(R.id.title_bar);
		ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptr_frame);
		
		// header
		MaterialHeader headerView = new MaterialHeader(this);
		// The header is also added as a UI handler so it animates with the pull state.
		ptrFrameLayout.setHeaderView(headerView);
		ptrFrameLayout.addPtrUIHandler(headerView);
				
		pullToRefreshListView = (RefreshListView) findViewById(R.id.listView);
		View footerView = View.inflate(this, R.layout.listview_footer, null);
		pullToRefreshListView.setFooterView(footerView);
		
	}
	
	private void setListener() {
		titleBar.setOnTitleBarClick(this);
		
		// A pull always restarts from page 1 with isFirst false, so completion ends the pull
		// header instead of hiding the overlay.
		ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// 获取最新数据
				refreshRequestCourseList(false);
			}
		});
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnLoadMoreListener(this);
	}

	@Override
	public void onTitleBarClick(int position) {
		// -1 closes the screen and 1 opens SearchActivity.
		switch (position) {
			case -1:
				finish();
				break;
			case 1:
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes courseList directly, since that list backs the adapter.
		CoursePo coursePo = courseList.get(position);
		CoursePlayActivity.toActivity(this, coursePo);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		KLog.v("call onLoadMore : "+ courseList.size());
		// 12 loaded items leave remainder 2, so the last page was short and loading stops; 10
		// items leave 0, so page 3 is requested. A final page of exactly 5 triggers one more
		// request, whose empty result sets the no-more-data state.
		if (courseList.size() % PAGE_SIZE != 0) {
			
			pullToRefreshListView.loadComplete(true);
			
		} else {
			requestLoadNextPage();
		}
	}
	
	private void displayCourseList(List<CoursePo> courseList) {
		// The adapter over courseList is built and set on the first call; later calls only
		// refresh it, so the list keeps its scroll position.
		if (courseAdapter != null) {
			courseAdapter.notifyDataSetChanged();
			return;
		}
		// The adapter wraps the field courseList itself, which is why later calls only need
		// notifyDataSetChanged.
		courseAdapter = new CommonAdapter<CoursePo>(this, R.layout.item_course, courseList) {

			@Override
			public void convert(ViewHolder holder, final CoursePo coursePo) {
				
				TextView tvWatchOrPay = holder.getView(R.id.txt_watch_or_pay);
				TextView tvPrice = holder.getView(R.id.txt_course_price);
				
				// A price of zero or less is shown as free with a watch label; otherwise the label
				// depends on payState 1 and the price is formatted.
				if (coursePo.getPrice() <= 0) {
					tvWatchOrPay.setBackgroundResource(R.drawable.btn_course_wtach);
					tvWatchOrPay.setTextColor(getResources().getColor(R.color.font_ababab));
					tvWatchOrPay.setText(getResources().getString(R.string.watch_text));
					tvPrice.setText(getResources().getString(R.string.free_text));
					tvPrice.setTextColor(getResources().getColor(R.color.font_60b41c));
					// Both branches attach the same listener, which checks payState again, so a
					// free course whose payState isn't 1 still opens the payment screen.
					tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
					
				} else {
					tvWatchOrPay.setBackgroundResource(R.drawable.btn_course_pay);
					tvWatchOrPay.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
					if (coursePo.getPayState() == 1) {
						tvWatchOrPay.setText(getResources().getString(R.string.watch_text));
						
					} else {
						tvWatchOrPay.setText(getResources().getString(R.string.pay_text));
					}
					String formatString = getResources().getString(R.string.rmb_price_text);
					// The price text from CourseUtils.getDoubleString is inserted into the
					// rmb_price_text format string.
					tvPrice.setText(String.format(formatString, CourseUtils.getDoubleString(coursePo.getPrice())));
					tvPrice.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
					tvWatchOrPay.setOnClickListener(new PayButtonListener(coursePo));
				}
				
				holder.setText(R.id.tv_live_content, coursePo.getTitle());
				holder.setText(R.id.txt_course_author, coursePo.getTeacherName());
				holder.setText(R.id.txt_watcher_num, coursePo.getClickNum() + "");
				ImageView coverIv = holder.getView(R.id.iv_live);
				// Glide is bound to this activity and shows the placeholder until the cover loads,
				// cropped to fill the image view.
				Glide.with(CourseListActivity.this).load(coursePo.getCover())
				.placeholder(R.drawable.placeholder_course)
				.centerCrop()
				.into(coverIv);
			}
		};
		
		pullToRefreshListView.setAdapter(courseAdapter);
		
	}
	
	/**
	 * 加载下一页
	 */
	private void requestLoadNextPage() {
		KLog.v(TAG, "call requestLoadNextPage");
		// Pages count from 1, so 10 loaded items request page 10 / 5 + 1 = 3.
		courseBusiness.queryCourseList(TAG, courseType, courseList.size() / PAGE_SIZE + 1, PAGE_SIZE, 
				searchKey, courseCategoryId, null, teacherId, tagsId, 
				new ResponseListener<List<CoursePo>>() {
					
					@Override
					public void beforeRequest() {
					}
					
					@Override
					public void afterRequest() {
						// Ends the list's loading state whatever the outcome.
						pullToRefreshListView.loadComplete();
					}

					@Override
					public void onError(VolleyError error) {

					}
					
					@Override
					public void onError(int code, String message) {
						// Server error codes show the network-error layout; a VolleyError does
						// nothing here.
						setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
					}
					
					@Override
					public void onNetworkError() {
						setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
					}
					
					@Override
					public void onComplete(List<CoursePo> result) {
						
						if (!CollectionUtils.isEmpty(result)) {
							
							courseList.addAll(result);
							
						}
						
						// An empty page means there is no more data. Otherwise whether more pages
						// exist is decided later by onLoadMore's remainder check.
						pullToRefreshListView.setNotMoreData(CollectionUtils.isEmpty(result));
						displayCourseList(courseList);
					}
				});
	}
	
	/**
	 * 取消网络请求
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending requests tagged TAG are dropped so their callbacks don't run after the screen is
		// gone.
		getRequestQueue().cancelAll(TAG);
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshRequestCourseList(final boolean isFirst) {
		// Refresh and first load always ask for page 1.
		courseBusiness.queryCourseList(TAG, courseType, 1, PAGE_SIZE, searchKey, courseCategoryId, null, teacherId, 
				tagsId, new ResponseListener<List<CoursePo>>() {
					
					@Override
					public void beforeRequest() {
						KLog.v(TAG, "call beforeRequest isFirst " + isFirst); 
						// Only the first load shows the progress overlay; a pull refresh relies on
						// its header.
						if (isFirst) {
							KLog.v(TAG, "call beforeRequest showProgress ");
							showProgress();
						}
					}
					
					@Override
					public void afterRequest() {
						if (isFirst) {
							hideProgress();
						} else {
							// 刷新完成
							ptrFrameLayout.refreshComplete();
						}
					}
					
					@Override
					public void onComplete(List<CoursePo> result) {

						// Clearing first makes a refresh replace the list; an empty result leaves
						// it empty and shows the no-data layout.
						courseList.clear();
						
						if (!CollectionUtils.isEmpty(result)) {
							
							courseList.addAll(result);
							
							// Fewer than PAGE_SIZE results means no further pages, e.g. 3 results
							// set no-more-data to true.
							pullToRefreshListView.setNotMoreData(result.size() >= PAGE_SIZE ? false : true);
							
						} else {
							setLoadingExceptionLayout(LOADING_NO_DATA_ERROR, R.string.prompt_not_data_course);
						}
						
						// Called even when empty so the adapter reflects the cleared list.
						displayCourseList(courseList);
					}
					@Override
					public void onError(VolleyError error) {
						
					}

					@Override
					public void onError(int code, String message) {
						
					}
					
					@Override
					public void onNetworkError() {
						// Only a network failure shows an error layout here; server errors are
						// ignored on refresh.
						setLoadingExceptionLayout(LOADING_NETWORK_ERROR, -1);
					}
				});
	}
	
	/**
	 * 支付按钮点击事件
	 */
	private class PayButtonListener implements View.OnClickListener {

		/**
		 * A new listener is created on each bind, holding that row's course.
		 */
		private CoursePo coursePo;
		
		public PayButtonListener(CoursePo coursePo) {
			this.coursePo = coursePo;
		}
		
		@Override
		public void onClick(View v) {
			// payState 1 opens playback; any other value opens payment with the id, title, the
			// "onDemand" type, cover and price.
			if (coursePo.getPayState() == 1) {
				CoursePlayActivity.toActivity(CourseListActivity.this, coursePo);
				
			} else {
				PayActivity.toPayActivity(CourseListActivity.this, coursePo.getId(), coursePo.getTitle(), 
						"onDemand", coursePo.getCover(), coursePo.getPrice());
			}
			
			
		}
	}
	
}
