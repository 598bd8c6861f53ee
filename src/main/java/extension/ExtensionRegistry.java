package extension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The groups of chat input items that extensions registered; the input bar shows their actions.
 */
public class ExtensionRegistry {

    public static ExtensionRegistry instance;

    public final List<ItemGroup> groups = new CopyOnWriteArrayList<>();

    public static synchronized ExtensionRegistry getInstance() {
        if (instance == null) {
            instance = new ExtensionRegistry();
        }
        return instance;
    }

    public void register(ItemGroup group) {
        groups.add(group);
    }

    public void unregister(ItemGroup group) {
        groups.remove(group);
    }

    public List<ItemGroup> getGroups() {
        return groups;
    }
}
