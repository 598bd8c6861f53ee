package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The prices a user can ask for a voice or video call, each with its label and whether it may be
 * chosen now.
 */
public class ChatPriceSetting {
    public List<PriceItem> items = new ArrayList<>();

    public List<PriceItem> getItems() {
        return items;
    }

    public void setItems(List<PriceItem> items) {
        this.items = items;
    }

    /**
     * One price. A disabled price is shown but cannot be picked; outOfRating marks one disabled
     * because the user's rating is too low for it.
     */
    public static class PriceItem {
        public long price;
        public boolean enabled;
        public String label;
        public Boolean outOfRating;

        public long getPrice() {
            return price;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Boolean getOutOfRating() {
            return outOfRating;
        }

        public void setOutOfRating(Boolean outOfRating) {
            this.outOfRating = outOfRating;
        }
    }
}
