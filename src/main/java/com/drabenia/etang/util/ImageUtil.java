package com.drabenia.etang.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static String imgToBase64(Context context, String imgPath) {
        return imgToBase64(imgPath, 50);
    }

    /**
     * Base64 of the image file re-encoded as JPEG at the given quality (0-100), or null when the
     * file cannot be decoded.
     */
    public static String imgToBase64(String imgPath, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null)
            return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A copy of src with the watermark drawn in its bottom-left corner, paddingLeft and
     * paddingBottom (dp) away from the edges.
     */
    public static Bitmap createWaterMaskLeftBottom(Context context, Bitmap src, Bitmap watermark, int paddingLeft, int paddingBottom) {
        float density = context.getResources().getDisplayMetrics().density;
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(watermark, paddingLeft * density, src.getHeight() - watermark.getHeight() - paddingBottom * density, null);
        return result;
    }
}
