/*
 * Renders live-session items in a list with sticky date headers. convert fills each row from a
 * LivePo, while getHeaderId and getHeaderView group rows by the local calendar day of their start
 * time. getHeaderId turns that day into a yyyyMMdd number, and getHeaderView shows the same day as
 * a Chinese-formatted date. Refreshing the data also resets selectedLivePo to the first item.
 */
package com.torrario.mamainst.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrario.mamainst.R;
import com.torrario.mamainst.data.LivePo;
import com.torrario.mamainst.utils.CollectionUtils;
import com.torrario.mamainst.utils.DateUtils;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyLiveAdapter extends CommonAdapter<LivePo> implements StickyListHeadersAdapter {

    private Context context;
    private LivePo selectedLivePo;

    public StickyLiveAdapter(Context context, List<LivePo> datas) {
        this(context, R.layout.item_tab_live, datas);
    }

    public StickyLiveAdapter(Context context, int layoutId, List<LivePo> datas) {
        super(context, layoutId, datas);
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Null or empty data leaves the previous selection in place rather than clearing it.
        if (!CollectionUtils.isEmpty(mDatas)) {
            selectedLivePo = mDatas.get(0);// 默认选中第一个对象
        }
    }

    @Override
    public void convert(ViewHolder holder, LivePo livePo) {
        String liveTime = DateUtils.getLiveStartTime(livePo.getStartTime());
        // item底部的布局
        holder.setText(R.id.txt_below_course_author, livePo.getTeacherName());
        holder.setText(R.id.tv_below_live_content, livePo.getTitle());
        String displayBelowLiveTime = context.getResources().getString(R.string.live_time_start_text);
        // The string resource holds a format placeholder that String.format fills with the start
        // time computed at the top of convert.
        displayBelowLiveTime = String.format(displayBelowLiveTime, liveTime);
        holder.setText(R.id.txt_live_below_start_time, displayBelowLiveTime);
        // 根据是否有直播链接设置图标和文字颜色
        if (TextUtils.isEmpty(livePo.getLinkUrl())) {
            // Both branches set the icon and all three text colours, so a recycled row never keeps
            // the look of its previous item.
            holder.setImageResource(R.id.iv_below_live,  R.drawable.tab_live_page_liveing);
            holder.setTextColorRes(R.id.tv_below_live_content, R.color.colorPrimaryStyle);
            holder.setTextColorRes(R.id.txt_live_below_start_time, R.color.colorPrimaryStyle);
            holder.setTextColorRes(R.id.txt_below_course_author, R.color.colorPrimaryStyle);
        } else {
            holder.setImageResource(R.id.iv_below_live, R.drawable.tab_live_page_live);
            holder.setTextColorRes(R.id.tv_below_live_content, R.color.font_course_category_black_333333);
            holder.setTextColorRes(R.id.txt_live_below_start_time, R.color.color_999999);
            holder.setTextColorRes(R.id.txt_below_course_author, R.color.color_999999);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // Inflates the header only for a new view and caches its TextView in the tag; recycled
        // views just get new text.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.stick_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.tv_live_date);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // set header text as the live start date
        String headerText = getDateString(getItem(position).getStartTime());
        holder.text.setText(headerText);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; it uses the
        // default time zone, so day boundaries follow the device.
        DateFormat df = new SimpleDateFormat("yyyyMMdd");
        // The eight yyyyMMdd digits parse to a long that grows with the day, so items on the same
        // local day share an id. The list shows a new header whenever the id changes from the
        // previous row, so items must be ordered by start time for each day to get one header.
        long liveTime = getItem(position).getStartTime();
        // 把 直播时间（YY年MM月dd日 该为 YYYYMMDD） 为 sticky header
        return Long.parseLong(df.format(liveTime));
    }

    private static String getDateString(long time) {
        // Formats the same local day as getHeaderId, but with Chinese year, month and day
        // characters for display.
        DateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
        return df.format(new Date(time));
    }

    class HeaderViewHolder {
        TextView text;
    }
}
