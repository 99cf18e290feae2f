// Stand-in for android-gif-drawable GifImageView: an ImageView that shows a GIF resource through a GifDrawable.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;

/** setImageResource with a GIF resource sets a GifDrawable (see there); any other image is shown as ImageView shows it. */
public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        try {
            GifDrawable gif = GifDrawable.fromResource(getResources(), resId);
            if (gif != null) {
                setImageDrawable(gif);
                return;
            }
        } catch (IOException e) {
            // not a readable raw resource (e.g. a vector or XML drawable): ImageView loads it below
        }
        super.setImageResource(resId);
    }
}
