/*
 * Keeps beauty settings in two places at once: the "MEIYAN" preferences and the BeautyParams
 * object beautyParams2, which applyCurrentEffect hands to MessageBuilder. Each numeric parameter
 * is reached by a string key through doubleSetters and doubleGetters. A setter saves the value as
 * text and then calls the matching beautyParams2 setter. A getter reads either the saved text or
 * beautyParams2. The filter choice is stored as a name plus a value per name, and the one boolean
 * key goes through boolGetters and boolSetters. initParams, which EffectController calls right
 * after construction, pushes every readable value through these maps before any effect is applied.
 */
package app.beauty;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import base.BaseBeautyManager;

import com.blankj.utilcode.util.Utils;

import data.BeautyDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.EffectItem;
import model.FilterItem;
import model.ParamInfo;

import param.BeautyParams;

import render.MessageBuilder;

public class BeautyManager extends BaseBeautyManager {

    // 核心美颜参数对象与默认值配置
    public MessageBuilder beautyParams = MessageBuilder.getInstance();
    /**
     * Field initializers run top to bottom, so this must stay above the maps below. Their
     * beautyParams2:: references capture the object held here at that moment. They would throw
     * NullPointerException if it were still null, and they keep pointing at this same object if
     * the field is reassigned later.
     */
    public BeautyParams beautyParams2 = BeautyDataSource.getDefaultParams();
    /**
     * Position of the current filter in the list from getFilters. Only getFilters and
     * setFilterIndex change it, and it stays 0 until one of them runs.
     */
    public int filterIndex = 0;

    /**
     * Static delegates to the instance helpers. The map initializers below call them with
     * BeautyManager.this, so each entry is built while the constructor runs.
     */
    public static DoubleSetter wrapDoubleSetter(BeautyManager manager, String key, DoubleSetter target) {
        return manager.bindDoubleSetter(key, target);
    }

    public static DoubleGetter wrapDoubleGetter(BeautyManager manager, String key, DoubleGetter target) {
        return manager.loadDoubleGetter(key, target);
    }

    public static SharedPreferences prefsOf(BeautyManager manager) {
        return manager.getPrefs();
    }

    /**
     * Small callback types that let getters and setters, of beautyParams2 and of this class, sit
     * in maps keyed by parameter name.
     */
    public interface DoubleSetter {
        void apply(double value);
    }

    public interface DoubleGetter {
        double getValue();
    }

    public interface BoolSetter {
        void apply(boolean value);
    }

    public interface BoolGetter {
        boolean getValue();
    }

