/*
 * Settings screen that shows the app version, lets the user pick a video clarity stored as the
 * code g, h or s under the preference key clarity, toggles playback off Wi-Fi through
 * SharePreferenceStore, opens the about and feedback screens, and empties the app cache directory.
 * initView binds views and listeners once. initData fills the version label and rebuilds the
 * clarity picker from the stored code, and runs on create, start and pause. The picker's index
 * maps to the codes in one fixed order, 0 to g, 1 to h, 2 to s, both when preselecting and when
 * saving.
 */
package com.torrario.mamainst.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.torrario.mamainst.R;
import com.torrario.mamainst.store.SharePreferenceStore;
import com.torrario.mamainst.utils.Preference;
import com.torrario.mamainst.widget.HdTitleBar;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener,HdTitleBar.OnTitleBarClick {

    private static final String TAG = SettingActivity.class.getSimpleName();

    private HdTitleBar titleBar;

    private View notWifiPlayLayout ;
    private TextView tvClarity;
    private View defaultVideoLayout ;
    private View feedbackLayout ;
    private View aboutMotherCollegeLayout ;
    private View clearCacheLayout ;

    private SwitchButton allowNoWifiPlaySlideSwitch;
    private TextView tvVersion;
    /**
     * Replaced on every initData call; onClick shows the current instance.
     */
    private OptionsPickerView clarityOptions;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        initData();
    }

    private void initData() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Reads the app's own package info. On failure it only prints the trace and leaves the
            // version label as it was.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            tvVersion.setText("V" + version);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // When nothing is stored, h is used, which preselects index 1.
        String clarity = Preference.getString("clarity", "h");
        clarityOptions = new OptionsPickerView<String>( this);
        ArrayList<String> clarityList = new ArrayList<>();
        // The order of this list fixes the index-to-code mapping used below and in the select
        // listener.
        clarityList.add(getString(R.string.video_clarity_g_text));
        clarityList.add(getString(R.string.video_clarity_h_text));
        clarityList.add(getString(R.string.video_clarity_s_text));
        clarityOptions.setPicker(clarityList);
        clarityOptions.setCyclic(false);

        // A stored code other than g, h or s matches no branch, so neither the selection nor the
        // label is set.
        if (clarity.equals("g")) {
            clarityOptions.setSelectOptions(0);
            tvClarity.setText(R.string.video_clarity_g_text);
        }else if (clarity.equals("h")){
            clarityOptions.setSelectOptions(1);
            tvClarity.setText(R.string.video_clarity_h_text);
        } else if (clarity.equals("s")){
            clarityOptions.setSelectOptions(2); // 默认选中 标清
            tvClarity.setText(R.string.video_clarity_s_text);
        }

        clarityOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                switch (options1) {
                    // Example: picking the second entry gives options1 = 1, which stores h and
                    // shows the h label. The other two levels are not used by this one-column
                    // picker.
                    case 0:
                        Preference.putString("clarity", "g");
                        tvClarity.setText(R.string.video_clarity_g_text);
                        break;
                    case 1:
                        Preference.putString("clarity", "h");
                        tvClarity.setText(R.string.video_clarity_h_text);
                        break;
                    case 2:
                        Preference.putString("clarity", "s");
                        tvClarity.setText(R.string.video_clarity_s_text);
                        break;
                }
            }
        });

        Preference.getString("isOtherLogin");



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reads the version and stored clarity each time the screen becomes visible.
        initData();
    }

    @Override
    protected void onPause() {
        initData();
        super.onPause();

    }

    private void initView() {
        tvVersion = (TextView)findViewById(R.id.tv_version);
        titleBar = (HdTitleBar) findViewById(R.id.title_bar);

        notWifiPlayLayout  = findViewById(R.id.my_not_wift_play_layout);
        tvClarity = (TextView)findViewById(R.id.tv_clarity);
        defaultVideoLayout = findViewById(R.id.my_auto_play_layout);
        feedbackLayout = findViewById(R.id.my_feedback_layout);
        aboutMotherCollegeLayout = findViewById(R.id.my_about_mother_college_layout);
        clearCacheLayout = findViewById(R.id.my_clear_cache_layout);

        allowNoWifiPlaySlideSwitch = (SwitchButton)findViewById(R.id.sb_allow_not_wifi);
        final SharePreferenceStore store = new SharePreferenceStore(this);
        // Starts the switch from the stored value without animation; each later toggle writes
        // straight back to the same store.
        allowNoWifiPlaySlideSwitch.setCheckedImmediately(store.getAllowPlayVideoAtNotWifi());
        allowNoWifiPlaySlideSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                store.setAllowPlayVideoAtNotWifi(isChecked);
            }
        });

        // The version row is not kept in a field; its clicks are handled in onClick by id.
        findViewById(R.id.version_layout).setOnClickListener(this);

        titleBar.setOnTitleBarClick(this);
        notWifiPlayLayout.setOnClickListener(this);
        defaultVideoLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        aboutMotherCollegeLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //视频清晰度的选择
            case R.id.my_auto_play_layout:
                // Shows the picker built by the most recent initData.
                clarityOptions.show();
                break;
            case R.id.my_about_mother_college_layout:
                Intent intentAbout = new Intent(this,AboutPrepActivity.class);
                startActivity(intentAbout);
                break;
            case R.id.my_feedback_layout:
                startActivity(new Intent(this,FeedbackActivity.class));
                break;
            case R.id.version_layout:
                // Shows a fixed string resource; nothing is fetched.
                Toast.makeText(SettingActivity.this,R.string.app_version_had_new,Toast.LENGTH_SHORT).show();
                break;
            case R.id.my_clear_cache_layout:
                //清空缓存目录（Glide、Volley 的磁盘缓存都在这里），再显示toast
                deleteContents(getCacheDir());
                // The toast appears once deleteContents returns, whatever the individual delete
                // results were, since they are not checked.
                Toast.makeText(this,R.string.clear_cache_success,Toast.LENGTH_SHORT).show();

                break;
            default:
                break;
        }
    }

    /**
     * Removes everything below dir but keeps dir itself. Children are emptied before each delete,
     * because File.delete fails on a non-empty directory. Example: cache/a/b.txt recurses into a,
     * deletes b.txt, then deletes a, leaving cache empty. listFiles returns null for a plain file
     * or an unreadable entry, which ends the recursion there.
     */
    private void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }

    @Override
    public void onTitleBarClick(int position) {
        switch (position) {
            // Only -1 closes the screen; other positions are ignored.
            case -1:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
