/*
 * Wraps Glide requests that load a String, Uri, File or Integer source into an ImageView,
 * optionally through a rounded-corner or circular transform. Each call builds its request from the
 * given Context; setAvater uses the shared BaseUtil.context instead.
 */
package com.drabenia.etang.util.glid;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabenia.etang.R;
import com.drabenia.etang.util.BaseUtil;

import java.io.File;

/**
 * Glide 加载图片管理器
 */
public class GlideImgManager {

    /**
     * 加载圆角
     */
    public static void glideLoaderRound(Context context, Object url, ImageView imageview, int px) {

        //setting curvature
        if (url instanceof String || url instanceof Uri
                || url instanceof File
                || url instanceof Integer) {
            // The px radius goes to GlideRoundTransform; a source of any other type leaves the
            // ImageView untouched.
            Glide.with(context).load(url)
                    .transform(new GlideRoundTransform(context, px))
                    .into(imageview);
        }
    }

    /**
     * Every source, whichever branch it takes, gets the same circular request, with the default
     * avatar drawable shown while loading and on failure.
     */
    public static void setAvatar(Context context, Object url, ImageView imageview) {

        if (url instanceof String || url instanceof Uri
                || url instanceof File
                || url instanceof Integer) {
            Glide.with(context).load(url)
                    .placeholder(R.drawable.avatar_default)//加载中显示的图片
                    .error(R.drawable.avatar_default)//失败显示的图片
                    .transform(new GlideCircleTransform(context))
                    .into(imageview);
        } else {
            Glide.with(context).load(url)
                    .placeholder(R.drawable.avatar_default)//加载中显示的图片
                    .error(R.drawable.avatar_default)//失败显示的图片
                    .transform(new GlideCircleTransform(context))
                    .into(imageview);
        }
    }

    /**
     * For callers without a Context; relies on BaseUtil.context being set before this runs.
     */
    public static void setAvater(Object url, ImageView imageview) {
        setAvatar(BaseUtil.context, url, imageview);
    }

    /**
     * 加载图片
     */
    public static void glideLoaderCircle(Context context, Object url, ImageView imageview) {

        if (url instanceof String || url instanceof Uri
                || url instanceof File
                || url instanceof Integer) {
            // Plain load with no transform, placeholder or error image.
            Glide.with(context).load(url)
                    .into(imageview);
        }
    }

    /**
     * 加载圆形
     */
    public static void glideLoaderCircle(Context context, Object url, ImageView imageview, int imgOption) {
        if (url instanceof String || url instanceof Uri
                || url instanceof File
                || url instanceof Integer) {
            // Circular crop, with no placeholder or error image.
            Glide.with(context).load(url)
                    .transform(new GlideCircleTransform(context))
                    .into(imageview);
        }
    }

}
