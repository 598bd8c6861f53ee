/*
 * Holds two strings, first and second, both null until set; no other logic ties them together.
 */
package app.model2;

public class NamePair {
    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String first;
    public String second;
}
