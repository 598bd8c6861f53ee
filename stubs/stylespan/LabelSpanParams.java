// Stand-in for the span library that the obfuscation map calls `wp` (its `d_2` class, not
// identified): the mutable drawing state of a LabelSpan.
package stylespan;

public class LabelSpanParams {
    /** The spanned text. */
    public CharSequence text = "";
    /** The label colour. */
    public int color;
    /** Space left and right of the text, in pixels. */
    public int padding;
    /** The measured label size, in pixels. */
    public float width;
    public float height;
}
