/*
 * Records the microphone through a sleep-tracking session, reducing each second to a peak
 * amplitude and each minute to a wav chunk that may be kept as an m4a file. startRecord restores
 * saved progress from preferences and the database, then starts a 10 ms scheduled task and the
 * AudioRecord capture. The capture callback runs an FFT to set mAmplitude and appends amplified
 * samples to the current WaveFile. trackingSnore stores per-second maxima and every 60 seconds
 * passes the chunk to stopRecording(boolean), whose worker thread counts snores, rates the minute
 * with calcAmplitude and encodes it with convertWav. endSleepDataRecord stops the task, waits for
 * the worker threads, then builds the session summary and prunes saved recordings; the object
 * monitor serializes timer, chunk and recorder-start work, while wavFileSyncObj guards the
 * WaveFile swap against the audio callback.
 */
package jp.co.evrerio.sleep.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import androidx.core.os.UserManagerCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.snorecounter.SnoreCounterC2;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.jsonbean.Snore;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.jtransforms.fft.DoubleFFT_1D;

public class SnoreRecordManager {
    public static final int CODEC_TIMEOUT_IN_MS = 5000;
    public static final String COMPRESSED_AUDIO_FILE_MIME_TYPE = "audio/mp4a-latm";

    /**
     * Length of the header that WaveFile.createFile writes (four 4-byte chunk IDs plus the size
     * and format fields). It is used both to derive the data-chunk size and to skip straight to
     * the PCM samples when encoding.
     */
    public static final int WAV_HEADER_SIZE = 44;
    public static String LOGTAG = "CONVERT AUDIO";

    private int audioBufferSizeInByte;
    /**
     * Non-null while a session is running: startRecord sets it through setTimer and
     * endSleepDataRecord clears it under the object lock. setRecord, trackingSnore and the
     * recorder-start thread all return early once it is null.
     */
    private ScheduledFuture<?> future;
    /**
     * Single-threaded scheduler, so successive trackingSnore runs never overlap.
     */
    private ScheduledExecutorService service;
    private AudioRecord audioRecord;
    private MediaRecorder mMediaRecorder;

    private final Context mContext;

    /**
     * Timestamp of the last second boundary that was stored. It advances in exact 1000 ms steps
     * rather than jumping to the current time, so the remainder carries into the next second, and
     * it is persisted so a resumed session keeps counting from there.
     */
    private long prevTimerTime;
    /**
     * Peak amplitude of each elapsed second within the first 24 hours, indexed by second number,
     * so entry i matches the database row written with secCount == i; trackingSnore floors every
     * entry at 0.006.
     */
    private List<Double> snore_value_array;
    /**
     * Running maximum of the sampled amplitude within the current second; reset to 0 after each
     * stored second.
     */
    private double maxAmplitude;
    /**
     * Largest per-minute value found by calcSnoreTime, later converted to max_volume.
     */
    private double totalMaxAmplitude;
    /**
     * Second index where the current one-minute chunk starts; grows by 60 per finished or skipped
     * minute and is persisted alongside secCount.
     */
    private int startIndex;
    /**
     * Number of seconds counted so far in the session; 0 on a fresh session, which makes
     * startRecord clear old data.
     */
    private int secCount;
    private File mOutputFile = null;
    /**
     * Minimum chunk amplitude for keeping a recording: -1 keeps none, 0 keeps every chunk,
     * otherwise the chunk's amplitude must exceed it.
     */
    private double snoreThreshold;
    private SnoreData snoreData;
    private String recordRootPath;
    private Snore snore;

    private final SharedPreferences mSettingsPreference;

    private long mTrackingStartDate;
    private SleepDataDatabase mDb;
    /**
     * 1 turns on per-minute snore counting with SnoreCounterC2 and makes the minute ratings depend
     * on that count.
     */
    private int snoreJudgmentAlgorithm = 0;
    /**
     * Capture and wav sample rate chosen in startRecord from the audio-quality setting.
     */
    int sampleRate = 0;
    int bitRate = 0;

    private final SharedPreferences mTrackingDataPreference;
    /**
     * Guards the wavFile reference and writes through it; the audio callback thread, the timer
     * thread and the restart path all take it.
     */
    private Object wavFileSyncObj = new Object();
    private WaveFile wavFile;
    private Thread mSetRecordThread;
    private Thread mSnoreCountThread;

    private double K = 0.5;

    /**
     * Opens the preference files and database helper used to persist session progress; the
     * scheduler created here serves every later setTimer call.
     */
    public SnoreRecordManager(Context context) {
        mContext = context;
        service = Executors.newSingleThreadScheduledExecutor();
        mTrackingDataPreference = CommonUtil.getSharedPreferences(mContext, "tracking_data_preference");
        mSettingsPreference = CommonUtil.getSharedPreferences(context, "alarm_common_preference");
        mDb = new SleepDataDatabase(context);
    }

    // Starts (or resumes) snore recording for a tracking session
    public void startRecord(long tracking_start_date) {
    	mTrackingStartDate = tracking_start_date;
    	
        // A non-zero stored second count means an interrupted session is being resumed. Zero
        // starts fresh by deleting the previous recordings' files and rows and clearing the
        // per-second table.
        secCount = mTrackingDataPreference.getInt("tracking_data_snore_sec_count", 0);
        if (secCount == 0) {
            deleteSnoreData(null);
            mDb.deleteRecordSnoreDataTable();
        }
        startIndex = mTrackingDataPreference.getInt("tracking_data_snore_start_index", 0);
        // Defaulting to the start date makes the first stored second end one second after tracking
        // began. A late resume is caught up by trackingSnore, which backfills the missed seconds.
        prevTimerTime = mTrackingDataPreference.getLong("tracking_data_snore_prev_timer_time", mTrackingStartDate);
        maxAmplitude = 0;

        // Reloads exactly secCount stored per-second values so new values keep appending at index
        // secCount.
        snore_value_array = mDb.getRecordSnoreDataAmplitudeList(secCount);
        recordRootPath = mTrackingDataPreference.getString("tracking_data_record_path", null);

        // Settings are stored as strings; a non-numeric value would make parseInt throw here.
        snoreJudgmentAlgorithm = Integer.parseInt(mSettingsPreference.getString("record_snore_judgment_algorithm_key", String.valueOf(1)));

        int i_record_level = Integer.parseInt(mSettingsPreference.getString("record_snore_reording_level_key", String.valueOf(2)));

        // Without premium, the recording level and save term fall back to the free settings
        if (UserManagerCompat.isUserUnlocked(mContext) && ! CommonUtil.isBillingPremium(mContext)) {
            if (i_record_level != 0 && i_record_level != 1 && i_record_level != 2) {
                i_record_level = 2;
                mSettingsPreference.edit().putString("record_snore_reording_level_key", String.valueOf(i_record_level)).apply();
                CommonUtil.startSettingSync(mContext);
            }
            int record_data_save_term = Integer.parseInt(mSettingsPreference.getString("record_data_save_term_key", String.valueOf(5)));
            if (record_data_save_term != 5) {
                mSettingsPreference.edit().putString("record_data_save_term_key", String.valueOf(5)).apply();
                CommonUtil.startSettingSync(mContext);
            }
        }
        // Amplitude threshold for saving a recording (-1: no recording, 0: save everything)
        switch (i_record_level) {
            case 0:
                snoreThreshold = -1;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                snoreThreshold = 0.006;
                break;
            case 8:
            	snoreThreshold = 0.035;
                break;
            case 9:
            	snoreThreshold = 0.011;
            	break;
            case 10:
                snoreThreshold = 0.006;
                break;
            case 11:
                snoreThreshold = 0;
                break;
            default:
                snoreThreshold = 0.006;
                break;
        }
        int audio_quality = Integer.parseInt(mSettingsPreference.getString("record_snore_audio_quality_key", String.valueOf(1)));
        // Any other quality value leaves sampleRate and bitRate as they were, which is 0 on a new
        // instance.
        switch (audio_quality) {
            case 0:
                sampleRate = 24000;
                bitRate = 24000;
                break;
            case 1:
                sampleRate = 32000;
                bitRate = 32000;
                break;
            case 2:
                sampleRate = 44100;
                bitRate = 48000;
                break;
        }

        snore = new Snore();
        snore.snore_count_array = new ArrayList<>();
        // 1 when recordings may be kept, that is, when the level is not 0.
        snore.is_recording = snoreThreshold != -1 ? 1 : 0;

        // Restore the per-minute snore counts of an interrupted session
        if (snoreJudgmentAlgorithm == 1 && (secCount / 60) > 0) {
            // Counts are indexed by minute, so one is restored for each completed minute, e.g. 125
            // stored seconds restore 2 counts.
            snore.snore_count_array = mDb.getRecordSnoreDataSnoreCountList(secCount / 60);
        }

        // The timer must exist before setRecord, which returns immediately while future is null.
        setTimer();
        
        setRecord();
    }

