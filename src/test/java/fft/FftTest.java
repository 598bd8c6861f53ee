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

    @Test(expected = IllegalArgumentException.class)
    public void oddLengthIsRejected() {
        Fft.fft(new Complex[]{new Complex(1, 0), new Complex(2, 0), new Complex(3, 0)});
    }
}
