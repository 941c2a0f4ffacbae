/*
 * Shows one teacher's profile and a paged list of that teacher's courses, and lets a user with a
 * stored token toggle following the teacher. onCreate reads the teacher id from the launch intent
 * and sends two Volley GET requests. One request fills the header views with the profile, and the
 * other loads the first page of courses and builds the list adapter. Reaching the end of the list
 * appends further pages, and tapping a course row opens playback. Every request is tagged with TAG
 * so that onDestroy can cancel any that are still pending.
 */
package com.torrario.mamainst.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CoursePo;
import com.torrario.mamainst.data.TeacherPo;
import com.torrario.mamainst.http.DomainConstant;
import com.torrario.mamainst.http.HdGetRequest;
import com.torrario.mamainst.http.ParseUtils;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.CourseUtils;
import com.torrario.mamainst.utils.ImageLoader;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.torrario.mamainst.widget.RefreshListView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.socks.library.KLog;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own listener for scrolling, load-more, row clicks, title bar clicks and the
 * follow button; the title bar callback does nothing.
 */
public class TeacherDetailActivity extends BaseActivity
											implements
											     AbsListView.OnScrollListener,
											     HdTitleBar.OnTitleBarClick,
											     RefreshListView.OnLoadMoreListener,
											     AdapterView.OnItemClickListener,
											     View.OnClickListener {

	/**
	 * Set on every request sent from here, so a single cancelAll(TAG) in onDestroy drops them all.
	 */
	private static final String TAG = "TeacherDetailActivity";
	/**
	 * The id travels as a String even though the launcher takes a long.
	 */
	private static final String KEY_TEACHER_ID = "key_teacher_id";
	/**
	 * Page size for both the first-page refresh and each load-more request.
	 */
	private static final int PAGE_SIZE = 10;

	/**
	 * initView looks up R.id.lv_teacher three times, so this field, courseListView and lvTeacher
	 * all refer to the same list.
	 */
	private RefreshListView pullToRefreshListView;
	private ListView courseListView;
	private LinearLayout tvTitle;
	/**
	 * Besides showing the count, its text is read back and changed by one in displayIfFollow.
	 */
	private TextView ivTeacherLikeNum;
	private TextView tvTeacher, tvTeacherMame;
	private RelativeLayout rlTeacher;
	private ExpandableTextView ivTeacherIntro;
	private ImageView ivTeacherCover, ivTeacherIslike;
	private CommonAdapter<CoursePo> courseAdapter;

	private TeacherPo teacherPo;
	private ListView lvTeacher;

	private List<CoursePo> dataList;
	/**
	 * Backing data for the adapter: the first-page response replaces it and load-more appends to
	 * it; row position minus two indexes into it.
	 */
	private List<CoursePo> courseList = new ArrayList<CoursePo>();
	private List<CoursePo> coursePoList = new ArrayList<CoursePo>();

	private String teacherId;
	private String courseType = "teacher";
	/**
	 * Counts pages loaded after the first one; the next load-more asks for pageNum + 2, e.g. 0
	 * gives page 2 and after a success 1 gives page 3.
	 */
	private int pageNum = 0;
	private boolean flag = true;

	public static void toTeacherDetailActivity(Context context, long teacherId) {
		Intent intent = new Intent(context, TeacherDetailActivity.class);
		// A teacherId of 42 becomes the extra "42", which onCreate reads back with getStringExtra.
		intent.putExtra(KEY_TEACHER_ID, teacherId + "");
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			teacherId = intent.getStringExtra(KEY_TEACHER_ID);
		}
		// Views must be bound in initView before setListener attaches to them; both requests are
		// sent here, and Volley delivers their responses on the main thread only after onCreate
		// returns.
		setContentView(R.layout.activity_teacher_details);
		initView();
		setListener();
		requestTeacherData();
		refreshRequestCourseList(true);
		initData();
	}

	private void initView() {
		lvTeacher = (ListView) findViewById(R.id.lv_teacher);
		tvTeacher = (TextView) findViewById(R.id.tv_teacher_shadow);
		courseListView = (ListView) findViewById(R.id.lv_teacher);

		pullToRefreshListView = (RefreshListView) findViewById(R.id.lv_teacher);
		View footerView = View.inflate(this, R.layout.listview_footer, null);
		pullToRefreshListView.setFooterView(footerView);

		View viewTeacherTitle = LayoutInflater.from(this).inflate(R.layout.activity_teacher_details_title, null);
		rlTeacher = (RelativeLayout) viewTeacherTitle.findViewById(R.id.rl_teacher_title);
		ivTeacherCover = (ImageView) viewTeacherTitle.findViewById(R.id.iv_teacher_cover);
		tvTeacherMame = (TextView) viewTeacherTitle.findViewById(R.id.tv_teacher_name);
		ivTeacherLikeNum = (TextView) viewTeacherTitle.findViewById(R.id.iv_teacher_likenum);
		ivTeacherIntro = (ExpandableTextView) viewTeacherTitle.findViewById(R.id.expand_text_view);
		ivTeacherIslike = (ImageView) viewTeacherTitle.findViewById(R.id.iv_teacher_follow);

		View viewTeacherItem = LayoutInflater.from(this).inflate(R.layout.item_teacher_details_title, null);
		tvTitle = (LinearLayout) viewTeacherItem.findViewById(R.id.tv_title);

		// Added before displayCourseList sets the adapter; these two headers take list positions 0
		// and 1, which onItemClick skips.
		lvTeacher.addHeaderView(viewTeacherTitle);
		lvTeacher.addHeaderView(viewTeacherItem);
		// This replaces the list's scroll listener with the activity, which forwards each event
		// back to RefreshListView's own onScroll methods.
		lvTeacher.setOnScrollListener(this);
	}

	/**
	 * Runs only after a successful profile response.
	 */
	private void displayTeacherInfo() {
		if (teacherPo != null) {
			tvTeacherMame.setText(teacherPo.getName());
			ivTeacherIntro.setText(teacherPo.getIntro());
			ImageLoader.loadCircleImage(this, ivTeacherCover, R.drawable.icon_default_avatar, teacherPo.getCover());
			// Runs before the count is written: if the count view is still empty, it only sets the
			// icon and skips the toast and the ±1 adjustment, and the server's likeNum then fills
			// the text.
			displayIfFollow(teacherPo);
			ivTeacherLikeNum.setText(teacherPo.getLikeNum() + "");
		}
	}

	/**
	 * Sets the follow icon from isLike. When the count text is non-empty, it also shows a toast
	 * and moves the count one step toward the new state, e.g. "12" becomes "13" after following
	 * and "11" after unfollowing. The catch swallows a parse failure, which leaves the count
	 * unchanged after the icon and toast have already been applied.
	 */
	private void displayIfFollow(TeacherPo teacherPo) {
		if (teacherPo != null) {
			try {
				if (teacherPo.isLike()) {
					ivTeacherIslike.setBackgroundResource(R.drawable.icon_mentor_focus_like);
					if (!TextUtils.isEmpty(ivTeacherLikeNum.getText().toString().trim())) {
						Toast.makeText(this, R.string.tracher_like_yes, Toast.LENGTH_SHORT).show();
						int likeNumber = Integer.parseInt(ivTeacherLikeNum.getText().toString().trim()) + 1;
						ivTeacherLikeNum.setText(likeNumber + "");
					}
				} else {
					ivTeacherIslike.setBackgroundResource(R.drawable.icon_teacher_focus_follow);
					if (!TextUtils.isEmpty(ivTeacherLikeNum.getText().toString().trim())) {
						Toast.makeText(this, R.string.tracher_like_no, Toast.LENGTH_SHORT).show();
						int likeNumber = Integer.parseInt(ivTeacherLikeNum.getText().toString().trim()) - 1;
						ivTeacherLikeNum.setText(likeNumber + "");
					}
				}
			} catch (Exception e) {
			}
		}
	}

	private void setListener() {
		// Tapping the title area of the profile header closes the screen.
		rlTeacher.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnLoadMoreListener(this);
		ivTeacherIslike.setOnClickListener(this);
	}

	private void initData() {
	}

	/**
	 * Uses the stored token and the teacher id; a non-success response leaves teacherPo null, and
	 * the follow button then stays inert. On a network error it only logs and calls loadComplete.
	 */
	private void requestTeacherData() {

		String url = DomainConstant.DOMAIN_NAME + "v1/401";

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Preference.getString("token"));
		params.put("teacherId", teacherId);
		Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (ParseUtils.isRequestSuccess(response)) {
					String dataString = ParseUtils.parseDataJsonString(response);
					Gson gson = new Gson();
					teacherPo = gson.fromJson(dataString, TeacherPo.class);
					displayTeacherInfo();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley does not deliver responses for cancelled requests, so no callback touches this
		// activity's views after destroy.
		getRequestQueue().cancelAll(TAG);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwarded because the activity, not RefreshListView, is the list's registered scroll
		// listener.
		pullToRefreshListView.onScrollStateChanged(view, scrollState);
	}

	@Override
	@SuppressLint("NewApi")
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		pullToRefreshListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// tvTitle is the second header. The shadow title tvTeacher stays hidden while tvTitle sits
		// below the list top and the profile header is still the first visible row. Otherwise it
		// shows, e.g. titleTop 0 with firstVisibleItem 0 makes it visible.
		int titleTop = tvTitle.getTop();
		if (titleTop > 0 && firstVisibleItem < 1) {
			tvTeacher.setVisibility(View.INVISIBLE);
		} else {
			tvTeacher.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the first two rows are the header views
		if (position != 0 && position != 1) {
			// Position 2 maps to courseList index 0.
			CoursePlayActivity.toActivity(this, courseList.get(position - 2));
		}
	}

	@Override
	public void onLoadMore() {
		requestLoadNextPage();
	}

	private void requestLoadNextPage() {
		// Same endpoint and parameters as the first-page refresh, differing only in pageNum.
		String url = DomainConstant.DOMAIN_NAME + "v1/200";

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", courseType);
		params.put("teacherId", teacherId);
		params.put("pageNum", (pageNum + 2) + "");
		params.put("pageSize", PAGE_SIZE + "");
		Request<JSONObject> request = new HdGetRequest(url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Called before parsing so the list leaves its loading state whether the page is
				// full, empty or unsuccessful.
				pullToRefreshListView.loadComplete();
				if (ParseUtils.isRequestSuccess(response)) {
					String dataString = ParseUtils.parseDataJsonString(response);
					Gson gson = new Gson();
					List<CoursePo> list = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
					}.getType());
					if (!CollectionUtils.isEmpty(list)) {
						// Appends to courseList, the list handed to the adapter in
						// displayCourseList, and then notifies it instead of building a new
						// adapter.
						courseList.addAll(list);
						courseAdapter.notifyDataSetChanged();
						// pageNum advances only for a non-empty page, so an empty page is asked
						// for again on the next load-more.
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

	@Override
	public void onTitleBarClick(int position) {

	}

	/**
	 * 展示课程列表
	 */
	private void displayCourseList(List<CoursePo> courseList) {
		// The course section header stays hidden until a first page arrives.
		tvTitle.setVisibility(View.VISIBLE);
		// Each refresh builds a new adapter over the given list and sets it on the view.
		courseAdapter = new CommonAdapter<CoursePo>(this, R.layout.activity_teacher_details_item, courseList) {

			@Override
			public void convert(ViewHolder holder, CoursePo coursePo) {
				TextView tvPrice = holder.getView(R.id.tv_live_price);
				// A price of zero or less shows the free text in the font_60b41c colour; a
				// positive price goes through CourseUtils.getDoubleString into the rmb_price_text
				// format.
				if (coursePo.getPrice() <= 0) {
					tvPrice.setText(getResources().getString(R.string.free_text));
					tvPrice.setTextColor(getResources().getColor(R.color.font_60b41c));
				} else {
					String formatString = getResources().getString(R.string.rmb_price_text);
					tvPrice.setText(String.format(formatString, CourseUtils.getDoubleString(coursePo.getPrice())));
					tvPrice.setTextColor(getResources().getColor(R.color.colorPrimaryStyle));
				}
				holder.setText(R.id.tv_live_name, coursePo.getTeacherName());
				holder.setText(R.id.tv_live_number, coursePo.getClickNum() + "");
				holder.setText(R.id.tv_live_content, coursePo.getTitle());

				ImageView coverIv = holder.getView(R.id.iv_live);
				Glide.with(TeacherDetailActivity.this).load(coursePo.getCover())
						.placeholder(R.drawable.placeholder_course).centerCrop().into(coverIv);
			}
		};
		pullToRefreshListView.setAdapter(courseAdapter);
	}

	/**
	 * 刷新课程列表
	 * 
	 * @param isFirst
	 *            是第一页的话，显示加载等待框
	 */
	private void refreshRequestCourseList(final boolean isFirst) {
		if (isFirst) {
			// The progress dialog is tied to isFirst, and both callbacks hide it under the same
			// condition, so this request never leaves it open.
			showProgress();
		}
		Map<String, String> params = new HashMap<String, String>();

		params.put("type", courseType);
		params.put("teacherId", teacherId);
		// A refresh always restarts from page 1, whatever load-more has already fetched.
		params.put("pageNum", "1");
		params.put("pageSize", PAGE_SIZE + "");

		HdGetRequest request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/200", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isFirst) {
							hideProgress();
						}
						if (ParseUtils.isRequestSuccess(response)) {
							// Reset so the next load-more asks for page 2.
							pageNum = 0;
							String dataString = ParseUtils.parseDataJsonString(response);
							Gson gson = new Gson();
							// Replaces the list object, so later load-more appends and row clicks
							// work on this new list.
							courseList = gson.fromJson(dataString, new TypeToken<List<CoursePo>>() {
							}.getType());
							displayCourseList(courseList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						KLog.w("VolleyError:" + error);
						if (isFirst) {
							hideProgress();
						}
					}
				});
		request.setTag(TAG);
		getRequestQueue().add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_teacher_follow:
			// With no stored token, a login prompt replaces the follow request: its callback
			// dismisses the dialog on position -1 and opens LoginActivity for any other position.
			if (TextUtils.isEmpty(Preference.getString("token"))) {
				String loginMsg = getResources().getString(R.string.comment_attention_login_remind_content);
				String cancelString = getResources().getString(R.string.cancel_text);
				String confirmString = getResources().getString(R.string.confirm_text);
				String dialogTitle = getResources().getString(R.string.login_dialog_title);

				AlertView mAlertViewExt = new AlertView(dialogTitle, loginMsg, cancelString, null,
						new String[] { confirmString }, this, AlertView.Style.Alert, new OnItemClickListener() {

							@Override
							public void onItemClick(Object o, int position) {
								if (position == -1) {
									((AlertView) o).dismiss();
								} else {
									Intent intent = new Intent(TeacherDetailActivity.this, LoginActivity.class);
									startActivity(intent);
								}

							}
						});
				mAlertViewExt.show();
			} else if (teacherPo != null) { // the follow mark shows once the teacher is here
				followTeacher();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sends only the token and idolId, with no follow or unfollow flag. The server response
	 * decides success, and a network error is only printed.
	 */
	private void followTeacher() {

		Map<String, String> params = new HashMap<String, String>();
		params.put("token", Preference.getToken());
		params.put("idolId", teacherId + "");

		Request<JSONObject> request = new HdGetRequest(DomainConstant.DOMAIN_NAME + "v1/402", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (ParseUtils.isRequestSuccess(response)) {
							// Toggles the local state after success, and displayIfFollow then
							// updates the icon, toast and count to match.
							teacherPo.setLike(teacherPo.isLike() ? false : true);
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
		getRequestQueue().add(request);
	}
}
