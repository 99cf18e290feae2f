/*
 * Static factories for view animations: four fixed 200 ms rotations built through one shared
 * helper, plus a short repeating shake.
 */
package com.drabenia.etang.util;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimUtil extends BaseUtil {

    public static Animation getRotate0to90() {
        return createRotateAnimation(200, 0, 90);
    }

    public static Animation getRotate90to0() {
        return createRotateAnimation(200, 90, 0);
    }

    public static Animation getRotate0to45() {
        return createRotateAnimation(200, 0, 45);
    }

    public static Animation getRotate45to0() {
        return createRotateAnimation(200, 45, 0);
    }

    /**
     * Rotation pivots on the view's own centre (0.5 of its width and height). setFillAfter keeps
     * the final angle after the animation ends instead of snapping back.
     */
    public static RotateAnimation createRotateAnimation(long duration, float fromDegrees, float toDegrees) {
        RotateAnimation ra = new RotateAnimation(toDegrees, fromDegrees,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        ra.setDuration(duration);
        ra.setFillAfter(true);
        return ra;
    }

    /**
     * After a 700 ms delay, moves the view up to 11 px left and 13 px up with overshoot. Three
     * REVERSE repeats make four 100 ms legs (out, back, out, back), so it ends where it began.
     */
    public static Animation createWaveAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0, -11, 0, -13);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(100);
        animation.setStartOffset(700);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }

}
