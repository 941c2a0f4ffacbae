/*
 * Lets each row take its layout and view type from the MultiItemTypeSupport, falling back to the
 * plain CommonAdapter behaviour when no support is set.
 */
package com.zhy.base.adapter.abslistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.base.adapter.ViewHolder;

import java.util.List;

/**
 * Stand-in for the zhy base-adapter MultiItemCommonAdapter (not served by a registry): a
 * CommonAdapter whose rows take their layout and view type from a MultiItemTypeSupport.
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        super(context, -1, datas);
        this.mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getViewTypeCount() {
        return mMultiItemTypeSupport != null ? mMultiItemTypeSupport.getViewTypeCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport != null
                ? mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position))
                : super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mMultiItemTypeSupport == null) {
            return super.getView(position, convertView, parent);
        }
        int layout = mMultiItemTypeSupport.getLayoutId(position, getItem(position));
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layout);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
