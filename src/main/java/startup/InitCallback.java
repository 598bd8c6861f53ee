package startup;

/**
 * Told when {@link AppInitializer#init} is done. AppInitializer does not keep it; the
 * Application passes null.
 */
public interface InitCallback {
}
