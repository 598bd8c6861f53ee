/*
 * Stores body shaping strengths as mutable doubles, each with a plain getter and setter, together
 * with the effect bundle fixed at construction. None of the setters checks a range, so each value
 * is stored exactly as given.
 */
package body;

import bundle.BundleData;

/**
 * The body shaping settings the renderer applies, with the effect bundle they belong to.
 */
public class BodyParams {
    /**
     * Final, so an instance stays tied to one bundle. A different bundle needs a new BodyParams.
     */
    public final BundleData bundle;
    /**
     * Starts true, so a new instance counts as on until setEnabled(false). Unlike the strengths,
     * it does not start at 0.
     */
    public boolean enabled = true;
    public double bodySlimStrength;
    public double legSlimStrength;
    public double waistSlimStrength;
    public double shoulderSlimStrength;
    public double hipSlimStrength;
    /**
     * headSlim and legSlim are fields separate from the strength values. setLegSlim leaves
     * legSlimStrength unchanged, and setLegSlimStrength leaves legSlim unchanged.
     */
    public double headSlim;
    public double legSlim;

    public BodyParams(BundleData bundle) {
        this.bundle = bundle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public double getBodySlimStrength() {
        return bodySlimStrength;
    }

    public void setBodySlimStrength(double value) {
        bodySlimStrength = value;
    }

    public double getLegSlimStrength() {
        return legSlimStrength;
    }

    public void setLegSlimStrength(double value) {
        legSlimStrength = value;
    }

    public double getWaistSlimStrength() {
        return waistSlimStrength;
    }

    public void setWaistSlimStrength(double value) {
        waistSlimStrength = value;
    }

    public double getShoulderSlimStrength() {
        return shoulderSlimStrength;
    }

    public void setShoulderSlimStrength(double value) {
        shoulderSlimStrength = value;
    }

    public double getHipSlimStrength() {
        return hipSlimStrength;
    }

    public void setHipSlimStrength(double value) {
        hipSlimStrength = value;
    }

    public double getHeadSlim() {
        return headSlim;
    }

    public void setHeadSlim(double value) {
        headSlim = value;
    }

    public double getLegSlim() {
        return legSlim;
    }

    public void setLegSlim(double value) {
        legSlim = value;
    }
}
