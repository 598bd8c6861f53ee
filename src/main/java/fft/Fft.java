/*
 * Radix-2 FFT over Complex arrays, plus a helper that turns real samples into a normalized
 * magnitude spectrum. computeMagnitudes wraps each sample as a complex number with zero imaginary
 * part, runs fft, and keeps the first half of the bins. fft splits its input into even and odd
 * indices, transforms each half recursively, and joins the halves with twiddle factors.
 */
package fft;

public class Fft {

    /**
     * @param samples PCM data
     */
    public static double[] computeMagnitudes(double[] samples, int reserved) {
        int length = samples.length;
        if (length == 1) {
            // A single sample comes back as the same array, neither transformed nor divided.
            return samples;
        }

        Complex[] complexArr = new Complex[length];
        double[] magnitudes = new double[length / 2];

        for(int idx = 0; idx < length; ++idx) {
            complexArr[idx] = new Complex(samples[idx], 0.0);
        }

        complexArr = fft(complexArr);

        for(int idx = 0; idx < length / 2; ++idx) {
            // Each magnitude is divided by the sample count; four samples all equal to 1 give bin
            // 0 a raw value of 4, reported as 1.
            magnitudes[idx] = Math.sqrt(Math.pow(complexArr[idx].getReal(), 2.0) + Math.pow(complexArr[idx].getImag(), 2.0)) / samples.length;
        }

        return magnitudes;
    }

    /**
     * 快速傅里叶变换：每个采样的频域结果
     *
     * @param complexArr 采样数据复数形式
     * @return 快速傅里叶数据
     */
    public static Complex[] fft(Complex[] complexArr) {
        int length = complexArr.length;
        if (length == 1) {
            return new Complex[]{complexArr[0]};
        }
        // 必须是2的整数次
        if (length % 2 != 0) {
            // Only the current level is checked, so a length such as 6 passes here and throws one
            // level down, when its half of 3 is split.
            throw new IllegalArgumentException("n is not a power of 2");
        } else {
            // 求一半
            Complex[] halfArr = new Complex[length / 2];

            // 下标为偶数的元素
            for (int idx = 0; idx < length / 2; ++idx) {
                halfArr[idx] = complexArr[idx * 2];
            }
            // 傅里叶变化
            Complex[] evenArr = fft(halfArr);

            // 下标为奇数的元素
            for (int idx = 0; idx < length / 2; ++idx) {
                // Reusing halfArr works because fft never returns its argument, so evenArr keeps
                // its values.
                halfArr[idx] = complexArr[idx * 2 + 1];
            }
            // 傅里叶变换
            Complex[] oddArr = fft(halfArr);
            Complex[] result = new Complex[length];

            for(int idx = 0; idx < length / 2; ++idx) {
                // For length 4 and idx 1 the angle is -π/2, so the twiddle is about 0-1i.
                double angle = (double)(-2 * idx) * Math.PI / (double)length;
                Complex twiddle = new Complex(Math.cos(angle), Math.sin(angle));
                result[idx] = evenArr[idx].add(twiddle.multiply(oddArr[idx]));
                // The twiddle at idx + length/2 is the negative of the one at idx, so the upper
                // half reuses the same product with the sign flipped.
                result[idx + length / 2] = evenArr[idx].subtract(twiddle.multiply(oddArr[idx]));
            }

            return result;
        }
    }
}
