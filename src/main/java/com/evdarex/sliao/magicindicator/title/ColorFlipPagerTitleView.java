/*
 * Title text that snaps between its normal and selected styles at a threshold, while its text size
 * changes smoothly with scroll progress. Both scroll callbacks first clear the paint shader. Each
 * then picks a style by comparing leavePercent with changePercent. A colour value of 0 selects the
 * inherited gradient pair instead of a solid colour. The two callbacks mirror each other:
 * onScrollChanged shows the normal style past the threshold, and onScrollProgress shows the
 * selected style past it.
 */
package com.evdarex.sliao.magicindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import app.util.DensityUtils;

public class ColorFlipPagerTitleView extends SimplePagerTitleView 
{
    /**
     * Flip point for leavePercent: with the default 0.8, a value of 0.79 keeps the earlier style
     * and 0.8 switches it.
     */
    public  float changePercent=0.8f;
    public ColorFlipPagerTitleView(Context context) 
    {
        super(context);
    }

    @Override
    public void onScrollChanged(int index , int totalCount , float leavePercent , boolean leftToRight)
    {
        getPaint().setFakeBoldText(true);
        // Clearing first stops a gradient left by an earlier call from painting over a solid
        // colour chosen below.
        getPaint().setShader(null);
        if (leavePercent >= changePercent)
        {
            // Zero means no solid colour is set. Opaque black is set before the gradient because a
            // shader supplies the pixel colours but the paint colour's alpha still applies.
            if (normalColor==0)
            {
                setTextColor(Color.parseColor("#000000") );
                // The gradient runs 100 dp from x=0 and repeats, so a wider title cycles through
                // the colours again every 100 dp.
                LinearGradient linearGradient = new LinearGradient(0, 0, DensityUtils.dpToPx(100f), 0, normaledGradientStartColor, normaledGradientEndColor, Shader.TileMode.REPEAT);
                getPaint().setShader(linearGradient);
            }
            else
            {
                setTextColor(normalColor);
            }
        }
        else
        {
            if (selectedColor==0)
            {
                setTextColor(Color.parseColor("#000000"));
                LinearGradient linearGradient = new LinearGradient(0, 0, DensityUtils.dpToPx(100f), 0, selectedGradientStartColor, selectedGradientEndColor, Shader.TileMode.REPEAT);
                getPaint().setShader(linearGradient);
            }
            else
            {
                setTextColor(selectedColor);
            }

        }
        // 设置文字的大小变化
        if(selectedSize!=0&&normalSize!=0)
         setTextSize(selectedSize-(selectedSize-normalSize)*leavePercent);
    }

    @Override
    public void onScrollProgress(int index , int totalCount , float leavePercent , boolean leftToRight)
    {
        getPaint().setFakeBoldText(true);
        getPaint().setShader(null);
        if (leavePercent >=changePercent)
        {
            if (selectedColor==0)
            {
                setTextColor(Color.parseColor("#000000") );
                LinearGradient linearGradient = new LinearGradient(0, 0, DensityUtils.dpToPx(100f), 0, selectedGradientStartColor, selectedGradientEndColor, Shader.TileMode.REPEAT);
                getPaint().setShader(linearGradient);
            }
            else
            {
                setTextColor(selectedColor);
            }
        }
        else
        {
            if (normalColor==0)
            {
                setTextColor(Color.parseColor("#000000"));
                LinearGradient linearGradient = new LinearGradient(0, 0, DensityUtils.dpToPx(100f), 0, normaledGradientStartColor, normaledGradientEndColor, Shader.TileMode.REPEAT);
                getPaint().setShader(linearGradient);
            }
            else
            {
                setTextColor(normalColor);
            }

        }
        // 设置文字的大小变化
        if(selectedSize!=0&&normalSize!=0)
        setTextSize(normalSize+(selectedSize-normalSize)*leavePercent);

    }

    /**
     * Overriding these with empty bodies means the base class's colour swaps on scroll start and
     * end do not run for this title.
     */
    @Override
    public void onScrollStart(int index , int totalCount)
    {

    }

    @Override
    public void onScrollEnd(int index , int totalCount)
    {

    }

    public float getChangePercent()
    {
        return changePercent;
    }

    public void setChangePercent(float changeColorPercent)
    {
        this.changePercent=changeColorPercent;
    }
}