    /**
     * Keys here match those in doubleGetters one for one, and initParams relies on that to find a
     * setter for every getter. Every entry is wrapped by bindDoubleSetter, so calling one saves
     * the value under the same key before updating beautyParams2.
     */
    public final HashMap<String, DoubleSetter> doubleSetters = new HashMap<String, DoubleSetter>() {{
        put("color_level", wrapDoubleSetter(BeautyManager.this, "color_level", beautyParams2::setColorLevel));
        put("blur_level", wrapDoubleSetter(BeautyManager.this, "blur_level", beautyParams2::setBlurLevel));
        put("red_level", wrapDoubleSetter(BeautyManager.this, "red_level", beautyParams2::setRedLevel));
        put("sharpen", wrapDoubleSetter(BeautyManager.this, "sharpen", beautyParams2::setSharpen));
        put("eye_bright", wrapDoubleSetter(BeautyManager.this, "eye_bright", beautyParams2::setEyeBright));
        put("tooth_whiten", wrapDoubleSetter(BeautyManager.this, "tooth_whiten", beautyParams2::setToothWhiten));
        put("remove_pouch_strength", wrapDoubleSetter(BeautyManager.this, "remove_pouch_strength", beautyParams2::setRemovePouchStrength));
        put("remove_nasolabial_folds_strength", wrapDoubleSetter(BeautyManager.this, "remove_nasolabial_folds_strength", beautyParams2::setRemoveNasolabialFoldsStrength));
        put("clarity", wrapDoubleSetter(BeautyManager.this, "clarity", beautyParams2::setClarity));
        put("delspot_level", wrapDoubleSetter(BeautyManager.this, "delspot_level", beautyParams2::setDelspotLevel));
        put("face_shape_level", wrapDoubleSetter(BeautyManager.this, "face_shape_level", beautyParams2::setFaceShapeLevel));
        put("cheek_thinning", wrapDoubleSetter(BeautyManager.this, "cheek_thinning", beautyParams2::setCheekThinning));
        put("cheek_v", wrapDoubleSetter(BeautyManager.this, "cheek_v", beautyParams2::setCheekV));
        put("cheek_long", wrapDoubleSetter(BeautyManager.this, "cheek_long", beautyParams2::setCheekLong));
        put("cheek_circle", wrapDoubleSetter(BeautyManager.this, "cheek_circle", beautyParams2::setCheekCircle));
        put("cheek_narrow", wrapDoubleSetter(BeautyManager.this, "cheek_narrow", beautyParams2::setCheekNarrow));
        put("cheek_short", wrapDoubleSetter(BeautyManager.this, "cheek_short", beautyParams2::setCheekShort));
        put("cheek_small", wrapDoubleSetter(BeautyManager.this, "cheek_small", beautyParams2::setCheekSmall));
        put("intensity_cheekbones", wrapDoubleSetter(BeautyManager.this, "intensity_cheekbones", beautyParams2::setCheekbonesIntensity));
        put("intensity_lower_jaw", wrapDoubleSetter(BeautyManager.this, "intensity_lower_jaw", beautyParams2::setLowerJawIntensity));
        put("eye_enlarging", wrapDoubleSetter(BeautyManager.this, "eye_enlarging", beautyParams2::setEyeEnlarging));
        put("intensity_eye_circle", wrapDoubleSetter(BeautyManager.this, "intensity_eye_circle", beautyParams2::setEyeCircleIntensity));
        put("intensity_brow_height", wrapDoubleSetter(BeautyManager.this, "intensity_brow_height", beautyParams2::setBrowHeightIntensity));
        put("intensity_brow_space", wrapDoubleSetter(BeautyManager.this, "intensity_brow_space", beautyParams2::setBrowSpaceIntensity));
        put("intensity_eye_lid", wrapDoubleSetter(BeautyManager.this, "intensity_eye_lid", beautyParams2::setEyeLidIntensity));
        put("intensity_eye_height", wrapDoubleSetter(BeautyManager.this, "intensity_eye_height", beautyParams2::setEyeHeightIntensity));
        put("intensity_brow_thick", wrapDoubleSetter(BeautyManager.this, "intensity_brow_thick", beautyParams2::setBrowThickIntensity));
        put("intensity_lip_thick", wrapDoubleSetter(BeautyManager.this, "intensity_lip_thick", beautyParams2::setLipThickIntensity));
        put("face_threed", wrapDoubleSetter(BeautyManager.this, "face_threed", beautyParams2::setFaceThreed));
        put("intensity_chin", wrapDoubleSetter(BeautyManager.this, "intensity_chin", beautyParams2::setChinIntensity));
        put("intensity_forehead", wrapDoubleSetter(BeautyManager.this, "intensity_forehead", beautyParams2::setForeheadIntensity));
        put("intensity_nose", wrapDoubleSetter(BeautyManager.this, "intensity_nose", beautyParams2::setNoseIntensity));
        put("intensity_mouth", wrapDoubleSetter(BeautyManager.this, "intensity_mouth", beautyParams2::setMouthIntensity));
        put("intensity_canthus", wrapDoubleSetter(BeautyManager.this, "intensity_canthus", beautyParams2::setCanthusIntensity));
        put("intensity_eye_space", wrapDoubleSetter(BeautyManager.this, "intensity_eye_space", beautyParams2::setEyeSpaceIntensity));
        put("intensity_eye_rotate", wrapDoubleSetter(BeautyManager.this, "intensity_eye_rotate", beautyParams2::setEyeRotateIntensity));
        put("intensity_long_nose", wrapDoubleSetter(BeautyManager.this, "intensity_long_nose", beautyParams2::setLongNoseIntensity));
        put("intensity_philtrum", wrapDoubleSetter(BeautyManager.this, "intensity_philtrum", beautyParams2::setPhiltrumIntensity));
        put("intensity_smile", wrapDoubleSetter(BeautyManager.this, "intensity_smile", beautyParams2::setSmileIntensity));
    }};

