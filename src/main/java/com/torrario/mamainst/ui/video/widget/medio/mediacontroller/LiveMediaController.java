/*
 * Controller variant for live playback that adds a watcher-count text view to the base
 * controller's behaviour.
 */
package com.torrario.mamainst.ui.video.widget.medio.mediacontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torrario.mamainst.R;

/**
 * 扩展直播媒体控制条
 */
public class LiveMediaController extends BaseMediaController {
    private TextView txtWatcherNum;
    private View refreshView;

    public LiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveMediaController(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        txtWatcherNum = (TextView) findViewById(R.id.txt_watcher_num);
        refreshView = findViewById(R.id.ib_refresh);
    }

    public void setWatcherNum(int watcherNum){
        // Converts the number to its decimal string, so 1200 becomes "1200".
        setWatcherNum(watcherNum+"");
    }

    public void setWatcherNum(String watcherNumString){
        // Skipped silently when the layout has no txt_watcher_num view or onFinishInflate has not
        // run yet.
        if(txtWatcherNum !=null ){
            txtWatcherNum.setText(watcherNumString);
        }
    }
}
