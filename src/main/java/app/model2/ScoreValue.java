package app.model2;

/**
 * Adds a score to what GiftCountEntry holds. The score defaults to 0.0.
 */
public class ScoreValue extends GiftCountEntry {
    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double score;
}
