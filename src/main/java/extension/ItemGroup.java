package extension;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input items one extension contributes.
 */
public class ItemGroup {

    public final List<InputItem> items = new ArrayList<>();

    public List<InputItem> getItems() {
        return items;
    }

    public ItemGroup add(InputItem item) {
        items.add(item);
        return this;
    }
}