    /**
     * Each getter is resolved once, at construction. A key with a parseable saved string reads its
     * saved value live, so later saves show; any other key reads beautyParams2 live.
     */
    public HashMap<String, DoubleGetter> doubleGetters = new HashMap<String, DoubleGetter>() {{
        // If a saved string fails to parse, the entry falls back to the beautyParams2 getter, and
        // initParams then overwrites the bad string with that value.
        put("color_level", wrapDoubleGetter(BeautyManager.this, "color_level", beautyParams2::getColorLevel));
        put("blur_level", wrapDoubleGetter(BeautyManager.this, "blur_level", beautyParams2::getBlurLevel));
        put("red_level", wrapDoubleGetter(BeautyManager.this, "red_level", beautyParams2::getRedLevel));
        put("sharpen", wrapDoubleGetter(BeautyManager.this, "sharpen", beautyParams2::getSharpen));
        put("eye_bright", wrapDoubleGetter(BeautyManager.this, "eye_bright", beautyParams2::getEyeBright));
        put("tooth_whiten", wrapDoubleGetter(BeautyManager.this, "tooth_whiten", beautyParams2::getToothWhiten));
        put("remove_pouch_strength", wrapDoubleGetter(BeautyManager.this, "remove_pouch_strength", beautyParams2::getRemovePouchStrength));
        put("remove_nasolabial_folds_strength", wrapDoubleGetter(BeautyManager.this, "remove_nasolabial_folds_strength", beautyParams2::getRemoveNasolabialFoldsStrength));
        put("clarity", wrapDoubleGetter(BeautyManager.this, "clarity", beautyParams2::getClarity));
        put("delspot_level", wrapDoubleGetter(BeautyManager.this, "delspot_level", beautyParams2::getDelspotLevel));
        put("face_shape_level", wrapDoubleGetter(BeautyManager.this, "face_shape_level", beautyParams2::getFaceShapeLevel));
        put("cheek_thinning", wrapDoubleGetter(BeautyManager.this, "cheek_thinning", beautyParams2::getCheekThinning));
        put("cheek_v", wrapDoubleGetter(BeautyManager.this, "cheek_v", beautyParams2::getCheekV));
        put("cheek_long", wrapDoubleGetter(BeautyManager.this, "cheek_long", beautyParams2::getCheekLong));
        put("cheek_circle", wrapDoubleGetter(BeautyManager.this, "cheek_circle", beautyParams2::getCheekCircle));
        put("cheek_narrow", wrapDoubleGetter(BeautyManager.this, "cheek_narrow", beautyParams2::getCheekNarrow));
        put("cheek_short", wrapDoubleGetter(BeautyManager.this, "cheek_short", beautyParams2::getCheekShort));
        put("cheek_small", wrapDoubleGetter(BeautyManager.this, "cheek_small", beautyParams2::getCheekSmall));
        put("intensity_cheekbones", wrapDoubleGetter(BeautyManager.this, "intensity_cheekbones", beautyParams2::getCheekbonesIntensity));
        put("intensity_lower_jaw", wrapDoubleGetter(BeautyManager.this, "intensity_lower_jaw", beautyParams2::getLowerJawIntensity));
        put("eye_enlarging", wrapDoubleGetter(BeautyManager.this, "eye_enlarging", beautyParams2::getEyeEnlarging));
        put("intensity_eye_circle", wrapDoubleGetter(BeautyManager.this, "intensity_eye_circle", beautyParams2::getEyeCircleIntensity));
        put("intensity_brow_height", wrapDoubleGetter(BeautyManager.this, "intensity_brow_height", beautyParams2::getBrowHeightIntensity));
        put("intensity_brow_space", wrapDoubleGetter(BeautyManager.this, "intensity_brow_space", beautyParams2::getBrowSpaceIntensity));
        put("intensity_eye_lid", wrapDoubleGetter(BeautyManager.this, "intensity_eye_lid", beautyParams2::getEyeLidIntensity));
        put("intensity_eye_height", wrapDoubleGetter(BeautyManager.this, "intensity_eye_height", beautyParams2::getEyeHeightIntensity));
        put("intensity_brow_thick", wrapDoubleGetter(BeautyManager.this, "intensity_brow_thick", beautyParams2::getBrowThickIntensity));
        put("intensity_lip_thick", wrapDoubleGetter(BeautyManager.this, "intensity_lip_thick", beautyParams2::getLipThickIntensity));
        put("face_threed", wrapDoubleGetter(BeautyManager.this, "face_threed", beautyParams2::getFaceThreed));
        put("intensity_chin", wrapDoubleGetter(BeautyManager.this, "intensity_chin", beautyParams2::getChinIntensity));
        put("intensity_forehead", wrapDoubleGetter(BeautyManager.this, "intensity_forehead", beautyParams2::getForeheadIntensity));
        put("intensity_nose", wrapDoubleGetter(BeautyManager.this, "intensity_nose", beautyParams2::getNoseIntensity));
        put("intensity_mouth", wrapDoubleGetter(BeautyManager.this, "intensity_mouth", beautyParams2::getMouthIntensity));
        put("intensity_canthus", wrapDoubleGetter(BeautyManager.this, "intensity_canthus", beautyParams2::getCanthusIntensity));
        put("intensity_eye_space", wrapDoubleGetter(BeautyManager.this, "intensity_eye_space", beautyParams2::getEyeSpaceIntensity));
        put("intensity_eye_rotate", wrapDoubleGetter(BeautyManager.this, "intensity_eye_rotate", beautyParams2::getEyeRotateIntensity));
        put("intensity_long_nose", wrapDoubleGetter(BeautyManager.this, "intensity_long_nose", beautyParams2::getLongNoseIntensity));
        put("intensity_philtrum", wrapDoubleGetter(BeautyManager.this, "intensity_philtrum", beautyParams2::getPhiltrumIntensity));
        put("intensity_smile", wrapDoubleGetter(BeautyManager.this, "intensity_smile", beautyParams2::getSmileIntensity));
    }};

