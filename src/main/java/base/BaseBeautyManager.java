package base;

import java.util.ArrayList;
import java.util.HashMap;

import model.EffectItem;
import model.FilterItem;
import model.ParamInfo;

/**
 * What the beauty panel reads and changes: skin and face shape parameters, flags and filters.
 */
public abstract class BaseBeautyManager {
    public abstract void setSkinSegEnabled(boolean enable);

    public abstract ArrayList<FilterItem> getFilters();

    public abstract int getFilterIndex();

    public abstract HashMap<String, ParamInfo> getParams();

    public abstract double getParamValue(String paramTag);

    /**
     * 1 when the flag is on, 0 when off.
     */
    public abstract int getParamFlag(String paramTag);

    public abstract ArrayList<EffectItem> getEffects();

    public abstract ArrayList<EffectItem> getBaseEffects();

    public abstract void setFilter(String tag, double value, int index);

    public abstract void setFilterIndex(int index);

    public abstract void setFilterValue(double value);

    public abstract void setParamValue(String key, double value);

    public abstract void setParamFlag(String key, int flag);
}
