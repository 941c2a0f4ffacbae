/*
 * Menu screen with two rows: one opens MyCourseActivity and the other opens MyActivityActivity.
 * Both rows and the title bar send their clicks to onClick, which dispatches on the view id. The
 * title bar's own listener finishes the activity on position -1.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrario.mamainst.R;
import com.torrario.mamainst.widget.HdTitleBar;

public class MyCollectionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout myCourse;
    private RelativeLayout myActive;

    private HdTitleBar hdTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initView();
        setListener();
    }

    private void setListener() {
        myCourse.setOnClickListener(this);
        myActive.setOnClickListener(this);
        // Clicks on the title bar view also reach onClick, but its id matches neither case there,
        // so they do nothing.
        hdTitleBar.setOnClickListener(this);
        hdTitleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int position) {
                switch (position){
                    case -1:
                        finish();
                        break;
                }
            }
        });
    }

    private void initView() {
        hdTitleBar = (HdTitleBar) findViewById(R.id.title_bar);
        myCourse = (RelativeLayout) findViewById(R.id.my_course_layout);
        myActive = (RelativeLayout) findViewById(R.id.my_active_layout);
    }

    @Override
    public void onClick(View view) {
        Intent myIntent ;
        // Each row starts its screen without extras and leaves this screen on the back stack.
        switch (view.getId()){
            case R.id.my_course_layout:
                myIntent = new Intent(this, MyCourseActivity.class);
                startActivity(myIntent);
                break;
            case R.id.my_active_layout:
                myIntent = new Intent(this, MyActivityActivity.class);
                startActivity(myIntent);
                break;
        }
    }
}