    /**
     * Only enable_skinseg has its own reader and writer. getParamFlag and readBoolParam consult
     * this map, and initParams pairs each entry with the setter of the same key in boolSetters.
     */
    public HashMap<String, BoolGetter> boolGetters = new HashMap<String, BoolGetter>() {{
        put("enable_skinseg", BeautyManager.this::readSkinSeg);
    }};

    public HashMap<String, BoolSetter> boolSetters = new HashMap<String, BoolSetter>() {{
        put("enable_skinseg", BeautyManager.this::writeSkinSeg);
    }};

    /**
     * Prefers the saved boolean and falls back to beautyParams2's flag when nothing is saved. A
     * value stored as a string makes getBoolean throw ClassCastException. The text is then parsed,
     * and only "true" in any letter case gives true.
     */
    private boolean readSkinSeg() {
        try {
            return prefsOf(BeautyManager.this).getBoolean("enable_skinseg", beautyParams2.isSkinSegEnabled());
        } catch (ClassCastException e) {
            String value = prefsOf(BeautyManager.this).getString("enable_skinseg", null);
            if (value != null) {
                try {
                    return Boolean.parseBoolean(value);
                } catch (Exception ignored) {
                    Log.e("TAG", "获得属性异常: ");
                }
            }
            return beautyParams2.isSkinSegEnabled();
        }
    }

