/*
 * Counts snores in a buffer of 16-bit little-endian PCM audio using an RBF-kernel SVM whose text
 * model ships as an app asset. The constructor copies that asset into the app's files directory
 * and parses it into gamma, the intercept, the support vectors, their coefficients and the index
 * range of each class. count then resamples the audio to 16 kHz and cuts it into 2048-sample
 * windows. getSpectrums turns each window into 39 magnitude features, centred and L2-normalised
 * across the whole call, and predictSVM labels each window. count returns the number of runs of
 * snore windows at least minLength long.
 */
package llc.akikan.snorecounter;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SnoreCounter {
    private int TRAINING_SAMPLE_RATE = 16000; // 再サンプリング後の学習データのサンプルレート
    /**
     * Samples per window passed to FFT4g.rdft; windows do not overlap.
     */
    private int WINDOW_LENGTH = 2048;
    /**
     * Feature vectors hold SPECTRUM_LENGTH - 1 = 39 values, covering bin pairs 1 to 39 with pair 0
     * dropped.
     */
    private int SPECTRUM_LENGTH = 40; // 学習時のスペクトログラムの周波数の数
    private String LIBSVM_MODEL_PATH = "SnoreCounterCore.model";

    // libSVMのモデルを格納するための変数
    private double[] intercepts = new double[1];
    /**
     * Number of support vectors in each of the two classes, read from the second and third fields
     * of the eighth model line.
     */
    private int[] weights = new int[2];
    private double[][] vectors;
    private double[][] coefficients;
    private double gamma;
    /**
     * Half-open ranges into vectors and coefficients for each class; weights {5,7} gives starts
     * {0,5} and ends {5,12}.
     */
    private int[] svm_starts = new int[2];
    private int[] svm_ends = new int[2];

    private String mTmpFileDirPath;

    public SnoreCounter(Context context) {
        mTmpFileDirPath = context.getFilesDir().getAbsolutePath();
        CreateAppFolderIfNeed();
        // getFilesDirにモデルファイルをコピーする
        String libSVMModelPath = mTmpFileDirPath+"/"+LIBSVM_MODEL_PATH;
        copyAsset(context.getAssets(), LIBSVM_MODEL_PATH, libSVMModelPath);
        initSVM(context);
    }

    private void initSVM(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(LIBSVM_MODEL_PATH)))) {
            int nSV = 0;
            reader.readLine(); // tmp
            reader.readLine(); // tmp
            String line = reader.readLine(); // "gamma ???"
            gamma = Double.parseDouble(line.split(" ")[1]);
            reader.readLine(); // tmp
            line = reader.readLine();
            nSV = Integer.parseInt(line.split(" ")[1]);
            line = reader.readLine();
            // 符号を反転して切片とする
            intercepts[0] = -Double.parseDouble(line.split(" ")[1]);
            reader.readLine(); // tmp
            line = reader.readLine();
            weights[0] = Integer.parseInt(line.split(" ")[1]);
            weights[1] = Integer.parseInt(line.split(" ")[2]);
            vectors = new double[nSV][SPECTRUM_LENGTH - 1];
            coefficients = new double[1][nSV];
            reader.readLine(); // tmp
            line = reader.readLine();
            int rowId = 0;
            while (line != null) {
                String[] c = line.split(" ");
                // Each row is a coefficient followed by index:value pairs; the values fill slots
                // by position, so each row must list its features in order.
                coefficients[0][rowId] = -Double.parseDouble(c[0]);
                for (int i=1; i<c.length; i++) {
                    String[] v = c[i].split(":");
                    vectors[rowId][i-1] = Double.parseDouble(v[1]);
                }
                line = reader.readLine();
                rowId += 1;
            }
            // 0-startの累積和ベクトルを作成
            for (int i=0; i<2; i++) {
                if (i != 0) {
                    int start = 0;
                    for (int j=0; j<i; j++) start += weights[j];
                    svm_starts[i] = start;
                } else {
                    svm_starts[0] = 0;
                }
            }
            for (int i=0; i<2; i++) {
                svm_ends[i] = weights[i] + svm_starts[i];
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Computes exp(-gamma * squared distance) to every support vector, with x needing at least 39
     * entries, then sums coefficient times kernel over both class ranges plus the intercept; a
     * positive total gives 1.
     */
    private int predictSVM(double[] x) {
        // kernel計算
        double[] kernel = new double[vectors.length];
        double squaredDistance;
        for (int i=0; i < vectors.length; i++) {
            squaredDistance = 0;
            for (int j=0; j<vectors[i].length; j++) {
                squaredDistance += (vectors[i][j] - x[j]) * (vectors[i][j] - x[j]);
            }
            kernel[i] = Math.exp(-gamma * squaredDistance);
        }
        // 推定
        for (int i=0; i < kernel.length; i++) kernel[i] = -kernel[i];
        double pred = 0;
        for (int i=svm_starts[1]; i<svm_ends[1]; i++) {
            pred += kernel[i] * coefficients[0][i];
        }
        for (int i=svm_starts[0]; i<svm_ends[0]; i++) {
            pred += kernel[i] * coefficients[0][i];
        }
        pred += intercepts[0];
        if (pred > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Reads the bytes as little-endian shorts; an odd trailing byte is ignored because the length
     * is halved with floor division.
     */
    private short[] getRawSamples(byte[] buff) {
        ByteBuffer rawDataBuffer = ByteBuffer.wrap(buff);
        short[] samples = new short[buff.length/2];
        rawDataBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    /**
     * いびきのカウント
     * @param buff
     * @return いびきの回数
     */
    public int count(byte[] buff, int sampleRate, int minLength){
        // サンプリングレートを学習時のサンプリングレートに変換
        short[] rawSample = getRawSamples(buff);
        // Keeps the first sample at or past each multiple of step; at 44100 Hz step is 2.75625, so
        // indices 0, 3, 6, 9 and 12 are kept. No filtering is done.
        double step = sampleRate / (double)TRAINING_SAMPLE_RATE;
        double[] sample = new double[(int)(rawSample.length/step)];
        int cnt = 0;
        double currentCnt = 0;
        int idx = 0;
        for (double s: rawSample) {
            if (cnt >= sample.length) break;
            if (idx >= currentCnt) {
                sample[cnt] = s;
                cnt += 1;
                currentCnt += step;
            }
            idx += 1;
        }
        double[][] spectrum = getSpectrums(sample);
        // Returns zero when no full window fits after the leading zeros are skipped.
        if (spectrum.length == 0) return 0;
        boolean[] preds = new boolean[spectrum.length];
        for (int i=0; i<spectrum.length; i++) {
            double[] spec = spectrum[i];
            int prediction = predictSVM(spec);
            preds[i] = prediction == 1;
        }
        int snores = 0;
        int snoreCnt = 0;
        // A run counts only when a non-snore window ends it, so a run reaching the last window is
        // never counted; a minLength of 0 or less counts every non-snore window.
        for (int i=0; i<preds.length; i++) {
            if (preds[i]) {
                snoreCnt += 1;
            } else {
                if (snoreCnt >= minLength) snores += 1;
                snoreCnt = 0;
            }
        }
        return snores;
    }

    /**
     * スペクトラムの準備
     * @param rawSample
     * @return
     */
    private double[][] getSpectrums(double[] rawSample) {
        FFT4g fft = new FFT4g(WINDOW_LENGTH);
        // Sized for the largest possible window count, then trimmed to idx rows after the loop.
        double[][] spectrums = new double[rawSample.length / WINDOW_LENGTH][SPECTRUM_LENGTH - 1];
        // 0でないサンプルを探す
        int start = 0;
        // Processing starts at the first non-zero sample; if every sample is zero, start stays 0.
        for (int i=0; i<rawSample.length; i++) {
            if (rawSample[i] != 0) {
                start = i;
                break;
            }
        }
        int idx = 0;
        // The strict comparison skips a window ending exactly at the array end; a 4096-sample
        // input yields one window.
        while (start < rawSample.length - WINDOW_LENGTH) {
            double[] buff = getSliceOfArray(rawSample, start, start + WINDOW_LENGTH);
            fft.rdft(1, buff);
            double[] spectrum = new double[SPECTRUM_LENGTH - 1];
            // Treats buff[2k] and buff[2k+1] as the pair for bin k and stores its magnitude at
            // index k-1 for k from 1 to 39.
            for (int i = 0; i < WINDOW_LENGTH; i+=2) {
                int pair = i / 2;
                if (pair < 1) continue;
                if (pair >= SPECTRUM_LENGTH) break;
                spectrum[pair - 1] = Math.sqrt(buff[i] * buff[i] + buff[i + 1] * buff[i + 1]);
            }
            spectrums[idx] = spectrum;
            start += WINDOW_LENGTH;
            idx += 1;
        }
        spectrums = Arrays.copyOf(spectrums, idx);
        // center
        double[] mean = new double[SPECTRUM_LENGTH - 1];
        for (double[] s: spectrums) {
            for (int i = 0; i < s.length; i++) {
                mean[i] += s[i];
            }
        }
        for (int i = 0; i < mean.length; i++) {
            mean[i] = mean[i] / spectrums.length;
        }
        double[][] centered = new double[spectrums.length][SPECTRUM_LENGTH - 1];
        for (int i=0; i<spectrums.length; i++) {
            for (int j=0; j<spectrums[i].length; j++) {
                centered[i][j] = spectrums[i][j] - mean[j];
            }
        }
        // L2 Norm
        double[][] normalized = new double[centered.length][SPECTRUM_LENGTH - 1];
        // Scales each row to unit length; a row that centres to all zeros divides by zero and
        // becomes NaN.
        for (int i=0; i<centered.length; i++) {
            double squaredSum = 0;
            for (int j=0; j<centered[i].length; j++) {
                squaredSum += centered[i][j] * centered[i][j];
            }
            double norm = Math.sqrt(squaredSum);
            for (int j=0; j<centered[i].length; j++) {
                normalized[i][j] = centered[i][j] / norm;
            }
        }
        return normalized;
    }

    private static double[] getSliceOfArray(double arr[], int start, int end) {
        double[] slice = new double[end - start];
        for (int i = 0; i < slice.length; i++) {
            slice[i] = arr[start + i];
        }
        return slice;
    }

    private void CreateAppFolderIfNeed(){
        //フォルダ作成処理
        File folder = new File(mTmpFileDirPath);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    /**
     * Overwrites any existing file at toPath; on failure it prints the stack trace and returns
     * false.
     */
    private boolean copyAsset(AssetManager assetManager,
                              String fromAssetPath, String toPath) {
        // assetsのモデルファイルで上書きする
        try {
            InputStream in = assetManager.open(fromAssetPath);
            File outFile = new File(toPath);
            outFile.createNewFile();
            OutputStream out = new FileOutputStream(toPath);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller flushes and closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
