/*
 * Throttled click listener that hands each click to GreetingImageProvider.onImageClick, together
 * with the provider and the image data it was built with.
 */
package app.im.message;

import android.view.View;

import app.util.ThrottleClickListener;

public final class ThrottledClickHandler implements ThrottleClickListener {

    public final GreetingImageProvider owner;

    public final ImageMessageData handler;

    public ThrottledClickHandler(GreetingImageProvider owner, ImageMessageData handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void onThrottleClick(View view) {
        GreetingImageProvider.onImageClick(this.owner, this.handler, view);
    }
}
