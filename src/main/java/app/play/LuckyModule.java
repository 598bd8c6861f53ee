package app.play;

/**
 * The lucky-gift play, which the lucky-gift reward notices belong to. Nothing calls into it
 * yet; app.registry.ModuleRegistry binds its provider.
 */
public interface LuckyModule {
}
