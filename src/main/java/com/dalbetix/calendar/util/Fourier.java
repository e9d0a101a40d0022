/*
 * Computes the magnitude spectrum of 16-bit samples with an in-place iterative radix-2 FFT: a
 * bit-reversal copy, then log2(n) butterfly passes, then the first n / 2 magnitudes scaled by 1 /
 * n.
 */
package com.dalbetix.calendar.util;

/**
 * Fast Fourier transform of microphone samples.
 */
public class Fourier {

	/**
	 * Transforms samples whose count is a power of two and returns the magnitude of each frequency
	 * bin below half the count, divided by the count: a sine of amplitude A with k whole periods
	 * in the samples gives A / 2 at bin k.
	 */
	public float[] realFFT(short[] pSamples) {
		int n = pSamples.length;
		int bits = Integer.numberOfTrailingZeros(n);
		double[] re = new double[n];
		double[] im = new double[n];
		// samples in bit-reversed order, so the butterflies work in place
		for (int i = 0; i < n; i++) {
			// With n = 8, bits is 3, so sample 1 goes to index 4 and sample 3 to index 6.
			re[Integer.reverse(i) >>> (32 - bits)] = pSamples[i];
		}
		for (int len = 2; len <= n; len <<= 1) {
			int half = len / 2;
			for (int k = 0; k < half; k++) {
				// Twiddle factor e^(-2 pi i k / len) for butterfly position k.
				double angle = -Math.PI * k / half;
				double wr = Math.cos(angle);
				double wi = Math.sin(angle);
				for (int i = k; i < n; i += len) {
					int j = i + half;
					double tr = wr * re[j] - wi * im[j];
					double ti = wr * im[j] + wi * re[j];
					re[j] = re[i] - tr;
					im[j] = im[i] - ti;
					re[i] += tr;
					im[i] += ti;
				}
			}
		}
		float[] magnitudes = new float[n / 2];
		for (int k = 0; k < magnitudes.length; k++) {
			// A constant input of 5 over four samples sums to 20 at bin 0, which gives 20 / 4 = 5.
			magnitudes[k] = (float) (Math.sqrt(re[k] * re[k] + im[k] * im[k]) / n);
		}
		return magnitudes;
	}
}
