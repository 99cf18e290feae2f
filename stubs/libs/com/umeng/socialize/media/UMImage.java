// Stand-in for Umeng share UMImage: an image to share or to use as a link's thumbnail (a URL, a drawable resource or a Bitmap).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
    private final Context context;
    private final String url;
    private final int resId;
    private final Bitmap bitmap;

    public UMImage(Context context, String url) {
        this(context, url, 0, null);
    }

    public UMImage(Context context, int resId) {
        this(context, null, resId, null);
    }

    public UMImage(Context context, Bitmap bitmap) {
        this(context, null, 0, bitmap);
    }

    private UMImage(Context context, String url, int resId, Bitmap bitmap) {
        this.context = context.getApplicationContext();
        this.url = url;
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** The image as a Bitmap; null for an image given by URL. */
    public Bitmap asBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        return resId != 0 ? BitmapFactory.decodeResource(context.getResources(), resId) : null;
    }

    /** The URL of an image given by URL, else null. */
    public String toUrl() {
        return url;
    }
}
