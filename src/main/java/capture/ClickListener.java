/*
 * A single callback with no arguments that the caller invokes to report a click.
 */
package capture;

public interface ClickListener {
    void onClick();
}
