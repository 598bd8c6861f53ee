/*
 * Lists the body shaping parameters in panel order, and turns them into panel entries that carry
 * only the key, or into a lookup from key to ParamInfo.
 */
package data;

import java.util.ArrayList;
import java.util.HashMap;

import model.ParamInfo;
import model.SlimItem;

/**
 * The body panel's content.
 */
public class SlimDataSource {
    /**
     * The body shaping effect bundle in the app's assets.
     */
    public static final String bundle = "graphics/body_slim.bundle";

    /**
     * ShoulderSlimStrength is the only entry that starts at 0.5 and is flagged true; every other
     * entry starts at 0.
     */
    public static final ParamInfo[] PARAMS = {
            new ParamInfo("BodySlimStrength", 0, 1, false),
            new ParamInfo("LegSlimStrength", 0, 1, false),
            new ParamInfo("WaistSlimStrength", 0, 1, false),
            new ParamInfo("ShoulderSlimStrength", 0.5, 1, true),
            new ParamInfo("HipSlimStrength", 0, 1, false),
            new ParamInfo("HeadSlim", 0, 1, false),
            new ParamInfo("LegSlim", 0, 1, false),
    };

    public static ArrayList<SlimItem> getSlimItems() {
        ArrayList<SlimItem> items = new ArrayList<>();
        for (ParamInfo info : PARAMS) {
            items.add(new SlimItem(info.key));
        }
        return items;
    }

    /**
     * Builds a new map on each call; the keys here are unique, so it holds seven entries.
     */
    public static HashMap<String, ParamInfo> getParamTypes() {
        HashMap<String, ParamInfo> params = new HashMap<>();
        for (ParamInfo info : PARAMS) {
            params.put(info.key, info);
        }
        return params;
    }
}
