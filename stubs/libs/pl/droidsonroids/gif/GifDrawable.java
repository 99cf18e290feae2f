// Stand-in for android-gif-drawable GifDrawable (its native decoder cannot load on the JVM): shows the first frame and times the loops.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GIF's blocks are read for its size, its frame delays (a delay under 20 ms counts as 100 ms,
 * as browsers do) and its NETSCAPE2.0 loop count (absent: one loop; 0: endless). It draws the
 * first frame only, and starts at once: at the end of each loop (the sum of the frame delays,
 * timed on the main looper) the listeners hear onAnimationCompleted, until the loop count is
 * reached or stop()/recycle() is called.
 */
public class GifDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Bitmap firstFrame;
    private final int width, height, loopDuration, loopCount;
    private int completedLoops;
    private boolean running;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            int loop = completedLoops++;
            if (loopCount != 0 && completedLoops >= loopCount) {
                running = false;
            } else {
                handler.postDelayed(this, loopDuration);
            }
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loop);
            }
        }
    };

    /** Null when the resource is not a GIF. */
    static GifDrawable fromResource(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            if (bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') {
                return null;
            }
            return new GifDrawable(bytes);
        } finally {
            in.close();
        }
    }

    public GifDrawable(byte[] bytes) {
        width = (bytes[6] & 0xff) | (bytes[7] & 0xff) << 8;
        height = (bytes[8] & 0xff) | (bytes[9] & 0xff) << 8;
        int duration = 0;
        int loops = 1;
        int i = 13;
        if ((bytes[10] & 0x80) != 0) {
            i += 3 * (1 << ((bytes[10] & 7) + 1));
        }
        try {
            while (i < bytes.length && bytes[i] != 0x3B) {
                if (bytes[i] == 0x21) {
                    int label = bytes[i + 1] & 0xff;
                    i += 2;
                    if (label == 0xF9) {
                        int delay = ((bytes[i + 2] & 0xff) | (bytes[i + 3] & 0xff) << 8) * 10;
                        duration += delay < 20 ? 100 : delay;
                    } else if (label == 0xFF && new String(bytes, i + 1, 11, "US-ASCII").equals("NETSCAPE2.0")
                            && bytes[i + 12] == 3 && bytes[i + 13] == 1) {
                        loops = (bytes[i + 14] & 0xff) | (bytes[i + 15] & 0xff) << 8;
                    }
                    i = skipSubBlocks(bytes, i);
                } else if (bytes[i] == 0x2C) {
                    int packed = bytes[i + 9] & 0xff;
                    i += 10;
                    if ((packed & 0x80) != 0) {
                        i += 3 * (1 << ((packed & 7) + 1));
                    }
                    i = skipSubBlocks(bytes, i + 1);
                } else {
                    break;
                }
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            // a truncated file: the frames read so far give the duration
        }
        loopDuration = Math.max(duration, 100);
        loopCount = loops;
        firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        running = true;
        handler.postDelayed(loopEnd, loopDuration);
    }

    private static int skipSubBlocks(byte[] bytes, int i) {
        while (bytes[i] != 0) {
            i += (bytes[i] & 0xff) + 1;
        }
        return i + 1;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(loopEnd);
    }

    public void recycle() {
        stop();
        if (firstFrame != null) {
            firstFrame.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null && !firstFrame.isRecycled()) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
