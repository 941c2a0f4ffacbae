/*
 * Shows a wrap-content popup menu with a share entry and a store entry, each forwarding to an
 * optional OnPopupItemClickListener. The store entry reports through onStarClick.
 * setStoreBackground switches that entry's icon and text color between two states.
 */
package com.torrario.mamainst.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torrario.mamainst.R;

public class VideoTitlePopupWindow extends PopupWindow {

    private OnPopupItemClickListener onPopupItemClickListener;
    private TextView tvStore;

    public VideoTitlePopupWindow(Context context) {
        super(context);
        initView(context);

        // An outside-touchable popup also needs a non-null background for outside touches to
        // dismiss it, so an empty BitmapDrawable is supplied.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());//设置外部可点击
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener onPopupItemClickListener) {
        this.onPopupItemClickListener = onPopupItemClickListener;
    }

    private void initView(Context context) {
        View rootView = View.inflate(context, R.layout.popup_window_video_play_title_more, null);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        //必须设置这个, 否则为空
        setContentView(rootView);

        rootView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so it may be set after construction;
                // with none set, clicks do nothing.
                if (onPopupItemClickListener != null) {
                    onPopupItemClickListener.onShareClick();
                }


            }
        });

        // Kept as a field so setStoreBackground can restyle the entry later.
        tvStore = (TextView) rootView.findViewById(R.id.tv_store);

        tvStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPopupItemClickListener != null) {
                    onPopupItemClickListener.onStarClick();

                }
            }
        });
    }

    /**
     * true gives the stored icon and the highlight color; false gives the store icon in white. The
     * resource-id overload puts the icon on the left, and 0 leaves the other sides empty.
     */
    public void setStoreBackground(boolean isStore){
        int color = isStore ? 0xFFFF5772 : Color.WHITE;
        int id = isStore ? R.drawable.video_play_page_title_more_stored : R.drawable.video_play_page_title_more_store;
        tvStore.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        tvStore.setTextColor(color);

    }

    //分享和收藏
    public interface OnPopupItemClickListener {
        void onShareClick();

        void onStarClick();
    }
}
