/*
 * Shows a course's chapters as a two-level list that stays expanded, where each lesson row can be
 * ticked for download, with a select-all button and a download button that only closes the screen.
 * The chapter list arrives as a parcelable extra, and the adapter reads that same list, so the
 * checked flag stored on each child CourseChapterPo is what every row redraws from.
 * checkedDownloadNum counts ticked rows, and totalCourseNum is summed on the first select-all tap;
 * comparing the two decides whether select-all ticks or clears everything. Chapter clicks are
 * consumed so groups cannot collapse.
 */
package com.torrario.mamainst.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CourseChapterPo;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.widget.HdTitleBar;

import java.util.ArrayList;
import java.util.List;

public class CourseDownloadActivity extends BaseActivity implements View.OnClickListener, HdTitleBar.OnTitleBarClick {
	
	private HdTitleBar hdTitleBar;
	private TextView downloadTextView, selectAllTextView;
	private ProgressBar diskSpaceProgressBar;
	
	private MyCourseChapterAdapter expandableListAdapter;
	private ExpandableListView expandableListView;
	private ArrayList<CourseChapterPo> courseChapterList;
	
	/**
	 * The list travels under the key "courseList", which initData reads back, so both keys must
	 * stay identical.
	 */
	public static void startDownloadActivity(Context context, ArrayList<CourseChapterPo> courseChapterList) {
		Intent intent = new Intent(context, CourseDownloadActivity.class);
		intent.putParcelableArrayListExtra("courseList", courseChapterList);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_course_download);
		
		// initView must run first because initData attaches the adapter and listeners to
		// expandableListView.
		initView();
		
