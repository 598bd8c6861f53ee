package app.beauty;

import render.MessageBuilder;

/**
 * The makeup stage of the beauty panel (mode 4): the selected makeup, -1 for none.
 */
public class FaceStageManager {
    public int selectedIndex;

    public FaceStageManager(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Hands the selection to the shared MessageBuilder.
     */
    public void apply() {
        MessageBuilder.getInstance().setMakeupIndex(selectedIndex);
    }
}
