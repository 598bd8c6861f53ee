/*
 * Converts the min and max sizes to pixels, clamps the image's pixel dimensions against them and
 * returns the result in dp, width first.
 */
package app.util;

public class ImageSizeCalculator {
    // Fits width and height between the given minimum and maximum sizes, keeping the aspect ratio where possible
    public static float[] calculateScaledSize(int width, int height, float minSizeDp, float maxSizeDp) {
        int minPx = DensityUtils.dpToPx(minSizeDp);
        int maxPx = DensityUtils.dpToPx(maxSizeDp);
        float widthF = width / 1.0f;
        float heightF = height;
        float aspectRatio = widthF / heightF;
        float minF = minPx;
        float minScaled = minF / 1.0f;
        float maxF = maxPx;
        // Very tall images, with a ratio below min/max, become exactly min by max. Very wide ones,
        // with a ratio above max/min, become max by min. Both cases drop the aspect ratio.
        if (!(aspectRatio < minScaled / maxF)) {
            float maxScaled = maxF / 1.0f;
            if (aspectRatio > maxScaled / minF) {
                height = minPx;
                width = maxPx;
            } else if (width < height) {
                // Portrait example with min 100 px and max 400 px: a 50x150 image has ratio 1/3,
                // which is above 0.25, so it scales to 100x300.
                if (width < minPx) {
                    height = (int) Math.floor((minScaled / widthF) * heightF);
                    width = minPx;
                } else if (height > maxPx) {
                    width = (int) Math.floor((maxScaled / heightF) * widthF);
                    height = maxPx;
                }
            } else if (height < minPx) {
                width = (int) Math.floor((minScaled / heightF) * widthF);
                height = minPx;
            } else if (width > maxPx) {
                height = (int) Math.floor((maxScaled / widthF) * heightF);
                width = maxPx;
            }
        } else {
            width = minPx;
            height = maxPx;
        }
        return new float[]{DensityUtils.pxToDp(width), DensityUtils.pxToDp(height)};
    }
}
