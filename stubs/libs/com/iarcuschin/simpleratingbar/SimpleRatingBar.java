// Stand-in for SimpleRatingBar: a five-star rating bar (the platform RatingBar) that the user sets by touch.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/** The library's own srb_* layout attributes are not read; five stars, steps of one star. */
public class SimpleRatingBar extends RatingBar {
    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
        setIsIndicator(false);
    }
}