		initData();
	}
	
	private void initData() {
		// A missing extra yields null here; the adapter then reports zero groups.
		courseChapterList = getIntent().getParcelableArrayListExtra("courseList");
		expandableListAdapter = new MyCourseChapterAdapter();
		expandableListAdapter.setCourseChapterList(courseChapterList);
		
		expandableListView.setAdapter(expandableListAdapter);
		
		// Every group is expanded once after the adapter is set, and the group listener below
		// stops any later collapse.
		for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
			expandableListView.expandGroup(i);
		}
		// 刷新
		expandableListAdapter.notifyDataSetChanged();
		
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click so the list never toggles the chapter open or
				// closed.
				return true;
			}
		});
		
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				
				// The tapped row's icon is updated in place instead of waiting for a full redraw;
				// v is the row built by getChildView, so it holds this image.
				ImageView imageView = (ImageView) v.findViewById(R.id.iv_download_checked_state);
				CourseChapterPo courseChapter = courseChapterList.get(groupPosition);
				changeCheckedState(imageView, courseChapter, childPosition);
				
				// Returning false reports the click as unhandled.
				return false;
			}

		});
	}
	
	/**
	 * Raised or lowered by changeCheckedState and reset by select-all; it matters only when
	 * compared with totalCourseNum.
	 */
	private int checkedDownloadNum;
	
	/**
	 * Flips the child's flag, then sets the icon and counter to match, e.g. with 2 of 5 ticked,
	 * tapping an unticked lesson makes the count 3.
	 */
	private void changeCheckedState(ImageView imageView, CourseChapterPo courseChapter, int position) {
		
		CourseChapterPo courseInfo = courseChapter.getChildChapterList().get(position);
		
		courseInfo.setChecked(!courseInfo.isChecked());
		
		if (courseInfo.isChecked()) {
			imageView.setBackgroundResource(R.drawable.checkbox_selected);
			checkedDownloadNum++;
			
		} else {
			imageView.setBackgroundResource(R.drawable.checkbox_no_selected);
			checkedDownloadNum--;
		}
	}
	
	/**
	 * Looks up the views and registers this activity as the listener for the title bar and both
	 * text buttons.
	 */
	private void initView() {
		hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
		expandableListView = (ExpandableListView) findViewById(R.id.listView);
		downloadTextView = (TextView) findViewById(R.id.txt_download);
		selectAllTextView = (TextView) findViewById(R.id.txt_select_all);
		diskSpaceProgressBar = (ProgressBar) findViewById(R.id.pb_disk_space);
		
		hdTitleBar.setOnTitleBarClick(this);
		downloadTextView.setOnClickListener(this);
		selectAllTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			/** 全选 */
			case R.id.txt_select_all:
				// The total is summed only once, on the first select-all tap, skipping chapters
				// whose child list is empty; chapters with 3, 0 and 2 lessons give 5.
				if (totalCourseNum == 0) {
					for (int i = 0; i < courseChapterList.size(); i++) {
						
						if (!CollectionUtils.isEmpty(courseChapterList.get(i).getChildChapterList())) {
							totalCourseNum += courseChapterList.get(i).getChildChapterList().size();
						}
					}
				}
				
				// With 5 lessons and 3 ticked this is false, so everything gets ticked and the
				// count becomes 5; a second tap finds 5 == 5 and clears all, setting the count to
				// 0.
				boolean isCancelSelectAll = totalCourseNum == checkedDownloadNum;
				
				for (int i = 0; i < courseChapterList.size(); i++) {
					CourseChapterPo courseChapter = courseChapterList.get(i);
					List<CourseChapterPo> courseInfoList = courseChapter.getChildChapterList();
					
					if (!CollectionUtils.isEmpty(courseInfoList)) {
						
						for (int j = 0; j < courseInfoList.size(); j++) {
							
							if (isCancelSelectAll) {
								courseInfoList.get(j).setChecked(false);
								
							} else {
								courseInfoList.get(j).setChecked(true);
								
							}
						}
					}
				}
				
				checkedDownloadNum = !isCancelSelectAll ? totalCourseNum : 0;
				
				// Rows then redraw their icons from the flags in getChildView.
				expandableListAdapter.notifyDataSetChanged();
				
				break;
			/** 开始下载 */
			case R.id.txt_download:
				
				// The download button only closes the screen.
				finish();
				break;
		}
	}
	
	/** 课程数量 */
	private int totalCourseNum = 0;

	@Override
	public void onTitleBarClick(int position) {
		switch (position) {
			// Only position -1 is handled; any other position is ignored.
			case -1:
				// 返回
				finish();
				break;
		}
	}
	
	/**
	 * Holds the same list object as the activity, so flags changed by clicks or select-all show on
	 * the next redraw.
	 */
	class MyCourseChapterAdapter extends BaseExpandableListAdapter {

		private List<CourseChapterPo> courseChapterList;
		
	    public void setCourseChapterList(List<CourseChapterPo> courseChapterList) {
			this.courseChapterList = courseChapterList;
		}
	    
		@Override
		public int getGroupCount() {
			// 父数组长度
			return courseChapterList == null ? 0 : courseChapterList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// 从数组中取到当前父数组所对应的所有子数组
			CourseChapterPo courseChapter = courseChapterList.get(groupPosition);
			List<CourseChapterPo> list = courseChapter.getChildChapterList();

			return list == null ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// 拿到父数组对象
			return courseChapterList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// 拿到某个父数组中的某个子数组对象
			CourseChapterPo courseChapter = courseChapterList.get(groupPosition);
			List<CourseChapterPo> list = courseChapter.getChildChapterList();

			// No null check is needed here, since getChildrenCount returns 0 for a null child list
			// and the list asks for no children then.
			return list.get(childPosition);
		}

		/**
		 * Ids are the positions themselves.
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// 父数组id
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// 子数组id
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A recycled convertView is reused; a new row is inflated only when none is given.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// 取得转化后的View
				convertView = inflater.inflate(R.layout.item_course_chapter_parent, null);
			}

			CourseChapterPo courseChapter = courseChapterList.get(groupPosition);
			TextView tvChapterTitle = (TextView) convertView.findViewById(R.id.txt_chapter_title);
			tvChapterTitle.setText(courseChapter.getTitle());

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// 取得转化后的View
				convertView = inflater.inflate(R.layout.item_course_chapter_child_download, null);
			}

			CourseChapterPo courseChapter = courseChapterList.get(groupPosition);
			List<CourseChapterPo> list = courseChapter.getChildChapterList();
			CourseChapterPo courseInfo = list.get(childPosition);
			
			TextView tvChildTitle = (TextView) convertView.findViewById(R.id.txt_chapter_child_course_title);
			TextView tvChildLength = (TextView) convertView.findViewById(R.id.txt_chapter_child_course_length);
			ImageView ivCheckState = (ImageView) convertView.findViewById(R.id.iv_download_checked_state);
			
			// The icon is always reset from the flag because a recycled row may still show another
			// lesson's state.
			if (courseInfo.isChecked()) {
				ivCheckState.setBackgroundResource(R.drawable.checkbox_selected);
				
			} else {
				ivCheckState.setBackgroundResource(R.drawable.checkbox_no_selected);
			}
			// Making the image non-clickable lets the tap fall through to the row, so onChildClick
			// fires.
			ivCheckState.setClickable(false);
			tvChildTitle.setText(courseInfo.getTitle());
			tvChildLength.setText(courseInfo.getLength());
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true keeps child rows enabled so taps reach the child click listener.
			return true;
		}
	}
}