    /**
     * Stores the flag as a boolean, replacing any string form that readSkinSeg would otherwise
     * parse. beautyParams2's own flag is left as it is.
     */
    private void writeSkinSeg(boolean value) {
        SharedPreferences prefs = prefsOf(BeautyManager.this);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("enable_skinseg", value);
            editor.apply();
        }
    }

    /**
     * Stores the text form of the number, so 0.7 becomes "0.7" and 1 becomes "1.0", which
     * loadDoubleGetter parses back. apply() updates the in-memory preferences at once and writes
     * to disk later, so a live getter sees the new value immediately.
     */
    private void saveDouble(String key, DoubleSetter setter, double value) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, "" + value);
        editor.apply();
        setter.apply(value);
    }

    // ===== 事件方法：由 UI/外部调用，用于切换美颜状态、滤镜、参数等 =====

    /**设置美颜是否启用*/
    @Override
    public void setSkinSegEnabled(boolean enable) {
        // Toggles the params MessageBuilder reports, not beautyParams2 directly, and nothing is
        // saved to prefs. When MessageBuilder has none, the call does nothing.
        if (beautyParams.getBeautyParams() != null)
            beautyParams.getBeautyParams().setEnabled(enable);
    }

    /**获得所有滤镜*/
    @Override
    public ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> filters = BeautyDataSource.getFilters();

        SharedPreferences prefs = getPrefs();
        // An unsaved name falls back to beautyParams2's filter name, and an unsaved value to
        // beautyParams2's value as text. A value that does not parse also falls back to
        // beautyParams2.
        String name = prefs.getString("FILTER_NAME", beautyParams2.getFilterName());
        String value = prefs.getString("FILTER_VALUE_" + name, beautyParams2.getFilterValue() + "");
        double filterValue;
        try {
            filterValue = Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            filterValue = beautyParams2.getFilterValue();
        }

        // Every item whose name equals the saved one gets the saved value and moves filterIndex to
        // its position, so with duplicates the last match wins. beautyParams2 receives the name
        // only, not the value. For example, a saved name at position 3 with "0.4" gives that item
        // 0.4 and sets filterIndex to 3. With no match, nothing changes.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getName().equals(name)) {
                beautyParams2.setFilterName(name);
                filters.get(i).setValue(filterValue);
                filterIndex = i;
            }
        }
        return filters;
    }

    /**获得当前滤镜下标*/
    @Override
    public int getFilterIndex() {
        return filterIndex;
    }


    /**获取所有美颜数值类型*/
    @Override
    public HashMap<String, ParamInfo> getParams() {
        // Returned as BeautyDataSource supplies it; unlike getFilters, no saved value is merged in
        // here.
        HashMap<String, ParamInfo> params=BeautyDataSource.getParams();
        return params;
    }

    /**获取美颜属性对应的值*/
    @Override
    public double getParamValue(String paramTag) {
        // Unknown tags read 0. A known tag returns either the saved number or beautyParams2's
        // value, depending on how its getter was resolved at construction.
        if (doubleGetters.containsKey(paramTag)){
            return doubleGetters.get(paramTag).getValue();
        }
        return 0;
    }

    /**获取美颜关系选项的值*/
    @Override
    public int getParamFlag(String paramTag) {
        SharedPreferences prefs = getPrefs();
        // The log lines read through readBoolParam, whose default is false, while a mapped key's
        // result comes from boolGetters, whose default is beautyParams2's flag. For example,
        // before enable_skinseg is saved and with beautyParams2 enabling it, both logs show false
        // but 1 is returned. Keys outside boolGetters return the readBoolParam result.
        BoolGetter defaultReader = () -> readBoolParam(prefs, paramTag);
        Log.d("TAG", "找到的美颜值: " + paramTag+": "+defaultReader.getValue());
        if (boolGetters != null && boolGetters.containsKey(paramTag)) {
            BoolGetter boolGetter = boolGetters.get(paramTag);
            if (boolGetter != null) {
                Log.d("TAG", "实际找到的美颜值: " + paramTag+": "+defaultReader.getValue());
                return boolGetter.getValue() ? 1 : 0;
            }
        }
        return defaultReader.getValue() ? 1 : 0;
    }

    /**美颜布尔类型值的读取*/
    private boolean readBoolParam(SharedPreferences prefs, String key) {
        // First tries the key as a stored boolean, defaulting to false. If it is stored as a
        // string, getBoolean throws and the text is parsed. If it is stored as yet another type,
        // getString throws too, and the boolGetters entry for the key decides if there is one;
        // otherwise the result stays false.
        boolean result=false;
        try {
            result=prefs.getBoolean(key, false);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                String parse = prefs.getString(key, "false");
                result=Boolean.parseBoolean(parse);
            } catch (Exception e1) {
                e1.printStackTrace();
                if(boolGetters!=null&&boolGetters.containsKey(key)){
                    BoolGetter getter=boolGetters.get(key);
                    if(getter!=null){
                        result= getter.getValue();
                    }
                }
            }
        }
        return result;
    }


    /**获得所有美颜效果*/
    @Override
    public ArrayList<EffectItem> getEffects() {
        return BeautyDataSource.getEffects();
    }


    /**获得所有基础美颜效果类型*/
    @Override
    public ArrayList<EffectItem> getBaseEffects() {
        return BeautyDataSource.getBaseEffects();
    }




    /**设置美颜的选中滤镜*/
    @Override
    public void setFilter(String tag, double value,int index) {
        // For tag "A" and value 0.3, this stores FILTER_NAME "A" and FILTER_VALUE_A "0.3". Values
        // saved earlier under other names stay, so each filter keeps its own strength. filterIndex
        // is not updated here; setFilterIndex or getFilters does that.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("FILTER_VALUE_" + tag, "" + value);
        editor.putString("FILTER_NAME", tag);
        editor.apply();
        Log.d("TAG", "设置滤镜: " + ("FILTER_VALUE_" + tag + "  " + value));
        beautyParams2.setFilterName(tag);

        beautyParams2.setFilterValue(value);
    }

    /**设置美颜当前滤镜*/
    @Override
    public void setFilterIndex(int index) {
        // Not saved; getFilters recomputes it from the saved name.
        this.filterIndex = index;
    }

    /**设置滤镜的值*/
    @Override
    public void setFilterValue(double value) {
        SharedPreferences prefs = getPrefs();
        // 获取当前滤镜名
        String name = prefs.getString("FILTER_NAME", null);
        // With no filter name saved yet, the value only reaches beautyParams2 and nothing is
        // stored. Otherwise it is stored under the saved name, not under beautyParams2's name.
        if (name != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("FILTER_VALUE_" + name, "" + value);
            editor.apply();
            beautyParams2.setFilterName(name);

        }
        beautyParams2.setFilterValue(value);

    }

    /**设置美颜属性对应的值*/
    @Override
    public void setParamValue(String key, double value) {
        Log.d("TAG", "更新美颜属性: " + key + "   ==> " + value);
        // The key is saved even when no setter maps it, so an unknown key still lands in prefs but
        // never reaches beautyParams2. For a known key, the mapped setter goes through saveDouble,
        // which stores the same text again and then updates beautyParams2.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, "" + value);
        editor.apply();
        if (doubleSetters.containsKey(key)) {
            DoubleSetter doubleSetter = doubleSetters.get(key);
            if (doubleSetter != null) {
                doubleSetter.apply(value);
            }
        }
    }

    /**设置美颜关系选项的值*/
    @Override
    public void setParamFlag(String key, int flag) {
        Log.d("TAG", "更新ParamRelevanceType: " + key + "  " + flag);
        SharedPreferences.Editor editor = getPrefs().edit();
        // Only a flag of exactly 1 counts as true, so 0, 2 or -1 are all saved as false. It is
        // stored as a boolean, and for enable_skinseg the mapped setter writes the same boolean
        // again.
        editor.putBoolean(key, flag==1);
        editor.apply();
        if (boolSetters.containsKey(key)) {
            BoolSetter boolSetter = boolSetters.get(key);
            if (boolSetter != null) {
                boolSetter.apply(flag==1);
            }
        }
    }

    public void applyCurrentEffect() {
        Log.d("TAG", "加载当前特效: " + beautyParams2.getFilterName());
        // Hands over beautyParams2 as it stands, including values set through the maps before this
        // call.
        beautyParams.setBeautyParams(beautyParams2);
    }

    /**
     * Every read and write in this class goes through the private-mode file "MEIYAN". Construction
     * already reads it through loadDoubleGetter, so Utils.getApp() must be usable before this class
     * is instantiated.
     */
    public final SharedPreferences getPrefs() {
        return Utils.getApp().getSharedPreferences("MEIYAN", Context.MODE_PRIVATE);
    }

    public void initParams() {
        // Each getter's current value goes through setParamValue. Saved numbers are loaded into
        // beautyParams2, and keys with no saved number get beautyParams2's default written to
        // prefs. Key order is unspecified, and each call touches only its own key.
        for (String key : doubleGetters.keySet()) {
            DoubleGetter provide = doubleGetters.get(key);
            if (provide != null) {
                double value = provide.getValue();
                setParamValue(key, value);
                Log.d("TAG", "init: 初始化更新美颜参数===" + key + "  " + value);
            }
        }
        // Re-saves enable_skinseg through writeSkinSeg, which turns a string-stored flag into a
        // boolean entry. A tag without a setter in boolSetters is skipped.
        for (Map.Entry<String, BoolGetter> entry : boolGetters.entrySet()) {
            String tag = entry.getKey();
            BoolGetter provider = entry.getValue();
            if (provider != null) {
                BoolSetter setter = boolSetters.get(tag);
                if (setter != null) {
                    boolean value = provider.getValue();
                    setter.apply(value);
                    Log.d("TAG", "init: ParamRelevan===" + tag + "  " + value);
                }
            }
        }
        //初始化滤镜
        String filterName = beautyParams2.getFilterName();
        // Saves beautyParams2's current filter name and value as the selection. getFilters is what
        // copies a saved name into beautyParams2. If neither it nor setFilter ran first, this
        // saves the name from BeautyDataSource.getDefaultParams and replaces any earlier saved
        // choice.
        double filterValue = beautyParams2.getFilterValue();
        setFilter(filterName, filterValue,0);
        Log.d("TAG", "当前的滤镜: " + (filterName + "   " + filterValue));
    }

    /**
     * Returns a getter that reads the saved number each time, or fallback when nothing is saved or
     * the string does not parse. For example, a saved "0.7" reads 0.7 until a new value is saved.
     */
    public final DoubleGetter loadDoubleGetter(String key, DoubleGetter fallback) {
        SharedPreferences prefs = getPrefs();
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return fallback;
        }
        try {
            // The parsed value is only logged; this step just checks that the text is a number.
            Double value = Double.valueOf(stored);
            Log.d("TAG", "美颜设置中取的值: " + value);
            return new DoubleGetter() {
                @Override
                public double getValue() {
                    // If the key is removed later, this returns the text read at construction, not
                    // beautyParams2's value.
                    return Double.parseDouble(getPrefs().getString(key, stored));
                }
            };
        } catch (Exception e) {
            Log.e("TAG", "获得属性异常: ");
        }
        return fallback;
    }

    /**
     * Each returned lambda captures its own key and target, so every map entry saves under its own
     * name.
     */
    public final DoubleSetter bindDoubleSetter(String key, DoubleSetter target) {
        return value -> saveDouble(key, target, value);
    }

}
