/*
 * Static helpers that convert between PCM bytes, short samples, doubles and byte-sized spectrum
 * values.
 */
package fft;

public class SampleConverter {
    public static double max(double[] values) {
        // Starts at zero, so an array with no positive value yields 0.
        double res = 0.0f;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > res) {
                res = values[i];
            }
        }
        return res;
    }

    public static byte[] toBytes(double[] values) {
        byte[] res = new byte[values.length];

        for(int i = 0; i < values.length; ++i) {
            double value = values[i];
            if (value > 127.0) {
                value = 127.0;
            }

            res[i] = (byte) value;
        }

        return res;
    }

    public static double[] toDoubles(short[] samples) {
        // Always produces 512 values; samples must hold at least that many, and any beyond them
        // are ignored.
        double[] res = new double[512];

        for(int i = 0; i < 512; ++i) {
            // 把短整数转换为浮点数值。
            res[i] = samples[i];
        }

        return res;
    }

    public static short[] toShorts(byte[] bytes) {
        short[] res = new short[bytes.length >> 1];

        // 一次两个字节转换成short,所以遍历剧组长度除以2
        for(int i = 0; i < res.length; ++i) {
            // 按小端序读取：低字节在前，高字节在后
            short lo = (short) (bytes[i * 2] & 0x00ff);
            short hi = (short) (bytes[i * 2 + 1] & 0x00ff);

            // Little-endian: bytes 0x34, 0x12 give 0x1234; a high byte of 0x80 or more yields a
            // negative short. An odd trailing byte is skipped.
            res[i] = (short) (lo | (hi << 8));
        }
        return res;
    }

    public static byte[] normalizeToBytes(double[] values) {
        double max = max(values);
        // With a max of 256 the factor is 2, so the largest bin becomes 128 and is clamped to 127;
        // when the max is 127 or less, values pass unscaled.
        double factor = (max > 127.0 ? max / 128.0 : 1.0);
        byte[] res = new byte[values.length];

        for(int i = 0; i < values.length; ++i) {
            double value = values[i] / factor;
            if (value > 127.0) {
                value = 127.0;
            }

            res[i] = (byte) value;
        }

        return res;
    }
}
