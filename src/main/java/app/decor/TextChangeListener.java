/*
 * Callback for text edits: onTextChanged gets a change's start, before and count; onTextSettled
 * gets only the text.
 */
package app.decor;

public interface TextChangeListener
{
    void onTextChanged(CharSequence s, int start, int before, int count);

    void onTextSettled(CharSequence s);
}
