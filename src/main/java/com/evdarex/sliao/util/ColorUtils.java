/*
 * Blends two packed ARGB colors channel by channel.
 */
package com.evdarex.sliao.util;

public class ColorUtils {
    public static int blendColors(float ratio, int startColor, int endColor) {
        int startA = (startColor >> 24) & 0xFF;
        int startR = (startColor >> 16) & 0xFF;
        int startG = (startColor >> 8) & 0xFF;
        int startB = startColor & 0xFF;

        int endA = (endColor >> 24) & 0xFF;
        int endR = (endColor >> 16) & 0xFF;
        int endG = (endColor >> 8) & 0xFF;
        int endB = endColor & 0xFF;

        // Each channel moves from start toward end by ratio, truncated toward zero. For example,
        // ratio 0.5 with red going from 0x00 to 0xFF gives 0 + (int) 127.5 = 127. Ratio 0 returns
        // the start color and ratio 1 returns the end color.
        int blendedA = startA + (int) (ratio * (endA - startA));
        int blendedR = startR + (int) (ratio * (endR - startR));
        int blendedG = startG + (int) (ratio * (endG - startG));
        int blendedB = startB + (int) (ratio * (endB - startB));

        return (blendedA << 24) | (blendedR << 16) | (blendedG << 8) | blendedB;
    }

}
