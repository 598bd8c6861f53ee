/*
 * Keeps the renderer's face beauty settings as one map from parameter key to double, plus separate
 * fields for the on switch, skin segmentation and the colour filter. Every named getter and setter
 * is a one-line wrapper over get or set with a fixed key string, so a named pair and a direct get
 * or set on that key share one map entry. Only get and set synchronize on the object; the plain
 * fields and their accessors take no lock. Nothing clamps a value, so whatever is set is read back
 * unchanged.
 */
package param;

import java.util.HashMap;
import java.util.Map;

/**
 * The face beauty settings the renderer applies: skin, face shape and filter. Each numeric
 * setting is kept under its parameter key (the keys of data.BeautyDataSource.getParams()); an
 * unset one reads 0.
 */
public class BeautyParams {
    /**
     * Starts empty; a key missing from the map is how an unset setting shows, and get turns that
     * into 0.
     */
    public final Map<String, Double> values = new HashMap<>();
    /**
     * Starts true, so effects apply unless a caller turns them off.
     */
    public boolean enabled = true;
    public boolean skinSegEnabled;
    public String filterName;
    public double filterValue;

    /**
     * Unboxes by hand because values.get returns null for a missing key, and auto-unboxing null
     * would throw. For example, get("sharpen") gives 0 before any set, and 0.5 after
     * set("sharpen", 0.5).
     */
    public synchronized double get(String key) {
        Double value = values.get(key);
        return value == null ? 0 : value;
    }

