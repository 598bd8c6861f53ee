/*
 * Holds a timestamp, a label, a score and a maxScore. Nothing here checks that score stays at or
 * below maxScore, and a ratio score / maxScore gives NaN when both are 0.
 */
package app.model2;

public class ScoreRecord {
    public long timestamp;
    public String label;
    public double score;
    public double maxScore;

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getLabel() {
        return this.label;
    }

    public double getScore() {
        return this.score;
    }

    public double getMaxScore() {
        return this.maxScore;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }
}
