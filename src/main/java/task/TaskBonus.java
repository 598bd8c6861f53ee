package task;

/**
 * The bonus texts for certifying (auth) and for the real-person check; null when there is none.
 */
public class TaskBonus {
    public BonusItem authBonus;
    public BonusItem realBonus;

    public BonusItem getAuthBonus() {
        return authBonus;
    }

    public BonusItem getRealBonus() {
        return realBonus;
    }

    /**
     * The text that names the bonus.
     */
    public static class BonusItem {
        public String text;

        public String getText() {
            return text;
        }
    }
}
