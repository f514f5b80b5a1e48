package jp.co.evrerio.sleep.lib.snorecounter;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Real FFT with the packing of Ooura's fft4g rdft(1, a): a[2k] and a[2k+1] are the real and
 * imaginary parts of bin k (sum of a[j] * exp(2 pi i jk / n)), a[1] the real part of bin n/2.
 * JTransforms packs the same way with the opposite sign of the exponent.
 */
public class FFT4g {

    private final DoubleFFT_1D fft;

    public FFT4g(int n) {
        fft = new DoubleFFT_1D(n);
    }

    /** Only the forward transform (isgn 1) is used. */
    public void rdft(int isgn, double[] a) {
        fft.realForward(a);
        for (int k = 3; k < a.length; k += 2) {
            a[k] = -a[k];
        }
    }
}
