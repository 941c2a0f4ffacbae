/*
 * Launch screen that waits a fixed delay, then opens the next screen and finishes itself. runTask
 * chooses the target from the preference is_need_display_guild_page (true when unset) and the
 * string resource is_need_guide_picture: GuideActivity when the flag is set and the resource is Y,
 * otherwise MainActivity.
 */
package com.torrario.mamainst.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrario.mamainst.R;
import com.torrario.mamainst.utils.Preference;

import java.util.Timer;
import java.util.TimerTask;

public class SpasActivity extends  BaseActivity{

    private RelativeLayout rlSpas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spas);

        rlSpas = (RelativeLayout)findViewById(R.id.rl_spas);

        // The delay is 3000 ms before leaving this screen.
        runTask(3000);
    }

    /**
     * 跳转到主界面 或 指定界面的方法
     */
    private void runTask(long time) {
        boolean isNeedDisplayGuildPage = Preference.getBoolean("is_need_display_guild_page", true);
        final Intent intent = new Intent();
        ComponentName componentName = null;
        // Only this branch sets logiin_is_popup_attention_ui; the display flag itself is read but
        // not changed here.
        if (isNeedDisplayGuildPage) {// 首次启动 显示引导页
            Preference.putBoolean("logiin_is_popup_attention_ui",true);
            // 判断是否需要跳转 引导页
            if ("Y".equals(getString(R.string.is_need_guide_picture))) {
                componentName = new ComponentName(this, GuideActivity.class);
            }else {
                // With no guide to show, the launch layout is hidden for the rest of the delay.
                rlSpas.setVisibility(View.GONE); //隐藏启动页
                componentName = new ComponentName(this, MainActivity.class);
            }
        } else {
            componentName = new ComponentName(this, MainActivity.class);
        }
        intent.setComponent(componentName);
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SpasActivity.this.startActivity(intent);
                SpasActivity.this.finish();
            }
        };
        // The task runs once on the Timer's own thread after time ms. Calling finish there keeps
        // Back from returning to this screen.
        timer.schedule(task, time);
    }
}