    // Sets the m4a save path into data and returns the temporary wav file
    private File getURL(SnoreData data, long startDate) {
        File snoerDir = new File(mContext.getFilesDir(), "snoer");
        if (!snoerDir.exists()) snoerDir.mkdir();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HHmmssSSS", Locale.US);
        // The per-session folder under files/snoer is named once from the tracking start time plus
        // a random UUID. The name is persisted so a resumed session keeps writing to the same
        // folder.
        if (recordRootPath == null) {
            recordRootPath = format.format(mTrackingStartDate) + "_" + UUID.randomUUID().toString();
            mTrackingDataPreference.edit().putString("tracking_data_record_path", recordRootPath).apply();
        }
        File recordDir = new File(snoerDir, recordRootPath);
        if (!recordDir.exists()) recordDir.mkdir();

        // The path is relative to the snoer directory (session folder plus a millisecond
        // timestamp), which is how stopRecording and the delete helpers resolve it later.
        data.path = new File(recordRootPath, format.format(startDate) + ".m4a").getPath();

        File tmpDir = new File(mContext.getFilesDir(), "tmp");
        if (!tmpDir.exists()) tmpDir.mkdir();
        // The raw wav goes to files/tmp under the same timestamp name; it is deleted once encoded
        // or discarded, and endSleepDataRecord removes anything left there.
        return new File(tmpDir, format.format(startDate) + ".wav");
    }

