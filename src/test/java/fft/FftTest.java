package fft;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The spectrum that the voice visualiser draws: a pure tone lands in its own bin. */
public class FftTest {

    @Test
    public void pureToneLandsInItsBin() {
        int n = 16;
        double[] samples = new double[n];
        for (int i = 0; i < n; i++) {
            samples[i] = Math.cos(2 * Math.PI * 3 * i / n);
        }
        double[] magnitudes = Fft.computeMagnitudes(samples, 0);
        assertEquals(n / 2, magnitudes.length);
        for (int bin = 0; bin < magnitudes.length; bin++) {
            assertEquals("bin " + bin, bin == 3 ? 0.5 : 0.0, magnitudes[bin], 1e-9);
        }
    }

    /** The processor works in the mode it is given: Original rescales by the peak, Music clamps at 127. */
    @Test
    public void processorWorksInItsMode() {
        byte[] pcm = new byte[1024];
        for (int i = 0; i < 512; i++) {
            short sample = (short) Math.round(2000 * Math.cos(2 * Math.PI * 8 * i / 512) + 600 * Math.cos(2 * Math.PI * 40 * i / 512));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        assertEquals(38, new FftProcessor(FftProcessor.FftMode.Original).transform(pcm)[40]);
        assertEquals(127, new FftProcessor(FftProcessor.FftMode.Music).transform(pcm)[40]);
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddLengthIsRejected() {
        Fft.fft(new Complex[]{new Complex(1, 0), new Complex(2, 0), new Complex(3, 0)});
    }
}
