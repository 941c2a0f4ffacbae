/*
 * Glide wrappers that load a URL into an ImageView as a circle or a rounded rectangle. The public
 * overloads take a Context or a Fragment and build the shape transformation. They then hand off to
 * private loadImage overloads that center-crop first and apply the shape second, with an optional
 * placeholder resource.
 */
package com.torrario.mamainst.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageLoader {
    /**
     * 设置网络图片
     *
     * @param context   上下文
     * @param imageView 需要赋值的ImageView
     * @param defaultId 占位图
     * @param url       图片路径
     */
    public static void loadCircleImage(@NonNull Context context, ImageView imageView, int defaultId, String url) {
        Transformation<Bitmap> transformation = new CropCircleTransformation(context);
        loadImage(transformation, context, imageView, defaultId, url);
    }

    public static void loadCircleImage(@NonNull Context context, ImageView imageView, String url) {
        Transformation<Bitmap> transformation = new CropCircleTransformation(context);
        loadImage(transformation, context, imageView, url);
    }

    /**
     * The Fragment overloads do nothing when the fragment has no context, so a detached fragment
     * loads no image.
     */
    public static void loadCircleImage(@NonNull Fragment fragment, ImageView imageView, int defaultId, String url) {
        if (fragment.getContext() != null) {
            Transformation<Bitmap> transformation = new CropCircleTransformation(fragment.getContext());
            loadImage(transformation, fragment, imageView, defaultId, url);
        }
    }

    public static void loadCircleImage(@NonNull Fragment fragment, ImageView imageView, String url) {
        if (fragment.getContext() != null) {
            Transformation<Bitmap> transformation = new CropCircleTransformation(fragment.getContext());
            loadImage(transformation, fragment, imageView, url);
        }
    }


    private static void loadImage(Transformation transformation, @NonNull Fragment fragment, ImageView imageView, String url) {
        // Glide.with(fragment) ties the request to the fragment's lifecycle. CenterCrop runs
        // before the shape transformation, so the shape is cut from an image that already fills
        // the view.
        Glide.with(fragment)
                .load(url)
                .bitmapTransform(new CenterCrop(fragment.getContext()), transformation)
                .into(imageView);
    }

    private static void loadImage(Transformation transformation, @NonNull Fragment fragment, ImageView imageView, int defaultId, String url) {
        // The placeholder resource defaultId is shown while the URL loads.
        Glide.with(fragment)
                .load(url)
                .placeholder(defaultId)
                .bitmapTransform(new CenterCrop(fragment.getContext()), transformation)
                .into(imageView);
    }

    private static void loadImage(Transformation transformation, @NonNull Context context, ImageView imageView, String url) {
        // Context-based requests follow the lifecycle Glide derives from that context rather than
        // a fragment's.
        Glide.with(context)
                .load(url)
                .bitmapTransform(new CenterCrop(context), transformation)
                .into(imageView);
    }

    private static void loadImage(Transformation transformation, @NonNull Context context, ImageView imageView, int defaultId, String url) {
        Glide.with(context)
                .load(url)
                .placeholder(defaultId)
                .bitmapTransform(new CenterCrop(context), transformation)
                .into(imageView);
    }

    /**
     * 加载圆角矩形
     */
    public static void loadRoundedCornersImage(@NonNull Fragment fragment, ImageView imageView, int defaultId, String url) {
        // The corner radius is the value DensityUtils.dip2px gives for 5 with the fragment's
        // context.
        int radius = DensityUtils.dip2px(fragment.getContext(), 5);
        // The last argument is the margin, 0 here, so corners are rounded right at the image edge.
        RoundedCornersTransformation transformation = new RoundedCornersTransformation(fragment.getContext(), radius, 0);
        loadImage(transformation,fragment,imageView,defaultId,url);
    }
}
