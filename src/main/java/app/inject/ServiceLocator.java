/*
 * Process-wide registry that maps a class key either to a ready instance or to a Class to
 * instantiate lazily. get creates and caches the instance on first lookup, and register stores a
 * value directly.
 */
package app.inject;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务定位器
 */
public class ServiceLocator {

    // 服务注册表
    public static final Map<Class<?>, Object> registry = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> aClass) {
        Object instance = registry.get(aClass);
        // A stored Class is a lazy binding: its no-arg constructor builds an instance, which
        // replaces the Class, so later lookups return the same object.
        if (instance instanceof Class<?>) {
            Class<?> ctorType = (Class<?>) instance;
            try {
                instance = ctorType.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
                // A construction failure is rethrown as an Error that carries only the message.
                throw new Error(e.getLocalizedMessage());
            }
            registry.put(aClass, instance);
        }
        // Returns null when nothing was registered for the key, because a missing entry fails the
        // instanceof check and passes straight through.
        return (T) instance;
    }

    public static <T> void register(Class<T> aClass, T instance) {
        registry.put(aClass, instance);
    }
}
