/*
 * Creates a plain ImageView showing the given drawable and passes the throttled listener straight
 * to setOnClickListener, for use as an input-bar icon button.
 */
package app.chat.input;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.util.ThrottleClickListener;

public class ImageButtonFactory {

    public static View createIconButton(Context context, int drawableRes, ThrottleClickListener listener) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        imageView.setOnClickListener(listener);

        return imageView;
    }
}
