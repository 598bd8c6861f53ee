/*
 * Exposes the body-shaping values of one BodyParams, built from SlimDataSource.bundle, by string
 * tag. setSlimValue and getSlimValue look the tag up in slimSetters or slimGetters, whose entries
 * forward to slimParams. applySlim then hands that object to MessageBuilder. Values live only in
 * slimParams, since nothing here saves them.
 */
package app.beauty;

import base.BaseSlimManager;

import body.BodyParams;

import bundle.BundleData;

import data.SlimDataSource;

import java.util.ArrayList;
import java.util.HashMap;

import model.ParamInfo;
import model.SlimItem;

import render.MessageBuilder;

public class SlimManager extends BaseSlimManager {

    public final MessageBuilder settings = MessageBuilder.getInstance();

    public interface SlimSetter {
        void apply(double value);
    }

    public interface SlimGetter {
        double getValue();
    }

    // 身体塑形参数的 setter
    public final HashMap<String, SlimSetter> slimSetters = new HashMap<String, SlimSetter>() {{
        // Entries refer to this object's methods rather than to slimParams itself. They work even
        // though slimParams is initialised further down, because each one reaches slimParams only
        // when it runs.
        put("BodySlimStrength", SlimManager.this::setBodySlimStrength);
        put("LegSlimStrength", SlimManager.this::setLegSlimStrength);
        put("WaistSlimStrength", SlimManager.this::setWaistSlimStrength);
        put("ShoulderSlimStrength", SlimManager.this::setShoulderSlimStrength);
        put("HipSlimStrength", SlimManager.this::setHipSlimStrength);
        put("HeadSlim", SlimManager.this::setHeadSlim);
        put("LegSlim", SlimManager.this::setLegSlim);
    }};

    // 身体塑形参数的 getter
    public HashMap<String, SlimGetter> slimGetters = new HashMap<String, SlimGetter>() {{
        // Same seven tags as slimSetters, so any tag that can be set can also be read back.
        put("BodySlimStrength", SlimManager.this::getBodySlimStrength);
        put("LegSlimStrength", SlimManager.this::getLegSlimStrength);
        put("WaistSlimStrength", SlimManager.this::getWaistSlimStrength);
        put("ShoulderSlimStrength", SlimManager.this::getShoulderSlimStrength);
        put("HipSlimStrength", SlimManager.this::getHipSlimStrength);
        put("HeadSlim", SlimManager.this::getHeadSlim);
        put("LegSlim", SlimManager.this::getLegSlim);
    }};

    /**
     * One BodyParams per SlimManager; every setter, getter and applySlim uses this same object.
     */
    public final BodyParams slimParams = new BodyParams(new BundleData(SlimDataSource.bundle));

    public static BodyParams slimParamsOf(SlimManager manager) {
        return manager.slimParams();
    }

    @Override
    public void setSlimEnabled(boolean enable) {
        // Acts on the body params MessageBuilder reports, not on slimParams directly. When there
        // are none, nothing happens.
        if (settings.getBodyParams() != null)
            settings.getBodyParams().setEnabled(enable);
    }

    private void setBodySlimStrength(double value) {
        slimParams().setBodySlimStrength(value);
    }



    private void setLegSlimStrength(double value) {
        slimParams().setLegSlimStrength(value);
    }

    private void setWaistSlimStrength(double value) {
        slimParams().setWaistSlimStrength(value);
    }

    private void setShoulderSlimStrength(double value) {
        slimParams().setShoulderSlimStrength(value);
    }

    private void setHipSlimStrength(double value) {
        slimParams().setHipSlimStrength(value);
    }

    private void setHeadSlim(double value) {
        slimParams().setHeadSlim(value);
    }

    private void setLegSlim(double value) {
        slimParams().setLegSlim(value);
    }




    private double getBodySlimStrength() {
        return slimParams().getBodySlimStrength();
    }

    private double getLegSlimStrength() {
        return slimParams().getLegSlimStrength();
    }

    private double getWaistSlimStrength() {
        return slimParams().getWaistSlimStrength();
    }

    private double getShoulderSlimStrength() {
        return slimParams().getShoulderSlimStrength();
    }

    private double getHipSlimStrength() {
        return slimParams().getHipSlimStrength();
    }

    private double getHeadSlim() {
        return slimParams().getHeadSlim();
    }

    private double getLegSlim() {
        return slimParams().getLegSlim();
    }


    @Override
    public ArrayList<SlimItem> getSlimEffects() {
        return SlimDataSource.getSlimItems();
    }

    @Override
    public HashMap<String, ParamInfo> getSlimParamTypes() {
        return SlimDataSource.getParamTypes();
    }

    public final BodyParams slimParams() {
        return slimParams;
    }

    @Override
    public double getSlimValue(String paramTag) {
        // A tag outside the seven mapped keys reads 0.0.
        if (slimGetters.containsKey(paramTag)){
            return slimGetters.get(paramTag).getValue();
        }
        return 0.0;
    }

    @Override
    public void setSlimValue(String paramTag, double value) {
        // Tags outside the map are ignored without error.
        if (slimSetters.containsKey(paramTag)){
            slimSetters.get(paramTag).apply(value);
        }
    }

    public void applySlim() {
        // Hands over slimParams itself; EffectController calls this for mode 5 and when
        // reapplying.
        settings.setBodyParams(slimParams);
    }

}
