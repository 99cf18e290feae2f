// Stand-in for android-gif-drawable AnimationListener: told each time a GifDrawable completes a loop.
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** loopNumber: 0-based number of the loop just completed. */
    void onAnimationCompleted(int loopNumber);
}
