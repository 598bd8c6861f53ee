/*
 * The body panel's contract: one switch for the whole effect, the slim items it lists, and
 * parameter values read and written by tag.
 */
package base;

import java.util.ArrayList;
import java.util.HashMap;

import model.ParamInfo;
import model.SlimItem;

/**
 * What the body panel reads and changes.
 */
public abstract class BaseSlimManager {
    public abstract void setSlimEnabled(boolean enable);

    public abstract ArrayList<SlimItem> getSlimEffects();

    public abstract HashMap<String, ParamInfo> getSlimParamTypes();

    /**
     * paramTag is the same key string used in the map from getSlimParamTypes.
     */
    public abstract double getSlimValue(String paramTag);

    public abstract void setSlimValue(String paramTag, double value);
}
