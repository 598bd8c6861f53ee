/*
 * Mutable holder for one score entry: a name, an icon, a double score, a long count and a selected
 * flag, all public and also reachable through setters.
 */
package app.rank.data;

public class RankScoreBean {
    public String name;
    public double score;
    public long count;
    public String icon;
    /**
     * Starts false for a new bean. Both setSelected and a direct write to the field change it.
     */
    public boolean selected;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public double getScore() {
        return score;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
