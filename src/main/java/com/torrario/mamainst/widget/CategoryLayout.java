/*
 * Builds a section block with a category title, a right-hand "more" text, a "see more" strip and a
 * RecyclerView for content, all inflated from one layout. The attribute constructor reads the
 * title text and icon, the more text, three spacer heights and the visibility of each part, then
 * applies them. The more text and the see-more strip both report to one OnMoreViewClickListener
 * with this layout as argument, so the callback can't tell which one was tapped. The one-argument
 * constructor inflates nothing, leaving the views null; the RecyclerView helpers check
 * contentRecyclerView for null.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.Space;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;

/**
 * 顶部Item View
 */
public class CategoryLayout extends RelativeLayout implements View.OnClickListener{

	/**
	 * Used as raw pixels when the attribute is missing, since getDimension returns the default
	 * unconverted; at density 3, 15px is 5dp.
	 */
	private static final int DEFAULT_PADDING_TOP = 15;
	private static final int DEFAULT_PADDING_TITLE_CONTENT_SPACE = 15;
	private static final int DEFAULT_PADDING_BOTTOM = 15;


	private RecyclerView contentRecyclerView;
	private TextView tvCategory;
	private LinearLayout llSeeMore;
	private TextView tvRightMore;
	
	private OnMoreViewClickListener onMoreViewClick;
	
	public CategoryLayout(Context context) {
		super(context);
	}

	public CategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Obtained before inflation but read only afterward, and recycled once every value is
		// taken.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CategoryLayout);
		inflate(context, R.layout.widget_hd_category_layout, this);

		tvCategory = (TextView) findViewById(R.id.tv_category);
		llSeeMore = (LinearLayout) findViewById(R.id.ll_see_more);
		tvRightMore = (TextView) findViewById(R.id.tv_right_more);

		contentRecyclerView = (RecyclerView) findViewById(R.id.contentRecyclerView);

		// 顶部空间高度
		float paddingTop = ta.getDimension(R.styleable.CategoryLayout_categoryPaddingTop, DEFAULT_PADDING_TOP);
		// 中间间隔的高度
		float paddingTitleContentSpace = ta.getDimension(R.styleable.CategoryLayout_categoryPaddingTitleContent, DEFAULT_PADDING_TITLE_CONTENT_SPACE);
		// 底部空间高度
		float paddingBottom = ta.getDimension(R.styleable.CategoryLayout_categoryPaddingBottom, DEFAULT_PADDING_BOTTOM);

		Space topSpace = (Space) findViewById(R.id.top_space);
		Space titleContentSpace = (Space) findViewById(R.id.title_content_space);
		Space bottomSpace = (Space) findViewById(R.id.bottom_space);
		
		// Sets heights on the inflated params before the first layout pass; the float is
		// truncated, so 22.5px becomes 22.
		topSpace.getLayoutParams().height = (int)paddingTop;
		bottomSpace.getLayoutParams().height = (int)paddingBottom;
		titleContentSpace.getLayoutParams().height = (int)paddingTitleContentSpace;
		
		String categoryText = ta.getString(R.styleable.CategoryLayout_categoryText);
		String moreText = ta.getString(R.styleable.CategoryLayout_moreText);
		
		if(!TextUtils.isEmpty(categoryText)) {
			tvCategory.setText(categoryText);
		}
		// 左侧图标
		Drawable leftDrawable = ta.getDrawable(R.styleable.CategoryLayout_categoryDrawable);
		if(leftDrawable != null) {
			// The icon goes on the left at its intrinsic size, leaving the other three sides
			// empty.
			tvCategory.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null,null,null);
		}

		if(!TextUtils.isEmpty(moreText)) {
			tvRightMore.setText(moreText);
		}

		tvRightMore.setOnClickListener(this);
		llSeeMore.setOnClickListener(this);

		// 各子视图的显示与隐藏
		boolean catVisibility = ta.getBoolean(R.styleable.CategoryLayout_categoryVisibility, true);
		boolean moreVisibility = ta.getBoolean(R.styleable.CategoryLayout_moreVisibility, true);
		boolean downSeeMoreVisibility = ta.getBoolean(R.styleable.CategoryLayout_downSeeMoreVisibility, true);

		if(!catVisibility) {
			tvCategory.setVisibility(GONE);
		}
		if(!moreVisibility) {
			tvRightMore.setVisibility(GONE);
		}
		if(!downSeeMoreVisibility) {
			llSeeMore.setVisibility(GONE);
		}

		ta.recycle();
	}

	public RecyclerView getContentRecyclerView() {
		return contentRecyclerView;
	}

	public void setOnMoreViewClickListener(OnMoreViewClickListener onMoreViewClick) {
		this.onMoreViewClick = onMoreViewClick;
	}

	/**
	 * A null adapter is passed through to the RecyclerView, whereas null layout managers and
	 * decorations below are ignored.
	 */
	public void setAdapter(RecyclerView.Adapter adapter) {
		if (contentRecyclerView != null) {
			contentRecyclerView.setAdapter(adapter);
		}
	}

	public void setLayoutManager(RecyclerView.LayoutManager layout) {
		if (layout != null && contentRecyclerView != null) {
			contentRecyclerView.setLayoutManager(layout);
		}
	}

	public void addItemDecoration(RecyclerView.ItemDecoration decor) {
		if (decor != null && contentRecyclerView != null) {
			contentRecyclerView.addItemDecoration(decor);
		}
	}

	@Override
	public void onClick(View v) {
		// Both ids lead to the same callback, each passing this whole layout rather than the
		// tapped child.
		switch (v.getId()) {
		// 右侧更多
		case R.id.tv_right_more:
			if(onMoreViewClick != null)
				onMoreViewClick.onClickMore(CategoryLayout.this);
			break;
		//点击向下的视图
		case R.id.ll_see_more:
			if(onMoreViewClick != null)
				onMoreViewClick.onClickMore(CategoryLayout.this);
			break;
		default:
			break;
		}
		
	}
	
	public interface OnMoreViewClickListener {
		void onClickMore(View v);
	}
}
