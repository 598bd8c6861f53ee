/*
 * Holds the list of price choices for voice or video chat. Each choice is a plain bean that is
 * read and written through getters and setters, with no checks of its own.
 */
package model;

import java.util.List;

/**
 * The prices a user may set for voice or video chat.
 */
public class ChatPriceSetting {

    /**
     * Null until setItems runs; getItems hands back that same list object.
     */
    public List<PriceItem> items;

    public List<PriceItem> getItems() {
        return items;
    }

    public void setItems(List<PriceItem> items) {
        this.items = items;
    }

    /** One price, its label, and whether the user's rating allows it. */
    public static class PriceItem {
        public long price;
        public String label;
        public boolean enabled;
        /**
         * Boxed, so unlike enabled it can be null when never set; unboxing the result of
         * getOutOfRating then throws.
         */
        public Boolean outOfRating;

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public Boolean getOutOfRating() {
            return outOfRating;
        }

        public void setOutOfRating(Boolean outOfRating) {
            this.outOfRating = outOfRating;
        }
    }
}
