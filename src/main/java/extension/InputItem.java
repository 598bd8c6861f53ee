package extension;

/**
 * An item an extension adds to the chat input, such as an action of the more panel.
 */
public interface InputItem {
}
