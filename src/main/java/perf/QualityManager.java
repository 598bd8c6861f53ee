package perf;

/**
 * The render quality the beauty renderer works at, lowered when the processors are overloaded.
 */
public class QualityManager {
    public static volatile QualityManager instance;
    public final Profile profile = new Profile();

    public static QualityManager getInstance() {
        if (instance == null) {
            synchronized (QualityManager.class) {
                if (instance == null) {
                    instance = new QualityManager();
                }
            }
        }
        return instance;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * level: 2 normal, 3 reduced for load; reduced: whether costly effects are skipped.
     */
    public static class Profile {
        public volatile int level = 2;
        public volatile boolean reduced;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public boolean isReduced() {
            return reduced;
        }

        public void setReduced(boolean reduced) {
            this.reduced = reduced;
        }
    }
}
