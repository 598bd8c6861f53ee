package app.beauty;

import render.MessageBuilder;

/**
 * The prop (sticker) stage of the beauty panel (mode 3): the selected prop, -1 for none.
 */
public class RewardManager {
    public int selectedIndex;

    public RewardManager(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Hands the selection to the shared MessageBuilder.
     */
    public void apply() {
        MessageBuilder.getInstance().setPropIndex(selectedIndex);
    }
}
