/*
 * Static helpers that load an image into an ImageView through Glide, using a Context stored by
 * initialize. initialize must run before any loader is called. The glideLoader overloads accept
 * only String, Uri, File or Integer sources and do nothing for any other object, including null.
 * transformType 0 applies GlideCircleTransform, 1 applies GlideRoundTransform, and any other value
 * loads nothing. setAvater always loads, using the default avatar as placeholder and error image.
 */
package com.drabenia.etang.common.glid;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabenia.etang.R;
import com.drabenia.etang.util.glid.GlideCircleTransform;
import com.drabenia.etang.util.glid.GlideRoundTransform;

import java.io.File;

public class GlideImgManager {
    /**
     * This context is shared by every call. Every Glide request is tied to it, so it should be
     * long-lived, such as the application context.
     */
    private static Context context;

    public static void initialize(Context mContext) {
        context = mContext;
    }

    /**
     * emptyImg is shown while loading and erroImg if the load fails. Both are resource ids.
     */
    public static void glideLoader(Object obj, int erroImg, int emptyImg, ImageView imageView) {
        if (obj instanceof String || obj instanceof Uri || obj instanceof File || obj instanceof Integer) {
            Glide.with(context)
                    .load(obj)
                    .placeholder(emptyImg)
                    .error(erroImg)
                    .into(imageView);
        }
    }

    public static void glideLoader(Object obj, ImageView imageView) {
        if (obj instanceof String || obj instanceof Uri || obj instanceof File || obj instanceof Integer) {
            Glide.with(context)
                    .load(obj)
                    .into(imageView);
        }
    }

    /**
     * The placeholder and error images are passed on unchanged in both transform cases. Example:
     * transformType 2 matches neither branch, so the view is left as it is.
     */
    public static void glideLoader(Object obj, int erroImg, int emptyImg, ImageView imageView, int transformType) {
        if (obj instanceof String || obj instanceof Uri || obj instanceof File || obj instanceof Integer) {
            if (transformType == 0) {
                Glide.with(context)
                        .load(obj)
                        .placeholder(emptyImg)
                        .error(erroImg)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            } else if (1 == transformType) {
                Glide.with(context)
                        .load(obj)
                        .placeholder(emptyImg)
                        .error(erroImg)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(imageView);
            }
        }
    }
    /**
     * Unlike the glideLoader methods, this applies no type check, because both branches build the
     * same circular request. Any object, null included, goes to Glide with the default avatar for
     * loading and failure.
     */
    public static  void setAvater(Object obj,ImageView imageView){
        if(obj instanceof String || obj instanceof Uri || obj instanceof File || obj instanceof Integer){
            Glide.with(context)
                    .load(obj)
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }else{
            Glide.with(context)
                    .load(obj)
                    .placeholder(R.drawable.avatar_default)
                    .error(R.drawable.avatar_default)
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }
    }
    /**
     * The same transform choice as the longer overload, but with no placeholder or error image, so
     * the view keeps its current content until the load finishes.
     */
    public static void glideLoader(Object obj, ImageView imageView, int transformType) {
        if (obj instanceof String || obj instanceof Uri || obj instanceof File || obj instanceof Integer) {
            if (transformType == 0) {
                Glide.with(context)
                        .load(obj)
                        .transform(new GlideCircleTransform(context))
                        .into(imageView);
            } else if (1 == transformType) {
                Glide.with(context)
                        .load(obj)
                        .transform(new GlideRoundTransform(context, 10))
                        .into(imageView);
            }
        }
    }
}