    // Starts recording the next one-minute chunk
    private synchronized void setRecord() {
        // The session has already ended
        if (future == null) return;

        // Each chunk gets its own SnoreData, and the timer thread takes a non-null start_date as
        // the sign that a chunk is open.
        snoreData = new SnoreData();
        Long now = System.currentTimeMillis();
        mOutputFile = getURL(snoreData, now);
        snoreData.start_date = now;
        
        // If the user is not unlocked, no wav is created, so the chunk later closes with no data,
        // is rated with a count of 0 and discarded.
        if(UserManagerCompat.isUserUnlocked(mContext)) {
            synchronized (wavFileSyncObj) {
                // Replaced under the lock so the audio callback never appends to a half-created
                // file.
                wavFile = new WaveFile();
                wavFile.createFile(mOutputFile.getAbsolutePath(), sampleRate);
            }

            // The recorder keeps running between chunks
            if (mAudioRecord != null) return;

            // Starting the recorder runs off the caller's thread because a failed attempt sleeps
            // before retrying.
            mSetRecordThread = new Thread() {
                @Override
                public void run() {
                    // The snore counter is built once and then reused for every later minute.
                    if (counter == null) {
                        counter = new SnoreCounterC2(mContext);
                    }
                    // Up to 5 attempts, waiting a little longer after each failure
                    for (int i=0; i<5; i++) {
                        boolean isSuccess = false;
                        // The object lock keeps an attempt from interleaving with trackingSnore or
                        // endSleepDataRecord, and re-checking future stops retries once the
                        // session has ended.
                        synchronized(SnoreRecordManager.this) {
                            if (future == null) {
                                mSetRecordThread = null;
                                return;
                            }
                            isSuccess = setMediaRecorder();
                        }
                        if (isSuccess) break;
                        try {
                            // Sleeps 1, 2, 3, 4 and then 5 seconds after successive failures, so
                            // five failures take about 15 seconds in all.
                            Thread.sleep( (i+1) * 1000 );
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared on every exit so endSleepDataRecord only joins a thread that is
                    // still running.
                    mSetRecordThread = null;
                }
            };
            mSetRecordThread.start();
        }
    }

    // AudioRecord
    private int bufSize; // buffer length (element size)
    short[] shortData;
    private int mAudioSource;
    /**
     * zeroCheckFlag1 is set after the first all-silent block and zeroCheckFlag2 after the second;
     * nothing here clears them, so the fallback source choice sticks for the rest of the object's
     * life.
     */
    boolean zeroCheckFlag1;
    boolean zeroCheckFlag2;
    private AudioRecord mAudioRecord;
    private AutomaticGainControl mAgc;

    /**
     * FFT length in samples; the capture buffer is never smaller, so each callback has a full FFT
     * frame.
     */
    static final int FFT_SIZE = 4096;
    double trackerAmplitude;
    /**
     * Divisor applied to each FFT bin magnitude before its level is taken, computed once as 2^10 ×
     * 4096 × √2.
     */
    double dB_baseline = Math.pow(2,10)*FFT_SIZE*Math.sqrt(2);
    /**
     * Latest calibrated peak amplitude, written by the audio callback and read by the timer thread
     * through getAmplitudeValue.
     */
    double mAmplitude = 0d;
    double sumAmplitude = 0;
    long sumAmplitudeCount = 0;
    /**
     * Reused for every callback; realForward overwrites it in place with the packed spectrum.
     */
    double[] FFTdata = new double[FFT_SIZE];
    double[] dbfs = new double[FFT_SIZE/2];
    DoubleFFT_1D fft = new DoubleFFT_1D(FFT_SIZE);
    double currentValue = 0;
    double moveAvgSum = 0;

    // Creates and starts the AudioRecord; returns false on failure
    private boolean setMediaRecorder() {
        // Microphone calibration factor
        int mic_sensitivity_level = Integer.parseInt(mSettingsPreference.getString("record_mic_caribration_key", String.valueOf(0)));
        final float calibrateValue;
        // Each step maps to a multiplier on the computed amplitude, e.g. 3 doubles it and -3
        // halves it. Any level outside -5..5 yields 0, which makes every amplitude 0.
        switch (mic_sensitivity_level) {
            case -5:
                calibrateValue = 0.20F;
                break;
            case -4:
                calibrateValue = 0.40F;
                break;
            case -3:
                calibrateValue = 0.50F;
                break;
            case -2:
                calibrateValue = 2F/3F;
                break;
            case -1:
                calibrateValue = 0.80F;
                break;
            case 0:
                calibrateValue = 1.00F;
                break;
            case 1:
                calibrateValue = 1.25F;
                break;
            case 2:
                calibrateValue = 1.50F;
                break;
            case 3:
                calibrateValue = 2.00F;
                break;
            case 4:
                calibrateValue = 2.50F;
                break;
            case 5:
                calibrateValue = 5.00F;
                break;
            default:
                calibrateValue = 0.00F;
                break;
        }

        // bufSize is used as a sample count for reads and notifications, and the AudioRecord gets
        // bufSize*2 bytes for 16-bit samples. A smaller minimum, including a negative error
        // result, is replaced by FFT_SIZE.
        bufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (FFT_SIZE > bufSize) bufSize = FFT_SIZE;
        
        // Falls back to other sources when the previous one only delivered silence
        AudioManager myAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        // Preference order: UNPROCESSED when the device reports support and no silent block has
        // been seen yet, then VOICE_RECOGNITION until a second silent block, then MIC.
        if (myAudioMgr.getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED) != null && !zeroCheckFlag1) {
            mAudioSource = MediaRecorder.AudioSource.UNPROCESSED;
        } else if (!zeroCheckFlag2) {
            mAudioSource = MediaRecorder.AudioSource.VOICE_RECOGNITION;
        } else {
            mAudioSource = MediaRecorder.AudioSource.MIC;
        }

        try{
            // A constructor failure returns false so the start thread sleeps and retries.
            mAudioRecord = new AudioRecord(mAudioSource, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize*2);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Automatic gain control is switched off so the platform does not rescale levels between
        // blocks.
        if(AutomaticGainControl.isAvailable()){
            mAgc = AutomaticGainControl.create(mAudioRecord.getAudioSessionId());
            if(mAgc != null)
                mAgc.setEnabled(false);
        }


        mAudioRecord.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioRecord recorder) {
            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
                // The read buffer is allocated once and zeroed before each read, so samples beyond
                // a short read stay 0.
                if (shortData == null) {
                    shortData = new short[bufSize];
                }else{
                    Arrays.fill(shortData, (short)0);
                }
                // Gain applied to the samples written to the wav file
                double multiplied = mAudioSource == MediaRecorder.AudioSource.UNPROCESSED ? 20 : 8;

                switch (mAudioSource) {
                    case MediaRecorder.AudioSource.MIC:
                        multiplied = 2;
                        break;
                    case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                        multiplied = 8;
                        break;
                    case MediaRecorder.AudioSource.UNPROCESSED:
                        multiplied = 20;
                        break;
                }

                int readSize = recorder.read(shortData, 0, bufSize); // get the PCM data from the buffer
                if(mAudioRecord != null && !isRecordPause){
                    int zeroCount = 0;
                    // Only the first FFT_SIZE samples feed the FFT and the silence check, even
                    // when bufSize is larger.
                    for(int i=0; i < FFT_SIZE; i++){
                        if(shortData[i] == 0) zeroCount++;
                        FFTdata[i] = (double) shortData[i]; // copy bufferSize
                    }
                    // Only silence: restart the recorder with the next audio source
                    if(Build.VERSION.SDK_INT <= 29 && zeroCount == FFT_SIZE){
                        // On API 29 or lower, the first all-zero block sets zeroCheckFlag1 and
                        // restarts with the next source, and a second sets zeroCheckFlag2 and
                        // restarts again. After that, silent blocks are skipped with the current
                        // source kept. A restart releases this recorder and deletes the current
                        // wav, then setRecord creates a new file and a new start thread.
                        if(!zeroCheckFlag1) {
                            zeroCheckFlag1 = true;
                        }
                        else {
                            if(!zeroCheckFlag2) {
                                zeroCheckFlag2 = true;
                            }else{
                                return;
                            }
                        }
                        stopRecording();
                        setRecord();
                    }else{

                        // realForward stores bin k as the pair FFTdata[2k], FFTdata[2k+1]; the
                        // loop below starts at index 30, so bins 0 to 14 are not considered.
                        fft.realForward(FFTdata); // Calculate the FFT
                        /* FFT(N block size) of data gives you N/2 usable magnitude (dB) values due to symmetry */

                        double maxDbfs = -120;
                        double peakAmplitude = 0;
                        // Keeps the linear amplitude of the loudest bin; its dB level only serves
                        // the comparison. Example: a bin magnitude of dB_baseline × 0.01 gives
                        // amplitude 0.01, which is -40 dB.
                        for (int i=30; i < FFT_SIZE; i+=2) {
                            double power = Math.pow(FFTdata[i], 2) + Math.pow(FFTdata[i + 1], 2);
                            double amplitude = Math.sqrt(power) / (dB_baseline);
                            dbfs[i/2] = 20*Math.log10(amplitude);
                            if (maxDbfs < dbfs[i/2]) {
                                maxDbfs = dbfs[i/2];
                                peakAmplitude = amplitude;
                            }
                        }

                        // Applies the file gain and clamps to the 16-bit range, e.g. 2000 × 20 =
                        // 40000 becomes 32767. This changes shortData after the FFT has been
                        // taken, so the amplitude is not affected.
                        for (int index=0; index < readSize; index++) {
                            long multiple = (long) (shortData[index]*multiplied);
                            multiple = multiple > 32767 ? 32767 : multiple;
                            multiple = multiple < -32768 ? -32768 : multiple;
                            shortData[index] = (short) multiple;

                        }

                        // wavFile is null while a chunk is being handed off, and samples arriving
                        // then are dropped.
                        synchronized (wavFileSyncObj) {
                            if (wavFile != null)
                                wavFile.addBigEndianData(shortData);
                        }

                            // A second, smaller gain is used for the amplitude: 0.5 for MIC, 1.5
                            // for VOICE_RECOGNITION and 1.0 for UNPROCESSED.
                            multiplied = mAudioSource == MediaRecorder.AudioSource.UNPROCESSED ? 1.0 : 1.5;

                            switch (mAudioSource) {
                                case MediaRecorder.AudioSource.MIC:
                                    multiplied = 0.5;
                                    break;
                                case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                                    multiplied = 1.5;
                                    break;
                                case MediaRecorder.AudioSource.UNPROCESSED:
                                    multiplied = 1.0;
                                    break;
                            }

                            // UNPROCESSED compresses the peak with a 0.7 power. A peak of 0.01
                            // gives 0.01^0.7 ≈ 0.0398, divided by 1.25 ≈ 0.0318, times the
                            // calibration, whereas VOICE_RECOGNITION would give 0.01 × 1.5 =
                            // 0.015.
                            if (mAudioSource == MediaRecorder.AudioSource.UNPROCESSED) {
                                mAmplitude = Math.pow(peakAmplitude, 0.7) / 1.25 * calibrateValue;
                            } else {
                                mAmplitude = peakAmplitude * multiplied * calibrateValue;
                            }
                    }
                }else {
                    // While paused, or once the recorder field is cleared, the amplitude reads as
                    // 0 and nothing is written to the wav.
                    mAmplitude = 0d;
                }
            }
        });
        // One notification per bufSize frames, so each callback reads exactly one buffer.
        mAudioRecord.setPositionNotificationPeriod(bufSize);

