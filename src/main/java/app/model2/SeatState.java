/*
 * Bundles five enabled/valid flags and two open/capacity/count counters, and hasAlert reduces them
 * to one boolean. All seven parts are final and set once in the constructor. hasAlert returns true
 * at the first flag that is enabled but not valid, or the first counter that is open and whose
 * count exceeds its capacity. It returns false only when none of the seven parts trips.
 */
package app.model2;

public class SeatState {
    public final SeatFlag first;
    public final SeatFlag second;
    public final SeatFlag third;
    public final SeatCount firstCount;
    public final SeatCount secondCount;
    public final SeatFlag fourth;
    public final SeatFlag fifth;

    public SeatState(SeatFlag first, SeatFlag second, SeatFlag third, SeatCount firstCount, SeatCount secondCount, SeatFlag fourth, SeatFlag fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Checks run in this order: first, second, third, firstCount, fifth, secondCount, then fourth.
     * A null part throws NullPointerException when its turn comes. Example: if first is enabled
     * and valid and second is enabled but not valid, the result is true and nothing after second
     * is read.
     */
    public boolean hasAlert() {
        if (!this.first.getEnabled() || this.first.getValid()) {
            if (!this.second.getEnabled() || this.second.getValid()) {
                if (!this.third.getEnabled() || this.third.getValid()) {
                    if (!this.firstCount.isOpen() || this.firstCount.isFull()) {
                        if (!this.fifth.getEnabled() || this.fifth.getValid()) {
                            if (!this.secondCount.isOpen() || this.secondCount.isFull()) {
                                return this.fourth.getEnabled() && !this.fourth.getValid();
                            }
                            return true;
                        }
                        return true;
                    }
                    return true;
                }
                return true;
            }
            return true;
        }
        return true;
    }

    public SeatFlag getThird() {
        return this.third;
    }

    public SeatFlag getSecond() {
        return this.second;
    }

    public SeatFlag getFifth() {
        return this.fifth;
    }

    public SeatFlag getFirst() {
        return this.first;
    }

    public SeatCount getFirstCount() {
        return this.firstCount;
    }

    public SeatCount getSecondCount() {
        return this.secondCount;
    }

    public SeatFlag getFourth() {
        return this.fourth;
    }

    public static class SeatCount {
        public final boolean open;
        public final int capacity;
        public final int count;

        public SeatCount(boolean open, int capacity, int count) {
            this.open = open;
            this.capacity = capacity;
            this.count = count;
        }

        public int getCount() {
            return this.count;
        }

        public int getCapacity() {
            return this.capacity;
        }

        public boolean isFull() {
            // Example: with capacity 4, a count of 4 gives true and a count of 5 gives false; in
            // the second case hasAlert reports true if the counter is open.
            return this.count <= this.capacity;
        }

        public boolean isOpen() {
            return this.open;
        }
    }

    public static class SeatFlag {
        public final boolean enabled;
        public final boolean valid;

        public SeatFlag(boolean enabled, boolean valid) {
            this.enabled = enabled;
            this.valid = valid;
        }

        public boolean getValid() {
            return this.valid;
        }

        public boolean getEnabled() {
            return this.enabled;
        }
    }
}
