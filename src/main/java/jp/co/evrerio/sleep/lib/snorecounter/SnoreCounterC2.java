/*
 * Counts snore episodes in a buffer of 16-bit little-endian PCM audio, using an RBF-kernel support
 * vector classifier whose parameters are read from a LIBSVM text model asset when the object is
 * built. count resamples the audio to 16 kHz. getSpectrums cuts it into 2048-sample frames and
 * turns each frame into a centered, unit-length 39-value magnitude spectrum. predictSVM labels
 * each frame, and count then tallies runs of positive frames. initSVM must have filled vectors,
 * coefficients, gamma and the class ranges before count is called, because predictSVM reads all of
 * them.
 */
package jp.co.evrerio.sleep.lib.snorecounter;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SnoreCounterC2 {

    /**
     * Rate that count resamples input to; with WINDOW_LENGTH it fixes the FFT bin spacing at 16000
     * / 2048 = 7.8125 Hz.
     */
    private int TRAINING_SAMPLE_RATE = 16000;

    /**
     * Samples per FFT frame; frames do not overlap.
     */
    private int WINDOW_LENGTH = 2048;
    /**
     * Bins 0 to 39 are examined but bin 0 is dropped, so every feature vector and support vector
     * holds SPECTRUM_LENGTH - 1 = 39 values, which must match the model's feature count.
     */
    private int SPECTRUM_LENGTH = 40;
    private String LIBSVM_MODEL_PATH = "SnoreCounterCoreC2.model";

    /**
     * Holds the negated model intercept, so predictSVM adds it instead of subtracting.
     */
    private double [] intercepts;

    /**
     * One row of dual coefficients, one per support vector, stored negated to pair with the
     * negated kernels in predictSVM.
     */
    private double [][] coefficients;
    private double [][] vectors;

    private double gamma;

    /**
     * Support vector counts per class, taken from the nr_sv line; svm_starts and svm_ends turn
     * them into index ranges within vectors.
     */
    private int [] weights;
    private int [] svm_starts;
    private int [] svm_ends;

    private String mTmpFileDirPath;

    public SnoreCounterC2(Context currentContext) {

        intercepts = new double[1];
        weights = new int[2];
        svm_starts = new int[2];
        svm_ends = new int[2];

        // The app's private files directory, used as the destination for the model copy.
        mTmpFileDirPath = currentContext.getFilesDir().getAbsolutePath();
        CreateAppFolderIfNeed();

        String outfileName = mTmpFileDirPath + "/" + LIBSVM_MODEL_PATH;
        // Copies the model asset to a file of the same name in the files directory; initSVM itself
        // reads from the asset.
        copyAsset(currentContext.getAssets(), LIBSVM_MODEL_PATH, outfileName);

        initSVM(currentContext);

    }

    /**
     * Parses a LIBSVM text model whose header lines must appear in a fixed order (svm_type,
     * kernel_type, gamma, nr_class, total_sv, rho, label, nr_sv, SV), because each line is read
     * positionally and its second space-separated token is taken as the value. Any parse or I/O
     * error is caught, leaving the fields unset.
     */
    private void initSVM(Context currentContext) {

        try (InputStream inputStream = currentContext.getAssets().open(LIBSVM_MODEL_PATH);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = null;

            bufferedReader.readLine(); // svm_type
            bufferedReader.readLine(); // kernel_type

            line = bufferedReader.readLine(); // gamma

            gamma = Double.parseDouble(line.split(" ")[1]);

            bufferedReader.readLine(); // nr_class
            line = bufferedReader.readLine(); // total_sv

            int n_support_vectors = Integer.parseInt(line.split(" ")[1]);

            line = bufferedReader.readLine(); // intercept
            // The rho value is negated so that the decision value becomes sum minus rho.
            intercepts[0] = -Double.parseDouble(line.split(" ")[1]);

            bufferedReader.readLine(); // label

            line = bufferedReader.readLine(); // nr_sv

            weights[0] = Integer.parseInt(line.split(" ")[1]);
            weights[1] = Integer.parseInt(line.split(" ")[2]);

            // Sized from total_sv; if the file holds more support vector lines than that, indexing
            // past the end throws and the catch below ends loading.
            double [][] vectors = new double[n_support_vectors][SPECTRUM_LENGTH - 1];
            double [][] coefficients = new double[1][n_support_vectors];

            bufferedReader.readLine(); // SV

            line = bufferedReader.readLine();

            int count = 0;
            while(line != null) {

                String [] elements = line.split(" ");

                // Each SV line starts with its coefficient, followed by index:value pairs.
                coefficients[0][count] = -Double.parseDouble(elements[0]);

                for(int j = 1; j < elements.length; j++) {
                    // Only the value after the colon is kept, and it is placed by position, so
                    // feature indexes must run densely from 1 to 39.
                    String value = elements[j].split(":")[1];
                    vectors[count][j-1] = Double.parseDouble(value);
                }

                line = bufferedReader.readLine();

                count += 1;
            }

            this.vectors = vectors;
            this.coefficients = coefficients;

            // Class 0 occupies [0, weights[0]) and class 1 starts after it; for nr_sv "120 80" the
            // starts are 0 and 120 and the ends are 120 and 200.
            for(int i = 0; i < 2; i++) {
                if(i == 0)
                    svm_starts[i] = 0;
                else {
                    int start = 0;
                    for(int j = 0; j < i; j++) {
                        start += weights[j];
                    }

                    svm_starts[i] = start;
                }
            }

            for(int i = 0; i < 2; i++) {
                svm_ends[i] = svm_starts[i] + weights[i];
            }

        } catch (Exception e) {
            // the model stays unloaded
        }
    }

    /**
     * Computes the RBF kernel exp(-gamma * squared distance) to every support vector and returns 1
     * when the weighted kernel sum plus the stored intercept is positive, otherwise 0.
     */
    private int predictSVM(double[] features) {

        int size = vectors.length;

        double [] kernels = new double[size];

        for(int i = 0; i < vectors.length; i++) {

            double diff = 0.0;
            for(int j = 0; j < vectors[i].length; j++) {
                double z = vectors[i][j] - features[j];
                diff += (z * z);
            }

            kernels[i] = Math.exp(-gamma * diff);
        }

        // Kernels are negated here and coefficients were negated when loaded, so each product
        // equals the model's own coefficient times kernel.
        for(int i = 0; i < size; i++) {
            kernels[i] = -kernels[i];
        }

        double diff = 0;

        for(int i = svm_starts[1]; i < svm_ends[1]; i++) {
            diff += (kernels[i] * coefficients[0][i]);
        }

        for(int i = svm_starts[0]; i < svm_ends[0]; i++) {
            diff += (kernels[i] * coefficients[0][i]);
        }

        double score = diff + intercepts[0];

        // A NaN score (from an all-NaN feature row) fails this test and yields 0.
        if(score > 0.0)
            return 1;

        return 0;
    }

    /**
     * Reads the bytes as little-endian signed 16-bit samples; an odd trailing byte is ignored
     * because the length is halved.
     */
    private short[] getRawSamples(byte [] buffer) {

        ByteBuffer b = ByteBuffer.wrap(buffer);
        short[] s = new short[buffer.length / 2];
        b.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);

        return s;
    }

    /**
     * Returns how many runs of at least snoreContinueMinimumCount consecutive snore frames occur,
     * where each frame spans 2048 resampled samples (0.128 s at 16 kHz).
     */
    public int count(byte [] buffer, int sampleRate, int snoreContinueMinimumCount) {

        short[] rawSamples = getRawSamples(buffer);

        // Input samples per output sample; for 44100 Hz the step is 2.75625.
        double sampleStep = ((double)sampleRate / TRAINING_SAMPLE_RATE);

        int convertedSize = (int)((rawSamples.length) / sampleStep);

        double [] converted = new double[convertedSize];

        int convertedIndex = 0;

        double conversionSampleIndex = 0.0;

        int originalSampleIndex = 0;

        // Keeps the first input sample at or after each multiple of sampleStep; for step 2.75625
        // that picks indexes 0, 3, 6, 9 and 12. When sampleRate is below 16000 the step is under
        // 1, every sample is kept once, and the rest of converted stays zero.
        for(short d : rawSamples) {

            if(convertedIndex >= convertedSize) {
                break;
            }

            if(originalSampleIndex >= conversionSampleIndex) {

                converted[convertedIndex] = d;

                conversionSampleIndex += sampleStep;

                convertedIndex += 1;
            }

            originalSampleIndex++;
        }

        double [][] spectrums = getSpectrums(converted);

        int max = spectrums.length;
        if(max == 0)
            return 0;

        boolean [] snoreFlags = new boolean[max];

        for(int i = 0; i < spectrums.length; i++) {

            int result = predictSVM(spectrums[i]);

            snoreFlags[i] = (result == 1);
        }

        int modeCount = 0;

        int continuingCount = 0;

        for(int i = 0; i < max; i++) {

            if(snoreFlags[i]) {
                continuingCount += 1;

            } else {

                // A run is counted only when a non-snore frame ends it, so a run still going at
                // the last frame is not counted. With a minimum of 0, every non-snore frame adds
                // one.
                if(continuingCount >= snoreContinueMinimumCount) {
                    modeCount += 1;
                }

                continuingCount = 0;
            }
        }

        return modeCount;
    }

    /**
     * Turns audio into one feature row per full 2048-sample frame: magnitudes of FFT bins 1 to 39
     * (about 7.8 to 305 Hz at 16 kHz), centered by the per-bin mean over this buffer, then scaled
     * to unit Euclidean length.
     */
    private double [][] getSpectrums(double [] data) {

        FFT4g fft = new FFT4g(WINDOW_LENGTH);

        int spectrumSize = data.length / WINDOW_LENGTH;

        double [][] spectrums = new double[spectrumSize][SPECTRUM_LENGTH - 1];

        int startIndex = 0;
        // Leading zero samples are skipped so framing starts at the first non-zero sample; an
        // all-zero buffer starts at 0.
        for(int i = 0; i < data.length; i++) {

            if(data[i] != 0) {

                startIndex = i;
                break;
            }
        }

        int spectrumIndex = 0;

        // The shifted start can leave fewer frames than data.length / 2048; for 10000 samples
        // starting at 2000, frames begin at 2000, 4048 and 6096, giving 3 instead of 4, so the
        // array is trimmed below.
        for(int index = startIndex; index <= data.length - WINDOW_LENGTH; ) {

            double [] window = getSliceOfArray(data, index, index + WINDOW_LENGTH);

            fft.rdft(1, window);

            double [] spectrum = new double[SPECTRUM_LENGTH - 1];

            int spectrumPointIndex = 0;
            // Bin i is read as a real and imaginary pair at window[2i] and window[2i + 1]; bin 0
            // is skipped.
            for(int i = 0; i * 2 < WINDOW_LENGTH &&
                    i < SPECTRUM_LENGTH; i++) {

                if(i >= 1) {
                    double real = window[i * 2];
                    double imag = window[i * 2 + 1];
                    double magnitude = Math.sqrt(real * real + imag * imag);
                    spectrum[spectrumPointIndex] = magnitude;
                    spectrumPointIndex += 1;
                }
            }

            spectrums[spectrumIndex] = spectrum;

            spectrumIndex += 1;

            index += WINDOW_LENGTH;
        }

        if(spectrumIndex < spectrums.length)
            spectrums = Arrays.copyOf(spectrums, spectrumIndex);

        // center

        double [] spectrumAverage = new double[SPECTRUM_LENGTH - 1];

        for(int i = 0; i < spectrums.length; i++) {

            for(int j = 0; j < spectrums[i].length; j++) {
                spectrumAverage[j] += spectrums[i][j];
            }
        }

        for(int i = 0; i < spectrumAverage.length; i++) {
            // With no frames this divides by zero, but the returned array is then empty and count
            // returns 0 first.
            spectrumAverage[i] /= spectrums.length;
        }

        double [][] centers = new double[spectrums.length][SPECTRUM_LENGTH - 1];

        for(int i = 0; i < spectrums.length; i++) {

            for(int j = 0; j < spectrums[i].length; j++) {
                centers[i][j] = spectrums[i][j] - spectrumAverage[j];
            }
        }

        double [][] normalizedCenters = new double[spectrums.length][SPECTRUM_LENGTH - 1];

        for(int i = 0; i < spectrums.length; i++) {

            double diff = 0.0;
            for(int j = 0; j < spectrums[i].length; j++) {
                diff += (centers[i][j] * centers[i][j]);
            }

            // A row equal to the mean, such as the only row of a one-frame buffer, has norm 0, and
            // the divisions below give NaN.
            diff = Math.sqrt(diff);

            for(int j = 0; j < spectrums[i].length; j++) {
                normalizedCenters[i][j] = centers[i][j] / diff;
            }
        }

        return normalizedCenters;
    }

    /**
     * Copies a[start, end) into a new array.
     */
    private static double[] getSliceOfArray(double[] a,int start, int end) {

        int rangeSize = end - start;
        double[] result = new double[rangeSize];

        for(int i = 0; i < rangeSize; i++) {
            result[i] = a[start + i];
        }

        return result;
    }

    /**
     * Creates only the last directory level, since mkdir does not create parents.
     */
    private void CreateAppFolderIfNeed() {

        File destDir = new File(mTmpFileDirPath);

        if (!destDir.exists()) {

            destDir.mkdir();
        }
    }

    /**
     * Streams the asset into toPath, returning false and printing the stack trace on any
     * exception.
     */
    private boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        try {
            InputStream in = assetManager.open(fromAssetPath);
            new File(toPath).createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Copies in 1 KB chunks until the stream reports end of input.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[1024];

        int read;

        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
