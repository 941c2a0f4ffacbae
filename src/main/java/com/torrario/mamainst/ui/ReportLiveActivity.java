/*
 * Shows a report screen for a live stream whose only action is a button that shows a confirmation
 * toast and closes the screen; no report data is sent from here.
 */
package com.torrario.mamainst.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.torrario.mamainst.R;
import com.torrario.mamainst.widget.HdTitleBar;

/**
 * 举报直播
 */
public class ReportLiveActivity extends BaseActivity implements View.OnClickListener {

    private Button btnReport;
    private HdTitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_live);
        btnReport = (Button) findViewById(R.id.btn_report);
        // This activity is the button's listener, so onClick below receives its taps.
        btnReport.setOnClickListener(this);

        titleBar = (HdTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClick(new HdTitleBar.OnTitleBarClick() {
            @Override
            public void onTitleBarClick(int clickPosition) {
                // Closes the screen for any title bar position, not only the left button that the
                // other screens check for.
                finish();
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_report:
                Toast.makeText(this,"举报直播成功！",Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }
}
