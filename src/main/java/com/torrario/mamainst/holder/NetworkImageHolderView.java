/*
 * One page of the ConvenientBanner carousel. createView builds a center-cropped ImageView and
 * keeps it in a field, and UpdateUI loads that page's BannerPo image into it with Glide, so
 * createView must run before UpdateUI on the same holder.
 */
package com.torrario.mamainst.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.torrario.mamainst.R;
import com.torrario.mamainst.data.BannerPo;

/**
 * 首页轮播图的页面：网络图片
 */
public class NetworkImageHolderView implements Holder<BannerPo> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, BannerPo data) {
        // The placeholder drawable shows until the image has loaded.
        Glide.with(context).load(data.getImageUrl()).placeholder(R.drawable.placeholder_course).centerCrop().into(imageView);
    }
}
