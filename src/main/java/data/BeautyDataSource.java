/*
 * Holds the fixed lists behind the beauty panel: the filter names, and the skin and face shape
 * parameters as ParamInfo arrays in the order the panel shows them. getParams merges both arrays
 * into one lookup by key. getDefaultParams walks that lookup to fill a fresh BeautyParams and then
 * adds the default filter. getEffects and getBaseEffects turn each array into panel entries that
 * carry only the key. Each getter builds a new collection on every call, while the ParamInfo
 * objects inside all come from the shared static arrays.
 */
package data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import model.EffectItem;
import model.FilterItem;
import model.ParamInfo;
import param.BeautyParams;

/**
 * The beauty panel's content and the settings a new user starts with.
 */
public class BeautyDataSource {
    /**
     * Appears in FILTER_NAMES, so the filter a new user starts with is one the panel lists;
     * getDefaultParams pairs it with DEFAULT_FILTER_VALUE.
     */
    public static final String DEFAULT_FILTER = "ziran1";
    public static final double DEFAULT_FILTER_VALUE = 0.4;
    /**
     * getFilters returns the filters in this order, and "origin" is the only name it gives a
     * strength of 0.
     */
    public static final List<String> FILTER_NAMES = Arrays.asList("origin", "ziran1", "ziran2", "ziran3",
            "zhiganhui1", "zhiganhui2", "bailiang1", "bailiang2", "fennen1", "fennen2", "lengsediao1",
            "nuansediao1", "gexing1", "xiaoqingxin1", "heibai1");

    /**
     * Skin parameters, in panel order.
     */
    public static final ParamInfo[] SKIN_PARAMS = {
            new ParamInfo("blur_level", 4.2, 6, false),
            new ParamInfo("color_level", 0.3, 1, false),
            new ParamInfo("red_level", 0.3, 1, false),
            new ParamInfo("sharpen", 0.2, 1, false),
            new ParamInfo("clarity", 0, 1, false),
            new ParamInfo("eye_bright", 0, 1, false),
            new ParamInfo("tooth_whiten", 0, 1, false),
            new ParamInfo("remove_pouch_strength", 0, 1, false),
            new ParamInfo("remove_nasolabial_folds_strength", 0, 1, false),
            new ParamInfo("delspot_level", 0, 1, false),
    };

    /**
     * Face shape parameters, in panel order. Two-way ones leave the face unchanged at 0.5.
     */
    public static final ParamInfo[] SHAPE_PARAMS = {
            new ParamInfo("cheek_thinning", 0, 1, false),
            new ParamInfo("cheek_v", 0.5, 1, false),
            new ParamInfo("cheek_long", 0, 1, false),
            new ParamInfo("cheek_circle", 0, 1, false),
            new ParamInfo("cheek_narrow", 0, 1, false),
            new ParamInfo("cheek_short", 0, 1, false),
            new ParamInfo("cheek_small", 0, 1, false),
            new ParamInfo("intensity_cheekbones", 0, 1, false),
            new ParamInfo("intensity_lower_jaw", 0, 1, false),
            new ParamInfo("eye_enlarging", 0.4, 1, false),
            new ParamInfo("intensity_eye_circle", 0, 1, false),
            new ParamInfo("intensity_brow_height", 0.5, 1, true),
            new ParamInfo("intensity_brow_space", 0.5, 1, true),
            new ParamInfo("intensity_eye_lid", 0, 1, false),
            new ParamInfo("intensity_eye_height", 0.5, 1, true),
            new ParamInfo("intensity_brow_thick", 0.5, 1, true),
            new ParamInfo("intensity_lip_thick", 0.5, 1, true),
            new ParamInfo("face_threed", 0, 1, false),
            new ParamInfo("intensity_chin", 0.3, 1, true),
            new ParamInfo("intensity_forehead", 0.3, 1, true),
            new ParamInfo("intensity_nose", 0.5, 1, false),
            new ParamInfo("intensity_mouth", 0.4, 1, true),
            new ParamInfo("intensity_canthus", 0, 1, false),
            new ParamInfo("intensity_eye_space", 0.5, 1, true),
            new ParamInfo("intensity_eye_rotate", 0.5, 1, true),
            new ParamInfo("intensity_long_nose", 0.5, 1, true),
            new ParamInfo("intensity_philtrum", 0.5, 1, true),
            new ParamInfo("intensity_smile", 0, 1, false),
    };

    /**
     * Starts from the default of every skin and shape parameter, then sets the filter to
     * DEFAULT_FILTER at a strength of 0.4.
     */
    public static BeautyParams getDefaultParams() {
        BeautyParams params = new BeautyParams();
        // The HashMap's iteration order is unspecified, but each key is set only once, so the
        // order does not change the result.
        for (ParamInfo info : getParams().values()) {
            params.set(info.key, info.defaultValue);
        }
        params.setFilterName(DEFAULT_FILTER);
        params.setFilterValue(DEFAULT_FILTER_VALUE);
        return params;
    }

    /**
     * Every filter at the default strength; "origin" is no filter.
     */
    public static ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> filters = new ArrayList<>();
        for (String name : FILTER_NAMES) {
            // Every name other than "origin" gets DEFAULT_FILTER_VALUE; for example, "ziran2"
            // starts at 0.4.
            filters.add(new FilterItem(name, "origin".equals(name) ? 0 : DEFAULT_FILTER_VALUE));
        }
        return filters;
    }

    /**
     * Skin entries go in first and shape entries second, so a key present in both arrays would end
     * up mapped to its shape entry.
     */
    public static HashMap<String, ParamInfo> getParams() {
        HashMap<String, ParamInfo> params = new HashMap<>();
        for (ParamInfo info : SKIN_PARAMS) {
            params.put(info.key, info);
        }
        for (ParamInfo info : SHAPE_PARAMS) {
            params.put(info.key, info);
        }
        return params;
    }

    /**
     * The face shape entries.
     */
    public static ArrayList<EffectItem> getEffects() {
        return toItems(SHAPE_PARAMS);
    }

    /**
     * The skin entries.
     */
    public static ArrayList<EffectItem> getBaseEffects() {
        return toItems(SKIN_PARAMS);
    }

    /**
     * Keeps the array's order and carries over only each key; defaults have to be read from
     * getParams.
     */
    private static ArrayList<EffectItem> toItems(ParamInfo[] params) {
        ArrayList<EffectItem> items = new ArrayList<>();
        for (ParamInfo info : params) {
            items.add(new EffectItem(info.key));
        }
        return items;
    }
}
