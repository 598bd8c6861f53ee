// Stand-in for android-gif-drawable's GifImageView, whose native library does not load on the JVM
// host: an ImageView that shows a GIF resource (android:src or setImageResource) as a GifDrawable
// and any other resource as ImageView does.
package pl.droidsonroids.gif;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        if (src != 0) {
            setImageResource(src);
        }
    }

    @Override
    public void setImageResource(int resId) {
        GifDrawable gif = gifOrNull(getResources(), resId);
        if (gif == null) {
            super.setImageResource(resId);
        } else {
            setImageDrawable(gif);
        }
    }

    /** The resource as a GifDrawable when its bytes start with a GIF header, else null. */
    private static GifDrawable gifOrNull(Resources res, int resId) {
        try (InputStream in = res.openRawResource(resId)) {
            byte[] head = in.readNBytes(4);
            return new String(head, "ISO-8859-1").equals("GIF8") ? new GifDrawable(res, resId) : null;
        } catch (IOException | Resources.NotFoundException notAGif) {
            return null;
        }
    }
}
