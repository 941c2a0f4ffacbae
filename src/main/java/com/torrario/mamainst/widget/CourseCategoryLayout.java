/*
 * Shows one course category title with a grid of its child categories and a progress bar for
 * loading them. The caller drives a state sequence: setCourseCategory sets INIT,
 * setRequestChildCategoryStart sets REQUEST_CHILD_START and shows the progress bar, and
 * setChildCategoryList or setRequestChildCategoryComplete sets REQUEST_CHILD_END and hides it.
 * Each step notifies the state listener with the new value. The order isn't enforced, so any step
 * may be called at any time.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.data.CourseCategoryPo;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.util.List;

public class CourseCategoryLayout extends RelativeLayout{

    private static final String TAG = CourseCategoryLayout.class.getSimpleName();
    private Context context;

    // 已绑定类别，尚未请求子类别
    public static final int STATE_CATEGORY_INIT = 0x00;
    // 开始请求 子类的状态
    public static final int STATE_CATEGORY_REQUEST_CHILD_START = 0x01;
    // 请求子类别数据成功
    public static final int STATE_CATEGORY_REQUEST_CHILD_END = 0x02;

    /**
     * -1 until a non-null category is bound.
     */
    private int mState = -1;

    private TextView tvCategory;
    private GridView gridView;
    private OnStateChangeListener onStateChangeListener;
    private CourseCategoryPo mCourseCategory;

    private ProgressBar progressBar;

    public CourseCategoryLayout(Context context) {
        super(context);
        initView(context);
    }

    public CourseCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CourseCategoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        inflate(context, R.layout.widget_hd_course_category_layout, this);
        tvCategory = ((TextView) findViewById(R.id.tv_category));
        gridView = ((GridView) findViewById(R.id.gridView));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));

        progressBar.setVisibility(GONE);
    }

    public void setCourseCategory(CourseCategoryPo courseCategory) {
        mCourseCategory = courseCategory;
        // A null category clears the stored one but leaves the title, state and progress bar
        // unchanged, and sends no notification.
        if(courseCategory != null) {
            setCategoryText(mCourseCategory.getTitle());
            mState = STATE_CATEGORY_INIT;
            stateNotify();
        }
    }

    public void setRequestChildCategoryStart() {
        mState = STATE_CATEGORY_REQUEST_CHILD_START;
        progressBar.setVisibility(VISIBLE);
        stateNotify();
    }

    public void setRequestChildCategoryComplete() {
        mState = STATE_CATEGORY_REQUEST_CHILD_END;
        progressBar.setVisibility(GONE);
        stateNotify();
    }

    private void stateNotify() {
        if(onStateChangeListener != null) {
            onStateChangeListener.stateChange(mState);
        }
    }

    private void setCategoryText(String categoryText) {
        tvCategory.setText(categoryText);
    }

    public void setChildCategoryList(List<CourseCategoryPo> categoryPos) {
        // Completion comes first, so the listener sees REQUEST_CHILD_END before the grid is
        // filled.
        setRequestChildCategoryComplete();

        // Each call builds a new adapter over the given list, replacing any earlier grid contents.
        gridView.setAdapter(new CommonAdapter<CourseCategoryPo>(context, R.layout.item_course_category, categoryPos) {
            @Override
            public void convert(ViewHolder holder, CourseCategoryPo bean) {
                // Each grid cell shows only the child category's title.
                holder.setText(R.id.txt_child_category, bean.getTitle());
            }
        });

    }

    /**
     * A listener set later gets no replay of the current state, only later changes.
     */
    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void stateChange(int state);
    }
}
