package bundle;

/**
 * An effect bundle, named by its path in the app's assets.
 */
public class BundleData {
    public final String path;

    public BundleData(String path) {
        this.path = path;
    }
}