    /**
     * Replaces any earlier value for the key and accepts any key string, so a misspelled key
     * creates a separate entry that no named getter reads.
     */
    public synchronized void set(String key, double value) {
        values.put(key, value);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether skin smoothing is limited to the segmented skin area.
     */
    public boolean isSkinSegEnabled() {
        return skinSegEnabled;
    }

    /**
     * Null until setFilterName runs, as the field has no initial value.
     */
    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * Held in its own field rather than in values, so get and set never reach it; it starts at 0.
     */
    public double getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(double filterValue) {
        this.filterValue = filterValue;
    }

    /**
     * Reads 0 until setColorLevel or set("color_level", …) has stored something, since get maps a
     * missing key to 0.
     */
    public double getColorLevel() {
        return get("color_level");
    }

    /**
     * Writes the same map entry that get("color_level") reads, so this setter and set with that
     * key overwrite each other.
     */
    public void setColorLevel(double value) {
        set("color_level", value);
    }

    public double getBlurLevel() {
        return get("blur_level");
    }

    public void setBlurLevel(double value) {
        set("blur_level", value);
    }

    public double getRedLevel() {
        return get("red_level");
    }

    public void setRedLevel(double value) {
        set("red_level", value);
    }

    public double getSharpen() {
        return get("sharpen");
    }

    public void setSharpen(double value) {
        set("sharpen", value);
    }

    public double getEyeBright() {
        return get("eye_bright");
    }

    public void setEyeBright(double value) {
        set("eye_bright", value);
    }

    /**
     * Reads through get like the rest, so it needs no lock of its own; the lock that get takes
     * covers the map read.
     */
    public double getToothWhiten() {
        return get("tooth_whiten");
    }

    public void setToothWhiten(double value) {
        set("tooth_whiten", value);
    }

    public double getRemovePouchStrength() {
        return get("remove_pouch_strength");
    }

    public void setRemovePouchStrength(double value) {
        set("remove_pouch_strength", value);
    }

    public double getRemoveNasolabialFoldsStrength() {
        return get("remove_nasolabial_folds_strength");
    }

    /**
     * The longest key here; a one-letter slip between the getter's copy and the setter's copy
     * would split them onto two entries without any error.
     */
    public void setRemoveNasolabialFoldsStrength(double value) {
        set("remove_nasolabial_folds_strength", value);
    }

    public double getClarity() {
        return get("clarity");
    }

    public void setClarity(double value) {
        set("clarity", value);
    }

    public double getDelspotLevel() {
        return get("delspot_level");
    }

    public void setDelspotLevel(double value) {
        set("delspot_level", value);
    }

    public double getFaceShapeLevel() {
        return get("face_shape_level");
    }

    public void setFaceShapeLevel(double value) {
        set("face_shape_level", value);
    }

    public double getCheekThinning() {
        return get("cheek_thinning");
    }

    public void setCheekThinning(double value) {
        set("cheek_thinning", value);
    }

    public double getCheekV() {
        return get("cheek_v");
    }

    public void setCheekV(double value) {
        set("cheek_v", value);
    }

    public double getCheekLong() {
        return get("cheek_long");
    }

    public void setCheekLong(double value) {
        set("cheek_long", value);
    }

    public double getCheekCircle() {
        return get("cheek_circle");
    }

    public void setCheekCircle(double value) {
        set("cheek_circle", value);
    }

    public double getCheekNarrow() {
        return get("cheek_narrow");
    }

    public void setCheekNarrow(double value) {
        set("cheek_narrow", value);
    }

    public double getCheekShort() {
        return get("cheek_short");
    }

    public void setCheekShort(double value) {
        set("cheek_short", value);
    }

    public double getCheekSmall() {
        return get("cheek_small");
    }

    public void setCheekSmall(double value) {
        set("cheek_small", value);
    }

    /**
     * The key puts intensity first, the reverse of the method name's word order. Lookups use the
     * exact string, so a value stored as "cheekbones_intensity" would leave this reading 0.
     */
    public double getCheekbonesIntensity() {
        return get("intensity_cheekbones");
    }

    public void setCheekbonesIntensity(double value) {
        set("intensity_cheekbones", value);
    }

    public double getLowerJawIntensity() {
        return get("intensity_lower_jaw");
    }

    public void setLowerJawIntensity(double value) {
        set("intensity_lower_jaw", value);
    }

    public double getEyeEnlarging() {
        return get("eye_enlarging");
    }

    public void setEyeEnlarging(double value) {
        set("eye_enlarging", value);
    }

    /**
     * Each intensity_ key from here on keeps that order; a new pair must copy the key string
     * exactly rather than build it from the method name.
     */
    public double getEyeCircleIntensity() {
        return get("intensity_eye_circle");
    }

    public void setEyeCircleIntensity(double value) {
        set("intensity_eye_circle", value);
    }

    public double getBrowHeightIntensity() {
        return get("intensity_brow_height");
    }

    public void setBrowHeightIntensity(double value) {
        set("intensity_brow_height", value);
    }

    public double getBrowSpaceIntensity() {
        return get("intensity_brow_space");
    }

    public void setBrowSpaceIntensity(double value) {
        set("intensity_brow_space", value);
    }

    public double getEyeLidIntensity() {
        return get("intensity_eye_lid");
    }

    public void setEyeLidIntensity(double value) {
        set("intensity_eye_lid", value);
    }

    public double getEyeHeightIntensity() {
        return get("intensity_eye_height");
    }

    public void setEyeHeightIntensity(double value) {
        set("intensity_eye_height", value);
    }

    public double getBrowThickIntensity() {
        return get("intensity_brow_thick");
    }

    public void setBrowThickIntensity(double value) {
        set("intensity_brow_thick", value);
    }

    public double getLipThickIntensity() {
        return get("intensity_lip_thick");
    }

    public void setLipThickIntensity(double value) {
        set("intensity_lip_thick", value);
    }

    /**
     * The key face_threed is used as it stands; the getter and setter must keep the same spelling,
     * or each reaches a different entry.
     */
    public double getFaceThreed() {
        return get("face_threed");
    }

    public void setFaceThreed(double value) {
        set("face_threed", value);
    }

    public double getChinIntensity() {
        return get("intensity_chin");
    }

    public void setChinIntensity(double value) {
        set("intensity_chin", value);
    }

    public double getForeheadIntensity() {
        return get("intensity_forehead");
    }

    public void setForeheadIntensity(double value) {
        set("intensity_forehead", value);
    }

    public double getNoseIntensity() {
        return get("intensity_nose");
    }

    public void setNoseIntensity(double value) {
        set("intensity_nose", value);
    }

    public double getMouthIntensity() {
        return get("intensity_mouth");
    }

    public void setMouthIntensity(double value) {
        set("intensity_mouth", value);
    }

    public double getCanthusIntensity() {
        return get("intensity_canthus");
    }

    public void setCanthusIntensity(double value) {
        set("intensity_canthus", value);
    }

    public double getEyeSpaceIntensity() {
        return get("intensity_eye_space");
    }

    public void setEyeSpaceIntensity(double value) {
        set("intensity_eye_space", value);
    }

    public double getEyeRotateIntensity() {
        return get("intensity_eye_rotate");
    }

    public void setEyeRotateIntensity(double value) {
        set("intensity_eye_rotate", value);
    }

    public double getLongNoseIntensity() {
        return get("intensity_long_nose");
    }

    public void setLongNoseIntensity(double value) {
        set("intensity_long_nose", value);
    }

    public double getPhiltrumIntensity() {
        return get("intensity_philtrum");
    }

    public void setPhiltrumIntensity(double value) {
        set("intensity_philtrum", value);
    }

    /**
     * set does no range check, so setSmileIntensity keeps negative values and NaN alike, and this
     * getter returns them unchanged.
     */
    public double getSmileIntensity() {
        return get("intensity_smile");
    }

    public void setSmileIntensity(double value) {
        set("intensity_smile", value);
    }
}
