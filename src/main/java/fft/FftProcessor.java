/*
 * Turns a block of 16-bit little-endian PCM bytes into a byte spectrum: SampleConverter decodes
 * the samples, Fft computes magnitudes, and mode chooses between rescaling and plain clamping for
 * the output.
 */
package fft;

import logging.Logger;

public class FftProcessor {
    public static final String tag = "d";
    public FftMode mode;

    public FftProcessor(FftMode fftMode) {
        mode = fftMode;
    }

    /**
     * 傅里叶变换
     */
    public byte[] transform(byte[] bytes) {
        if(bytes.length < 1024) {
            Logger.debug(tag, "makeFftData");
            return null;
        }

        // convert to double
        short[] shorts = SampleConverter.toShorts(bytes);
        double[] doubles = SampleConverter.toDoubles(shorts);

        // compute magnitudes
        double[] fft = Fft.computeMagnitudes(doubles, 0);
        switch (mode) {
            case Original:
                // Original rescales so the largest bin fits in a byte; every other mode clamps
                // each bin at 127.
                return SampleConverter.normalizeToBytes(fft);
            case Music:
            case People:
            case Maximal:
            default:
                return SampleConverter.toBytes(fft);
        }
    }

    /**
     * 声纹采样点类型枚举
     */
    public enum FftMode {
        /**
         * 声纹采样
         */
        Original,
        /**
         * 音乐
         */
        Music,
        /**
         * 人声
         */
        People,
        /**
         * Maximal
         */
        Maximal
    }
}
