/*
 * Holds two ints, both zero until set, with a getter and setter for each and no relation enforced
 * between them.
 */
package app.model2;

public class IntPair {
    public int first;
    public int second;

    public int getSecond() {
        return this.second;
    }

    public int getFirst() {
        return this.first;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }
}