        try {
            mAudioRecord.startRecording();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Releasing and nulling the recorder lets the next retry or setRecord start from
            // scratch.
            mAudioRecord.release();
            mAudioRecord = null;
            if (mAgc != null) {
                mAgc.release();
                mAgc = null;
            }
            return false;
        }
    }

    /**
     * Written by pause and resume on the caller's thread and read by the audio callback. Chunks
     * keep rolling over while paused, with amplitude 0 (floored to 0.006 per second) and no
     * samples appended.
     */
    boolean isRecordPause;

    public void resumuRecord() {
        isRecordPause = false;
    }

    public void pauseRecord() {
        isRecordPause = true;
    }

    private double getcalibrateAmplitude(double amplitude){
        return amplitude;
    }

    /**
     * Writes a mono 16-bit PCM wav file, appending samples at the end and rewriting both size
     * fields in the header after every append, so the file stays well-formed at any point.
     */
    class WaveFile {
        /**
         * Byte offsets of the RIFF size field and the data-chunk size field within the 44-byte
         * header.
         */
        private final int FILESIZE_SEEK = 4;
        private final int DATASIZE_SEEK = 40;

        private String fileName = "test.wav";
        private byte[] RIFF = { 'R', 'I', 'F', 'F'}; // ID(String)
        private int fileSize = 36; // file size minus 8 bytes (4byte)
        private byte[] WAVE = { 'W', 'A', 'V', 'E'}; // format (String)
        private byte[] fmt = { 'f', 'm', 't', ' '}; // fmt chunk ID (String)
        private int fmtSize = 16; // fmt chunk size (4byte)
        private byte[] fmtID = { 01, 00}; // format ID, 1 = linear PCM (2byte)
        private short chCount = 1; // channels, 1 -> mono, 2 -> stereo (2byte)
        private int sampleRate = 22050; // sampling rate in Hz (4byte)
        private int bytePerSec = 44100; // Byte/sec = SampleRate * BitPerSample * ChCount / 8 (4byte)
        private short blockSize = 2; // BitPerSample * ChCount / 8 (2byte)
        private short bitPerSample = 16; // bits per sample (2byte)
        private byte[] data = { 'd', 'a', 't', 'a' }; // data chunk ID (String)
        private int dataSize = 0; // size of the sample data (byte)

        private File recFile;
        private RandomAccessFile raf;

        public WaveFile(){
        }

        /**
         * Closing twice is harmless because raf is nulled after the first close, and later
         * short-sample appends then return at once.
         */
        public synchronized void close() {
            if(raf != null){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                raf = null;
            }
        }

        /**
         * Returns null if already closed, if no samples were ever appended (dataSize 0) or on an
         * I/O error; the file is closed in every case. The array is sized to the whole file and
         * filled from the current file position, which after any append sits just past the header
         * at offset 44, so it begins with the samples.
         */
        public synchronized byte[] closeAndBinary() {
            if(raf != null){
                byte[] bytes = null;
                try {
                    if (dataSize != 0){
                        bytes = new byte[(int)raf.length()];
                        raf.read(bytes);
                    }
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    bytes = null;
                }
                
                raf = null;
                return bytes;
            }
            return null;
        }
        
        /**
         * Replaces any file at fName and writes an empty header (RIFF size 36, data size 0);
         * bytePerSec becomes twice the rate, e.g. 32000 → 64000. If creating or opening fails, raf
         * stays null and later short-sample appends are ignored.
         */
        public void createFile(String fName, int soundSampleRate) {
            sampleRate = soundSampleRate;
            bytePerSec = sampleRate * 2;
            fileName = fName;

            recFile = new File(fileName);
            if (recFile.exists()) {
                recFile.delete();
            }
            try {
                recFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                raf = new RandomAccessFile(recFile, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            try {
                raf.seek(0L);
                raf.write(RIFF);
                raf.write(littleEndianInteger(fileSize));
                raf.write(WAVE);
                raf.write(fmt);
                raf.write(littleEndianInteger(fmtSize));
                raf.write(fmtID);
                raf.write(littleEndianShort(chCount));
                raf.write(littleEndianInteger(sampleRate));
                raf.write(littleEndianInteger(bytePerSec));
                raf.write(littleEndianShort(blockSize));
                raf.write(littleEndianShort(bitPerSample));
                raf.write(data);
                raf.write(littleEndianInteger(dataSize));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        /**
         * Example: 36 becomes the bytes 24 00 00 00.
         */
        private byte[] littleEndianInteger(int i) {
            byte[] buffer = new byte[4];
            buffer[0] = (byte) i;
            buffer[1] = (byte) (i >> 8);
            buffer[2] = (byte) (i >> 16);
            buffer[3] = (byte) (i >> 24);
            return buffer;
        }

        /**
         * Appends the bytes exactly as given, with no byte-order conversion, then patches both
         * size fields.
         */
        public void addBigEndianData(byte[] byteData) {
            try {
                raf.seek(raf.length());
                raf.write(byteData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            updateFileSize();
            updateDataSize();
        }

        /**
         * Synchronized with close and closeAndBinary, so a chunk cannot be closed halfway through
         * an append. Each call seeks to the end first because the header patches leave the pointer
         * inside the header.
         */
        public synchronized void addBigEndianData(short[] shortData) {
            if (raf == null) return; // already closed

            try {
                raf.seek(raf.length());
                raf.write(littleEndianShorts(shortData));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            updateFileSize();
            updateDataSize();
        }

        /**
         * RIFF size is the file length minus the 8 bytes of RIFF ID and size field. For one minute
         * at 32000 Hz, 3,840,000 sample bytes make a 3,840,044-byte file, so the RIFF size is
         * 3,840,036.
         */
        private void updateFileSize() {
            fileSize = (int)(recFile.length()-8);
            byte[] fileSizeBytes = littleEndianInteger(fileSize);
            try {
                raf.seek(FILESIZE_SEEK);
                raf.write(fileSizeBytes);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        /**
         * Data size is the file length minus the 44-byte header, e.g. 3,840,000 for the minute
         * above.
         */
        private void updateDataSize() {
            dataSize = (int)(recFile.length()-WAV_HEADER_SIZE);
            byte[] dataSizeBytes = littleEndianInteger(dataSize);
            try {
                raf.seek(DATASIZE_SEEK);
                raf.write(dataSizeBytes);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            
        }

        private byte[] littleEndianShort(short s) {
            byte[] buffer = new byte[2];
            buffer[0] = (byte) s;
            buffer[1] = (byte) (s >> 8);
            return buffer;
        }

        /**
         * Little-endian per sample, e.g. -2 (0xFFFE) becomes FE FF.
         */
        private byte[] littleEndianShorts(short[] s) {
            byte[] b = new byte[s.length*2];
            for (int i=0; i<s.length; i++) {
                b[i*2] = (byte) s[i];
                b[i*2+1] = (byte) (s[i]>>8);
            }
            return b;
        }
    }

    /**
     * Cancelling an earlier task keeps a repeated startRecord from running two timers. Each 10 ms
     * run samples the amplitude under the object lock, while the audio callback updates it only
     * once per buffer of at least 4096 samples (128 ms at 32000 Hz), so the same value is usually
     * sampled several times.
     */
    private void setTimer() {
    	if(future!=null)
    		future.cancel(false);
    	if(!service.isShutdown())
            future = service.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (SnoreRecordManager.this) {
                        trackingSnore();
                    }
                }
            }, 0, 10, TimeUnit.MILLISECONDS); // every 10 msec
    }

    // Collects the per-second maximum amplitude and closes a chunk every 60 seconds
    private synchronized void trackingSnore() {
        // The session has already ended
        if (future == null) return;

        trackerAmplitude = getAmplitudeValue();
        // Flooring each sample means a stored second is never below 0.006, even when paused or
        // silent.
        if (trackerAmplitude < 0.006) trackerAmplitude = 0.006;
        if (maxAmplitude < trackerAmplitude) {
            maxAmplitude = trackerAmplitude;
        }

        long currentTime = System.currentTimeMillis();

        // Once a second has passed, store the value (seconds that were missed get the minimum value)
        if (currentTime - prevTimerTime >= 1000) {
            // Example: 3500 ms since prevTimerTime gives secLoopCount 3, so two seconds are
            // backfilled with 0.006 and the third gets maxAmplitude. prevTimerTime moves 3000 ms,
            // carrying 500 ms over.
            int secLoopCount = (int) ((currentTime - prevTimerTime) / 1000);
            for (int i = 0; i < secLoopCount - 1; i++) {
                prevTimerTime += 1000;
                long elapsed = prevTimerTime - mTrackingStartDate;
                // only within 24 hours of the start
                if (elapsed <= 24*60*60*1000) {
                    snore_value_array.add(0.006);
                    // The row uses the same index as the list entry (secCount before
                    // incrementing), so a resumed session reloads them in order; past 24 hours
                    // nothing is stored but secCount still advances.
                    mDb.insertRecordSnoreDataAmlitude(secCount, 0.006);
                }
                secCount++;
                mTrackingDataPreference.edit().putInt("tracking_data_snore_sec_count", secCount).apply();
            }
            prevTimerTime += 1000;
            long elapsed = prevTimerTime - mTrackingStartDate;
            // only within 24 hours of the start
            if (elapsed <= 24*60*60*1000) {
                snore_value_array.add(maxAmplitude);
                mDb.insertRecordSnoreDataAmlitude(secCount, maxAmplitude);
            }

            secCount++;
            CommonUtil.DLog(mContext, "aaabbb", "snore secCount1:" + secCount + " amplitude:"+ maxAmplitude);

            mTrackingDataPreference.edit().putInt("tracking_data_snore_sec_count", secCount).apply();
            // Both values are persisted every second so startRecord can resume from them.
            mTrackingDataPreference.edit().putLong("tracking_data_snore_prev_timer_time", prevTimerTime).apply();
            maxAmplitude = 0;
        }

        // One minute of data collected: finish the current chunk
        int compareCount = secCount - startIndex;
        // A chunk closes once at least 60 seconds have been stored since startIndex, e.g.
        // startIndex 120 and secCount 180.
        if (snoreData != null && snoreData.start_date != null && compareCount >= 60) {
            CommonUtil.DLog(mContext, "aaa", "save snore sound startIndex:" + startIndex + "  secCount:" + secCount);

            snoreData.end_date = currentTime;

            // Minutes that were skipped get a snore count of 0
            int loopCount = compareCount / 60;
            // For compareCount 130, loopCount is 2: one skipped minute gets a 0 count under minute
            // index startIndex / 60 - 1 after the advance (120 → 180 gives index 2), and the
            // current chunk covers the latest minute.
            for (int i = 0; i < loopCount - 1; i++) {
                startIndex += 60;
                long elapsed = prevTimerTime - mTrackingStartDate;
                if (elapsed <= 24*60*60*1000 && snoreJudgmentAlgorithm == 1) {
                    snore.snore_count_array.add((short) 0);
                    mDb.insertRecordSnoreDataSnoreCount(startIndex / 60 - 1, 0);
                    CommonUtil.DLog(mContext, "aaabbb", "snore count index2:" + (startIndex / 60 - 1));
                }
                mTrackingDataPreference.edit().putInt("tracking_data_snore_start_index", startIndex).apply();
            }

            CommonUtil.DLog(mContext, "aaa", "save snore sound:" + snoreData.path);

            long elapsed = prevTimerTime - mTrackingStartDate;
            // only within 24 hours of the start
            if (elapsed <= 24*60*60*1000) {
                stopRecording(true);
            } else {
                stopRecording(false);
            }

            // Advanced only after stopRecording, which captured the old value to select this
            // chunk's 60 seconds.
            startIndex += 60;
            CommonUtil.DLog(mContext, "aaabbb", "snore count index1:" + (startIndex / 60 - 1));
            mTrackingDataPreference.edit().putInt("tracking_data_snore_start_index", startIndex).apply();

            // Opens the next chunk; the recorder is still running, so setRecord only swaps in a
            // new wav file.
            setRecord();
        }
    }

    // Finishes the current chunk; when saving, it is evaluated and encoded on a worker thread
    private void stopRecording(final boolean saveFlag) {
        CommonUtil.DLog(mContext, "aaabbb", "stop recording1");

        // Captured on the timer thread; the minute index used for the count is f_secCount / 60 -
        // 1, e.g. 180 seconds gives minute 2.
        final int f_secCount = secCount;

        synchronized (wavFileSyncObj) {
            if (saveFlag) {
                // Hand the wav file over to the worker thread
                final WaveFile wavFileToClose = wavFile;
                wavFile = null;

                // Snapshot so the timer can keep appending seconds while the worker reads this
                // minute's 60 values.
                final List<Double> f_snore_value_array = new ArrayList<>(snore_value_array);
                final SnoreData f_snoreData = snoreData;
                final File f_mOutputFile = mOutputFile;
                final int f_startIndex = startIndex;
                
                mSnoreCountThread = new Thread() {
                    @Override
                    public void run() {
                        int tmpSnoreCount = 0;
                        byte[] bytes = null;

                        if (wavFileToClose != null) {
                            // Closing and reading the file happen on the worker, away from the
                            // timer and audio threads.
                            bytes = wavFileToClose.closeAndBinary();
                        }

                        // No data (user locked, file never opened, no samples appended) or a read
                        // failure: the minute gets a count of 0 and its wav is removed.
                        if (bytes == null) {
                            CommonUtil.DLog(mContext, "aaabbb", "stop recording1");
                            if (snoreJudgmentAlgorithm == 1) {
                                snore.snore_count_array.add((short) 0);
                                mDb.insertRecordSnoreDataSnoreCount(f_secCount / 60 - 1, 0);
                            }
                            if (f_mOutputFile != null) f_mOutputFile.delete();
                            mSnoreCountThread = null;
                            return;
                        }

                        // Count snores in the recorded minute
                        if (snoreJudgmentAlgorithm == 1) {
                            long startTime = System.currentTimeMillis();
                            // If the start thread has not yet created the counter, the count stays
                            // 0; counts above 128 are capped.
                            if(counter!=null){
                                int count = counter.count(bytes, sampleRate,2);
                                tmpSnoreCount = count > 128 ? 128 : count;
                            }
                            snore.snore_count_array.add((short) tmpSnoreCount);
                            mDb.insertRecordSnoreDataSnoreCount(f_secCount / 60 - 1, tmpSnoreCount);
                        }

                        CommonUtil.DLog(mContext, "aaabbb", "f_snore_value_array size:" + f_snore_value_array.size() + " f_startIndex:" + f_startIndex);

                        // Rates this chunk from its 60 per-second values, filling amplitude,
                        // recordingTime and snoreCount in f_snoreData.
                        calcAmplitude(f_snore_value_array.subList(f_startIndex, f_startIndex + 60), f_snoreData, tmpSnoreCount);

                        // Save only with enough free space and when the threshold is exceeded
                        if ( CommonUtil.getAvailableSize() >= (200*1024*1024)
                                && snoreThreshold != -1 && (snoreThreshold == 0 || snoreThreshold < f_snoreData.amplitude)
                        ) {
                            // Example: at level 8 the threshold is 0.035, so only a chunk whose
                            // chosen amplitude exceeds 0.035 (volume above 350) is kept, and at
                            // least 200 MiB (209,715,200 bytes) must be free.
                            CommonUtil.DLog(mContext, "aaabbb", "stop recording2");
                            // The row is stored before encoding, so it exists even if convertWav
                            // fails.
                            mDb.insertSnoreRecordSoundTable(f_snoreData, -1);

                            // Encode the wav into the m4a file
                            if (f_mOutputFile.exists()) {
                                File dir = new File(mContext.getFilesDir(), "snoer");
                                // convertWav deletes the wav afterwards whatever the outcome.
                                convertWav(new File(dir, f_snoreData.path), f_mOutputFile);
                            }
                        } else {
                            CommonUtil.DLog(mContext, "aaabbb", "stop recording3");
                            if (f_mOutputFile != null && f_mOutputFile.exists()) f_mOutputFile.delete();
                        }
                        mSnoreCountThread = null;
                    }
                };
                // endSleepDataRecord reads this field and joins the thread before summarising.
                mSnoreCountThread.start();
            }
            // Discard the chunk
            else {
                // Runs synchronously on the timer thread, including for chunks past 24 hours: the
                // minute gets a count of 0 and its wav is closed and deleted.
                if (snoreJudgmentAlgorithm == 1) {
                    snore.snore_count_array.add((short) 0);
                    mDb.insertRecordSnoreDataSnoreCount(secCount / 60 - 1, 0);
                }

                if (wavFile != null) {
                    wavFile.close();
                    wavFile = null;
                }
                if (mOutputFile != null) mOutputFile.delete();
            }
        }
        // Clearing the field keeps a later stopRecording() from deleting a wav that the worker
        // still owns.
        mOutputFile = null;
    }

    // Stops the recorder and discards the current wav file
    private synchronized void stopRecording() {
        // The listener is cleared before stopping so no further callbacks run against the released
        // recorder. The open wav is then closed and its file deleted, discarding any partial
        // minute; wavFile itself stays set, and appends to it return early because it is closed.
        if (mAudioRecord != null) {
            mAudioRecord.setRecordPositionUpdateListener(null);
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mAgc != null) {
            mAgc.release();
            mAgc = null;
        }
        synchronized (wavFileSyncObj) {
            if (wavFile != null) wavFile.close();
        }
        if (mOutputFile != null) {
            mOutputFile.delete();
        }
        mOutputFile = null;
    }

    // Ends recording and returns the snore summary of the session
    public Snore endSleepDataRecord() {
        synchronized(this) {
            // Once future is null, setRecord, trackingSnore and the start thread's retry loop all
            // stop at their next check.
            if (future != null) {
                future.cancel(false);
                future = null;
            }
        }

        // Waits for a pending recorder start and for the last chunk's evaluation, so
        // snore_count_array and the saved records are complete before calcSnoreTime and
        // selectSnoreRecordData.
        // Read once: each thread clears its field when it ends.
        Thread setRecordThread = mSetRecordThread;
        if (setRecordThread != null && setRecordThread.isAlive()) {
            try {
                setRecordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Thread snoreCountThread = mSnoreCountThread;
        if (snoreCountThread != null && snoreCountThread.isAlive()) {
            try {
                snoreCountThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Releases the recorder and discards the unfinished minute.
        stopRecording();

        // calcSnoreTime reads the per-second list and the minute counts; the joins above ensure
        // the last worker has already appended its count.
        calcSnoreTime();

        if (selectSnoreRecordData() > 0) {
            // True when at least one recording survives the level-based pruning.
            snore.existRecordedSnoreData = true;
        }

        // Per-second rows are no longer needed once the summary is built.
        mDb.deleteRecordSnoreDataTable();

        // Remove leftover temporary files
        if(checkTmpExit()) {
            File tmpDir = new File(mContext.getFilesDir(), "tmp");
            CommonUtil.dirDelete(tmpDir);
        }
        return snore;
    }

    private boolean checkTmpExit() {
        File targetDir = new File(mContext.getFilesDir(), "tmp");
        // Creating the folder first means listFiles returns an array rather than failing.
        if (!targetDir.exists()) targetDir.mkdir();
        return checkExistTmpFile(targetDir);
    }

    // Whether any file exists in the directory tree
    public boolean checkExistTmpFile(File targetDir) {
        boolean existWav = false;
        try {
            // Empty subfolders don't count, and any exception, such as listFiles returning null,
            // yields the result gathered so far.
            File files[] = targetDir.listFiles();
            for (File file : files) {
                String fileName = file.getName();
                if (file.isDirectory()) {
                    if (checkExistTmpFile(new File(targetDir, fileName)) == true) {
                        existWav = true;
                    }
                } else {
                    existWav = true;
                }
            }
            return existWav;
        } catch (Exception e) {
            return existWav;
        }
    }

    private double getAmplitudeValue() {
        // Without a MediaRecorder, the FFT-based amplitude from the audio callback is used as is.
        // Otherwise getMaxAmplitude is scaled by transAmplitude, e.g. 1000 / 0.5 × 0.00002 = 0.04.
        if (mMediaRecorder == null) {
            return getcalibrateAmplitude(mAmplitude);
        }
        double maxAmplitude = mMediaRecorder.getMaxAmplitude();

        double maxAmplitudeDb = transAmplitudeDb(maxAmplitude);
        double maxAmplitudeLogValue = Math.log10(maxAmplitudeDb);
        
        return getcalibrateAmplitude(transAmplitude(maxAmplitude));
    }

    private double transAmplitudeDb(double a) {
        return a / K;
    }

    private double transAmplitude(double a) {
        return transAmplitudeDb(a) * 0.00002;
    }

    // Evaluates one minute of values in 10-second blocks and sets amplitude and recording time
    private void calcAmplitude(List<Double> value_array, SnoreData tmpSnoreData, int snoreCount){
        double maxVal = 0;
        int valueCount = 0;
        int indexCount = 0;
        int tmpBigCount = 0;
        int tmpMidCount = 0;
        int tmpSmallCount = 0;
        double maxBig = 0;
        double maxMid = 0;
        double maxSmall = 0;
        int zeroCount = 0;

        // The 60 values form six 10-second blocks. Each block's maximum is floored at 0.006 and
        // scaled by 10000 to a short volume, e.g. 0.02 → 200, which falls in the middle band
        // (111–350); a floored block (volume 60) counts both as small and as zero.
        for (Double value : value_array) {
            if (maxVal < value) {
                maxVal = value;
            }

            indexCount ++;
            if (++valueCount != 10) continue;

            if (maxVal < 0.006) {
                maxVal = 0.006;
            }
            short volume = (short)(maxVal*10000);

            if (volume > 350) { // >0.035
                tmpBigCount ++;
                if (maxBig < volume) maxBig = volume;
            }
            else if (volume > 110) { // >0.011
                tmpMidCount ++;
                if (maxMid < volume) maxMid = volume;
            }
            
            else if (volume > 60) { // >0.006
                tmpSmallCount ++;
                if (maxSmall < volume) maxSmall = volume;
            }
            
            else {
                tmpSmallCount ++;
                if (maxSmall < volume) maxSmall = volume;

                zeroCount ++;
            }

            // Stops after the sixth block; with a 60-element list this is also the last element.
            if (indexCount == 60) break;
            
            maxVal = 0;
            valueCount = 0;
        }

        // Four or more floored blocks out of six force the minimum amplitude 60 / 10000 = 0.006
        // and no recording time.
        double max = 0;
        if (zeroCount >= 4) { // mostly silent
        	tmpSnoreData.recordingTime = (long)0;
        	max = 60d;
        } else if (snoreJudgmentAlgorithm == 1) {
            tmpSnoreData.recordingTime = (long)0;
            if (snoreCount < 4) { // too few snores counted
                max = 60d;
            } else {
                // The band with most blocks wins, with ties going to the louder band. Example: big
                // 2, mid 3, small 1 → mid wins, amplitude = maxMid / 10000 (250 → 0.025),
                // recordingTime = (2 + 3 + 1 - 0) × 10 s = 60000 ms.
                if (tmpBigCount >= tmpMidCount && tmpBigCount >= tmpSmallCount) max = maxBig;
                else if (tmpMidCount >= tmpSmallCount) max = maxMid;
                else max = maxSmall;
                
                tmpSnoreData.recordingTime = (long) ((tmpBigCount + tmpMidCount + tmpSmallCount - zeroCount) * 10.0 * 1000);
            }
        } else {
            if (tmpBigCount >= tmpMidCount && tmpBigCount >= tmpSmallCount) max = maxBig;
            else if (tmpMidCount >= tmpSmallCount) max = maxMid;
            else max = maxSmall;
            
            tmpSnoreData.recordingTime = (long) ((tmpBigCount + tmpMidCount + tmpSmallCount - zeroCount) * 10.0 * 1000);
        }
        tmpSnoreData.snoreCount = snoreCount;
        // Stored back on the same scale as snoreThreshold.
        tmpSnoreData.amplitude = max / 10000;
    }

    // Builds the per-minute snore values and the volume summary of the whole session
    private void calcSnoreTime() {
        List<Short> sleep_value_array = new ArrayList<>();

        double maxVal = 0;
        double total = 0;
        int arrNum = 0;
        int intvalValueCount = 0;

        int recordCount = 0;

        int tmpBigCount = 0;
        int tmpMidCount = 0;
        int tmpSmallCount = 0;
        double tmpbig = 0;
        double tmpmid = 0;
        double tmpsmall = 0;
        int tmpzeroCount = 0;

        // Same six-block banding as calcAmplitude, applied to the raw doubles of every stored
        // second; a trailing partial minute with fewer than 60 seconds is not emitted.
        for (Double dVal : snore_value_array) {
            if (maxVal < dVal) {
                maxVal = dVal;
            }

            arrNum ++;
        	
            if (++intvalValueCount == 10) {
            	if(maxVal < 0.006){
            		maxVal = 0.006;
            	}
            	if (maxVal > 0.035) {
            		tmpBigCount++;
            		if (tmpbig < maxVal) {
                    tmpbig = maxVal;
            		}
            	}
             else if (maxVal > 0.011) {
            		tmpMidCount++;
            		if (tmpmid < maxVal) {
                       tmpmid = maxVal;
            		}
            	}
            	else if (maxVal > 0.006) {
            		tmpSmallCount++;
            		if (tmpsmall < maxVal) {
                  tmpsmall = maxVal;
            		}
            	}
            	else {
            		tmpSmallCount ++;
            		if (tmpsmall < maxVal) {
                     tmpsmall = maxVal;
            		}

            		tmpzeroCount++;
            	}
                
                intvalValueCount = 0;
                maxVal = 0d;
            }
            
            // One minute (60 values) collected
            if (arrNum >= 60) {
            	if (tmpzeroCount >= 4) { // mostly silent
                    maxVal = 0.006;
            	}
            	else if(snoreJudgmentAlgorithm == 1){
                    // Minute i uses snore_count_array[i], where i is the number of minutes emitted
                    // so far; if no count exists for it, the minute is banded as in the branch
                    // without counting.
                    if (snore.snore_count_array.size() > sleep_value_array.size() &&
                            (snore.snore_count_array.get(sleep_value_array.size())).intValue() < 4) {
                        // too few snores counted in this minute
                    	maxVal = 0.006;
                    }
                    else {
                		if (tmpBigCount >= tmpMidCount && tmpBigCount >= tmpSmallCount) {
                			// Each rated minute adds 60000 ms to its dominant band's time and
                			// counts toward the average and maximum, while floored minutes add to
                			// neither.
                			snore.big_volume_time += 60*1000;
                			maxVal = tmpbig;
                		}
                    else if (tmpMidCount >= tmpSmallCount) {
                    	snore.mid_volume_time += 60*1000;
                        maxVal = tmpmid;
                    }
                    else {
                    	snore.small_volume_time += 60*1000;
                        maxVal = tmpsmall;
                    }
                        total += maxVal;
                        if (totalMaxAmplitude < maxVal) {
                            totalMaxAmplitude = maxVal;
                        }
                        recordCount ++;
                    }
                }
                else {
                	if (tmpBigCount >= tmpMidCount && tmpBigCount >= tmpSmallCount) {
                		snore.big_volume_time += 60*1000;
                		maxVal = tmpbig;
                	}
                	else if (tmpMidCount >= tmpSmallCount) {
                		snore.mid_volume_time += 60*1000;
                		maxVal = tmpmid;
                	}
                	else {
                		snore.small_volume_time += 60*1000;
                		maxVal = tmpsmall;
                	}
                    total += maxVal;
                    if (totalMaxAmplitude < maxVal) {
                        totalMaxAmplitude = maxVal;
                    }
                    recordCount ++;
                }
                // Each minute is emitted as value × 10000, e.g. a floored minute becomes 60.
                sleep_value_array.add((short)(maxVal*10000));

            	tmpBigCount = 0;
            	tmpMidCount = 0;
            	tmpSmallCount = 0;
                tmpbig = 0;
                tmpmid = 0;
                tmpsmall = 0;
                tmpzeroCount = 0;
                maxVal = 0d;
                
            	arrNum = 0;
            	intvalValueCount = 0;
            }

        }
        snore.snore_value_array = sleep_value_array;
        double avgVal = 0;
        if (recordCount != 0) {
            avgVal = total/recordCount;
        }
        // With no rated minute the average falls back to 0.006.
        if (avgVal <= 0) avgVal = 0.006;
        if (totalMaxAmplitude <= 0) totalMaxAmplitude = 0.006;

        // Convert to dB
        snore.avg_volume = (int)(20*Math.log10(avgVal/0.00002));
        snore.max_volume = (int)(20*Math.log10(totalMaxAmplitude/0.00002));
    }

    private void deleteSnoreData(Long id){
        // Holds SleepDataDatabase.lock_obj for the whole removal of files and rows. With id null,
        // each temporary record's whole session folder is removed, so later records in the same
        // folder then log as not existing.
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase db = new SleepDataDatabase(mContext);

            List<SnoreData> list = db.getSnoreFileRecordTmp(id);

            File targetDir = new File(mContext.getFilesDir(), "snoer");
            if (!targetDir.exists()) targetDir.mkdir();

            for (SnoreData snoreData : list) {
                File target = new File(targetDir, snoreData.path);
                if (target.exists()) {
                    // Without an id the whole recording folder is deleted
                    if (id == null) target = target.getParentFile();

                    CommonUtil.dirDelete(target);
                    if (!target.exists()) {
                        CommonUtil.DLog(mContext, "", "complete delete file "+target);
                    } else {
                        CommonUtil.DLog(mContext, "", "faild delete file "+target);
                    }
                } else {
                    CommonUtil.DLog(mContext, "", "delete file not Exist");
                }
            }

            // Rows are deleted after the files, whether or not each file deletion succeeded.
            db.deleteSnoreSoundFrom(id);
        }
    }

    // Removes recordings that don't meet the recording level and returns the number kept
    private int selectSnoreRecordData() {
        SleepDataDatabase db = new SleepDataDatabase(mContext);

        int i_record_level = Integer.parseInt(mSettingsPreference.getString("record_snore_reording_level_key", String.valueOf(2)));
        // Levels 0 and 11 skip pruning and only count the records.
        if (i_record_level == 0 || i_record_level == 11) {
        	return db.getSnoreRecordCountFromId(-1);
        }

        // The database removes the rows that fail the level's conditions and returns them so their
        // files can be deleted here.
        List<SnoreData> list = db.deleteSnoreFileRecordTmpForConditions(i_record_level);
        File snoerDir = new File(mContext.getFilesDir(), "snoer");
        if(!snoerDir.exists())snoerDir.mkdir();

        for (SnoreData snoreData : list) {
            File target = new File(snoerDir, snoreData.path);

            if (target.exists()) {
                if (target.delete()) {
                    CommonUtil.DLog(mContext, "", "complete delete file "+target);
                } else {
                    CommonUtil.DLog(mContext, "", "faild delete file "+target);
                }
            } else {
                CommonUtil.DLog(mContext, "", "delete file not Exist");
            }
        }

        // Delete files in the recording folder that have no database record
        List<SnoreData> snore_file_record_list = db.getSnoreFileRecordFromId(-1);
        // Second pass: any file in this session's folder that no remaining record points to is
        // deleted, and each match is taken off the list so one record accounts for one file.
        File recordFileFolder = new File(snoerDir, recordRootPath);

        if (recordFileFolder.exists()) {
            File files[] = recordFileFolder.listFiles();
            for (File file : files) {
                boolean deleteFlag = true;
                for (SnoreData snoreData : snore_file_record_list) {
                    if (file.getAbsolutePath().equals(
                            (new File(snoerDir, snoreData.path)).getAbsolutePath()
                    )) {
                        // Breaking right after the removal avoids iterating further over the
                        // modified list.
                        snore_file_record_list.remove(snoreData);
                        deleteFlag = false;
                        break;
                    }
                }

                if (deleteFlag) {
                    file.delete();
                }
            }
        }

        return db.getSnoreRecordCountFromId(-1);
    }

    // Encodes the wav file (inputFile) into an AAC m4a file (outputFile) and deletes the wav
    private void convertWav(final File outputFile, final File inputFile) {
        // Sample and bit rates are recomputed from the current setting rather than taken from the
        // fields.
        final int sampleRate;
        final int bitRate;
        int audio_quality = Integer.parseInt(mSettingsPreference.getString("record_snore_audio_quality_key", String.valueOf(1)));
        switch (audio_quality) {
            case 0:
                sampleRate = 24000;
                bitRate = 24000;
                break;
            case 1:
                sampleRate = 32000;
                bitRate = 32000;
                break;
            case 2:
                sampleRate = 44100;
                bitRate = 48000;
                break;
            default:
                sampleRate = 0;
                bitRate = 0;
        }

        // Runs on the evaluation thread, which is lowered to background priority for the encode.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        FileInputStream inputStream = null;
        MediaMuxer mux = null;
        MediaCodec codec = null;

        try {
            if (!inputFile.exists()) return;

            inputStream = new FileInputStream(inputFile);
            // Skips the 44-byte header so only PCM samples reach the encoder.
            inputStream.skip(WAV_HEADER_SIZE);

            if (outputFile.exists()) outputFile.delete();

            mux = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Mono AAC-LC; KEY_MAX_INPUT_SIZE requests 16384-byte input buffers, and each read is
            // limited to the dequeued buffer's limit.
            MediaFormat outputFormat = MediaFormat.createAudioFormat(COMPRESSED_AUDIO_FILE_MIME_TYPE, sampleRate, 1);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);

            codec = MediaCodec.createEncoderByType(COMPRESSED_AUDIO_FILE_MIME_TYPE);
            codec.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

            ByteBuffer[] codecInputBuffers  = getInputBuffers(codec);
            ByteBuffer[] codecOutputBuffers = getOutputBuffers(codec);

            final MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
            byte[] tempBuffer = new byte[48000];
            boolean hasMoreData = true;
            // Each input buffer is stamped with the time of its first sample before the total
            // advances, e.g. after 64000 bytes at 32000 Hz, 32000 samples give 1,000,000 µs.
            double presentationTimeUs = 0;
            int audioTrackIdx = 0;
            int totalBytesRead = 0;

            do {
                int inputBufIndex = 0;
                // Feeds input until no buffer frees up within the timeout or the file ends; end of
                // stream is signalled with an empty buffer carrying BUFFER_FLAG_END_OF_STREAM.
                while (inputBufIndex != -1 && hasMoreData) {
                    inputBufIndex = codec.dequeueInputBuffer(CODEC_TIMEOUT_IN_MS);

                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = getInputBuffer(codec, codecInputBuffers, inputBufIndex);
                        dstBuf.clear();

                        int bytesRead = inputStream.read(tempBuffer, 0, dstBuf.limit());
                        if (bytesRead == -1) { // -1 implies EOS
                            hasMoreData = false;
                            codec.queueInputBuffer(inputBufIndex, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            totalBytesRead += bytesRead;
                            dstBuf.put(tempBuffer, 0, bytesRead);
                            codec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long) presentationTimeUs, 0);
                            presentationTimeUs = 1000000l * (totalBytesRead / 2) / sampleRate;

                        }
                    }
                }
                // Drain audio
                int outputBufIndex = 0;
                // Drains output until the codec has nothing ready. INFO_OUTPUT_FORMAT_CHANGED
                // arrives before the first encoded data, so the track is added and the muxer
                // started before any writeSampleData, and codec-config buffers are skipped because
                // the muxer takes that data from the format.
                while (outputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo, CODEC_TIMEOUT_IN_MS);
                    if (outputBufIndex >= 0) {
                        ByteBuffer encodedData = getOutputBuffer(codec, codecOutputBuffers, outputBufIndex);
                        encodedData.position(outBuffInfo.offset);
                        encodedData.limit(outBuffInfo.offset + outBuffInfo.size);
                        if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && outBuffInfo.size != 0) {
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        }else{
                            mux.writeSampleData(audioTrackIdx, getOutputBuffer(codec, codecOutputBuffers, outputBufIndex), outBuffInfo);
                            codec.releaseOutputBuffer(outputBufIndex, false);
                        }
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat format = codec.getOutputFormat();
                        Log.v(LOGTAG, "Output format changed - " + format);
                        audioTrackIdx = mux.addTrack(format);
                        mux.start();
                    } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        Log.e(LOGTAG, "Output buffers changed during encode!");
                    } else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // NO OP
                    } else {
                        Log.e(LOGTAG, "Unknown return code from dequeueOutputBuffer - " + outputBufIndex);
                    }
                }
                // Leaves the loop once the last dequeued buffer info carries exactly the
                // end-of-stream flag.
                if(outBuffInfo.flags ==  MediaCodec.BUFFER_FLAG_END_OF_STREAM)break;

            } while (true);
            inputStream.close();
            mux.stop();
            mux.release();
            Log.v(LOGTAG, "Compression done ...");

        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, "File not found!", e);
        } catch (IOException e) {
            Log.e(LOGTAG, "IO exception!", e);
        } catch (Exception e) {
            Log.e(LOGTAG, "exception!", e);
        } finally {
            // These releases run on success and failure alike.
            if (codec != null) codec.release();
            if (mux != null) {
                try {
                    mux.release();
                } catch (Exception e) {
                    Log.e(LOGTAG, "exception!", e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(LOGTAG, "IO exception!", e);
                }
            }
        }
        // The temporary wav is removed whether or not encoding succeeded.
        if (inputFile.exists()) {
            inputFile.delete();
        }
    }
    private ByteBuffer getInputBuffer(MediaCodec codec, ByteBuffer[] codecInputBuffers, int index) {
        return codec.getInputBuffer(index);
    }
    private ByteBuffer getOutputBuffer(MediaCodec codec, ByteBuffer[] codecOutputBuffers, int index) {
        return codec.getOutputBuffer(index);
    }
    private ByteBuffer[] getInputBuffers(MediaCodec codec) {
        return null;
    }
    private ByteBuffer[] getOutputBuffers(MediaCodec codec) {
        return null;
    }

    /**
     * Created by the first recorder-start thread and shared with each later evaluation thread.
     */
    SnoreCounterC2 counter;

}
