// Stand-in for android-gif-drawable (its native library does not load on the JVM host): the
// listener a GifDrawable tells when a loop of its animation ends.
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
